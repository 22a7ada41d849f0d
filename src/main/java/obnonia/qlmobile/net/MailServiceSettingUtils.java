/*
 * Stores and reads one boolean push setting under "ifPush" in the private "mailServiceSettings"
 * preferences; commit() writes it before saveServiceSettings returns.
 */
package obnonia.qlmobile.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class MailServiceSettingUtils {

	private static final String SETTING_PUSH_TAG = "ifPush";
	
	private static final String SHAREDPREFERENCES_NAME = "mailServiceSettings";
	public static void saveServiceSettings(Context context, boolean ifPush){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_PUSH_TAG, ifPush);
		editor.commit();
	}
	
	/**
	 * 获取推送服务设置
	 */
	public static boolean getServiceSettings(Context context){
		SharedPreferences preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
		// Until saveServiceSettings has run, the setting reads as false.
		boolean settingFlag = preferences.getBoolean(SETTING_PUSH_TAG, false);
		return settingFlag;
	}
	
}
