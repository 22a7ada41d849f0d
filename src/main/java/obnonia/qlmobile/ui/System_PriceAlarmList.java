/*
 * Shows the alarm notification messages returned by list request 6 as date-grouped rows, and lets
 * the user clear them all or open one row's stock. onCreate sets up the handler and controls, then
 * requests the list with fixed arguments 0 and 500. A subtype 6 reply copies mMyApp.m_ary_pa_6
 * into mDatas and clears the net handler. Clear-all request 7 answers with a modal dialog whose OK
 * fetches the list again. Tapping a row fills the shared current stock, including zqlb, and picks
 * the stock info page from the row's type.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tag_PriceAlarm_6;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

/**
 * 提醒消息页面
 */
public class System_PriceAlarmList extends BaseActivity
{
    /**
     * TAG used for log lines.
     */
    public static final String TAG = System_PriceAlarmList.class.getSimpleName();

    /**
     * Static, so it outlives instances of this screen within the process. The check in onDestroy
     * therefore fires at most once per process.
     */
    private static boolean bFirstStart = true;

    /**
     * Shared with SimpleDetailAdapter by reference; mutate it, then call notifyDataSetChanged.
     */
    private ArrayList<tag_PriceAlarm_6> mDatas;
    private ListView mListView;
    private SimpleDetailAdapter saImageItems;
    protected AdapterView.OnItemClickListener mListItemClickListener;

    public AlertDialog mMsgDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView comes after requestWindowFeature, as Android requires.
        setContentView(R.layout.system_pricealarmlist);
        mMyApp = (QLMobile) getApplication();
        mContext = this;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("提醒消息");
        initHandler();
        initCtrlListeners();
        initCtrls();
        // Runs last, because it clears mDatas and notifies the adapter created in initCtrls.
        sendRequest_150_6();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 当前菜单为2 && 第1次启动 && 监听器非空
        if (mMyApp.mTabHost.getCurrentTabByMenuId() == 2 && bFirstStart
                && mMyApp.mTabHost.if_ui.onMystockFocusedListener != null)
        {
            // Notifies the focused listener only when menu 2 is current and this is the first
            // destroy.
            mMyApp.mTabHost.if_ui.onMystockFocusedListener.onMystockFocused();
        }
        // Cleared on every destroy, even when the condition above failed, so later destroys never
        // notify.
        bFirstStart = false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-registers this handler as the main handler whenever the screen returns to the
        // foreground.
        mMyApp.setMainHandler(mHandler);
    }

    public void initHandler()
    {
        mHandler = new MyHandler(this)
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case 100:
                    closeProgress();
                    if (msg.arg2 == 150)
                    {
                        // Clear-all reply. The dialog cannot be cancelled, so the user must press
                        // OK, and that refetches the list.
                        if (msg.arg1 == 7)
                        {
                            Dialog m_dlg_1 = new AlertDialog.Builder(mContext).setTitle("提示")
                                    .setMessage((String) msg.obj).setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            sendRequest_150_6();// 发送刷新指令
                                        }
                                    }).create();
                            m_dlg_1.show();
                        }
                        else if (msg.arg1 == 6)
                        {
                            // List reply. After copying, the net handler set in sendRequest_150_6
                            // is cleared.
                            loadListDatas();
                            mMyApp.setMsgNetHandler(null);
                        }
                    }
                    break;
                // Only stops the progress indicator; no data is handled.
                case 102:
                    closeProgress();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public void initCtrls()
    {

        ImageButton img_btn = (ImageButton) findViewById(R.id.add_btn);
        img_btn.setVisibility(View.INVISIBLE);
        Button search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.VISIBLE);
        search_btn.setText("清空");
        search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A showing dialog is dismissed and rebuilt; a hidden one is reused.
                if (mMsgDlg != null && mMsgDlg.isShowing())
                {
                    mMsgDlg.dismiss();
                    mMsgDlg = null;
                }
                if (mMsgDlg == null)
                {
                    mMsgDlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("将清除所有提醒消息，确定继续？")
                            .setPositiveButton("继续", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Sends request 7, whose reply shows the confirmation dialog
                                    // above.
                                    sendRequest_150_7();// 清空序列
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // 取消
                                }
                            }).create();
                }
                mMsgDlg.show();

            }
        });

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 获取listview,适配器
        mDatas = new ArrayList<tag_PriceAlarm_6>();
        saImageItems = new SimpleDetailAdapter(mContext, mDatas);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(saImageItems);
        // mListItemClickListener was set earlier by initCtrlListeners.
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    public void initCtrlListeners()
    {

        // 设置列表点击监听器
        mListItemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against positions beyond the list.
                if (position >= mDatas.size())
                    return;

                tag_PriceAlarm_6 obj = mDatas.get(position);
                if (null == obj)
                {
                    L.e(TAG, "onItemClick--->obj==null");
                    return;
                }
                tagLocalStockData curStockData = mMyApp.getCurrStockData();
                curStockData.clear();

                curStockData.code = obj.code;
                curStockData.name_w = obj.name;
                curStockData.market = (byte) obj.market;
                // Unlike the alarm edit screen, this also copies zqlb from the row.
                curStockData.zqlb = (byte) obj.zqlb;
                L.e(TAG, "onItemClick--->code = " + curStockData.code + ", name = " + curStockData.name_w
                        + ", zqlb = " + curStockData.zqlb + ", market = " + curStockData.market);

                int pageId;
                // Types 0 and 1 open page 2, and any other type opens page 1; for example, type 3
                // gives page 1.
                if (obj.type == 0 || obj.type == 1) {
                    pageId = 2;
                } else {
                    pageId = 1;
                }

                // Opens the stock info view, clears the activity list and closes this screen.
                mMyApp.mTabHost.changeToStockInfoView(120, pageId);
                mMyApp.clearActivityList();
                finish();
            }
        };

    }

    protected void sendRequest_150_6()
    {
        // Empties the rows while waiting. The reply comes back as what 100, arg2 150, arg1 6.
        showProgress();
        mDatas.clear();
        saImageItems.notifyDataSetChanged();

        mMyApp.setMsgNetHandler(mHandler);
        // 0 and 500 are passed unchanged on every request.
        globalNetProcess.Request_PriceAlarm_6(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X, 0, 500);
    }

    protected void sendRequest_150_7()
    {
        showProgress();
        mMyApp.setMsgNetHandler(mHandler);
        globalNetProcess.Request_PriceAlarm_7(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
    }

    protected void resetCtrls()
    {

    }

    /**
     * Appends mMyApp.m_ary_pa_6 and relies on sendRequest_150_6 having cleared mDatas first.
     */
    public void loadListDatas()
    {
        for (tag_PriceAlarm_6 data : mMyApp.m_ary_pa_6) {
            mDatas.add(data);
        }

        saImageItems.notifyDataSetChanged();
    }

    /**
     * 适配器
     */
    public class SimpleDetailAdapter extends BaseAdapter
    {
        protected Context m_ad_Context;
        private ArrayList<tag_PriceAlarm_6> m_ad_Datas;
        private int selectedPosition = 0;

        public SimpleDetailAdapter(Context context, ArrayList<tag_PriceAlarm_6> data)
        {
            m_ad_Context = context;
            m_ad_Datas = data;
        }

        public void setSelectedPosition(int position)
        {
            selectedPosition = position;
        }

        public int getCount()
        {
            return m_ad_Datas.size();
        }

        public Object getItem(int position)
        {
            return m_ad_Datas.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView or inflates the row layout. A date header is shown only on the first
         * row of each run of equal dates.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;

            if (m_ad_Datas != null)
            {
                if (convertView == null)
                {
                    convertView = LinearLayout.inflate(m_ad_Context, R.layout.hq_list_item_pricealarm_6, null);
                }

                tag_PriceAlarm_6 data = m_ad_Datas.get(position);

                if (data != null)
                {

                    tag_PriceAlarm_6 data_pre = null;
                    try
                    {
                        // For position 0, get(-1) throws IndexOutOfBoundsException. It is caught,
                        // data_pre stays null and the header is shown, though a stack trace is
                        // printed each time.
                        data_pre = m_ad_Datas.get(position - 1);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    View layout_date = convertView.findViewById(R.id.layout_date);
                    TextView text = (TextView) convertView.findViewById(R.id.txt_date);
                    // Example with dates [D1,D1,D2]: rows 0 and 2 show the header and row 1 hides
                    // it. The text is set in every branch, so a recycled view never keeps an old
                    // date.
                    if (data_pre != null)
                    {
                        if (data_pre.date.equals(data.date))
                        {
                            layout_date.setVisibility(View.GONE);
                            text.setText(data.date);
                        }
                        else
                        {
                            layout_date.setVisibility(View.VISIBLE);
                            text.setText(data.date);
                        }
                    }
                    else
                    {
                        layout_date.setVisibility(View.VISIBLE);
                        text.setText(data.date);
                    }

                    // Name, trigger time and content come straight from the record.
                    TextView text1 = (TextView) convertView.findViewById(R.id.txt_name);
                    text1.setText(data.name);

                    TextView text2 = (TextView) convertView.findViewById(R.id.txt_time);
                    text2.setText(data.trigger_time);

                    TextView text3 = (TextView) convertView.findViewById(R.id.txt_content);
                    text3.setText(data.content);
                }

                view = convertView;
            }

            return view;
        }

    }
}
