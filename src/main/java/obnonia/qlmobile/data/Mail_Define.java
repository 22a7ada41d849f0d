/*
 * Defines constants for push notifications (a notification id, a storage name and keys) and for
 * mail request limits and categories.
 */
package obnonia.qlmobile.data;

public class Mail_Define {
    // PUSH数据常量定义

	public final static int PUSH_NOTIFICATION_ID = 10003;// 接收到后状态栏通知的ID
	public static final String PUSH_SAVE_NAME = "push";// 保存在本地的NAME
	public final static String PUSH_ADDRESS_SAVE_KEY = "pushAddress";

	public final static String PUSH_USER = "mUser";
	public final static String PUSH_PASSWORD = "mPassWord";
	public final static String PUSH_VERSION = "mVerison";// 版本号
	public final static String PUSH_QSDM_4X = "mQSDM_4X";
	public final static String PUSH_LOGIN_SYSTEM_PRODUCT = "mProduct";// 8-android 9-ios
	public final static String PUSH_LOGIN_IOS_DEVICETOKEY = "mDeviceToken";
	public final static String PUSH_LOGIN_SYSTEM_OS = "mSystem";// 0-android 1-ios

    //邮件数据常量定义
	public final static int REQUET_MAIL_MAX_NUM = 200;
	/**
	 * These are category codes; 0, 1 and 2 match the lb codes noted on PublicData.MAILTITLE.
	 */
	public final static int MAIL_ALL = 3;
	public final static int MAIL_NO_READ = 2;
	public final static int MAIL_BROKER = 1;
	public final static int MAIL_SENDED = 4;//已发邮件
	public final static int MAIL_SYSTEM = 0;
	public static final int MAIL_TITLE = 10001;// 急速邮
}
