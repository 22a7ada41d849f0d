/*
 * Shows the login screen, fills user and password from an encrypted profile file in the app's data
 * directory, and sends login requests through globalNetProcess while a progress dialog is shown.
 * The reply arrives on mHandler, which closes the progress dialog, may offer an update link, and
 * then calls showNoticeDlg. That method shows the notice or goes straight to MainTabHost, then
 * writes the credentials back to the file when the remember box is checked. Encrypt and Decrypt
 * wrap CDataEncrypt over a fixed 40-byte buffer, and the iLen and iStrLen fields carry lengths
 * between them and the file code.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;

public class LoginActivity extends BaseActivity 
{
	private static String FILE_PATH;//文件路径
	private static final String FILE_NAME = "profile.txt";//存储登录名称密码的文件的文件名
	/**
	 * Static remember flag, toggled by the row click and set back to true on every onCreate, so
	 * the box always starts checked.
	 */
	private static boolean m_bIsChecked = true;
	
	private static final String TEXT_ENCODING = "UTF-8";
	private static final int BUF_SIZE_MAX		= 200;//保存加密前文件的最大长度
	private static final int BUF_SIZE_MIN		= 40; //加密函数允许的最大长度
	private static final int TYPE_USER		= 1;
	private static final int TYPE_PASSWORD	= 2;
	
	/**
	 * Encrypted byte counts: onCreate reads them from the file header, and Encrypt sets them as a
	 * side effect before the file is written.
	 */
	private int iLen_User;
	private int iLen_PW;
	private int iStrLen_User;//保存加密前用户名的长度
	private int iStrLen_PW;//保存加密前密码的长度

	/**
	 * Both dialogs are built on first use and then reused.
	 */
	private AlertDialog mUpdateDlg;
	private AlertDialog mNoticeDlg;
	private String mNoticeMsg;
	private ProgressDialog mProgress;
	private String m_strUser;
	private String m_strPassword;

	private Button m_btn_Login;
	private Button m_btn_Customer;
	private Button m_btn_Retrieve;
	private Button m_btn_Remind;
	
	private EditText m_edt_User;
	private EditText m_edt_Password;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		//获得mMyApp
		mMyApp = (QLMobile)getApplication();
		mContext = this;
		mProgress = null;
		
		FILE_PATH = "/data/data/"+this.getPackageName()+"/";
		
		m_strUser = new String();
		m_strPassword = new String();
		
		try{   
			File file = new File(FILE_PATH,FILE_NAME);
			// Creating the file when absent lets the stream open without FileNotFoundException; a
			// new file has length 0, so both strings stay empty.
			file.createNewFile();
			
			FileInputStream in = new FileInputStream(file); 
			int length = (int) file.length(); 
	        if (length > 0) {
	        	byte[] data_read = new byte[length];
				in.read(data_read, 0, length);
				
				// File layout: ints at offsets 0, 4, 8 and 12 hold the encrypted user length,
				// encrypted password length, plain user length and plain password length. The
				// encrypted user bytes start at 16 and the password bytes follow directly, so an
				// 8-byte encrypted user puts the password at offset 24.
				iLen_User = MyByteBuffer.getInt(data_read, 0);
				iLen_PW = MyByteBuffer.getInt(data_read, 4);
				iStrLen_User = MyByteBuffer.getInt(data_read, 8);
				iStrLen_PW = MyByteBuffer.getInt(data_read, 12);

				byte[] user = new byte[iLen_User];
				MyByteBuffer.getBytes(data_read, 16, user, 0, iLen_User);
				// Decrypt returns the whole 40-byte buffer, so the decoded text carries trailing
				// bytes; substring cuts it to the saved plain length.
				m_strUser = EncodingUtils.getString(Decrypt(user), TEXT_ENCODING);
				m_strUser = m_strUser.substring(0, iStrLen_User);

				byte[] pw = new byte[iLen_PW];
				MyByteBuffer.getBytes(data_read, iLen_User + 16, pw, 0, iLen_PW);
				m_strPassword = EncodingUtils.getString(Decrypt(pw), TEXT_ENCODING);
				m_strPassword = m_strPassword.substring(0, iStrLen_PW);
	        }
			in.close();
		}catch(IOException e){
			L.e("EEEEError", e.toString());
		}   
		
		m_edt_User = (EditText)findViewById(R.id.edit_user);
		m_edt_User.setText(m_strUser);
		m_edt_Password = (EditText)findViewById(R.id.edit_password);	
		m_edt_Password.setText(m_strPassword);

		m_btn_Remind = (Button)findViewById(R.id.button_remind);
		m_bIsChecked = true;
		m_btn_Remind.setBackgroundResource(R.drawable.checkbox_check);
		
		// The listener goes on the whole row rather than the button, so a click anywhere on it
		// toggles the box.
		View rem_User = findViewById(R.id.rem_user);//点击一行都能触发事件
		rem_User.setOnClickListener(mBtnRemindListener);
		
		m_btn_Login = (Button)findViewById(R.id.button_login);
		m_btn_Login.setOnClickListener(mBtnLoginListener);

		m_btn_Customer = (Button)findViewById(R.id.button_customer);
		m_btn_Customer.setOnClickListener(mBtnCustomerListener);

		m_btn_Retrieve = (Button)findViewById(R.id.button_retrieve);
		m_btn_Retrieve.setOnClickListener(mBtnRetrieveListener);
		
		mHandler = new MyHandler(this){
			
			@Override
			public void handleMessage(Message msg){
				//不管收到什么消息，都要关闭Progress
				closeProgress();

				// Only code 100 is acted on here; any other code still closes the progress dialog
				// and is passed on to MyHandler through super.handleMessage.
				switch(msg.what){
					case 100:
						mNoticeMsg = (String) msg.obj;

						// A non-empty update URL means the update dialog is shown before the
						// notice; cancelling it falls through to showNoticeDlg.
						if (mMyApp.mUpdateURL.length() > 0) {
		
							// 提示用户进行更新
							if (mUpdateDlg == null) {
								mUpdateDlg = new AlertDialog.Builder(mContext)
										.setTitle("版本更新提示")
										.setMessage(mMyApp.mUpdateMSG)
										.setCancelable(false)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														// 浏览器访问地址
														Intent intent = new Intent();
														intent.setAction("android.intent.action.VIEW");
														Uri content_uri_browsers = Uri.parse(mMyApp.mUpdateURL);
														intent.setData(content_uri_browsers);
														// The named browser is tried first; if it is
														// missing, clearing the component lets the system
														// pick any app that views the URL. Either way the
														// process then exits.
														intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
														try {
															startActivity(intent);
														} catch (ActivityNotFoundException e) {
															intent.setComponent(null);
															startActivity(intent);
														}
														System.exit(0);
													}
												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int whichButton) {
														showNoticeDlg();
													}
									}).create();
							}
							mUpdateDlg.show();
						}
						else{
		
							showNoticeDlg();
						}	
						mMyApp.mLoginFlag = true;//登录成功后才置true
						break;
		
					default:
					break;
					}
				super.handleMessage(msg);
				}
			};
	}
	
	/**
	 * Copies the input into a 40-byte buffer and encrypts it in place with the default key. The
	 * size is stored into iLen_User or iLen_PW instead of being returned, so callers must read
	 * that field right after the call. Input longer than 40 bytes makes arraycopy throw;
	 * showNoticeDlg only passes at most 36 bytes.
	 */
	private byte[] Encrypt(byte[] strIn, int iType){
		
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		
		int size = CDataEncrypt.Encrypt(data, 0, strIn.length, data, 0, BUF_SIZE_MIN, CDataEncrypt.HQ_DEFAULT_KEY);

		if (iType == TYPE_USER)
			iLen_User = size;
		else
			iLen_PW = size;

		return data;
	}
	
	private byte[] Decrypt(byte[] strIn){
	
		byte[] data = new byte[BUF_SIZE_MIN];
		System.arraycopy(strIn, 0, data, 0, strIn.length);
		
		// Decrypts all 40 bytes whatever the stored length was; a negative result is only logged,
		// and the buffer is returned anyway.
		int size2 = CDataEncrypt.Decrypt(data, 0, data.length, data, 0, BUF_SIZE_MIN, CDataEncrypt.HQ_DEFAULT_KEY);
		
		if (size2 < 0)
			L.e("qlmobile", "LoginActivity ----- Decrypt Error: " + size2);
		return data;
	}
	
	private View.OnClickListener mBtnRemindListener = new View.OnClickListener() { 
		 @Override 
		public void onClick(View v) { 

			 if (m_bIsChecked) {
				 m_btn_Remind.setBackgroundResource(R.drawable.checkbox_normal);
			 }
			 else {
				 m_btn_Remind.setBackgroundResource(R.drawable.checkbox_check);
			 }
			 
			 m_bIsChecked = !m_bIsChecked;
		 } 
	 };
	
	private View.OnClickListener mBtnLoginListener = new View.OnClickListener() { 
		 @Override 
		public void onClick(View v) { 

			 m_strUser = m_edt_User.getText().toString();
			 m_strPassword = m_edt_Password.getText().toString();
		
			 // An empty field only gets a toast, and no request is sent.
			 if (m_strUser.length() < 1){
				 CustomToast.show(mContext, "输入账户不能为空！");
			 }
			 else if (m_strPassword.length() < 1){
				 CustomToast.show(mContext, "输入密码不能为空！");
			 }
			 else{
				 requestLogin(m_strUser, m_strPassword);
			 }
		 } 
	 };
	 
	 private View.OnClickListener mBtnCustomerListener = new View.OnClickListener() { 
		 @Override 
		public void onClick(View v) { 

			 // Logs in with an empty user and password; since showNoticeDlg requires both lengths
			 // above zero, such logins are never saved to the file.
			 requestLogin("", "");
		 }  
	 };
	
	private View.OnClickListener mBtnRetrieveListener = new View.OnClickListener() { 
		 @Override 
		public void onClick(View v) { 
			 Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
			 // The returned phone number is handled in onActivityResult.
			 startActivityForResult(intent, 1);//接收返回的手机号
		 }  
	 };

	/**
	 * Clears the login flag until code 100 arrives, registers mHandler for both the certify and
	 * main channels, and sends two requests. Request_Certify_13 reads mMyApp.mUser before the
	 * assignments below replace it, so it carries the previously stored user, not the new one.
	 */
	private void requestLogin(String user, String psw){
		mMyApp.mLoginFlag = false;
		showProgress();
		mMyApp.setCertifyNetHandler(mHandler);
		globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData, mMyApp.mUser,
				mMyApp.mMobilePassport);
		//请求证券登录
		mMyApp.setMainHandler(mHandler);
		globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData, user, psw);

		mMyApp.mPhoneNum = user;
		mMyApp.mUser = user;
		mMyApp.mPassWord = psw;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Only a successful return with a non-empty phone replaces the user field; the password is
		// cleared and focused so it can be typed for that number.
		if (resultCode == RESULT_OK) {
	        String phone = data.getStringExtra("phone");
			if (phone.length() > 0) {
				m_edt_User.setText(phone);
				m_edt_Password.setText("");
				m_edt_Password.requestFocus();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and asks for confirmation, and exit runs finish then
		// System.exit; every other key goes to the superclass.
		boolean bHandled = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK: 	
				new AlertDialog.Builder(LoginActivity.this)
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					finish();
					System.exit(0);	
				}})
				.setNegativeButton("取消", new DialogInterface.OnClickListener (){
				public void onClick(DialogInterface dialog,int which){
				}})
				.show();	
				break;
			default: 
				bHandled = super.onKeyDown(keyCode, event); 
		}
	return bHandled;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_ABOUT = Menu.FIRST + 1;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	
		// The menu is rebuilt each time it opens, and clear stops items from piling up.
		menu.clear();
		//添加菜单项;
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, "关于");
		menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, "退出");
		
		return true;
	}
	
	//选项菜单的处理函数
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean bHandled = true;
		switch (item.getItemId()){
		case MENU_EXIT:	
			new AlertDialog.Builder(LoginActivity.this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)	
			.setCancelable(false)	
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
		 		finish();
		 		System.exit(0);	
	
			}})
			.setNegativeButton("取消", new DialogInterface.OnClickListener (){
			public void onClick(DialogInterface dialog,int which){
			
			}})
			.show();	
			break;
		
		case MENU_ABOUT:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			// Unknown items return false so other handlers can take them.
			bHandled = false;
		}
		
		return bHandled;
	}

	private void showNoticeDlg() {
		String textMsg = mNoticeMsg;
		// A non-empty notice is shown first and its OK button opens MainTabHost; an empty notice
		// goes straight there.
		if (textMsg.length() > 0) {

			if (mUpdateDlg != null)
				mUpdateDlg.dismiss();
			
			// The dialog is built once, so later calls show the message from its first creation;
			// an existing one is dismissed before show.
			if (mNoticeDlg == null) {
				mNoticeDlg = new AlertDialog.Builder(mContext)
				.setTitle("通告")
				.setMessage(textMsg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(LoginActivity.this, MainTabHost.class);
								startActivity(intent);	
								finish();
						   }
				}).create();
			}
			else
				mNoticeDlg.dismiss();

			mNoticeDlg.show();
		}
		else {
			// 直接显示
			Intent intent = new Intent(LoginActivity.this, MainTabHost.class);
			startActivity(intent);	
			finish();
		}

		//保存当前用户和密码，以后进入登录界面时把它们显示出来
		iStrLen_User = mMyApp.mUser.length();
		iStrLen_PW = mMyApp.mPassWord.length();
		if (m_bIsChecked && iStrLen_User > 0 && iStrLen_PW > 0
				&& m_strUser.getBytes().length <= BUF_SIZE_MIN - 4 && m_strPassword.getBytes().length <= BUF_SIZE_MIN - 4) {
			try {
				File file = new File(FILE_PATH, FILE_NAME);
				file.createNewFile();
				
				// The whole 200-byte buffer is written, so the file is always 200 bytes,
				// zero-padded after the password.
				byte[] data = new byte[BUF_SIZE_MAX];
				FileOutputStream out = new FileOutputStream(file);
				MyByteBuffer.putInt(data, 8, iStrLen_User);//将加密前的长度保存在头部
				MyByteBuffer.putInt(data, 12, iStrLen_PW);//将加密前的长度保存在头部

				// Encrypt must run before putBytes and putInt, because it is what sets iLen_User;
				// the same holds for iLen_PW below.
				byte[] user_encrypt = Encrypt(m_strUser.getBytes(), TYPE_USER);
				MyByteBuffer.putBytes(data, 16, user_encrypt, 0, iLen_User);
				MyByteBuffer.putInt(data, 0, iLen_User);
				
				byte[] pw_encrypt = Encrypt(m_strPassword.getBytes(), TYPE_PASSWORD);
				MyByteBuffer.putBytes(data, 16+iLen_User, pw_encrypt, 0, iLen_PW);
				MyByteBuffer.putInt(data, 4, iLen_PW);
				out.write(data);   
	
				out.close();
			}
			catch (IOException ioe) {
				L.e("EEEEError", ioe.toString());
			}
		}
	}
	
	@Override
	protected void procReLogin(Message msg) {
		if (mUpdateDlg != null)
			mUpdateDlg.dismiss();
		if (mNoticeDlg != null)
			mNoticeDlg.dismiss();
		
		String tMsg = (String) msg.obj;

		new AlertDialog.Builder(mContext).setTitle("提示").setMessage(tMsg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
