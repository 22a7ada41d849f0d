/*
 * Shows a paged list of fund records fetched through the shared trade network object, on top of
 * the HV list base screen. onCreate sets its function and message ids, runs the base init steps,
 * clears the skip flag and sends a reset request from offset 0. SendRequest needs both dates to be
 * non-empty, then points mTradeNet at mHandler and asks for mRequestNum records from mStartPos.
 * loadDetailInfo turns one mdbf record into a name-to-value map and sets mmlb, which getListData
 * uses as the colour for a whole row. A button click in the adapter passes the chosen row's
 * details to TradeDetailActivity through the app object.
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

public class SH_TradeQuery_Fund extends SH_TradeQuery_HVList_Base {
    public static final java.lang.String TAG = "SH_TradeQuery_Fund";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids are set before initConfig and the other init steps run.
        _func_id = 10028;
        mMSGID= 8;

        initConfig();
        initCtrls();
        initHeader();
        initCtrlsListener();

        // Clearing the flag first means the initial SendRequest is not swallowed.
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
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position < 0 || position >= mListDatas.size()) return;
            }
        };
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    @Override
    public void SendRequest(int reset) {
        // A set flag swallows one request and is reset; the date check below runs only when the
        // flag is clear.
        if (mMyApp.mTradeNotRequestFlag) {
            mMyApp.mTradeNotRequestFlag = false;
            return;
        }

        // If either date string is empty, the call logs and returns, leaving the list, the offset
        // and the loading state as they were.
        if ((mDate_Start.length() == 0) || (mDate_End.length() == 0)) {
            L.e(TAG, "SendRequest: Date is null!");
            return;
        }

        L.d(TAG, "SendRequest");

        // A nonzero reset clears the rows and their detail maps and restarts from 0; a reset of 0
        // pages on from mStartPos.
        if (reset != 0) {
            mListDetailDatas.clear();
            mListDatas.clear();
            mStartPos = 0;
        }
        mLoading = true;
        mListAdapter.showLoading(true);

        // The handler is set again on every request because mTradeNet is shared on the app object.
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_QueryCapital(mStartPos, mRequestNum);
        L.d(TAG, "mStartPos = " + mStartPos + ", mRequestNum = " + mRequestNum);
    }

    @Override
    protected void loadListData() {
        super.loadListData();
    }

    @Override
    protected TradeListItemView.ListData getListData(Map<String, String> lastData) {
        TradeListItemView.ListData listData = new TradeListItemView.ListData();
        // The colour is the mmlb from the last record loadDetailInfo read, and each column of the
        // row uses it.
        int textColor = getColorByMMLB(mmlb);
        int nColLen = 100;

        // Each configured item id maps to a field name and then to that field's value; a name
        // missing from the map adds a null field, and every field gets width 100.
        for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
            String fieldName = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
            String string = lastData.get(fieldName);
            listData.addListField(string, nColLen, textColor);
        }

        return listData;
    }

    @Override
    protected Map<String, String> loadDetailInfo(int GotoRecno) {
        // Returns null when mdbf is unset or the index is negative.
        if (mdbf == null || GotoRecno < 0) return null;

        mdbf.Goto(GotoRecno);

        Map<String, String> hashMap = new HashMap<String, String>();
        for (int i = 0; i < names.length; i++) {
            String key = names[i].toString();
            String value = new String();
            // Only field 28 is read as an integer and turned into text; the rest are read as
            // strings.
            if (ids[i] == 28) {
                value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
            }else {
                value = mdbf.GetFieldValueString(ids[i]);
            }
            hashMap.put(key, value);
        }

        // mmlb comes from field 26 of the same record.
        mmlb = mdbf.GetFieldValueINT(26);
        return hashMap;
    }

    @Override
    protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
        // msg.arg1 is the row index into mListDetailDatas; the data and labels reach the detail
        // screen through the app object, not the intent.
        mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
        mMyApp.mDetailTag = SH_TradeQuery_Fund.this.names;

        stockIntent = new Intent(this, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "资金详细");
        stockIntent.putExtras(bundle);
        startActivity(stockIntent);
    }

}
