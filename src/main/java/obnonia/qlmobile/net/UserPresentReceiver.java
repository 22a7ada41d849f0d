/*
 * On a broadcast it reads user name and password from the "push" preferences and splits the stored
 * push address list. If a user name exists and MailService isn't already running, it starts the
 * service by action and package with those extras. Unlike BootBroadcastReceiver it never reads
 * profile.txt.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;

public class UserPresentReceiver extends BroadcastReceiver{

	private String mUser;
	private String mPassword;
	private ArrayList<String> mPush_Address;
	public UserPresentReceiver(){
		mUser = "";
		mPassword = "";
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		readUserInfo(context);
		mPush_Address = getPushAddress(context, "pushAddress", "push");
		L.e("deviceToken","start mailService"+mPush_Address.toString());
		// readUserInfo stores whatever SPHelper.getValue returns, so both a null and an empty user
		// name skip the start.
		if(mUser != null && mUser.length() > 0){
			L.e("deviceToken","start mailService"+mPush_Address.toString()+":"+mUser);
			boolean isWorked = isWorked(context, "obnonia.qlmobile.net.MailService");
			if(!isWorked){
				Intent mailService = new Intent();
				mailService.putExtra("mUser", mUser);
				mailService.putExtra("mPassWord", mPassword);
				mailService.putStringArrayListExtra("pushServerList", mPush_Address);
				mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
				mailService.setPackage(context.getPackageName());
				context.startService(mailService);
			}
		}
	}
	
	//判断服务是否在运行
	public static boolean isWorked(Context ctx, String className){
		ActivityManager myManager=(ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	  	java.util.List<ActivityManager.RunningServiceInfo> runningService = 
			myManager.getRunningServices(30);
		
		for(int i = 0 ; i<runningService.size();i++)
		{
			if(runningService.get(i).service.getClassName().toString().equals(className)
				&& runningService.get(i).service.getPackageName().toString().equals("obnonia.qlmobile"))
			{
								
				return true;
			}
			
		}

		return false;
	}
	
	/**
	 * Returns an empty list, never null, when the preference is absent or empty; otherwise the
	 * untrimmed pieces of the comma split, so "a:1,b:2" gives [a:1, b:2].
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
	
	public void readUserInfo(Context context) {
		SPHelper settingHelper = new SPHelper(context, "push");
		mUser = settingHelper.getValue("mUser");
		mPassword = settingHelper.getValue("mPassWord");
	}

}
