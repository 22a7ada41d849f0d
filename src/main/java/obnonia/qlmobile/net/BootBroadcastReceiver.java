/*
 * Starts MailService on a broadcast when a stored user name exists and the service is not running,
 * passing user, password and push server list as extras. Credentials come from profile.txt through
 * readUserInfo(String), not from the preference-based readUserInfo(Context). setAlarm schedules
 * AlarmReceiver to repeat the same check every minute. isWorked, Decrypt and getPushAddress behave
 * as in AlarmReceiver.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private String mUser;
	private String mPassword;
	private static final int BUF_SIZE_MIN = 40;
	/**
	 * 60 * 1000 ms, the repeat interval setAlarm passes to AlarmManager.
	 */
	private static final long SERVICE_LOOK_TIME = 60 * 1000;
	private ArrayList<String> mPush_Address;

	public BootBroadcastReceiver() {
		mUser = "";
		mPassword = "";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Picks the path overload, so credentials are read from profile.txt in the app's data
		// folder.
		readUserInfo(context.getApplicationInfo().dataDir);
		mPush_Address = getPushAddress(context, "pushAddress", "push");
		L.e("deviceToken","start mailService"+mPush_Address.toString());
		if (mUser != null && mUser.length() > 0) {
			L.e("deviceToken","start mailService"+mPush_Address.toString()+":"+mUser);
			boolean isWorked = isWorked(context, "obnonia.qlmobile.net.MailService");
			if (!isWorked) {
				Intent mailService = new Intent();
				mailService.putExtra("mUser", mUser);
				mailService.putExtra("mPassWord", mPassword);
				mailService.putStringArrayListExtra("pushServerList", mPush_Address);
				// The service is addressed by action plus this app's package instead of by class;
				// setPackage keeps the intent inside this app.
				mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
				mailService.setPackage(context.getPackageName());
				context.startService(mailService);
			}
		}

	} // end onrecv()

	/**
	 * Schedules an RTC_WAKEUP alarm that first fires 10 seconds from now and then every
	 * SERVICE_LOOK_TIME. Request code 0, flags 0 and the same intent give an equal PendingIntent
	 * on each call, so AlarmManager replaces the earlier alarm instead of adding another.
	 */
	public void setAlarm(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000
				* 10, SERVICE_LOOK_TIME, sender); //设定每隔60秒启动一次service
	}

	// 判断服务是否在运行
	public static boolean isWorked(Context ctx, String className) {
		ActivityManager myManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(30);

		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals(className)
					&& runningService.get(i).service.getPackageName()
							.toString().equals("obnonia.qlmobile")) {

				return true;
			}

		}

		return false;
	}

	/**
	 * Same file layout as in AlarmReceiver: four length ints, then user bytes and password bytes.
	 * FILE_PATH is the app's data folder, where QLMobile.saveUser writes profile.txt.
	 */
	public void readUserInfo(String FILE_PATH) {
		byte[] data_read;
		mUser = "";
		mPassword = "";
		try {
			File file = new File(FILE_PATH, "profile.txt");
			file.createNewFile();
			FileInputStream in = new FileInputStream(file);
			int length = (int) file.length();
			if (length > 0) {
				data_read = new byte[length];
				in.read(data_read, 0, length);
				int iLen_User = MyByteBuffer.getInt(data_read, 0);
				int iLen_PW = MyByteBuffer.getInt(data_read, 4);
				int iStrLen_User = MyByteBuffer.getInt(data_read, 8);
				int iStrLen_PW = MyByteBuffer.getInt(data_read, 12);
				int iPos = 16;

				byte[] userdata = new byte[iLen_User];
				MyByteBuffer.getBytes(data_read, iPos, userdata, 0, iLen_User);
				iPos += userdata.length;
				userdata = Decrypt(userdata);
				mUser = EncodingUtils.getString(userdata, "UTF-8");
				mUser = mUser.substring(0, iStrLen_User);

				byte[] pwdata = new byte[iLen_PW];
				MyByteBuffer.getBytes(data_read, iPos, pwdata, 0, iLen_PW);
				pwdata = Decrypt(pwdata);
				mPassword = EncodingUtils.getString(pwdata, "UTF-8");
				mPassword = mPassword.substring(0, iStrLen_PW);

			}
			in.close();
		} catch (IOException ioe) {
			L.e("EEEEError", ioe.toString());
		}
	}

	/**
	 * Input must be at most 40 bytes for arraycopy; the output is always 40 bytes, which is why
	 * readUserInfo trims the decoded text with substring.
	 */
	private byte[] Decrypt(byte[] strIn) {
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		CDataEncrypt.Decrypt(data, 0, data.length, data, 0, BUF_SIZE_MIN,
				CDataEncrypt.HQ_DEFAULT_KEY);
		return data;

	}
	
	public ArrayList<String> getPushAddress(Context context, String tag, String SHAREDPREFERENCES_NAME){
		ArrayList<String> pushAddressList = new ArrayList<String>();
		
		SPHelper settingHelper = new SPHelper(context, SHAREDPREFERENCES_NAME);
		String pushAddress = settingHelper.getValue(tag);
		if (pushAddress != null && pushAddress.length() > 0) {
			String[] address = pushAddress.split(",");
			int len = address.length;
			for (int i = 0; i < len; i++) {
				pushAddressList.add(address[i]);
			}
		}
		return pushAddressList;
	}
	
	/**
	 * Alternative credential source: the "push" preferences under "mUser" and "mPassWord".
	 * onReceive here calls the path overload instead; UserPresentReceiver uses this form.
	 */
	public void readUserInfo(Context context) {
		SPHelper settingHelper = new SPHelper(context, "push");
		mUser = settingHelper.getValue("mUser");
		mPassword = settingHelper.getValue("mPassWord");
	}

}
