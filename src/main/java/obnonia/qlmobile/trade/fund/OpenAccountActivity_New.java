/*
 * Android screen for opening a fund account with a fund company, driven by replies that arrive on
 * mHandler. onCreate sends a company query and builds the form. A reply with code 60 fills
 * companyList_default and then sends an account query. A reply with code 58 copies into
 * companyList, which backs the company spinner, every default company the user holds no account
 * with. Registering checks the form and sends the open request, and a reply with code 61 shows a
 * success dialog whose button queries the accounts again.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.Company;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/**
 * @description 基金开户界面
 */
public class OpenAccountActivity_New extends TradeBaseActivity {
    public static final String TAG = OpenAccountActivity_New.class.getSimpleName();

    /**
     * Form inputs, filled from mMyApp.m_AccountInfo in initViews and refreshCtrls and read back
     * when the open request is built.
     */
    private EditText et_zjzh, et_name, et_jjzh, et_certNO, et_address, et_email, et_zip, et_phone, et_mobile, et_workPhone, et_homePhone, et_fax;

    private Spinner sp_Type, sp_certType, sp_jjgs, sp_sex, sp_openFlag;
    private ArrayAdapter<String> adapter_certType;
    private Button btn_register;

    /**
     * Certificate type code sent with the open request; the cert spinner listener sets it from
     * per_certIds or org_certIds.
     */
    private String mCertType;
    /**
     * 0 means personal and 1 means organization; it picks which certificate table the cert spinner
     * shows and which id table mCertType comes from.
     */
    private int mSp_Type = 0;

    /**
     * Matched by index with per_certIds (17 entries each), so entry i here is sent as
     * per_certIds[i].
     */
    private final String[] per_certTypes = {"身份证", "护照", "营业执照", "军官证", "其他", "解放军文职干部证", "警官证", "解放军士兵证",
            "户口簿", "港澳回乡通行证", "台湾通行证及其他有效旅行证", "外国护照", "武警文职干部证",
            "武警士兵证", "全国组织机构代码", "海外客户编号", "其他有效证件"};

    private final String[] per_certIds = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F",
            "G"};// 证件类型

    /**
     * Matched by index with org_certIds: position 0 sends "2" and position 1 sends "D".
     */
    private final String[] org_certTypes = {"营业执照", "全国组织机构代码"};
    private final String[] org_certIds = {"2", "D"};// 证件类型

    // 事件监听
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    L.i("btn_commit clicked");
                    doCommit();
                    break;

                case R.id.btn_reset:
                    doReset();
                    break;

                case R.id.btn_register:
                    doRegister();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Fund account number read from a code 61 reply; Request_QueryCompany also sends it, so the
     * query from onCreate carries the empty initial value.
     */
    private String jjzh = "";

    /**
     * companyList_default holds every company from the code 60 reply; companyList holds the
     * filtered subset and is the adapter's backing list.
     */
    private ArrayList<Company> companyList_default = new ArrayList<Company>();
    private ArrayList<Company> companyList = new ArrayList<Company>();
    private ArrayAdapter<Company> adapter_sp_jjgs;
    /**
     * Code of the selected company; it stays null until the spinner reports a selection, and
     * Request_OpenAccount refuses to send while it is null or empty.
     */
    private String jjgsdm;// 基金公司代码

    /**
     * Row holding the fund account input, shown only when an existing account is reused.
     */
    private View view_jjzh;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("-----------onCreate------------------");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shiji_openaccount_fullscreen);

        mMyApp = (QLMobile) this.getApplication();
        mContext = this;
        // Replies go to doHandleMessage before the base handler runs; the handler is created
        // before Request_QueryCompany registers it with the app.
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {

                doHandleMessage(msg);

                super.handleMessage(msg);
            }
        };

        Request_QueryCompany();

        initViews();
    }

    /**
     * Closes the progress indicator for every message, then acts only on what == 200, branching on
     * the reply code in arg1.
     */
    private void doHandleMessage(Message msg) {
        closeProgress();

        switch (msg.what) {

            case 200:
                switch (msg.arg1) {
                    case 58:
                        doCommand58(msg);
                        break;

                    case 60:
                        doCommand60(msg);

                        // Sends the account query only after the company list has arrived, so the
                        // code 58 filtering runs against a filled companyList_default.
                        Request_QueryAccount();
                        break;
                    // 开户返回
                    case 61:
                        doCommand61(msg);

                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void initViews() {
        ((TextView) findViewById(R.id.title)).setText("基金开户");

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(listener);

        et_zjzh = (EditText) findViewById(R.id.simple_text_0);
        // Prefills the capital account and name from the logged-in account info.
        et_zjzh.setText(mMyApp.m_AccountInfo.ZJZH);
        // 姓名
        et_name = (EditText) findViewById(R.id.simple_text_1);
        et_name.setText(mMyApp.m_AccountInfo.NAME);
        // 个人 or 机构
        String[] items = {"个人", "机构"};
        sp_Type = (Spinner) findViewById(R.id.spinner_0);
        ArrayAdapter<String> adapter_0 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter_0
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_Type.setAdapter(adapter_0);
        sp_Type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stored before the cert adapter is replaced, so the cert listener reads the new
                // type when it picks its id table.
                mSp_Type = position;

                L.d(TAG, "onItemSelected--->position = "
                                + position);// position:0-个人，1-机构

                if (position == 0) {
                    adapter_certType = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_spinner_item, per_certTypes);
                    adapter_certType
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_certType.setAdapter(adapter_certType);
                } else {
                    adapter_certType = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_spinner_item, org_certTypes);
                    adapter_certType
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_certType.setAdapter(adapter_certType);
                }
                // Resets to the first entry because the organization table has only 2 items, and a
                // position kept from the 17-item personal table would be out of range.
                sp_certType.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Selects organization and hides the certificate type row below, so every open request
        // from this screen uses the organization tables.
        sp_Type.setSelection(1);
        //直接设置为机构开户
        findViewById(R.id.layout_certtype).setVisibility(View.GONE);
        // 证件类型
        //根据tatype（开户类型）获取不同证件类型
        sp_certType = (Spinner) findViewById(R.id.spinner_1);
        adapter_certType = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, per_certTypes);
        adapter_certType
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_certType.setAdapter(adapter_certType);
        sp_certType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // 个人与机构使用不同的证件类型代码
                mCertType = (mSp_Type == 0) ? per_certIds[position] : org_certIds[position];
                // Choosing a certificate type overwrites the number field with the stored certCode
                // whenever current fund account info exists.
                if (mMyApp.m_AccountInfo.cur_OFAccountInfo != null) {
                    et_certNO
                            .setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.certCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_certType.setSelection(0);
        // 证件号码
        et_certNO = (EditText) findViewById(R.id.simple_text_3);
        // 基金公司代码
        sp_jjgs = (Spinner) findViewById(R.id.simple_text_4);// 可开户基金公司
        // The adapter wraps companyList itself, so doCommand58 changes the spinner by editing that
        // list and calling notifyDataSetChanged.
        adapter_sp_jjgs = new ArrayAdapter<Company>(this, android.R.layout.simple_spinner_item, companyList);
        adapter_sp_jjgs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_jjgs.setAdapter(adapter_sp_jjgs);
        sp_jjgs.setPrompt("请选择基金公司：");
        sp_jjgs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position indexes companyList, the same list the adapter shows.
                jjgsdm = companyList.get(position).jjgsdm;
                L.i("jjgsdm=" + jjgsdm);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 基金账号
        et_jjzh = (EditText) findViewById(R.id.simple_text_6);
        this.view_jjzh = findViewById(R.id.layout_text_6);

        // 是否使用原基金账号
        String[] items1 = {"首次开设基金账号", "使用已有基金账号(需输入原账号)"};
        sp_openFlag = (Spinner) findViewById(R.id.spinner_flag);
        ArrayAdapter<String> adapter_flag = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items1);
        adapter_flag
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_openFlag.setAdapter(adapter_flag);
        sp_openFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 (first-time account) hides the account row; position 1 shows it and
                // focuses the input.
                if (position == 0) {
                    view_jjzh.setVisibility(View.GONE);
                    et_jjzh.clearFocus();
                } else {
                    view_jjzh.setVisibility(View.VISIBLE);
                    et_jjzh.requestFocus();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Defaults to a first-time account, so the account number is sent as an empty string
        // unless the user switches.
        sp_openFlag.setSelection(0);
        // Runs before sp_sex is assigned below, so this first call skips the sex selection; later
        // calls from onResume or doCommit apply it.
        refreshCtrls();
        //性别
        String[] items2 = {"男", "女"};
        sp_sex = (Spinner) findViewById(R.id.simple_text_15);
        ArrayAdapter<String> adapter_2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items2);
        adapter_2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_sex.setAdapter(adapter_2);

    }

    /**
     * Looks up the inputs again and overwrites their text from cur_OFAccountInfo, replacing
     * anything the user typed; the work, home and fax fields are only looked up, not filled.
     */
    public void refreshCtrls() {

        et_jjzh = (EditText) findViewById(R.id.simple_text_6);
        et_jjzh.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.OFAccount);
        et_certNO = (EditText) findViewById(R.id.simple_text_3);
        et_certNO.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.certCode);
        et_address = (EditText) findViewById(R.id.simple_text_7);
        et_address.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.address);
        et_email = (EditText) findViewById(R.id.simple_text_8);
        et_email.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.email);
        et_zip = (EditText) findViewById(R.id.simple_text_9);
        et_zip.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.postCode);
        et_phone = (EditText) findViewById(R.id.simple_text_10);
        et_phone.setText(mMyApp.m_AccountInfo.cur_OFAccountInfo.phone);
        et_mobile = (EditText) findViewById(R.id.simple_text_11);
        et_mobile.setText((mMyApp.m_AccountInfo.cur_OFAccountInfo.headphone));
        this.et_workPhone = (EditText) findViewById(R.id.simple_text_12);
        this.et_homePhone = (EditText) findViewById(R.id.simple_text_13);
        this.et_fax = (EditText) findViewById(R.id.simple_text_14);
        if (sp_sex != null) {
            // Only 0 and 1 match the two sex spinner entries; any other stored value leaves the
            // current selection unchanged.
            if (mMyApp.m_AccountInfo.cur_OFAccountInfo.sex == 0 || mMyApp.m_AccountInfo.cur_OFAccountInfo.sex == 1) {
                sp_sex.setSelection(mMyApp.m_AccountInfo.cur_OFAccountInfo.sex);
            }
        }

    }

    public void initValues() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        L.i(TAG, "onResume");

        initValues();
        // Runs on every resume, so returning to the screen reloads the stored account details into
        // the form.
        refreshCtrls();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The commit button only reloads the form from stored account info; it sends nothing.
     */
    private void doCommit() {
        refreshCtrls();
    }

    private void doReset() {
        // Reset switches the fund trade activity back to its first tab.
        mMyApp.mFundTradeActivity.setCurrentTab(0);
    }

    //提交开户请求
    private void doRegister() {
        Request_OpenAccount();
    }

    /**
     * Reads field 20 of the first record as the new fund account; the dialog's OK button then
     * refreshes the account info.
     */
    private void doCommand61(Message msg) {
        MDBF mdbf = ((MDBF) msg.obj);
        mdbf.GotoFirst();
        //基金账号
        jjzh = mdbf.GetFieldValueString(20);
        L.i("基金账号jjzh=====" + jjzh);
        Dialog dlg = new AlertDialog.Builder(this).setTitle("基金开户")
                .setMessage("开户成功！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Request_QueryAccount();

                    }
                })
                .create();
        dlg.show();
    }

    //获取可开户公司列表
    private void doCommand60(Message msg) {
        MDBF mdbf = ((MDBF) msg.obj);
        int num = mdbf.GetRecNum();
        L.i("OF", "doCommand60.num=======" + num);
        for (int i = 0; i < num; i++) {
            mdbf.Goto(i);
            Company company = new Company();
            company.jjgsdm = mdbf.GetFieldValueString(30);
            company.jjgsmc = mdbf.GetFieldValueString(31);
            companyList_default.add(company);
        }
        adapter_sp_jjgs.notifyDataSetChanged();
    }

    //获取公司列表（排除已经开账户的基金公司）
    private void doCommand58(Message msg) {
        MDBF mdbf = ((MDBF) msg.obj);
        int num = mdbf.GetRecNum();
        L.i("OF", "doCommand58.num=======" + num);

        // companyList is rebuilt on each reply to request 58; this relies on 60 having filled
        // companyList_default first.
        companyList.clear();
        Iterator<Company> it = companyList_default.iterator();
        while (it.hasNext()) {
            Company company = it.next();
            boolean bAdd = true;
            for (AccountInfo.OFAccountInfo info : mMyApp.m_AccountInfo.OFAccountInfo) {
                // Compares case-insensitively, so "b" and "B" count as the same company.
                if (info.TACode.compareToIgnoreCase(company.jjgsdm) == 0) {
                    bAdd = false;
                    break;
                }
            }
            if (bAdd) {
                companyList.add(company);
            }

        }
        adapter_sp_jjgs.notifyDataSetChanged();
    }

    /**
     * Checks address, then post code, then the company, and shows a toast for the first one that
     * fails. Only when all pass does it show progress, register the handler and send the request.
     */
    private void Request_OpenAccount() {
        if (et_address.getText().length() == 0) {
            CustomToast.show(mContext, "请输入详细地址！");
        } else if (et_zip.getText().length() == 0) {
            CustomToast.show(mContext, "请输入邮政编码！");
        } else if (jjgsdm == null || jjgsdm.length() == 0) {
            CustomToast.show(mContext, "请选择基金公司！");
        } else {
            showProgress();
            mMyApp.setTradeHandler(mHandler);
            // Example: with the open flag at position 0 the account argument is "", and at
            // position 1 it is the text typed by the user. The sex argument is the spinner
            // position as text, so female gives "1".
            Fund_Trade_Request.Request_OpenAccount(mMyApp.mTradeNet,
                    mMyApp.m_AccountInfo,
                    sp_openFlag.getSelectedItemPosition() == 0 ? "" : et_jjzh.getText().toString(),
                    jjgsdm,//基金公司代码
                    et_name.getText().toString(),// name
                    mCertType, // certType
                    et_certNO.getText().toString(), // cerNum
                    String.valueOf(sp_sex.getSelectedItemPosition()), // sex
                    et_address.getText().toString(), // address
                    et_zip.getText().toString(), et_email.getText().toString(),// email
                    et_phone.getText().toString(), // fixPhone
                    et_workPhone.getText().toString(), et_homePhone.getText().toString(),
                    et_mobile.getText().toString(),// mobilePhone
                    et_fax.getText().toString());// fax
        }
    }

    /**
     * Registers this screen's handler so the reply comes back here; the last argument is always
     * empty.
     */
    public void Request_QueryCompany() {
        mMyApp.setTradeHandler(mHandler);
        //获取支持开通销售公司信息
        Fund_Trade_Request.Request_QueryCompany(mMyApp.mTradeNet, mMyApp.m_AccountInfo, jjzh, "");
    }

    //获取基金账户信息
    private void Request_QueryAccount() {
        // Registers the handler again before sending, so the reply comes to this screen.
        mMyApp.setTradeHandler(mHandler);
        //获取基金账户信息
        Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
    }


}
