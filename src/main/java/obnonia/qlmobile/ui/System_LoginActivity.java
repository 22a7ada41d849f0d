/*
 * Drives the account login screen: it restores the last user and remembered password, sends login
 * and logout requests through globalNetProcess, and reacts to the network replies that arrive on
 * the handler. onCreate must run readConfig and readRecentAccount before initCtrls, because the
 * controls are filled from the remember flag and the parsed recent-account list. A login click
 * records the new credentials at once; when message 100 later reports success, the handler raises
 * the login flag, saves the user, and stores the entry with saveRecentAccount. When mProduct is
 * 257, a broker and a branch picked through System_QSYYBList are also required, stored in each
 * saved entry, and restored along with it.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.HQAccount;
import obnonia.qlmobile.data.tagQSYYBData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;

/**
 * Most state lives on the shared QLMobile object (mUser, mCurQs, mCurYYB, mLoginData), so what
 * this screen changes is seen by the rest of the app after it finishes.
 */
public class System_LoginActivity extends BaseActivity {
    public static final String TAG = System_LoginActivity.class.getSimpleName();

    private EditText m_edt_User;
    private EditText m_edt_Password;
    private TextView m_txt_login_status;
    private Button m_btn_logout;
    private Button m_btn_Login;
    private Button m_btn_Remind;
    private Button m_btn_Retrieve;
    private Button m_btn_spinner1; // 券商选择按钮
    private Button m_btn_spinner2; // 营业部选择按钮

    private View.OnClickListener mBtnLoginListener;
    private View.OnClickListener mBtnLogoutListener;
    private View.OnClickListener mBtnRecentListener;
    private View.OnClickListener mBtnRemindListener;
    private View.OnClickListener mBtnRetrieveListener;
    private View.OnClickListener mBtnSpinnerListener;

    /**
     * Holds the credentials of the latest login attempt or recent-account choice;
     * saveRecentAccount stores these fields, not the edit boxes.
     */
    private String m_strUser;
    private String m_strPassword;
    private AlertDialog mUpdateDlg; // 版本更新提示框
    private AlertDialog mNoticeDlg; // 公告提示框
    public AlertDialog mLogoutDlg; // 注销账号提示框

    private String mNoticeMsg;

    /**
     * Parsed recent accounts, newest first; rebuilt by readRecentAccount and searched by the
     * getPwd and getHQAccount lookups.
     */
    private ArrayList<HQAccount> m_ary_hq_account = new ArrayList<HQAccount>();

    /**
     * Kept between dialog openings and updated only when an entry matches m_strUser, so it can
     * still point at the row chosen the last time.
     */
    private int iSelected = -1; // 最近登录账号列表的选择值

    /**
     * Static, so the flag outlives this activity instance; readConfig still reloads it from
     * preferences on every onCreate.
     */
    private static boolean m_bIsChecked_Remind = true; // 记住密码是否选中的标志

    /**
     * The same preferences file holds both the "accounts" list and the "remember_password" flag.
     */
    public static final String PREFS_RECENT_ACCT_HQ = "recent_account_hq"; // 保存最近登陆账号的配置文件

// 消息响应函数 ************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be turned off before setContentView; requestWindowFeature fails once
        // content has been set.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.system_login);

        mMyApp = (QLMobile) this.getApplication();
        mContext = this;

        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("账号管理");

        // readConfig must come first, because initCtrls picks the checkbox image and the password
        // prefill from m_bIsChecked_Remind.
        readConfig();
        // Fills m_ary_hq_account before initCtrls calls getPwdByAccountName and
        // getHQAccountByAccountName on it.
        readRecentAccount();
        initHandler();
        // The listener fields have to exist before initCtrls attaches them; in the other order
        // every button would get a null listener.
        initCtrlListeners();
        initCtrls();
    }

    @Override
    protected void onDestroy() {
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered again on every resume, so replies go to this screen whenever
        // it is in front.
        mMyApp.setMainHandler(mHandler);
    }

    /** 事件核心处理函数获取消息处理对象 */
    public void initHandler() {
        // Every reply for this screen comes through here; the login and logout calls route their
        // results to this handler through setCertifyNetHandler.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any reply ends the progress spinner that showProgress started in requestLogin or
                // requestLogout.
                closeProgress();

                switch (msg.what) {

                    case 100: { // MSG_UPDATE_DATA
                        // arg1 13 is ignored on purpose; only arg1 0 or 7 counts as success and
                        // runs the rest of this branch.
                        if (msg.arg1 == 13)
                            ;
                        else if ((msg.arg1 == 0)
                                || (msg.arg1 == 7)) {

                            // Stored for showNoticeDlg, which shows it right away or after the
                            // update dialog is dismissed.
                            mNoticeMsg = (String)msg.obj;

                            // A non-empty update URL shows the update prompt first; the notice is
                            // delayed until the user picks cancel on that prompt.
                            if (mMyApp.mUpdateURL.length() > 0) {
                                if (mUpdateDlg == null) {
                                    mUpdateDlg = new AlertDialog.Builder(mContext)
                                            .setTitle("版本更新提示")
                                            .setMessage(mMyApp.mUpdateMSG)
                                            .setCancelable(false)
                                            .setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                        DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(Intent.ACTION_VIEW);
                                                        Uri content_uri_browsers = Uri
                                                            .parse(mMyApp.mUpdateURL);
                                                        intent.setData(content_uri_browsers);
                                                        try {
                                                            startActivity(intent);
                                                        } catch (ActivityNotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The process exits after trying to open the URL,
                                                        // whether or not a browser could be started.
                                                        System.exit(0);
                                                    }
                                                })
                                            .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int whichButton) {
                                                        showNoticeDlg();
                                                    }
                                                }).create();
                                }
                                mUpdateDlg.show();
                            } else {
                                showNoticeDlg();
                            }

                            // The login is only marked done here, on success; requestLogin clears
                            // the flag first so a failed reply leaves it false.
                            mMyApp.mLoginFlag = true;
                            mMyApp.mPhoneNum = m_strUser;
                            mMyApp.mUser = m_strUser;
                            mMyApp.mPassWord = m_strPassword;

                            L.e(TAG, "MSG_UPDATE_DATA--->mMyApp.mUser = " + mMyApp.mUser);

                            mMyApp.saveUser(mMyApp.mUser, mMyApp.mPassWord);

                            // An empty user name means guest mode, where no logout button is
                            // shown.
                            if (m_strUser.length() == 0) {
                                m_txt_login_status.setText("游客");
                                m_btn_logout.setVisibility(View.GONE);
                            }
                            else {
                                m_txt_login_status.setText(m_strUser);
                                m_btn_logout.setVisibility(View.VISIBLE);
                            }
                            // Runs after m_strUser and m_strPassword were set by requestLogin, so
                            // the entry saved is the one just accepted.
                            saveRecentAccount();

                            // Only for product 257, other screens that depend on the user type are
                            // told to refresh.
                            if (mMyApp.mProduct == 257) {
                                if (mMyApp.mTabHost != null) {
                                    mMyApp.mTabHost.updateNoReadMailNum();
                                }
                                if (mMyApp.mMailActivity != null) {
                                    mMyApp.mMailActivity.updateTabByUserType();
                                }
                            }
                        }

                    }
                        break;

                    case 102: {
                        // arg1 values 0, 5, 6 and 7 are treated as a reason to log out, and
                        // requestLogout is called.
                        super.handleMessage(msg);
                        if (msg.arg1 == 0
                                || msg.arg1 == 5
                                || msg.arg1 == 6
                                || msg.arg1 == 7)
                            requestLogout();
                    }
                        break;
                    case 1900: {
                        // 开启消息推送服务
                        L.w("IPConnect", "=========== MSG_START_PUSHMAIL_SERVICE ============");
                        // The push service is reached by its action string, and the list of push
                        // server addresses goes along as a string-array extra.
                        Intent mailService = new Intent();
                        mailService.putStringArrayListExtra("pushServerList", (ArrayList<String>)mMyApp.mPush_Address);
                        mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
                        mContext.startService(mailService);

                    }
                        break;
                }
            }
        };
    }

    /** 初始化窗口控件 */
    public void initCtrls() {
        // The app's current user starts the screen; an empty name shows the guest label and hides
        // logout.
        m_strUser = mMyApp.mUser;
        m_strPassword = new String();
        m_btn_logout = (Button) findViewById(R.id.btn_logout);
        m_btn_logout.setOnClickListener(mBtnLogoutListener);
        m_txt_login_status = (TextView) findViewById(R.id.txt_login_status);
        if (m_strUser.length() == 0) {
            m_txt_login_status.setText("游客");
            m_btn_logout.setVisibility(View.GONE);
        } else {
            m_txt_login_status.setText(m_strUser);
            m_btn_logout.setVisibility(View.VISIBLE);
        }
        m_edt_User = (EditText) findViewById(R.id.edit_user);
        m_edt_User.setText(m_strUser);
        m_edt_Password = (EditText) findViewById(R.id.edit_password);
        // When remember is on, the password comes from the newest saved entry for this user; with
        // no match getPwdByAccountName returns null.
        if (m_bIsChecked_Remind) {
            m_strPassword = getPwdByAccountName(m_strUser);
        } else {
            m_strPassword = "";
        }
        m_edt_Password.setText(m_strPassword);

        L.d(TAG, "initCtrls--->name = " + m_strUser);

        m_btn_Login = (Button) findViewById(R.id.button_login);
        m_btn_Login.setOnClickListener(mBtnLoginListener);

        m_btn_Retrieve = (Button) findViewById(R.id.button_retrieve);
        m_btn_Retrieve.setOnClickListener(mBtnRetrieveListener);
        // Product 257 reuses the retrieve button for applying for an account; the listener makes
        // the same split.
        if (mMyApp.mProduct == 257) {
            m_btn_Retrieve.setText("申请账号");
        }

        ImageButton m_btn_recnet = (ImageButton) findViewById(R.id.btn_recent_account);
        m_btn_recnet.setOnClickListener(mBtnRecentListener);

        final Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        m_btn_Remind = (Button) findViewById(R.id.button_remind);
        // The checkbox is a plain Button whose background image shows the state; the button, the
        // label and the row all share one toggle listener.
        m_btn_Remind.setBackgroundResource(m_bIsChecked_Remind ? R.drawable.checkbox_check : R.drawable.checkbox_normal);
        m_btn_Remind.setOnClickListener(mBtnRemindListener);

        TextView txt_remind = (TextView) findViewById(R.id.txt_remind);
        txt_remind.setOnClickListener(mBtnRemindListener);
        View rem_User = (View) findViewById(R.id.rem_user);
        rem_User.setOnClickListener(mBtnRemindListener);

        // Restores the broker and branch from the saved entry of the current user, so login can
        // pass the checks in mBtnLoginListener without picking again.
        if (mMyApp.mProduct == 257) {
            HQAccount obj = getHQAccountByAccountName(m_strUser);
            if (obj != null) {
                mMyApp.mCurQs = new tagQSYYBData();
                mMyApp.mCurQs.code = obj.qsdm;
                mMyApp.mCurQs.name = obj.qsmc;

                mMyApp.mCurYYB = new tagQSYYBData();
                mMyApp.mCurYYB.code = obj.yybdm;
                mMyApp.mCurYYB.name = obj.yybmc;
            }
        }
        m_btn_spinner1 = (Button) findViewById(R.id.spinner_1);
        if (mMyApp.mProduct == 257) {
            m_btn_spinner1.setOnClickListener(mBtnSpinnerListener);
            // When there is no selection yet, the button shows the prompt text instead of a name;
            // for other products both rows are hidden.
            if (mMyApp.mCurQs != null && mMyApp.mCurQs.name.length() > 0) {
                m_btn_spinner1.setText(mMyApp.mCurQs.name);
            }
            else {
                m_btn_spinner1.setText("点击选择券商");
            }
        }
        else {
            View v = (View) findViewById(R.id.layout_1);
            v.setVisibility(View.GONE);
        }
        m_btn_spinner2 = (Button) findViewById(R.id.spinner_2);
        if (mMyApp.mProduct == 257) {
            m_btn_spinner2.setOnClickListener(mBtnSpinnerListener);
            if (mMyApp.mCurYYB != null && mMyApp.mCurYYB.name.length() > 0) {
                m_btn_spinner2.setText(mMyApp.mCurYYB.name);
            }
            else {
                m_btn_spinner2.setText("点击选择营业部");
            }
        }
        else {
            View v = (View) findViewById(R.id.layout_2);
            v.setVisibility(View.GONE);
        }
    }

    /** 初始化窗口控件监听事件 */
    public void initCtrlListeners() {

        // Request code 0 opens the broker list and 1 the branch list; the bundle's Type tells
        // System_QSYYBList which list to show.
        mBtnSpinnerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.spinner_1: {
                        Intent stockIntent = new Intent(System_LoginActivity.this,
                                System_QSYYBList.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", "选择券商");
                        bundle.putInt("Type", 0);
                        stockIntent.putExtras(bundle);
                        startActivityForResult(stockIntent, 0);
                    }
                        break;
                    case R.id.spinner_2: {
                        // A branch list needs the broker code, so picking a branch before a broker
                        // only shows a message.
                        if (mMyApp.mCurQs == null) {
                            Messagebox("请选择券商");
                            return;
                        }
                        Intent stockIntent = new Intent(System_LoginActivity.this,
                                System_QSYYBList.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", "选择营业部");
                        bundle.putInt("Type", 1);
                        bundle.putInt("QSCode", mMyApp.mCurQs.code);
                        stockIntent.putExtras(bundle);
                        startActivityForResult(stockIntent, 1);
                    }
                        break;

                }
            }
        };

        mBtnRecentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads preferences on each opening, so the list includes accounts saved since
                // the screen was created; len equals the number of entries parsed.
                int len = readRecentAccount();
                final String[] temp = new String[len];

                int i = 0;
                for (HQAccount obj : m_ary_hq_account) {
                    // The dialog starts on the current user's row; names keep the newest-first
                    // order of m_ary_hq_account.
                    if (obj.name.equals(m_strUser))
                        iSelected = i;
                    temp[i++] = obj.name;
                }

                new AlertDialog.Builder(mContext)
                    .setTitle("选择账号")
                    .setSingleChoiceItems(temp, iSelected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int index) {
                                // Picking a row fills both edit boxes but does not log in; the
                                // login button must still be pressed.
                                if (index != -1) {
                                    m_strUser = temp[index];
                                    m_edt_User.setText(m_strUser);
                                    if (m_bIsChecked_Remind) {
                                        m_strPassword = getPwdByAccountName(m_strUser);
                                    } else {
                                        m_strPassword = "";
                                    }
                                    m_edt_Password.setText(m_strPassword);

                                    if (mMyApp.mProduct == 257) {
                                        // obj is looked up by a name taken from the same list, so
                                        // a match is present unless two lookups disagree.
                                        HQAccount obj = getHQAccountByAccountName(m_strUser);

                                        mMyApp.mCurQs = new tagQSYYBData();
                                        mMyApp.mCurQs.code = obj.qsdm;
                                        mMyApp.mCurQs.name = obj.qsmc;
                                        m_btn_spinner1.setText(obj.qsmc);

                                        mMyApp.mCurYYB = new tagQSYYBData();
                                        mMyApp.mCurYYB.code = obj.yybdm;
                                        mMyApp.mCurYYB.name = obj.yybmc;
                                        m_btn_spinner2.setText(obj.yybmc);
                                    }
                                    dialog.dismiss();
                                }
                            }
                        })
                    .setNegativeButton("取消", null).show();
            }
        };

        mBtnRemindListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is switched before the flag is flipped, so each branch shows the state
                // the flag is about to take.
                if (m_bIsChecked_Remind) {
                    m_btn_Remind.setBackgroundResource(R.drawable.checkbox_normal);
                } else {
                    m_btn_Remind.setBackgroundResource(R.drawable.checkbox_check);
                }
                m_bIsChecked_Remind = !m_bIsChecked_Remind;

                // 保存记住密码标志到配置文件中
                saveConfig();
            }
        };

        mBtnLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For product 257 the broker and branch checks run first, before the empty user
                // and password checks.
                if (mMyApp.mProduct == 257) {
                    if (mMyApp.mCurQs == null && mMyApp.mCurYYB == null) {
                        Messagebox("请选择券商和营业部");
                        return;
                    }
                    if (mMyApp.mCurQs == null) {
                        Messagebox("请选择券商");
                        return;
                    }
                    if (mMyApp.mCurYYB == null) {
                        Messagebox("请选择营业部");
                        return;
                    }
                }

                if (m_edt_User.getText().toString().length() < 1) {
                    Messagebox("输入账户不能为空");
                } else if (m_edt_Password.getText().toString().length() < 1) {
                    Messagebox("输入密码不能为空");
                } else {
                    // The picked codes are copied into mLoginData just before the request, as
                    // requestLogin sends mLoginData unchanged.
                    if (mMyApp.mProduct == 257) {
                        mMyApp.mLoginData.qsdm = mMyApp.mCurQs.code;
                        mMyApp.mLoginData.yybdm = mMyApp.mCurYYB.code;
                    }
                    requestLogin(m_edt_User.getText().toString(), m_edt_Password.getText()
                            .toString());
                }
            }
        };

        mBtnRetrieveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Product 257 starts ApplyAccountActivity without waiting for a result; other
                // products start RetrievePasswordActivity for result, and a returned "phone" is
                // used in onActivityResult.
                if (mMyApp.mProduct == 257) {
                    Intent intent = new Intent(System_LoginActivity.this,
                            ApplyAccountActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(System_LoginActivity.this,
                            RetrievePasswordActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        };

        mBtnLogoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownProcLogout();
            }
        };
    }

    /** 处理账号登录认证 */
    private void requestLogin(String user,String psw) {

        // Compares the edit box with the app's current user; a second login as the same user only
        // shows a toast and sends nothing.
        if (mMyApp.mUser.equals(m_edt_User.getText().toString())){
            L.e(TAG,"requestLogin--->error! same user");
            CustomToast.show(mContext,"该账号已登录");
        }else{
            // The flag is cleared and the handler set before any request goes out, so the reply
            // reaches this screen and only a success turns the flag back on.
            mMyApp.mLoginFlag = false;
            mMyApp.setCertifyNetHandler(mHandler);
            showProgress();

            // 在手机认证之前获取设备令牌，没有则标记需要创建
            String deviceToken = mMyApp.getDeviceToken();
            // An empty or null stored token sets if_create_deviceToken to 1; a stored token is
            // sent and the flag is 0.
            if (deviceToken != null && deviceToken.length() > 0) {
                mMyApp.mLoginData.deviceToken = deviceToken;
                mMyApp.mLoginData.if_create_deviceToken = 0;
            } else {
                mMyApp.mLoginData.if_create_deviceToken = 1;
            }

            // Request_Certify_13 is sent with the user still logged in before Request_Certify_5
            // carries the new credentials; mMyApp.mUser is replaced only after both calls.
            globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData, mMyApp.mUser,
                    mMyApp.mMobilePassport);

            // 请求手机认证
            globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData, user,psw);

            m_strUser = user;
            m_strPassword = psw;
            // mUser_Last keeps the previous user, and the app fields are set before any reply
            // arrives.
            mMyApp.mUser_Last = mMyApp.mUser;
            mMyApp.mPhoneNum = m_strUser;
            mMyApp.mUser = m_strUser;
            mMyApp.mPassWord = m_strPassword;
        }

    }

    /** startActivityForResult()的返回函数onActivityResult() */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The branches are chosen by resultCode, not requestCode: RESULT_OK takes a "phone" extra,
        // while 0 and 1 take a broker or branch selection.
        switch (resultCode) {
            case RESULT_OK: {
                if (data != null) {
                    String name;
                    Bundle b = data.getExtras(); // data为B中回传的Intent
                    if (b != null) {
                        name = b.getString("phone");
                        // A returned phone number fills the user box and clears the password box
                        // so a new password can be typed at once.
                        if (name.length() > 0) {
                            m_edt_User.setText(name);
                            m_edt_Password.setText("");
                            m_edt_Password.requestFocus();
                        }
                    }
                }
            }
                break;
            case 0: {
                if (data != null) {
                    Bundle b = data.getExtras(); // data为B中回传的Intent
                    if (b != null) {
                        // The broker is always replaced; when the button text differs from what
                        // was shown, the old branch is dropped, because a branch goes with its
                        // broker.
                        mMyApp.mCurQs = new tagQSYYBData(b.getString("data_name"),
                                b.getString("data_shortkey"), b.getInt("data_code"));
                        String text = b.getString("button_text");
                        String org_text = m_btn_spinner1.getText().toString();
                        if (!text.equals(org_text)) {
                            mMyApp.mCurYYB = null;
                            m_btn_spinner2.setText("点击选择营业部");
                        }
                        // An empty button text shows the prompt text instead of a blank button.
                        if (text != null && text.length() > 0) {
                            m_btn_spinner1.setText(text);
                        } else {
                            m_btn_spinner1.setText("点击选择券商");
                        }
                    }
                }
            }
                break;
            case 1: {
                if (data != null) {
                    Bundle b = data.getExtras(); // data为B中回传的Intent
                    if (b != null) {
                        // Only the branch is replaced here; the broker chosen earlier stays.
                        mMyApp.mCurYYB = new tagQSYYBData(b.getString("data_name"),
                                b.getString("data_shortkey"), b.getInt("data_code"));
                        String text = b.getString("button_text");
                        if (text != null && text.length() > 0) {
                            m_btn_spinner2.setText(text);
                        } else {
                            m_btn_spinner2.setText("点击选择营业部");
                        }
                    }
                }
            }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data); // 调用父类的onActivityResult()
    }

    /** 显示公告信息对话框 */
    private void showNoticeDlg() {
        L.e(TAG, "showNoticeDlg");

        String textMsg = new String();
        String textTitle = new String();
        // The text saved by the handler is used; an empty notice becomes a default success message
        // further down.
        textMsg = mNoticeMsg;

        boolean needPopup = true;

        // Both dialogs are dismissed and nulled first, so the null check below always builds a
        // fresh notice dialog.
        if (mUpdateDlg != null) {
            mUpdateDlg.dismiss();
            mUpdateDlg.cancel();
            mUpdateDlg = null;
        }

        if (mNoticeDlg != null) {
            mNoticeDlg.dismiss();
            mNoticeDlg.cancel();
            mNoticeDlg = null;
        }
        // 弹出对话框
        if (mNoticeDlg == null) {
            // With no notice text a default title and message are used; in guest mode, with an
            // empty user, nothing is shown at all.
            if (textMsg.length() <= 0) {
                textTitle = "提示";
                textMsg = "登录成功";

                if (m_strUser.length() == 0)
                    needPopup = false;
            } else {
                textTitle = "通告";
            }
            if (needPopup) {
                mNoticeDlg = new AlertDialog.Builder(mContext)
                        .setTitle(textTitle)
                        .setMessage(textMsg)
                        .setCancelable(false)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The notice cannot be cancelled, and its OK button closes
                                        // this screen, so the user goes back to where they came
                                        // from after a successful login.
                                        finish(); // 退出该窗口
                                    }
                                }).create();
            }
        } else if (mNoticeDlg != null) {
            mNoticeDlg.dismiss();
        }

        if (mNoticeDlg != null)
            mNoticeDlg.show();
    }

// 网络处理函数 ************************************************************************************************

    /** 注销账号处理 */
    private void ownProcLogout() {
        // The dialog is built on the first call only and reused after that, so its text holds
        // mMyApp.mUser as it was at that first call.
        if (mLogoutDlg == null) {
            mLogoutDlg = new AlertDialog.Builder(mContext)
                .setTitle("注销账号")
                .setMessage("您确认要注销" + mMyApp.mUser + "吗？\n注销之后，此账号将不再作为默认账号自动登录。")
                .setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A second question decides whether local favourite stocks are
                            // cleared; either answer then logs out.
                            new AlertDialog.Builder(mContext)
                                .setTitle("提示")
                                .setMessage("您是否要清空本地自选股？")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // clearMyStock runs before requestLogout, while the
                                                // user is still set.
                                                mMyApp.clearMyStock();
                                                requestLogout();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                                requestLogout();
                                            }
                                        })
                                .create().show();
                        }
                    })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        }

        mLogoutDlg.show();
    }

    void requestLogout() {
        // Request_Certify_13 goes out with the old user before any state is cleared, as the steps
        // below empty mUser.
        showProgress();
        mMyApp.setCertifyNetHandler(mHandler);
        globalNetProcess.Request_Certify_13(mMyApp.mCertifyNet, mMyApp.mLoginData, mMyApp.mUser,
                mMyApp.mMobilePassport);

        // Clears the login on the app, then resets this screen and, for product 257, the broker,
        // branch and their codes in mLoginData.
        mMyApp.unLogin();
        m_txt_login_status.setText("未登录");

        if (mMyApp.mProduct == 257) {
            mMyApp.mCurQs = null;
            mMyApp.mCurYYB = null;
            mMyApp.mLoginData.qsdm = 0;
            mMyApp.mLoginData.yybdm = 0;
            m_btn_spinner1.setText("点击选择券商");
            m_btn_spinner2.setText("点击选择营业部");
        }

        mMyApp.mLoginFlag = false;
        mMyApp.mUser = "";
        mMyApp.mPassWord = "";
        m_strUser = mMyApp.mUser;
        m_strPassword = mMyApp.mPassWord;
        m_edt_User.setText(m_strUser);
        m_edt_Password.setText(m_strPassword);
        // Request_Certify_5 is then sent with an empty user and password, which leaves a guest
        // session.
        globalNetProcess.Request_Certify_5(mMyApp.mCertifyNet, mMyApp.mLoginData, mMyApp.mUser,
                mMyApp.mPassWord);

        // If the current tab has menu id 14 or 13, the host goes back to tab 0.
        if (mMyApp.mTabHost != null
                && ((mMyApp.mTabHost.getCurrentTabByMenuId() == 14)
                || (mMyApp.mTabHost.getCurrentTabByMenuId() == 13))) {
            mMyApp.mTabHost.setCurrentTab(0);
        }

        if (mMyApp.mTabHost != null) {
            mMyApp.mTabHost.updateNoReadMailNum();
        }
        if (mMyApp.mMailActivity != null) {
            mMyApp.mMailActivity.initViewAll();
        }

    }

// 配置函数 ************************************************************************************************

    /** 读取配置文件，获得是否记住密码 */
    void readConfig() {
        SPHelper helper = new SPHelper(this, PREFS_RECENT_ACCT_HQ);
        // The stored flag is read with true as the default, so remember is on until the user turns
        // it off.
        m_bIsChecked_Remind = helper.getValueBoolean("remember_password", true);
    }

    /** 将是否记住密码写到配置文件中去 */
    void saveConfig() {
        SPHelper helper = new SPHelper(this, PREFS_RECENT_ACCT_HQ);
        helper.putValueBoolean("remember_password", m_bIsChecked_Remind);
    }

    /** 读取保存的登陆账户：最近登陆账号 */
    int readRecentAccount() {
        // Cleared first, so repeated calls rebuild the list instead of adding to it.
        m_ary_hq_account.clear();

        SPHelper helper = new SPHelper(mContext, PREFS_RECENT_ACCT_HQ);
        String val = helper.getValue("accounts");

        int len;
        if (val == null) {
            len = 0;
        } else {
            // Entries are comma-separated and saved oldest first; the loop reads them from the
            // end, so the newest is at index 0 and lookups find it first.
            String[] accounts = val.split(",");
            len = accounts.length;
            if (len == 0) {
                len = 0;
            } else {
                for (int i = 0; i < len; i++) {
                    // Limit -1 keeps empty fields, such as an empty password, so the positions
                    // counted from the end stay fixed.
                    String[] data = accounts[len - 1 - i].split("-", -1);
                    if (mMyApp.mProduct == 257) {
                        int n = data.length;
                        // The last four fields are broker name, broker code, branch name and
                        // branch code, and whatever lies between the name and them is joined back
                        // as the password: "bob-pa-ss-QS-12-YB-34" gives n=7, password "pa-ss",
                        // codes 12 and 34.
                        HQAccount obj = new HQAccount(data[0], TextUtils.join("-", Arrays.copyOfRange(data, 1, n - 4)), data[n - 4],
                                Integer.parseInt(data[n - 3]), data[n - 2], Integer.parseInt(data[n - 1]));
                        m_ary_hq_account.add(obj);
                    }
                    else {
                        // Everything after the first dash is the password, so "bob-pa-ss" gives
                        // name "bob" and password "pa-ss"; a dash inside a name would be read as
                        // part of the password.
                        HQAccount obj = new HQAccount(data[0], TextUtils.join("-", Arrays.copyOfRange(data, 1, data.length)));
                        m_ary_hq_account.add(obj);
                    }
                }
            }
        }
        return len;
    }

    /** 将登陆认证时的账号、密码保存到配置文件中 */
    void saveRecentAccount() {
        // A guest login with both fields empty is never saved.
        if (m_strUser.length() == 0 && m_strPassword.length() == 0) {
            L.e(TAG, "saveRecentAccount--->customer");
            return;
        }

        SPHelper helper = new SPHelper(this, PREFS_RECENT_ACCT_HQ);
        String val = helper.getValue("accounts");
        if (val == null) { // 第一次写文件
            if (mMyApp.mProduct == 257) {
                // Fields are joined with dashes in the order readRecentAccount parses; product 257
                // needs mCurQs and mCurYYB set, which the login checks ensure.
                val = m_strUser + "-" + m_strPassword + "-" + mMyApp.mCurQs.name + "-" + mMyApp.mCurQs.code + "-" + mMyApp.mCurYYB.name + "-" + mMyApp.mCurYYB.code;
            }
            else {
                val = m_strUser + "-" + m_strPassword;
            }
        } else {
            String[] accounts = val.split(",");
            int len = accounts.length;

            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    boolean bRet;
                    if (mMyApp.mProduct == 257) {
                        // An entry counts as a duplicate only when all of it matches, so the same
                        // user with a new password or branch is added as a new entry.
                        bRet = (accounts[i].compareTo(m_strUser + "-" + m_strPassword + "-" + mMyApp.mCurQs.name + "-" + mMyApp.mCurQs.code + "-" + mMyApp.mCurYYB.name + "-" + mMyApp.mCurYYB.code) == 0);
                    }
                    else {
                        bRet = (accounts[i].compareTo(m_strUser + "-" + m_strPassword) == 0);
                    }
                    if (bRet) {
                        return;
                    }
                }
                // The list holds at most 10 entries: with 10 already, the oldest one before the
                // first comma is dropped and the new one goes at the end, keeping the count at 10.
                if (len < 10) {
                    val = val.concat(",");
                    if (mMyApp.mProduct == 257) {
                        val = val.concat(m_strUser + "-" + m_strPassword + "-" + mMyApp.mCurQs.name + "-" + mMyApp.mCurQs.code + "-" + mMyApp.mCurYYB.name + "-" + mMyApp.mCurYYB.code);
                    }
                    else {
                        val = val.concat(m_strUser + "-" + m_strPassword);
                    }
                } else {
                    int ind = val.indexOf(',');
                    val = val.substring(ind + 1);
                    val = val.concat(",");
                    if (mMyApp.mProduct == 257) {
                        val = val.concat(m_strUser + "-" + m_strPassword + "-" + mMyApp.mCurQs.name + "-" + mMyApp.mCurQs.code + "-" + mMyApp.mCurYYB.name + "-" + mMyApp.mCurYYB.code);
                    }
                    else {
                        val = val.concat(m_strUser + "-" + m_strPassword);
                    }
                }
            } else {
                // Reached only when split returns no elements; the entry is then added with no
                // leading comma.
                if (mMyApp.mProduct == 257) {
                    val = val.concat(m_strUser + "-" + m_strPassword + "-" + mMyApp.mCurQs.name + "-" + mMyApp.mCurQs.code + "-" + mMyApp.mCurYYB.name + "-" + mMyApp.mCurYYB.code);
                }
                else {
                    val = val.concat(m_strUser + "-" + m_strPassword);
                }
            }
        }
        helper.putValue("accounts", val);
    }

    /**
     * Returns the password of the first, so newest, entry with this name, or null when none
     * matches.
     */
    String getPwdByAccountName(String name) {
        String pwd = null;
        for (HQAccount obj : m_ary_hq_account) {
            if (obj.name.equals(name)) {
                pwd = obj.password;
                break;
            }
        }
        return pwd;
    }

    /**
     * Returns the first, newest, entry with this name, or null; callers in initCtrls check for
     * null before using it.
     */
    HQAccount getHQAccountByAccountName(String name) {
        HQAccount ret = null;
        for (HQAccount obj : m_ary_hq_account) {
            if (obj.name.equals(name)) {
                ret = obj;
                break;
            }
        }
        return ret;
    }
}
