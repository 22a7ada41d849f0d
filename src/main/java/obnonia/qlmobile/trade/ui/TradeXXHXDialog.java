/*
 * Shows the account and last-login details in a dialog. Whether it appears depends on a hide flag
 * stored under "trade_setting" in SharedPreferences and mirrored in QLMobile. The class is one
 * shared instance. show() re-reads the flag on every call and returns early when the flag is set,
 * unless the caller forces the dialog. The dialog's checkbox writes any change straight back to
 * both the preference and the QLMobile field, so the next call sees it.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

/*
 *	交易信息回显通用框
 */
public class TradeXXHXDialog 
{
	public static final String TAG = TradeXXHXDialog.class.getSimpleName();
	
	private static TradeXXHXDialog instance = null;
	private QLMobile mMyApp;
	private Context mContext;
	private AlertDialog mDlg = null;
	
	private TradeXXHXDialog(QLMobile app, Context context)
	{
		mMyApp = app;
		mContext = context;
	}
	
	/**
	 * Only the first call's app and context are stored; arguments on later calls are ignored, so
	 * show() takes its own context.
	 */
	public synchronized static TradeXXHXDialog getInstance(QLMobile app, Context context)
	{
		if( instance == null )
		{
			instance = new TradeXXHXDialog(app, context);
		}
		return instance;
	}

	//信息回显
	public void show(Context context, String zjzh, String name, String lastloginDate, String lastloginTime, String lastloginIP, String lastloginMAC, boolean forceToShow)
	{
		// Replacing the stored context makes the dialog and the preference writes use the caller's
		// current context rather than the one from the first getInstance call.
		mContext = context;
		
		// Reading the preference on each call picks up changes made elsewhere; this also replaces
		// the shared mSP held by QLMobile.
		mMyApp.mSP = mContext.getSharedPreferences("trade_setting", Context.MODE_PRIVATE);	//获取信息回显设置
		mMyApp.mTradeLoginXXHXMsgHide = mMyApp.mSP.getBoolean("checkbox_trade_setting_xxhx_hide", false);
		
		// forceToShow true skips the hide setting, so the dialog still appears when the user has
		// chosen to hide it.
		if( forceToShow == false && mMyApp.mTradeLoginXXHXMsgHide )	//未强制显示时根据设置决定是否显示
		{
			return;
		}
		
		// Cancelling any dialog still on screen keeps at most one copy visible.
		if ( mDlg != null && mDlg.isShowing() ) 
		{
			mDlg.cancel();
		}

		View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.trade_login_msg_return, null);
		
		// String.format prints a null argument as the text "null", so missing values show up that
		// way.
		String textMsg = String.format("资金账号：%s\n客户姓名：%s\n上次登录日期：%s\n上次登录时间：%s\n上次登录IP：%s\n上次登录MAC：%s\n", zjzh, name, lastloginDate, lastloginTime, lastloginIP, lastloginMAC);
		
		TextView tvPrompt = (TextView) textEntryView.findViewById(R.id.txt_msg);
		tvPrompt.setText(textMsg);
		
		L.d(TAG, "show : mTradeLoginXXHXMsgHide = " + mMyApp.mTradeLoginXXHXMsgHide);
		CheckBox checkBox = (CheckBox)textEntryView.findViewById(R.id.checkbox);
		checkBox.setChecked(mMyApp.mTradeLoginXXHXMsgHide);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The change is stored in memory and written with commit(), which saves
				// synchronously before the listener returns.
				mMyApp.mTradeLoginXXHXMsgHide = isChecked;
				SharedPreferences sp = mContext.getSharedPreferences("trade_setting", Context.MODE_PRIVATE); //私有数据
				SharedPreferences.Editor editor = sp.edit(); //获取编辑器
				
				editor.putBoolean("checkbox_trade_setting_xxhx_hide", mMyApp.mTradeLoginXXHXMsgHide);
				editor.commit();
			}
	    });
		
		// Back and outside taps are disabled, so only the close button, which AlertDialog
		// dismisses on its own, closes the dialog.
		mDlg = new AlertDialog.Builder(mContext)
			.setTitle( "信息回显" )
			.setView( textEntryView )
			.setCancelable(false)
			.setNegativeButton("关闭", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
				}
			}
			).create();
		mDlg.show();
	}
}
