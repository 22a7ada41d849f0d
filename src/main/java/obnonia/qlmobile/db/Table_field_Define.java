/*
 * Holds the database file name, table names and column names as string constants, imported
 * statically by the database classes so queries spell identifiers the same way. Several constants
 * share one value, so they name the same column under different prefixes.
 */
package obnonia.qlmobile.db;

public class Table_field_Define {
    //数据库
    public static final String DBNAME = "message.db";

    //通用
    public static final String SENDER = "sender";
    public static final String RECEIVER = "receiver";

    //通用
    public static final String TIME = "time";
    public static final String CONTENT = "content";

    //通用
    public static final String QXID = "qxID";
    public static final String USERID = "userID";
    public static final String BROKERID = "brokerID";

    //ReplyMail表中
    public static final String MAILID = "mailID";
    /**
     * REMAILID equals MAILID, and the REMAIL_ names below repeat the values of TITLE, CONTENT,
     * TIME, SENDER and RECEIVER; changing one without its twin makes them name different columns.
     */
    public static final String REMAILID = "mailID";
    public static final String TITLE = "title";
    public static final String REMAIL_TITILE = "title";
    public static final String REMAIL_CONTENT = "content";
    public static final String REMAIL_TIME = "time";
    public static final String REMAIL_SENDER = "sender";
    public static final String REMAIL_RECEIVER = "receiver";
    //MAILCONTENT和MAILCONTENT_SENDED表中
    public static final String ISGROUP = "isGroup";
    public static final String TYPE = "type";

    //BROKER表
    public static final String MOBILEPHONENUM = "mobilePhoneNum";
    public static final String BROKERNAME = "brokerName";
    public static final String MSNNUM = "MSNNum";
    public static final String QQNUM = "QQNum";
    public static final String PHONENUM = "phoneNum";
    public static final String GENDER = "gender";
    public static final String QXADDRESS = "qxAddress";
    public static final String GOLDCODE = "goldcode";
    public static final String FIRSTALPABET = "firstAlphabet";
    public static final String ISONLINE = "isOnline";
    public static final String OCCUPATION = "occupation";


    //table define
    public static final String TABLE_MAIL = "MAILCONTENT";
    public static final String TABLE_SENDED = "MAILCONTENT_Sended";
    public static final String TABLE_BROKER = "BROKER";
    public static final String TABLE_REMAIL = "ReplyMail";

    //任务中的table
    public static final String TASKID = "taskid";
    public static final String TYPEID = "typeid";
    public static final String TASKSTATUS = "taskstatus";
    public static final String PRODUCTTYPE = "producttype";
    public static final String RECEIVER_WITHGROUPID = "receiver_withGroupID";

    //MailContent_Sended表中
    public static final String IFRECEIVE = "ifReceive";
    public static final String HASREAD = "hasRead";
    /**
     * Queries use the value, which differs from the constant's name.
     */
    public static final String SOURCEINFO = "sourcemail";

    //公共字段
    public static final String EXT1 = "ext1";
    public static final String SOURCEID = "sourceID";


}
