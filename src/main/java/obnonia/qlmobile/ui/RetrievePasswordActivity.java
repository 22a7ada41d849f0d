/*
 * Lets the user ask the server to register a phone number or to send its password, then returns
 * the result to the caller. Both buttons read and length-check the number, make this screen's
 * handler the app's main handler, store the version string on the app, show progress and send the
 * request through globalNetProcess. The reply arrives as message 100 carrying a String. The
 * handler closes progress and finishes with RESULT_OK and the phone number, first showing a dialog
 * when the string is not empty.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;

public class RetrievePasswordActivity extends BaseActivity{

	private TextView mTitle;
	private EditText m_edt_PhoneNum;
	private Button m_btn_Regist ,m_btn_GetPW;
	Context mContext;
	private ProgressDialog mProgress;
	QLMobile mMyApp;
	Handler mHandler;
	private String m_strPhoneNum;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText("用户注册/密码获取");
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		mProgress = null;
		// 关闭添加按钮
		ImageButton btn = (ImageButton) findViewById(R.id.add_btn);
		btn.setVisibility(View.INVISIBLE);		
		// 关闭查找按钮
		Button btn_search = (Button) findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);
		// 返回按钮使能
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		// 返回按钮事件处理
		btnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		m_edt_PhoneNum = (EditText)findViewById(R.id.edit_phonenum);
		m_btn_Regist = (Button)findViewById(R.id.button_regist);
		m_btn_Regist.setOnClickListener(mBtnRegistListener);
		
		m_btn_GetPW = (Button)findViewById(R.id.button_getpassword);
		m_btn_GetPW.setOnClickListener(mBtnGetPWListener);
		
		// Message 100 must carry a non-null String in obj; an empty string finishes at once
		// without the msg extra, and a non-empty one adds the extra only when the dialog is
		// confirmed.
		mHandler = new MyHandler(){
			@Override
			public void handleMessage(final Message msg) {	
				switch(msg.what)
				{
				case 100:
					closeProgress();
					final Intent intent = new Intent();
					intent.putExtra("phone", m_strPhoneNum);
					final String textMsg = (String)msg.obj;
					if(textMsg.length() > 0)
					{
						// Not cancelable, so the screen finishes only through the confirm button.
						new AlertDialog.Builder(mContext)
					     .setTitle("通告")
					     .setMessage(textMsg)
					     .setCancelable(false)
					     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int i) {
					    	 	intent.putExtra("msg", textMsg);
					    	 	RetrievePasswordActivity.this.setResult(RESULT_OK, intent);
					    		RetrievePasswordActivity.this.finish();					    		  	 	
					     		}
					     }).show();
					}
					else
					{
						RetrievePasswordActivity.this.setResult(RESULT_OK, intent);
						RetrievePasswordActivity.this.finish();
					}

					break;
				}
				// Every message, 100 included, is also passed to the parent handler.
				super.handleMessage(msg);
			}
		};
	}
	
	private View.OnClickListener mBtnRegistListener = new View.OnClickListener() 
	{										 
		@Override
		public void onClick(View v) {
			// Kept in a field because the reply handler later puts it into the result Intent.
			m_strPhoneNum = m_edt_PhoneNum.getText().toString();
			if(checkPhone(m_strPhoneNum))
			{
				// 设置主Handler
				mMyApp.setMainHandler(mHandler);
				// The version is read from resources before each request and stored on the app for
				// the request call.
				mMyApp.mVersion = getResources().getText(R.string.version).toString();
				RetrievePasswordActivity.this.showProgress();	
			globalNetProcess.Request_Register(mMyApp.mNetClass, mMyApp.mVersion, m_strPhoneNum);
			}
		}
	};

		/**
		 * Same steps as registration; only the request sent differs.
		 */
		private View.OnClickListener mBtnGetPWListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			m_strPhoneNum = m_edt_PhoneNum.getText().toString();
			if(checkPhone(m_strPhoneNum))
			{
				// 设置主Handler
				mMyApp.setMainHandler(mHandler);
				mMyApp.mVersion = getResources().getText(R.string.version).toString();
				RetrievePasswordActivity.this.showProgress();	
			globalNetProcess.Request_GetPsw(mMyApp.mNetClass, mMyApp.mVersion, m_strPhoneNum);
			}
		}
	};	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Re-registers on every resume, so replies reach this screen whenever it is in front, even
		// if another handler was set while it was hidden.
		mMyApp.setMainHandler(mHandler);
	}
	
	/**
	 * Checks only the length, not the characters. Empty input gives the empty-number toast, and
	 * any length other than 11, for example 10 digits, gives the error toast. Each failure returns
	 * false, so no request is sent.
	 */
	private boolean checkPhone(String phone)
	{
		int nNumNeed = 11;
		if(phone.length() < 1)
		{
			CustomToast.show(mContext, "手机号不能为空！");
		     return false;
		}
		else if(phone.length() != nNumNeed)
		{
			CustomToast.show(mContext, "手机号错误！");
		     return false;
		}
		return true;
	}
	
}
