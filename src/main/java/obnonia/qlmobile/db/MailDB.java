/*
 * Creates and upgrades the SQLite file message.db with four tables: inbox mail (MAILCONTENT),
 * replies (ReplyMail), sent mail (MAILCONTENT_Sended) and brokers (BROKER). The Android helper
 * calls onCreate for a new file and onUpgrade when the constructor's version is above the stored
 * one; each runs its steps in one transaction and writes the version explicitly. Upgrading reruns
 * every create statement, which does nothing for an existing table, then adds newer columns
 * through ALTER statements whose failures are caught and printed, so a column already present does
 * not stop the upgrade.
 */
package obnonia.qlmobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import obnonia.qlmobile.tools.L;

public class MailDB extends SQLiteOpenHelper {

    private final static String TAG = MailDB.class.getSimpleName();
    /**
     * Set from the constructor argument so onCreate writes the same version the helper was opened
     * with; the initial 1 is replaced before any callback can run.
     */
    private int mVersion = 1;

    public MailDB(Context context, int versioncode) {
        // versioncode decides whether onCreate or onUpgrade runs on first open, and must be at
        // least 1, as SQLiteOpenHelper rejects lower values.
        super(context, "message.db", null, versioncode);
        mVersion = versioncode;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        L.i(TAG, "-------------onCreate-------------");
        // All four creations share one transaction; setTransactionSuccessful before endTransaction
        // makes them commit together, otherwise endTransaction rolls them back.
        db.beginTransaction();
        createTable_Mail(db);
        createTable_Remail(db);
        createTable_Sended(db);
        createTable_Broker(db);
        // Written inside the same transaction, so the tables and the version number commit as one
        // unit.
        db.setVersion(mVersion);
        L.i(TAG, "onCreate--->db version = " + db.getVersion());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.i(TAG, "-------------onUpgrade-------------");
        L.i(TAG, "onUpgrade--->oldVersion = " + oldVersion
                + ", newVersion = " + newVersion);
        // With an equal or lower new version nothing is altered and the stored version stays as it
        // is.
        if (oldVersion >= newVersion) {
            L.e(TAG, "onUpgrade--->oldVersion>=newVersion, not upgrade!");
            return;
        }
        db.beginTransaction();
        // Each step re-creates its table when absent, so a table the old file lacks is built in
        // full before the ALTER steps run.
        updateTable_Mail(db);
        updateTable_Remail(db);
        updateTable_Sended(db);
        updateTable_Broker(db);
        db.setVersion(newVersion);
        L.i(TAG, "onUpgrade--->db version = " + db.getVersion());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     *
     * 创建 收件箱 表
     */
    private void createTable_Mail(SQLiteDatabase db) {
        StringBuilder createTableMail = new StringBuilder();
        createTableMail.append("create table if not exists  ");
        createTableMail.append("MAILCONTENT");
        createTableMail.append("( ");
        // In SQLite an integer primary key aliases the rowid, so a row inserted without mailID
        // gets one assigned.
        createTableMail.append("mailID integer primary key , ");
        createTableMail.append("sourceID integer,");
        createTableMail.append("userID text,");
        createTableMail.append("sender text,");
        createTableMail.append("receiver text,");
        createTableMail.append("receiver_withGroupID text,");
        createTableMail.append("time text,");
        createTableMail.append("title text,");
        createTableMail.append("content text,");
        // SQLite has no bit type; this declared name gives the column numeric affinity, so flags
        // are stored as numbers.
        createTableMail.append("hasRead bit,");
        createTableMail.append("typeid integer,");
        createTableMail.append("sourcemail text,");
        createTableMail.append("goldcode text,");
        createTableMail.append("producttype text,");
        createTableMail.append("ext1 text,");
        createTableMail.append("taskid text,");
        createTableMail.append("taskstatus integer");
        createTableMail.append(" )");
        db.execSQL(createTableMail.toString());
    }

    /**
     *
     * 创建 回复内容 表
     */
    private void createTable_Remail(SQLiteDatabase db) {
        StringBuilder createTableReMail = new StringBuilder();
        createTableReMail.append("create table if not exists  ");
        createTableReMail.append("ReplyMail");
        createTableReMail.append("( ");
        createTableReMail.append("mailID integer primary key,");
        createTableReMail.append("sender  text,");
        createTableReMail.append("receiver text,");
        createTableReMail.append("time text,");
        createTableReMail.append("title text,");
        createTableReMail.append("content text");
        createTableReMail.append(" )");
        db.execSQL(createTableReMail.toString());
    }

    /**
     *
     * 创建 发件箱 表
     */
    private void createTable_Sended(SQLiteDatabase db) {
        StringBuilder createTableMail_Sended = new StringBuilder();
        createTableMail_Sended.append("create table if not exists  ");
        // Its column list matches MAILCONTENT one for one.
        createTableMail_Sended.append("MAILCONTENT_Sended");
        createTableMail_Sended.append("( ");
        createTableMail_Sended.append("mailID integer primary key , ");
        createTableMail_Sended.append("sourceID integer,");
        createTableMail_Sended.append("userID text,");
        createTableMail_Sended.append("sender text,");
        createTableMail_Sended.append("receiver text,");
        createTableMail_Sended.append("receiver_withGroupID text,");
        createTableMail_Sended.append("time text,");
        createTableMail_Sended.append("title text,");
        createTableMail_Sended.append("content text,");
        createTableMail_Sended.append("hasRead bit,");
        createTableMail_Sended.append("typeid integer,");
        createTableMail_Sended.append("sourcemail text,");
        createTableMail_Sended.append("goldcode text,");
        createTableMail_Sended.append("producttype text,");
        createTableMail_Sended.append("ext1 text,");
        createTableMail_Sended.append("taskid text,");
        createTableMail_Sended.append("taskstatus integer");
        createTableMail_Sended.append(" )");
        db.execSQL(createTableMail_Sended.toString());
    }

    /**
     *
     * 创建 经纪人 表
     */
    private void createTable_Broker(SQLiteDatabase db) {
        StringBuilder createTableBroker = new StringBuilder();
        createTableBroker.append("create table if not exists  ");
        createTableBroker.append("BROKER");
        createTableBroker.append("( ");
        // A text key is not a rowid alias: callers supply the ID, and a duplicate brokerID breaks
        // the primary key constraint.
        createTableBroker.append("brokerID text primary key,");
        createTableBroker.append("brokerName text,");
        createTableBroker.append("gender text,");
        createTableBroker.append("mobilePhoneNum text,");
        createTableBroker.append("phoneNum text,");
        createTableBroker.append("QQNum text,");
        createTableBroker.append("MSNNum text,");
        createTableBroker.append("qxID text,");
        createTableBroker.append("occupation text,");
        createTableBroker.append("qxAddress text,");
        createTableBroker.append("ifReceive bit,");
        createTableBroker.append("isGroup bit,");
        createTableBroker.append("isOnline bit,");
        createTableBroker.append("firstAlphabet text,");
        createTableBroker.append("type integer");
        createTableBroker.append(" )");
        db.execSQL(createTableBroker.toString());
    }

    private void updateTable_Mail(SQLiteDatabase db)
    {
        // For an existing table the create does nothing and the ALTERs add typeid through
        // taskstatus, the seven trailing columns of the create statement; on a just-created table
        // each ALTER fails on a duplicate column and is caught in doAlterTable.
        createTable_Mail(db);
        doAlterTable(db, "MAILCONTENT", "typeid", "integer");
        doAlterTable(db, "MAILCONTENT", "sourcemail", "text");
        doAlterTable(db, "MAILCONTENT", "goldcode", "text");
        doAlterTable(db, "MAILCONTENT", "producttype", "text");
        doAlterTable(db, "MAILCONTENT", "ext1", "text");
        doAlterTable(db, "MAILCONTENT", "taskid", "text");
        doAlterTable(db, "MAILCONTENT", "taskstatus", "integer");
    }
    private void updateTable_Remail(SQLiteDatabase db)
    {
        // ReplyMail gains no columns on upgrade, so creating it when absent is the whole step.
        createTable_Remail(db);
    }
    private void updateTable_Sended(SQLiteDatabase db)
    {
        createTable_Sended(db);
    }
    private void updateTable_Broker(SQLiteDatabase db)
    {
        // Same pattern as MAILCONTENT: isGroup, isOnline, firstAlphabet and type are the four
        // trailing columns of the create statement.
        createTable_Broker(db);
        doAlterTable(db, "BROKER", "isGroup", "bit");
        doAlterTable(db, "BROKER", "isOnline", "bit");
        doAlterTable(db, "BROKER", "firstAlphabet", "text");
        doAlterTable(db, "BROKER", "type", "integer");
    }
    private void doAlterTable(SQLiteDatabase db, String tablename,
                              String columnname, String type) {
        // Any exception, such as adding a column the table already has, is printed and swallowed,
        // so the remaining columns and tables are still processed.
        try {
            String strSQL = FormatString_AlterTable(tablename, columnname, type);
            db.execSQL(strSQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String FormatString_AlterTable(String tablename, String columnname, String type) {
        // Example: ("BROKER", "type", "integer") gives alter table BROKER add column type integer;
        // names go in unquoted, so they must be plain identifiers.
        return String.format("alter table %s add column %s %s", tablename, columnname, type);
    }
}
