/*
 * Shared base for activities that run embedded in a parent activity. onCreate stores the
 * application object, the parent's context and the resources, and subclasses then call the helpers
 * from their message handling. Every dialog here is built on that parent context, so onCreate must
 * have run first. The timeout, lock and disconnect alerts send the application's tab host back to
 * its login view when OK is pressed.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeBaseActivity extends Activity {

	public QLMobile mMyApp;
	public Context mContext;
	public MyHandler mHandler;
	public Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp = (QLMobile) getApplication();
		// getParent() gives the hosting activity when this one is embedded and null otherwise, and
		// every dialog below uses this context.
		mContext = getParent();
		resources = getResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Dialog dialog;

	/**
	 * Builds and shows a spinner only when none is held, so repeated calls do nothing. Cancelling
	 * it by back or an outside touch leaves the field set, so closeProgress must run before a new
	 * spinner can appear.
	 */
	public void showProgress() {
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.Theme_TransparentDialog);
			dialog.setContentView(new ProgressBar(mContext));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}
	
	/**
	 * Cancels the held spinner and clears the field so the next showProgress builds a fresh one;
	 * it does nothing when no spinner is held.
	 */
	public void closeProgress() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	public boolean isShowing() {
		// Returns false both when no spinner is held and when the held one was already cancelled
		// by the user.
		return dialog != null ? dialog.isShowing() : false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling the Activity default, so no key is consumed
		// here.
		return false;
	}
	
	public void proc_MSG_RET_ERROR(Message msg) {
		// msg.obj must be a non-null String; an empty string shows nothing.
		String err = (String) msg.obj;
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	public void procReLogin(Message msg) {
		String tMsg = (String) msg.obj;
		// This notice cannot be cancelled, and its OK button only closes it without switching to
		// the login view.
		new AlertDialog.Builder(mContext)
		.setTitle("提示")
		.setMessage(tMsg)
		.setCancelable(false)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}

	/**
	 * 交易连接超时
	 * 
	 * @param msg
	 */
	public void proc_MSG_TIMEOUT(Message msg) {
		// Only the OK button returns to login; the dialog stays cancelable, so back dismisses it
		// without switching views.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mMyApp.mTabHost.changeToLoginView();
							}
						}).create().show();
	}

	public void proc_MSG_LOCK(Message msg) {
		// Same flow as the timeout alert, with the lock texts.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mMyApp.mTabHost.changeToLoginView();
							}
						}).create().show();
	}

	public void proc_MSG_DISCONNECT(Message msg) {
		// Shows the alert only while the tab host reports menu id 6 as current; otherwise the
		// disconnect produces no dialog here.
		if (mMyApp.mTabHost.getCurrentTabByMenuId() == 6) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mMyApp.mTabHost.changeToLoginView();
								}
							}).create().show();
		}
	}
	
	
	public void showAlertDialog(String title, String content){
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(content)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The dialog is dismissed first, then the doThing hook runs as a
								// follow-up step for subclasses.
								doThing();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Empty by default; subclasses override it to act after the OK press in showAlertDialog.
	 */
	public void doThing() {
		
	}
}
