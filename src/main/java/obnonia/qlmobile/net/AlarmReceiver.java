/*
 * On each broadcast it reloads the stored user name and password from profile.txt and reads a
 * comma-separated push server list from the "push" preferences. If a user name was found and
 * MailService is not among the running services, it starts MailService with all three as extras.
 * readUserInfo resets both fields on every call, so the user check always reflects the file as it
 * is now.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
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

public class AlarmReceiver extends BroadcastReceiver {
	private String mUser;
	private String mPassword;
	/**
	 * Size of the buffer Decrypt works on; each encrypted user or password field in profile.txt
	 * must fit in these 40 bytes.
	 */
	private static final int BUF_SIZE_MIN = 40;

	public AlarmReceiver() {
		mUser = "";
		mPassword = "";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		readUserInfo(context);
		L.e("deviceToken", "start mailServiceTag:" + mUser);
		//从sharedPreference存储中获取推送服务器地址
		ArrayList<String> mPush_Address = getPushAddress(context, "pushAddress", "push");
		if (mUser != null && mUser.length() > 0) {
			boolean isWorked = isWorked(context,
					"obnonia.qlmobile.net.MailService");
			if (!isWorked) {
				L.e("deviceToken", "start mailService");
				Intent mailService = new Intent();
				mailService.putStringArrayListExtra("pushServerList", mPush_Address);
				mailService.putExtra("mUser", mUser);
				mailService.putExtra("mPassWord", mPassword);
				// Targets MailService by class, whereas the boot and user-present receivers
				// address it by action and package; all three use the same extra keys.
				mailService.setClass(context, MailService.class);
				context.startService(mailService);
			}
		}
		L.e("alarm", "look service");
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
	 * profile.txt starts with four ints at offsets 0, 4, 8 and 12: encrypted user length,
	 * encrypted password length, user text length, password text length. User bytes begin at 16
	 * and password bytes follow; with lengths 16 and 16 they span 16–31 and 32–47. createNewFile
	 * turns a missing file into an empty one, which leaves both fields empty.
	 */
	public void readUserInfo(Context context) {
		byte[] data_read;
		String FILE_PATH = context.getApplicationInfo().dataDir;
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
				// Decrypt returns 40 bytes, so the decoded text is cut back to the stored text
				// length.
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
	 * Copies the input into a zeroed 40-byte buffer and decrypts all 40 bytes in place, so the
	 * result is 40 bytes whatever the input length.
	 */
	private byte[] Decrypt(byte[] strIn) {
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		CDataEncrypt.Decrypt(data, 0, data.length, data, 0, BUF_SIZE_MIN,
				CDataEncrypt.HQ_DEFAULT_KEY);
		return data;

	}
	
	/**
	 * Splits the stored comma-separated value without trimming; an absent or empty value gives an
	 * empty list rather than null.
	 */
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

}
