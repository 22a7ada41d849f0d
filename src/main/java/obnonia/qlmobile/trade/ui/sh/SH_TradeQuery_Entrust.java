/*
 * Shows a paged list of entrust records fetched through the shared trade network object, building
 * on the HV list base screen. onCreate sets the function id and message id, runs the base init
 * steps, clears the skip flag and sends a reset request from offset 0. SendRequest points
 * mTradeNet at this screen's mHandler before asking for mRequestNum records from mStartPos.
 * loadDetailInfo reads one record from mdbf into a name-to-value map and stores mmlb, which
 * getListData then uses to colour every column of a row. An adapter button click hands the chosen
 * row's detail map and names to the app object and opens TradeDetailActivity.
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

public class SH_TradeQuery_Entrust extends SH_TradeQuery_HVList_Base {
    public static final String TAG = "SH_TradeQuery_Entrust";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids are set before initConfig and the other init steps run.
        _func_id = 10010;
        mMSGID= 5;
		
        initConfig();
        initCtrls();
        initHeader();
        initCtrlsListener();

        // Clearing the app-wide flag here lets the first SendRequest below go through instead of
        // being swallowed.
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
        m_btn_Start.setVisibility(View.GONE);
        m_btn_End.setVisibility(View.GONE);

    }

    @Override
    protected void initCtrlsListener() {
        super.initCtrlsListener();

        mListItemClickListener= new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int
                    position, long id) {
                if (position < 0 || position >= mListDatas.size()) return;
            }
        };
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    @Override
    public void SendRequest(int reset) {
        // A set flag swallows exactly one request and is reset, so the next call goes through.
        if (mMyApp.mTradeNotRequestFlag) {
            mMyApp.mTradeNotRequestFlag = false;
            return;
        }

        L.d(TAG, "SendRequest");

        // Any nonzero reset drops the rows and their detail maps and restarts at offset 0; a reset
        // of 0 keeps them and continues from mStartPos.
        if (reset != 0) {
            mListDetailDatas.clear();
            mListDatas.clear();
            mStartPos = 0;
        }
        mLoading = true;
        mListAdapter.showLoading(true);

        // The handler is rebound on each request because mTradeNet lives on the shared app object,
        // so replies reach this screen.
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_QueryEntrust(mStartPos, mRequestNum);
        L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
    }

    @Override
    protected void loadListData() {
        super.loadListData();
    }

    @Override
    protected TradeListItemView.ListData getListData(Map<String, String> lastData){
        TradeListItemView.ListData listData = new TradeListItemView.ListData();
        // The colour comes from whichever record loadDetailInfo read last, and every column of the
        // row gets it.
        int textColor = getColorByMMLB(mmlb);
        int nColLen = 100;

        // Columns follow the configured order, with each item id mapped to a field name and then
        // looked up in the row map; a name absent from the map gives a null field.
        for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
            String fieldName = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
            String string = lastData.get(fieldName);
            listData.addListField(string, nColLen, textColor);
        }

        return listData;
    }

    @Override
    protected Map<String, String> loadDetailInfo(int GotoRecno) {
        // Returns null when no record set is loaded or the index is negative.
        if (mdbf == null || GotoRecno < 0) return null;

        mdbf.Goto(GotoRecno);

        Map<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < names.length; i++) {
            String key = names[i].toString();
            String value = new String();
            // Fields 22 and 38 are read as integers and turned into text; every other field is
            // read as a string.
            if (ids[i] == 22 || ids[i] == 38) {
                value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
            } else {
                value = mdbf.GetFieldValueString(ids[i]);
            }
            hashMap.put(key, value);
        }

        // Field 20 of the same record sets mmlb.
        mmlb = mdbf.GetFieldValueINT(20);
        return hashMap;
    }

    @Override
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
        // msg.arg1 indexes mListDetailDatas; the detail screen gets its data and labels through
        // the app object, and only the title goes in the intent.
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = SH_TradeQuery_Entrust.this.names;

        stockIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "委托详细");
        stockIntent.putExtras(bundle);
        startActivity(stockIntent);
    }

}
