/*
 * Shows the user's price alarm entries fetched from the server and lets the user delete one entry,
 * clear them all, or tap one to open its stock. onCreate builds the handler, the listeners and the
 * controls, then sends list request 2. Network replies arrive on mHandler as what 100 with arg2
 * 150, and arg1 carries the request subtype. Subtype 2 copies mMyApp.m_ary_pa_2 into mDatas.
 * Subtypes 4 and 5 show the server's text, and for 5 the list is reloaded when the user confirms.
 * A row's delete button posts message 210, which sends request 4 and removes the row locally.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tag_PriceAlarm_2;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

/**
 * 价格预警设置更改页面
 */
public class System_PriceAlarmEdit extends BaseActivity
{
    public static final String TAG = System_PriceAlarmEdit.class.getSimpleName();

    /**
     * This is the same list instance handed to SimpleDetailAdapter, so any change here followed by
     * notifyDataSetChanged redraws the rows.
     */
    private ArrayList<tag_PriceAlarm_2> mDatas;
    private ListView mListView;
    private SimpleDetailAdapter saImageItems;
    /**
     * Assigned in initCtrlListeners, which must run before initCtrls; otherwise the ListView would
     * get a null click listener.
     */
    protected AdapterView.OnItemClickListener mListItemClickListener;

    /**
     * Kept so that a dialog already showing is dismissed before a new one is built.
     */
    public AlertDialog mMsgDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.system_pricealarmedit);
        mMyApp = (QLMobile) getApplication();
        mContext = this;
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("设置更改");
        // Order matters: the listener must exist before initCtrls attaches it, and
        // sendRequest_150_2 needs mDatas and saImageItems created by initCtrls.
        initHandler();
        initCtrlListeners();
        initCtrls();
        sendRequest_150_2();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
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
        // Makes this handler the main handler again each time the screen comes back to the
        // foreground, so messages reach the visible page.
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
                // Network reply. arg2 == 150 selects the price alarm function and arg1 gives the
                // subtype of the request that answered.
                case 100:
                    closeProgress();
                    if (msg.arg2 == 150)
                    {
                        // Replies 4 (delete one) and 5 (clear all) carry display text in obj. If
                        // the text is null or empty, the reply is logged and no dialog is shown;
                        // progress has already been closed.
                        if (msg.arg1 == 4 || msg.arg1 == 5)
                        {
                            final String strret = (String) msg.obj;
                            if (null == strret || strret.length() <= 0)
                            {
                                L.e(TAG, "handleMessage--->strret==null");
                                break;
                            }
                            // Copied into a final local so the button listener can read it. Only
                            // subtype 5 reloads the list on OK; a delete needs no reload because
                            // the row was already removed locally.
                            final int msgid = msg.arg1;
                            Dialog m_dlg_1 = new AlertDialog.Builder(mContext).setTitle("提示")
                                    .setMessage((String) msg.obj)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            if (msgid == 5)
                                            {
                                                sendRequest_150_2();
                                            }
                                        }
                                    }).create();
                            m_dlg_1.show();
                        }
                        else if (msg.arg1 == 2)
                        {
                            // 请求列表成功
                            loadListDatas();
                        }
                    }
                    break;

                // Posted by mDetailListener, with arg1 holding the row position from the delete
                // button's tag. The request goes out before the row is removed locally, without
                // waiting for the reply. Example: deleting position 1 of [A,B,C] sends B's code
                // and leaves [A,C].
                case 210:
                    tag_PriceAlarm_2 obj = mDatas.get(msg.arg1);
                    String code = obj.code;

                    L.d(TAG, "handleMessage--->delete code = " + code);

                    sendRequest_150_4(code);
                    mDatas.remove(msg.arg1);
                    saImageItems.notifyDataSetChanged();
                    break;

                default:
                    break;
                }
                // Runs for every message, including the 100 cases that break early.
                super.handleMessage(msg);
            }
        };
    }

    public void initCtrls()
    {

        ImageButton img_btn = (ImageButton) findViewById(R.id.add_btn);
        // The shared title bar is reused here: the add button is hidden and the search button
        // becomes the clear button.
        img_btn.setVisibility(View.INVISIBLE);
        Button search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.VISIBLE);
        search_btn.setText("清空");
        search_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A dialog that is still showing is discarded and rebuilt. One that exists but is
                // hidden is shown again as it is.
                if (mMsgDlg != null && mMsgDlg.isShowing())
                {
                    mMsgDlg.dismiss();
                    mMsgDlg = null;
                }
                if (mMsgDlg == null)
                {
                    mMsgDlg = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("将清除所有设置，确定继续？")
                            .setPositiveButton("继续", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Clear-all request. Its reply comes back as subtype 5, and
                                    // that dialog's OK reloads the now empty list.
                                    sendRequest_150_5();// 清空序列
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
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
        mDatas = new ArrayList<tag_PriceAlarm_2>();
        // The adapter keeps a reference to mDatas rather than a copy of it.
        saImageItems = new SimpleDetailAdapter(mContext, mDatas);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(saImageItems);
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    public void initCtrlListeners()
    {

        // 设置列表点击监听器
        mListItemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores positions past the end of the list, such as a click on a stale row.
                if (position >= mDatas.size())
                    return;

                tag_PriceAlarm_2 obj = mDatas.get(position);
                if (null == obj)
                {
                    L.e(TAG, "onItemClick--->obj==null");
                    return;
                }
                // Writes the choice into the app-wide current stock object. It is cleared first so
                // fields left from an earlier stock do not carry over; zqlb is not set here, so it
                // keeps its cleared value.
                tagLocalStockData curStockData = mMyApp.getCurrStockData();
                curStockData.clear();

                curStockData.code = obj.code;
                curStockData.name_w = obj.name;
                curStockData.market = (byte) obj.market;
                L.e(TAG, "onItemClick--->code = " + curStockData.code + ", name = " + curStockData.name_w
                        + ", zqlb = " + curStockData.zqlb + ", market = " + curStockData.market);

                // Opens the stock info view with fixed ids, clears the activity list and closes
                // this screen.
                mMyApp.mTabHost.changeToStockInfoView(120, 9);
                mMyApp.clearActivityList();
                finish();
            }
        };

    }

    protected void sendRequest_150_2()
    {
        // Clears the rows first so old entries vanish while waiting, and routes net replies to
        // this handler. Success arrives as subtype 2 and triggers loadListDatas.
        showProgress();
        mDatas.clear();
        saImageItems.notifyDataSetChanged();
        mMyApp.setMsgNetHandler(mHandler);
        globalNetProcess.Request_PriceAlarm_2(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
    }

    /**
     * Removes one entry by stock code. The reply is subtype 4, which only shows the server's
     * message.
     */
    protected void sendRequest_150_4(String code)
    {
        showProgress();
        mMyApp.setMsgNetHandler(mHandler);
        globalNetProcess.Request_PriceAlarm_4(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X, code);
    }

    protected void sendRequest_150_5()
    {
        showProgress();
        mMyApp.setMsgNetHandler(mHandler);
        globalNetProcess.Request_PriceAlarm_5(mMyApp.mMsgNet, mMyApp.mUser, mMyApp.mLoginData.qsdm_4X);
    }

    protected void resetCtrls()
    {

    }

    /**
     * Appends the records held in mMyApp.m_ary_pa_2. It relies on sendRequest_150_2 having emptied
     * mDatas; otherwise the rows would be added a second time.
     */
    public void loadListDatas()
    {
        for (tag_PriceAlarm_2 data : mMyApp.m_ary_pa_2) {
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
        private ArrayList<tag_PriceAlarm_2> m_ad_Datas;
        private int selectedPosition = 0;// 选中的位置

        public SimpleDetailAdapter(Context context, ArrayList<tag_PriceAlarm_2> data)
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
            // Positions double as ids, because the rows have no stable key.
            return position;
        }

        /**
         * Reuses convertView when one is given and inflates the row layout only when it is null.
         * The delete button's tag is set again on every bind, so after a removal the tags match
         * the new positions.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;

            // Returns null when there is no data list.
            if (m_ad_Datas != null)
            {
                if (convertView == null)
                {
                    convertView = LinearLayout.inflate(m_ad_Context, R.layout.hq_list_item_pricealarm_2, null);
                }

                tag_PriceAlarm_2 data = m_ad_Datas.get(position);

                if (data != null)
                {

                    Button detail = (Button) convertView.findViewById(R.id.delete);
                    if (detail != null)
                    {
                        detail.setOnClickListener(mDetailListener);
                        // The position stored here is what mDetailListener reads back as arg1.
                        detail.setTag(position);
                    }

                    ImageView image = (ImageView) convertView.findViewById(R.id.iconimg);
                    // This row layout's icon is not used on this screen.
                    image.setVisibility(View.GONE);

                    TextView text = (TextView) convertView.findViewById(R.id.code);
                    text.setText(data.code);

                    TextView text1 = (TextView) convertView.findViewById(R.id.name);
                    text1.setText(data.name);
                }

                view = convertView;
            }

            return view;
        }

    }

    /** 删除按钮点击，按标签中的位置删除 */
    private View.OnClickListener mDetailListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // The click goes through mHandler as message 210 instead of deleting directly, so the
            // removal runs in handleMessage together with the other list changes. With no handler
            // the click is dropped.
            L.w(TAG, "mDetailListener--->onClick: tag: " + view.getTag());
            if (null == mHandler)
                return;

            Message msg = mHandler.obtainMessage();
            msg.what = 210;
            msg.arg1 = (Integer) view.getTag();

            mHandler.sendMessage(msg);
        }
    };
}
