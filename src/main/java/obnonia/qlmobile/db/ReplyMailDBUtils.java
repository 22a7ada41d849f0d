/*
 * Reads, writes and counts rows of the ReplyMail table in the application's shared MailDB. The
 * constructor opens one writable and one readable handle from that helper, and each method
 * afterwards works through those two fields until close() shuts them. Rows map field by field onto
 * PublicData.ReplyMail objects, and getBrokerReplyMails copies them further into
 * PublicData.MAILCONTENT objects. Table and column names come from Table_field_Define. Each method
 * catches its own exceptions, prints the stack trace and falls back to null, zero or doing
 * nothing, so callers see failure only through those results.
 */
package obnonia.qlmobile.db;

import static obnonia.qlmobile.db.Table_field_Define.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;

public class ReplyMailDBUtils {
    /**
     * Taken from the application object rather than created here, so instances built from the same
     * application share the helper it holds.
     */
    private MailDB mailDB;
    private SQLiteDatabase database_w = null;
    private SQLiteDatabase database_r = null;

    /**
     * The context's application object must be a QLMobile, otherwise the cast throws
     * ClassCastException, which is not caught here. Both handles are opened at once, so building
     * this object fails if the database cannot be opened.
     */
    public ReplyMailDBUtils(Context mContext) {
        QLMobile mMyApp;
        mMyApp = (QLMobile) mContext.getApplicationContext();
        mailDB = mMyApp.mailDB;
        database_w = mailDB.getWritableDatabase();
        database_r = mailDB.getReadableDatabase();
    }

    /**
     * Closes each handle that is still open. Nothing reopens them, so call this only when this
     * instance is finished with; later calls run against closed databases and only print their
     * exceptions.
     */
    public void close() {
        if (database_w != null && database_w.isOpen()) {
            database_w.close();
        }
        if (database_r != null && database_r.isOpen()) {
            database_r.close();
        }
    }

    /**
     * Inserts one row from rMail's time, title, content, sender and receiver. rMail.mailID is not
     * written, so the stored row gets whatever id the table assigns. A null rMail throws inside
     * the try and is only printed.
     */
    public void addReplyMail(PublicData.ReplyMail rMail) {
        try {
            ContentValues cv = new ContentValues();
            cv.put(REMAIL_TIME, rMail.time);
            cv.put(REMAIL_TITILE, rMail.title);
            cv.put(REMAIL_CONTENT, rMail.content);
            cv.put(REMAIL_SENDER, rMail.sender);
            cv.put(REMAIL_RECEIVER, rMail.receiver);
            database_w.insert(TABLE_REMAIL, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rows whose sender equals userid, narrowed by one equality per param entry, where
     * each key is a column name and each value is compared as its toString(). Example: userid "u1"
     * and param {title=Hi} build "sender=? and title=?" with arguments {"u1", "Hi"}. No match
     * gives an empty list; any exception, such as a null value in param, gives null.
     */
    public List<PublicData.ReplyMail> getReplyMails(String userid, Map<String, Object> param) {
        try {
            List<PublicData.ReplyMail> replMailLst = null;
            Cursor cur;
            StringBuilder sb = new StringBuilder();
            sb.append(REMAIL_SENDER + "=?");
            String[] selectArgs = null;
            if (param != null) {
                selectArgs = new String[param.size() + 1];
                selectArgs[0] = userid;
                //选择参数
                for (int i = 0; i < param.size(); i++) {
                    // Key i and argument i+1 stay aligned because the clause and selectArgs are
                    // filled in the same pass; slot 0 is always userid.
                    String key = param.keySet().toArray()[i].toString();
                    String keyValue = param.get(key).toString();
                    selectArgs[i + 1] = keyValue;    //从1开始，0为userID
                    sb.append(" and ");
                    sb.append(key + "=?");
                }
            } else {
                selectArgs = new String[]{userid};
            }
            replMailLst = new ArrayList<>();
            cur = database_r.query(TABLE_REMAIL, null, sb.toString(), selectArgs,
                    null, null, null);
            PublicData.ReplyMail reM = null;
            // No ORDER BY is given, so rows arrive in the database's default order.
            while (cur.moveToNext()) {
                reM = new PublicData.ReplyMail();
                reM.mailID = cur.getLong(cur.getColumnIndex(REMAILID));
                reM.time = cur.getString(cur.getColumnIndex(REMAIL_TIME));
                reM.title = cur.getString(cur.getColumnIndex(REMAIL_TITILE));
                reM.content = cur.getString(cur
                        .getColumnIndex(REMAIL_CONTENT));
                reM.sender = cur.getString(cur.getColumnIndex(REMAIL_SENDER));
                reM.receiver = cur.getString(cur.getColumnIndex(REMAIL_RECEIVER));
                replMailLst.add(reM);
            }
            cur.close();
            return replMailLst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes by mailID alone, turned into a string for the placeholder; an id that matches
     * nothing deletes nothing, and a null rm is caught and printed.
     */
    public void deleteReplyMail(PublicData.ReplyMail rm) {
        try {
            String whereClause = REMAILID + "=?";
            String[] whereArgs = new String[]{rm.mailID + ""};
            database_r.delete(TABLE_REMAIL, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a fixed two-column lookup, then copies each ReplyMail's six fields into a new
     * PublicData.MAILCONTENT, keeping row order. Returns an empty list when nothing matches and
     * null on any exception.
     */
    public List<PublicData.MAILCONTENT> getBrokerReplyMails(String receiver, String sender) {
        try {
            List<PublicData.ReplyMail> replMailLst = null;
            Cursor cur;
            StringBuilder sb = new StringBuilder();
            sb.append(REMAIL_SENDER + "=?");
            sb.append(" and ");
            sb.append(REMAIL_RECEIVER + "=?");
            // Arguments bind in clause order: the receiver parameter fills the sender placeholder
            // and the sender parameter fills the receiver placeholder.
            String[] selectArgs = {receiver, sender};
            replMailLst = new ArrayList<>();
            cur = database_r.query(TABLE_REMAIL, null, sb.toString(), selectArgs,
                    null, null, null);
            PublicData.ReplyMail reM = null;
            while (cur.moveToNext()) {
                reM = new PublicData.ReplyMail();
                reM.mailID = cur.getLong(cur.getColumnIndex(REMAILID));
                reM.time = cur.getString(cur.getColumnIndex(REMAIL_TIME));
                reM.title = cur.getString(cur.getColumnIndex(REMAIL_TITILE));
                reM.content = cur.getString(cur
                        .getColumnIndex(REMAIL_CONTENT));
                reM.sender = cur.getString(cur.getColumnIndex(REMAIL_SENDER));
                reM.receiver = cur.getString(cur.getColumnIndex(REMAIL_RECEIVER));
                replMailLst.add(reM);
            }
            cur.close();
            if (replMailLst != null) {
                List<PublicData.MAILCONTENT> meLst = new ArrayList<>();
                PublicData.MAILCONTENT me = null;
                PublicData.ReplyMail aReMail = null;
                for (int i = 0, len = replMailLst.size(); i < len; i++) {
                    aReMail = replMailLst.get(i);
                    me = new PublicData.MAILCONTENT();
                    me.receiver = aReMail.receiver;
                    me.sender = aReMail.sender;
                    me.time = aReMail.time;
                    me.content = aReMail.content;
                    me.mailID = aReMail.mailID;
                    me.title = aReMail.title;
                    meLst.add(me);
                }
                return meLst;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts matching rows by running a full select and reading Cursor.getCount(), so 0 means
     * either no rows or a caught failure. Arguments bind as in getBrokerReplyMails: receiver to
     * the sender column, sender to the receiver column.
     */
    public int getReplyMailsNum(String receiver, String sender) {
        int total = 0;
        try {
            Cursor cur;
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(TABLE_REMAIL + " where ");
            sb.append(REMAIL_SENDER + "=?");
            sb.append(" and ");
            sb.append(REMAIL_RECEIVER + "=?");
            String[] selectArgs = {receiver, sender};
            cur = database_r.rawQuery(sb.toString(), selectArgs);
            total = cur.getCount();
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            total = 0;
        }
        return total;
    }

    /**
     * Returns the time value of the first row of a query sorted by time descending, for the given
     * receiver and bro.brokerID as sender. When nothing matches, moveToFirst() leaves no current
     * row, getString throws and the catch returns null; a null bro ends the same way.
     */
    public String getLastMailTime(String receiver, PublicData.BROKER bro) {
        String lastTime = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(REMAIL_RECEIVER + "=?");
            sb.append(" and ");
            sb.append(REMAIL_SENDER + "=?");
            String[] selectArgs = {receiver, bro.brokerID};
            Cursor mCursor = database_r.query(TABLE_REMAIL, null, sb.toString(),
                    selectArgs, null, null, REMAIL_TIME + " desc");
            mCursor.moveToFirst();
            lastTime = mCursor.getString(mCursor.getColumnIndex(REMAIL_TIME));
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            lastTime = null;
        }
        return lastTime;
    }
}
