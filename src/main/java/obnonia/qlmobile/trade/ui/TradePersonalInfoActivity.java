/*
 * Loads the customer's personal details over the trade connection and lets the user send back
 * changed contact details. A query runs on start and on the query button, and a modify runs on the
 * modify button. Both go through mMyApp.mTradeNet with mHandler registered as its main handler,
 * and each reply arrives as message 200 whose arg1 (200 or 201) routes the MDBF result to
 * doRequest_200 or doRequest_201. doRequest_200 caches the reply in m_tagTrade_200, and the modify
 * request compares against that cache and echoes its zy and notice values, so a query reply should
 * have been handled before modify is used. The name and ID boxes are always left empty with only
 * hints shown, so the user must retype both to match the cached reply.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_Setting;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.TradeDataClass;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MyHandler;

public class TradePersonalInfoActivity extends BaseActivity
{
    public static final String TAG = TradePersonalInfoActivity.class.getSimpleName();

    private Button btn_query;
    private Button btn_modify;
    private Button btn_back;

    private EditText edt_name;
    private EditText edt_identify;
    private EditText edt_address;
    private EditText edt_zip;
    private EditText edt_email;
    private EditText edt_phone;
    private EditText edt_mobile;

    /**
     * Holds the most recent query reply; it is created here, so it is never null, and until a
     * reply arrives its fields are whatever a new instance holds.
     */
    private TradeDataClass.tagTrade_200 m_tagTrade_200 = new TradeDataClass.tagTrade_200();
    /**
     * Read once in initConfig; supplies the hint texts for the name and ID boxes, and initCtrls
     * skips the hints when it is null.
     */
    private tag_Trade_Setting m_tag_Trade_Setting;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_modify_personalinfo);

        TextView title = (TextView) findViewById(R.id.title);
        String strtitle = "客户资料修改";
        title.setText(strtitle);

        // Order matters: the setting must be loaded before initCtrls reads hints from it, the
        // controls must be found before listeners are attached to them, and mHandler must exist
        // before the request registers it with mTradeNet.
        initConfig();
        initHandler();
        initCtrls();
        initCtrlListeners();

        // Same query the query button sends, so the screen is filled as soon as it opens.
        sendRequest_200(1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void initHandler()
    {
        mHandler = new MyHandler(this)
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 200:
                    {
                        // arg1 tells which request the reply belongs to; GotoFirst positions the
                        // MDBF on its first record before fields are read, and the progress
                        // display opened by the send is closed after handling.
                        if (msg.arg1 == 200)
                        {
                            MDBF recvData = (MDBF) msg.obj;
                            recvData.GotoFirst();
                            doRequest_200(recvData);
                            closeProgress();
                        }else if (msg.arg1 == 201){
                            MDBF recvData = (MDBF) msg.obj;
                            recvData.GotoFirst();
                            doRequest_201(recvData);
                            closeProgress();
                        }
                        break;
                    }
                }

                // Every message, handled here or not, is also passed on to MyHandler's own
                // handling.
                super.handleMessage(msg);

            }
        };
    }

    protected void initConfig()
    {
        m_tag_Trade_Setting = mMyApp.m_TradeCfgMgr.initSetting();
    }

    protected void initCtrls()
    {
        edt_name = (EditText)findViewById(R.id.simple_text_name);
        edt_identify = (EditText)findViewById(R.id.simple_text_identify);
        edt_phone = (EditText)findViewById(R.id.simple_text_phone);
        edt_mobile = (EditText)findViewById(R.id.simple_text_mobilephone);
        edt_zip = (EditText)findViewById(R.id.simple_text_zip);
        edt_address = (EditText)findViewById(R.id.simple_text_address);
        edt_email = (EditText)findViewById(R.id.simple_text_email);

        if (m_tag_Trade_Setting != null)
        {
            edt_name.setHint(m_tag_Trade_Setting.modifyInfo.hint_name);
            edt_identify.setHint(m_tag_Trade_Setting.modifyInfo.hint_identify);
        }

        btn_query = (Button) findViewById(R.id.btn_query);
        btn_modify = (Button) findViewById(R.id.btn_modify);
        btn_back = (Button) findViewById(R.id.btn_back);

    }

    protected void initCtrlListeners()
    {
        btn_back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                finish();
            }
        });

        btn_query.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                sendRequest_200(1);
            }
        });

        btn_modify.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // Name and ID are whatever the user retyped, zy and notice come unchanged from the
                // last query reply, and last_dlzt is always sent empty.
                sendRequest_201(edt_name.getText().toString(),
                        edt_identify.getText().toString(),
                        edt_address.getText().toString(),
                        edt_zip.getText().toString(),
                        edt_email.getText().toString(),
                        edt_phone.getText().toString(),
                        edt_mobile.getText().toString(),
                        m_tagTrade_200.zy,
                        "",
                        m_tagTrade_200.notice);
            }
        });
    }

    /**
     * Shows progress before sending; the handler closes it when the reply arrives.
     */
    private void sendRequest_200(int flag_qwxx)
    {
        showProgress();
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_Trade_Query_200(flag_qwxx);
    }

    private void sendRequest_201
            (
                    String	name,		//客户姓名，
                    String	identifyNo,	//客户证件号码，
                    String	address,    //通讯地址    24
                    String	zip,		//邮政编码    25
                    String	email,		//电子邮件    26
                    String	phone,		//联系电话    27
                    String	mobilephone,//联系手机    28
                    String	zy,			//资金来源    44
                    String	last_dlzt,
                    String	notice      //公告标志 45
            )
    {
        // Nothing is sent, and no progress is shown, unless the retyped name and ID both match the
        // cached reply.
        if(validateInput(name,identifyNo))
        {
            // Show wait pane
            showProgress();
            // Send request
            mMyApp.mTradeNet.setMainHandler(mHandler);
            mMyApp.mTradeNet.Request_Trade_201(name,identifyNo,address,zip,email,phone,mobilephone,zy,last_dlzt,notice);
        }

    }

    /**
     * Copies fields from the query reply into the cache, using the same field numbers that
     * sendRequest_201's parameter comments give (24 address through 28 mobile, 44 and 45), then
     * refreshes the screen; a null reply leaves cache and screen untouched.
     */
    private void doRequest_200(MDBF mdbf)
    {
        if (mdbf == null)
        {
            L.e(TAG, "doRequest_200--->mdbf == null");
            return;
        }

        m_tagTrade_200.reset();

        m_tagTrade_200.name = mdbf.GetFieldValueString(21);
        m_tagTrade_200.identify = mdbf.GetFieldValueString(23);

        m_tagTrade_200.phone = mdbf.GetFieldValueString(27);
        m_tagTrade_200.mobilephone = mdbf.GetFieldValueString(28);
        m_tagTrade_200.email = mdbf.GetFieldValueString(26);
        m_tagTrade_200.zip = mdbf.GetFieldValueString(25);
        m_tagTrade_200.address = mdbf.GetFieldValueString(24);

        m_tagTrade_200.zy = mdbf.GetFieldValueString(44);
        m_tagTrade_200.notice = mdbf.GetFieldValueString(45);

        updateData(m_tagTrade_200);
    }

    private void doRequest_201(MDBF mdbf)
    {
        if (mdbf == null)
        {
            L.e(TAG, "doRequest_201--->mdbf == null");
            return;
        }

        // Shown for any non-null reply without reading its fields; it cannot be cancelled, so
        // pressing OK is the only way out, and that clears name and ID again so another modify
        // needs them retyped.
        AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("请求已发送")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        edt_name.setText("");
                        edt_identify.setText("");
                        edt_name.setHint(m_tag_Trade_Setting.modifyInfo.hint_name);
                        edt_identify.setHint(m_tag_Trade_Setting.modifyInfo.hint_identify);
                    }
                })
                .create();

        mNoticeDlg.show();
    }

    /**
     * Reads the two edit boxes directly, not its parameters. The name must be non-empty and equal
     * the cached name, and only then is the ID checked the same way; the first failing field gets
     * a toast and focus. Example: cached name "A", typed name "A", ID box empty gives the ID toast
     * and returns false.
     */
    private boolean validateInput(String name,String identifyNo)
    {
        boolean result = false;

        String temp;
        temp = edt_name.getText().toString();
        if(temp.length() > 0
                && (null == m_tagTrade_200 ||  temp.equals(m_tagTrade_200.name)))
        {
            temp = edt_identify.getText().toString();
            if(temp.length() > 0
                    && (null == m_tagTrade_200 ||  temp.equals(m_tagTrade_200.identify)))
            {
                result = true;
            }else
            {
                CustomToast.show(mContext, "证件号码不正确！");
                edt_identify.requestFocusFromTouch();
            }
        }else
        {
            CustomToast.show(mContext, "客户姓名不正确！");
            edt_name.requestFocusFromTouch();
        }


        return result;
    }

    /**
     * Name and ID are cleared to their hints instead of being filled in, so they act as a check
     * the user must retype; the five contact fields are shown from the reply so they can be
     * edited.
     */
    private void updateData(TradeDataClass.tagTrade_200 obj)
    {
        if (obj == null)
        {
            L.e(TAG, "updateData--->obj == null");
            return;
        }

        edt_name.setText("");
        edt_identify.setText("");
        edt_name.setHint(m_tag_Trade_Setting.modifyInfo.hint_name);
        edt_identify.setHint(m_tag_Trade_Setting.modifyInfo.hint_identify);

        edt_phone.setText(obj.phone);
        edt_mobile.setText(obj.mobilephone);
        edt_zip.setText(obj.zip);
        edt_email.setText(obj.email);
        edt_address.setText(obj.address);
    }
}
