/*
 * Base for the app's screens. onCreate caches the application object as QLMobile and the activity
 * as mContext, and the shared helpers rely on both, so it must run first. The helpers handle
 * error, login and relogin messages from the network layer, show and close a single progress
 * dialog, and show a simple message box. Subclasses assign mHandler, which procReLogin hands to
 * the network layer so that replies come back to the current screen.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;

public class BaseActivity extends Activity {

	public Context mContext;

	public MyHandler mHandler;

	public QLMobile mMyApp;

	/**
	 * Holds the relogin dialog so that a repeated relogin replaces it rather than stacking a
	 * second one.
	 */
	protected AlertDialog alertDialog;

	public Dialog mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp = (QLMobile) this.getApplication();
		mContext = this;
	}
	
	protected void procError(Message msg){
		closeProgress();
		// msg.obj must be a String. In the non-65282 branches it must also be non-null, because
		// its length is read. An empty message shows nothing.
		String err = (String) msg.obj;
		// In the 65282 case a dialog that cannot be dismissed without pressing OK sends the user
		// to the login screen. Otherwise a positive arg1 gives a short toast and anything else
		// gives a prompt dialog.
		if(msg.arg2 == 65282)
		{
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)
			.setTitle("提示")
			.setMessage(err)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent =new Intent(BaseActivity.this,System_LoginActivity.class);
					startActivity(intent);
				}
			}).create();
			alertDialog.show();
		}
		else if(msg.arg1>0  && err.length() > 0 )
		{
			CustomToast.show(mContext,err);
		}
		else if(err.length() > 0 )
		{
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}
	
	protected void procLogin(Message msg){
		L.d("BaseActivity","procLogin--->this = "+this);
		{
			mMyApp.mLoginFlag = true;
		}
	}
	
	protected void procReLogin(Message msg){
		L.d("BaseActivity","procReLogin--->this = "+this);
		if (alertDialog != null) {
			alertDialog.cancel();
			alertDialog = null;
		}

		// isSchedule stays false while the dialog is up, and either button sets it back to true.
		mMyApp.isSchedule = false;
		alertDialog = new AlertDialog.Builder(mContext).setTitle("提示").setMessage(R.string.prompt_relogin)
				.setCancelable(false).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mMyApp.isSchedule = true;
						mMyApp.resetLoginDatas();
						mMyApp.setCertifyNetHandler(mHandler);
						// The relogin request goes out with the stored user and password, and its
						// reply comes to this screen's handler.
						globalNetProcess.Request_Certify_6(mMyApp.mCertifyNet, mMyApp.mLoginData,
								mMyApp.mUser, mMyApp.mPassWord);
					}
				}).setNegativeButton(
						mMyApp.mLoginData.qsdm == 0 ? "游客登录" : "注销",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mMyApp.isSchedule = true;
								mMyApp.setCertifyNetHandler(mHandler);
								// This request is issued before unLogin and resetLoginDatas, so it
								// carries the login data, user and passport references as they
								// stand at that moment.
								globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData,
										mMyApp.mUser, mMyApp.mMobilePassport);
								mMyApp.unLogin();
								mMyApp.resetLoginDatas();
								mMyApp.setMainHandler(mHandler);
								globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData,
										mMyApp.mUser, mMyApp.mPassWord);
								// If the current tab's menu id is 14 or 5, the tab host switches
								// to menu id 2.
								if (mMyApp.mTabHost.getCurrentTabByMenuId() == 14
										|| mMyApp.mTabHost.getCurrentTabByMenuId() == 5) {
									mMyApp.mTabHost.setCurrentTabByMenuId(2);
								}
							}
						}).create();
		alertDialog.show();
	}

	protected void updateIndexPush(){
		if(mMyApp.mIndexMarquee != null)
			mMyApp.mIndexMarquee.updateData(mMyApp.mMarqueeIndexList);
	}
	
	protected void showProgress()
	{
		// closeProgress only clears a dialog that is showing, so an already built but hidden
		// dialog is reused. The dialog is cancelable, so the back key can dismiss it.
		closeProgress();
		if(mProgress == null){
			mProgress = new Dialog(this, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
		}
		L.i("BaseActivity", "showProgress--->"+this.toString());
		mProgress.show();
	}
	
	protected void closeProgress() { 
		if (null != mProgress && mProgress.isShowing()) {
			L.i("BaseActivity", "closeProgress--->"+this.toString());
			mProgress.cancel();
			mProgress.dismiss();
			// Dropping the reference makes the next showProgress build a fresh dialog.
			mProgress = null;
		}
	}
	protected void Messagebox(String msg)
	{
		// Null or empty text shows nothing. The OK button only closes the box.
		if(msg != null && msg.length() > 0){
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)
			.setTitle("提示")
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();
			alertDialog.show();
		}
	}
}
