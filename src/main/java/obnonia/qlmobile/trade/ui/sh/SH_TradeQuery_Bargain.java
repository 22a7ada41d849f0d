/*
 * Shows a paged query list with no date range: onCreate sets the function and message ids, hides
 * the date buttons and sends the first page request through mMyApp.mTradeNet, and the inherited
 * handler turns the reply into rows. loadDetailInfo copies one MDBF record into a map keyed by
 * names and leaves that record's field 0x14 in mmlb. getListData then reads mmlb for the row
 * color, so it must run after loadDetailInfo for the same record, which is the order
 * SH_TradeQuery_Base.loadListData uses. A row's adapter-button message opens TradeDetailActivity
 * with that row's map.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeQuery_Bargain extends SH_TradeQuery_HVList_Base {
    public static final String TAG = "SH_TradeQuery_Bargain";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _func_id = 10009;
        // Only data messages whose arg1 equals this id reach proc_MSG_UPDATE_DATA in the base
        // handler.
        mMSGID = 3;
        initConfig();
        initCtrls();
        initHeader();
        initCtrlsListener();
        // Cleared so the one-shot flag check in SendRequest does not skip the first request below.
        mMyApp.mTradeNotRequestFlag = false;
        mStartPos = 0;
        SendRequest(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initCtrls() {
        super.initCtrls();
        m_btn_Query.setText("刷新");
        // The bargain request takes only a start position and a count, so the date pickers are
        // hidden.
        m_btn_Start.setVisibility(View.GONE);
        m_btn_End.setVisibility(View.GONE);

    }

    @Override
    protected void initCtrlsListener() {
        super.initCtrlsListener();
        mListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListDatas.size();
            }
        };

        mListView.setOnItemClickListener(mListItemClickListener);
    }

    @Override
    public void SendRequest(int reset) {
        // A set flag suppresses exactly one request and is consumed here.
        if (mMyApp.mTradeNotRequestFlag) {
            mMyApp.mTradeNotRequestFlag = false;
        } else {
            L.d(TAG, "SendRequest");
            // A nonzero reset drops every loaded row and restarts at position 0; zero keeps the
            // rows and fetches from the current mStartPos.
            if (reset != 0) {
                mListDetailDatas.clear();
                mListDatas.clear();
                mStartPos = 0;
            }
            mLoading = true;
            mListAdapter.showLoading(true);
            // Replies are routed to this activity's handler before the request goes out.
            mMyApp.mTradeNet.setMainHandler(mHandler);
            mMyApp.mTradeNet.Request_QueryBargain(mStartPos, mRequestNum);
            L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
        }
    }

    @Override
    protected void loadListData() {
        super.loadListData();
    }

    @Override
    protected TradeListItemView.ListData getListData(Map<String, String> map) {
        TradeListItemView.ListData listDatas = new TradeListItemView.ListData();
        String mapKey;
        int textColor = getColorByMMLB(mmlb);
        int w = 100;
        // One field per configured column: each column item is mapped to a key of the detail map,
        // a missing key gives a null field text, and every field gets the fixed width 100 and the
        // row color.
        for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
            // get value
            mapKey = (String) mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
            // set value
            listDatas.addListField(map.get(mapKey), w, textColor);
        }
        return listDatas;
    }

    @Override
    protected Map<String, String> loadDetailInfo(int index) {
        if (mdbf == null || index < 0) {
            return null;
        }

        mdbf.Goto(index);
        Map<String, String> map = new HashMap<String, String>();
        // ids must hold at least names.length entries; id 0x16 is read as an int and stored as its
        // decimal text, and every other id is read as a string.
        for (int i = 0; i < names.length; i++) {
            String key = names[i].toString();
            String value = new String();

            if (ids[i] == 0x16) {
                value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
            } else {
                value = mdbf.GetFieldValueString(ids[i]);
            }
            map.put(key, value);
        }

        // Kept for getListData, which colors the row built from this map.
        mmlb = mdbf.GetFieldValueINT(0x14);
        return map;
    }

    @Override
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
        // goto detail activity
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = names;

        stockIntent = new Intent(this, TradeDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Title", "成交详细");
        stockIntent.putExtras(bundle);

        startActivity(stockIntent);
    }

}
