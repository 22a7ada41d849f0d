/*
 * Runs the launch screen: after a delay read from the bundled qlmobile.cfg, a handler message
 * starts either an SMS qualification step or a direct certify login. Each network request first
 * registers mHandler with the application, so replies come back to the same handler as messages
 * 100, 102, 106, -1 or -100. A successful reply may show an update dialog, then showNoticeDlg
 * opens IntroduceActivity or MainTabHost and finishes this screen. The SMS phone and password
 * persist in the "sms" preferences, and recent accounts in "recent_account_hq" let doLogin fill
 * the qsdm and yybdm codes before logging in.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.HQAccount;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.SPHelper;

public class SplashActivity extends BaseActivity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int STOPSPLASH = 10;
	private static final int showDialogByThread = -10001;
	
    /**
     * Delay in milliseconds before STOPSPLASH is handled; 0 also hides the splash view so the
     * login starts at once.
     */
    private int mTime;
	private View mProgress;
	private TextView mProgressText;
	/** 用户信息 */
	private PublicData.UserInfo mUserInfo;
	private String mNoticeMsg;
	private AlertDialog mUpdateDlg;
	
	/** 是否成功通过短信验证 */
	private boolean m_bIsSMSQualified = false;
	/** 短信发送的手机号码(保存值) */
	private String m_strPhone;
	/** 短信发送的密码(保存值) */
	private String m_strPwd;
	
	//从icon进入的界面Tag
	private int startTag;
	/**判断跳转到自选股还是评级预警*/
	private int openpricealarmlistTag = 0;

	/**
	 * Filled by readRecentAccount and searched by getHQAccountByAccountName; it holds only the
	 * entries from the latest read because that method clears the list first.
	 */
	private ArrayList<HQAccount> m_ary_hq_account = new ArrayList<HQAccount>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);		
        
        //从icon进入的界面Tag
        startTag = getIntent().getIntExtra("startTag",0);
        
        // 获取自选股和评级预警鉴别标识
        openpricealarmlistTag = mMyApp.getOpenPriceAlarmListTag();
        L.e(TAG, "onCreate--->openpricealarmlistTag = " + openpricealarmlistTag);
        
        L.e("startTag",startTag+"splash");
        mMyApp = (QLMobile)getApplication();
        mContext = this;
        mUserInfo = new PublicData.UserInfo();		// 用户信息
        // Cases 100, 102 and the retry codes return without calling super.handleMessage;
        // STOPSPLASH, showDialogByThread and unknown codes fall through to it.
        mHandler = new MyHandler(this){
        	public void handleMessage(Message msg){
				switch(msg.what){
					case showDialogByThread:
						mProgress.setVisibility(View.GONE);
						showNoticeDlg();
						break;
				
					case STOPSPLASH:
						// An SMS check runs only when the app requires one and this screen has not
						// passed it yet; stored credentials are resent silently, otherwise the
						// user is sent to SMSActivity.
						if(mMyApp.mSMSQualify!=0 && !m_bIsSMSQualified){
							getSMSValue();
							if(m_strPhone!=null && m_strPhone.length()>0
									&&m_strPwd!=null && m_strPwd.length()>0){
								sendRequest_Qualify(m_strPhone, m_strPwd);
							}else{
								changeToTradeSMS();
							}
						}else{		// 不用短信
							doLogin();
						}
						break;
					case 100:
						// arg1 20 here is the success reply to sendRequest_Qualify; the
						// credentials are saved so the next launch can resend them, and login runs
						// only if no login reply has arrived yet.
						if(msg.arg1 == 20){
							m_bIsSMSQualified = true;
			        		// 保存短信验证信息
			        		saveSMSValue();
			        		if(!mMyApp.mLoginFlag) doLogin();
						}
						else if(msg.arg1==0 || msg.arg1==7){
							mNoticeMsg = (String)msg.obj;
							if (mMyApp.mUpdateURL.length() > 0) {
								if(mUpdateDlg == null) {
									// Built once and reused, so repeated replies show the same
									// dialog instead of stacking new ones.
									mUpdateDlg = new AlertDialog.Builder(mContext)
									.setTitle("版本更新提示")
									.setMessage(mMyApp.mUpdateMSG)
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent webIntent = new Intent();
											webIntent.setAction(Intent.ACTION_VIEW);
											Uri content_uri_browsers = Uri.parse(mMyApp.mUpdateURL);
											webIntent.setData(content_uri_browsers);
											try {
												startActivity(webIntent);
											} catch (ActivityNotFoundException e) {
												e.printStackTrace();
											}
											// The process exits after trying to open the update
											// URL, even when no activity can handle it.
											System.exit(0);
									    }
									})
									.setNegativeButton("取消", 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											mProgress.setVisibility(View.GONE);
											showNoticeDlg();
									    }
									}).create();
								}
								mUpdateDlg.show();
							}
							else
							{
								mProgress.setVisibility(View.GONE);
								showNoticeDlg();
							}
							mMyApp.mLoginFlag = true;
						} 
						else{
							L.e(TAG, "1 MSG_UPDATE_DATA msg!=0    msg.arg1 = " + msg.arg1);
						}
						return;
					case 102:
						if(msg.arg1 == 20){ // 短信错误
							m_bIsSMSQualified = false;
							String err = (String)msg.obj;
							L.e(TAG, "MSG_RET_ERROR");
							changeToTradeSMS();
							
						}else{	
							// 屏蔽MyNetClass中的消息事件
							mMyApp.mNetClass.setMainHandler(null);
							mProgress.setVisibility(View.GONE);
							AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				            .setTitle("提示")
				            .setMessage((String)msg.obj)
				            .setCancelable(true)
				            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
									mProgress.setVisibility(View.VISIBLE);
									doLogin();
				                }
				            })
				            .setNegativeButton("游客登录", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	// Request_Certify_13 is sent with the current user before the
				                	// fields are cleared; Request_Certify_5 then goes out with the
				                	// empty user and password.
				                	mMyApp.setCertifyNetHandler(mHandler);
									globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData,
											mMyApp.mUser, mMyApp.mMobilePassport);
									mMyApp.mPhoneNum = "";
									mMyApp.mUser = "";
									mMyApp.mPassWord = "";
									mProgress.setVisibility(View.VISIBLE);
									globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData,
											mMyApp.mUser, mMyApp.mPassWord);
				                }
				            }).create();
						alertDialog.show();
						}
						return;
					case -100:
					case -1:
					case 106:	// 重试网络请求
	                    // A retry is possible only with at least one address and a connected
	                    // certify channel; otherwise the stored credentials are cleared and the
	                    // user can retry or exit.
	                    if (mMyApp.mNetClass.getAddrNum() > 0 && mMyApp.mCertifyNet.IsConnected()) {
							mProgress.setVisibility(View.VISIBLE);
							mMyApp.mLoginFlag = false;
							mMyApp.setMainHandler(mHandler);
	                        globalNetProcess.Request_Certify_7(
	                                mMyApp.mNetClass, mMyApp.mLoginData, mMyApp.mUser, mMyApp.mPassWord, mMyApp.mMobilePassport,
	                                "phone=" + mMyApp.getPhoneNum(), 0, "0");
	                    } else {
	                        mMyApp.mPhoneNum = "";
	                        mMyApp.mUser = "";
	                        mMyApp.mPassWord = "";
	                        mProgress.setVisibility(View.GONE);
	
	                        // Any earlier dialog is dismissed first so only one retry prompt is
	                        // visible.
	                        if (alertDialog != null) {
	                            alertDialog.dismiss();
	                            alertDialog.cancel();
	                            alertDialog = null;
	                        }
	
	                        try {
	                            alertDialog = new AlertDialog.Builder(mContext).setTitle("提示")
	                                .setMessage("网络连接异常，请检查网络是否开启，或退出重试！")
	                                .setCancelable(false)
	                                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        mProgress.setVisibility(View.VISIBLE);
	                                        doLogin();
	                                    }
	                                })
	                                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
	                                    public void onClick(DialogInterface dialog, int whichButton) {
	                                        finish();
	                                        System.exit(0);
	                                    }
	                                }).create();
	
	                            alertDialog.show();
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                    }
						return;
					
					default:
						break;
				
				}
        		super.handleMessage(msg);
        	}
        };
        // 从Asset目录读取配置文件
        MIniFile iniFile = new MIniFile();
        String fileData = iniFile.getFromAssets(mContext, "qlmobile.cfg");
        iniFile.setData(fileData);
        // ReadInt returns the given default 0 when the section or key is missing, which skips the
        // splash delay.
        mTime = iniFile.ReadInt("splash", "time", 0);
        if(mTime==0){
        	findViewById(R.id.splash).setVisibility(View.GONE);
        }
        mProgress = findViewById(R.id.progress_bar);
        mProgressText = (TextView)findViewById(R.id.progress_text);
	    Message msg = new Message(); 
	    msg.what = STOPSPLASH; 
	    // Sent last, after mProgress is assigned, because every handler path touches the progress
	    // view.
	    mHandler.sendMessageDelayed(msg, mTime);
	}
	
	/**
	 * 用户登录
	 */
	private void doLogin(){
        // Loads the saved user and password into mUserInfo, which the request below and the fields
        // set afterwards both read.
        mMyApp.readUserInfo(mUserInfo);
        // Only for product 257: the saved account entry matching the user supplies the qsdm and
        // yybdm codes copied into the current selections and mLoginData before the request is
        // sent.
        if (mMyApp.mProduct == 257) {
            readConfig();
            readRecentAccount();

            HQAccount obj = getHQAccountByAccountName(mUserInfo.user);
            if (obj != null) {
                mMyApp.mCurQs = new tagQSYYBData();
                mMyApp.mCurQs.code = obj.qsdm;
                mMyApp.mCurQs.name = obj.qsmc;

                mMyApp.mCurYYB = new tagQSYYBData();
                mMyApp.mCurYYB.code = obj.yybdm;
                mMyApp.mCurYYB.name = obj.yybmc;

                mMyApp.mLoginData.qsdm = mMyApp.mCurQs.code;
                mMyApp.mLoginData.yybdm = mMyApp.mCurYYB.code;
            }
        }
    		
		// The handler must be registered before sending, or the reply would not reach this screen.
		mMyApp.setCertifyNetHandler(mHandler);
		globalNetProcess.Request_Certify_6(mMyApp.mCertifyNet, mMyApp.mLoginData, mUserInfo.user, mUserInfo.password);
		L.d("deviceToken",mMyApp.mLoginData.if_create_deviceToken + "if");
		// These app-wide fields are read later by the retry and guest-login paths in the handler.
		mMyApp.mPhoneNum = mUserInfo.user;
		mMyApp.mUser = mUserInfo.user;
		mMyApp.mPassWord = mUserInfo.password;
	}

	/**
	 * 显示提示信息
	 */
	private void showNoticeDlg() {
		// Both targets receive the notice text only when it is non-empty.
		if(isNeedShowIntroduce()){
			Intent intent1 = new Intent(mContext, IntroduceActivity.class); 
			// 有提示信息
			if (mNoticeMsg.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("notice", mNoticeMsg);
				intent1.putExtras(bundle);
			}
			startActivity(intent1); 
			finish();
		}else{
			Intent intent = new Intent(mContext, MainTabHost.class); 
			intent.putExtra("startTag", startTag);
			// 将自选股和预警标识传递给主界面
			intent.putExtra("openpricealarmlistTag", openpricealarmlistTag);
			// 有提示信息
			if (mNoticeMsg.length() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("notice", mNoticeMsg);
				intent.putExtras(bundle);
			}
			startActivity(intent); 
			finish();
		}
	   
	}
	
	/**
	 * Product 256 never shows the introduction; otherwise a missing saved versioncode counts as 1,
	 * so with saved 3 and current 4 it returns true, and with equal values false. A non-numeric
	 * saved value makes Integer.valueOf throw.
	 */
	private boolean isNeedShowIntroduce(){
		boolean bll = false;
		if(mMyApp.mProduct == 256){
			return bll;
		}
		SPHelper sph = new SPHelper(SplashActivity.this, "app_info");
		if(sph == null){
			return bll;
		}
		else{
			
			String version_code = sph.getValue("versioncode");
			if(version_code == null || version_code.length() <= 0)
				version_code = "1";//为空，则以第一版来显示introduce；
		
			int version_code_saved = Integer.valueOf(version_code).intValue();
			int version_code_now = mMyApp.getAppVersionCode();
			L.i(TAG, "version_code_saved = " + version_code_saved + ", version_code = " + version_code_now);
			if(version_code_now>version_code_saved)
				return true;
		}
		
		return bll;
	}

	protected void onDestroy(){
		super.onDestroy();
	}

    /* 监听按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean bReturn = true;
		// Back is always consumed here: it asks for confirmation, and confirming ends the process
		// rather than just closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {	
					finish();
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {          		
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
			bReturn = true;
		}else{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}
	
	// 跳转短信验证界面
	public void changeToTradeSMS(){
		L.i(TAG, "changeToTradeSMS");
		mMyApp.mLoginFlag = false;
		Intent intent = new Intent(this, SMSActivity.class);
		// Only the result code is checked in onActivityResult; request code 1 is not examined
		// there.
		startActivityForResult(intent, 1);
	}


	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {		       
	        super.onActivityResult(requestCode, resultCode, data);	      	        
		        // Result -1 ends the process; result 2 marks the SMS check passed and logs in
		        // unless a login reply already arrived; any other code is ignored.
		        switch (resultCode) { 
	                 case -1:                         
	                     finish();
	                     System.exit(0);
	                     break;      
	                     case 2:                         
	                    	 m_bIsSMSQualified = true;
				        		if(!mMyApp.mLoginFlag){
				        			doLogin();
				        		}
				        		break;
	                  default:             		 
	            }      
	    }
	 

 	/**
 	 * 发送短信验证请求
 	 * @param phone
 	 * @param password
 	 */
 	public void sendRequest_Qualify(String phone, String password){
 		// Null or empty input returns without storing anything or sending a request.
 		if(phone==null || phone.length()<=0
 				||password==null || password.length()<=0){
 			return;
 		}
 		m_strPhone = phone;
 		m_strPwd = password;
 		
 		// Registering mHandler makes the reply arrive as message 100 or 102 with arg1 20.
 		mMyApp.setMainHandler(mHandler);
 		globalNetProcess.Request_SMS_Qualify(mMyApp.mNetClass, mMyApp.mLoginData, phone, password);
 	}
 	
 	/**
 	 * Written under the same keys that getSMSValue reads back on the next launch.
 	 */
 	protected void saveSMSValue(){
 		SPHelper temp = new SPHelper(mContext,"sms");
		temp.putValue("sms_phone", m_strPhone);
		temp.putValue("sms_password", m_strPwd);
		L.d(TAG, "saveSMSValue--->m_strPhone = " + m_strPhone);
 	}
 	
 	/**
 	 * Missing keys leave the fields with whatever getValue returns for them, and STOPSPLASH treats
 	 * null or empty as no stored credentials.
 	 */
 	protected void getSMSValue(){
 		SPHelper temp = new SPHelper(mContext,"sms");
		String value = temp.getValue("sms_phone");
		m_strPhone = value;
		value = temp.getValue("sms_password");
		m_strPwd = value;
		
		L.d(TAG, "getSMSValue--->m_strPhone = " + m_strPhone);
 	}
 	
 	/**
 	 * Only arg1 20 is acted on: a non-empty error text is shown, then the SMS screen is opened
 	 * again; other codes only reach the log.
 	 */
 	protected void proc_MSG_RET_ERROR(Message msg){
 		L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String)msg.obj );
		if(msg.arg1 == 20){
			// 短信错误
			m_bIsSMSQualified = false;
			String err = (String)msg.obj;
			if(err.length()>0){
				MsgPrompt.showMsg(this, "提示", err);
			}else{
				L.e(TAG, "err.length()=="+err.length());
			}

			changeToTradeSMS();
		}
    	
    }
 	
 	/**
 	 * Linear search returning the first entry whose name equals the given name, or null when none
 	 * does.
 	 */
 	HQAccount getHQAccountByAccountName(String name) {
        HQAccount ret = null;
        Iterator<HQAccount> iter = m_ary_hq_account.iterator();
        while(iter.hasNext()) {
            HQAccount obj = (HQAccount)iter.next();
            if (obj.name.equals(name)) {
                ret = obj;
                break;
            }
        }

        return ret;
    }
 	
 	void readConfig() {
        SPHelper sp = new SPHelper(this, "recent_account_hq");
 }
 	
 	int readRecentAccount() {
 		int nReault = 0;
        
 		//读取最近账户列表
 		m_ary_hq_account.clear();
        // The stored value is a comma-separated list of entries whose fields are separated by
        // dashes.
        SPHelper sp = new SPHelper(mContext,  "recent_account_hq");
		String value = sp.getValue("accounts");
		String[] accounts;
		if(value==null){
			return 0;
		}else{
			accounts=value.split(",");
			int len = accounts.length;
			// Reached for a value made only of commas, such as ",,", which split turns into an
			// empty array; an empty string still gives one entry.
			if(len==0){
				return 0;
			}else{
				// Walks the entries from last to first, so the last stored entry is added to the
				// list first.
				for (int i = 1; i <=len; i++) {
					// 读取一个账号
					String[] data;
					String strAccount = accounts[len-i];
					// The limit -1 keeps trailing empty fields, so counting fields from the end
					// stays correct.
					data = strAccount.split("-",-1);
					if(mMyApp.mProduct == 257){
						int n = data.length;
						// The last four fields are fixed and everything between the first field
						// and them is joined back with dashes. For example, "a-b-c-d-1-e-2" gives
						// n = 7, name "a", middle "b-c", then "d", 1, "e", 2.
						HQAccount obj = new HQAccount(data[0],TextUtils.join("-",Arrays.copyOfRange(data,1,n-4)),data[n-4],Integer.parseInt(data[n-3]),data[n-2],Integer.parseInt(data[n-1]));
						m_ary_hq_account.add(obj);
					}else{
						// Other products keep the first field and rejoin all remaining fields with
						// dashes.
						HQAccount obj = new HQAccount(data[0],TextUtils.join("-",Arrays.copyOfRange(data,1,data.length)));
						m_ary_hq_account.add(obj);
					}
					nReault++;	
				}
				
			}
			
		}

        return nReault;
    }


}
