/*
 * Funds list view for the holdings screen. initConfig asks the shared application object to load
 * the column setup for function 10007 and copies its headers, field names and field ids.
 * SendRequest sends the money query with this view's handler set on the trade connection. A data
 * message with arg1 equal to 2 stores the returned record set and lets loadListData turn each
 * record into a name-to-value map and a display row. A row's button hands that map and the field
 * names to TradeDetailActivity through the application object.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeKeep_Fund extends TradeKeep_Base {
	public static final String TAG = "TradeKeep_Fund";

	/**
	 * These are the header TextViews, filled in the same order as heads.
	 */
	protected static final int[] headIDs = { R.id.listheader_txt_1,
			R.id.listheader_txt_2, R.id.listheader_txt_3,
			R.id.listheader_txt_4 };

	//资金查询功能号
	public int _func_id = 10007;
	
	//头Title自动获取
	private CharSequence[] heads;
	/**
	 * names and ids run in parallel: loadDetailInfo stores the value of field ids[i] under the key
	 * names[i], while heads holds the header captions.
	 */
	private CharSequence[] names;
	private int[] ids;
	
	
	public TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeKeep_Fund(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// initConfig runs before the superclass hook so the column arrays are filled before later
		// setup reads them.
		initConfig();
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");
	}
	
	public void initConfig() {	
		// The application keeps one set of trade_cfg fields shared by every caller, so reading
		// them right after initConfig(_func_id) ties these arrays to the funds function.
		mMyApp.initConfig(_func_id);
		heads = mMyApp.trade_cfg_heads;
		names = mMyApp.trade_cfg_names;
		ids = mMyApp.trade_cfg_ids;
	}

	@Override
	protected void initCtrls() 
	{
		int heads_count = heads.length;
		// Each header gets an equal share of the screen width minus 30 pixels; for example, 480
		// pixels and 4 headers give (480 - 30) / 4 = 112.
		int width = (mMyApp.mScreenSize.widthPixels-30) / heads_count;
		for (int i = 0; i < heads_count; ++i) {
			TextView text = (TextView) findViewById(headIDs[i]);
			text.setText(heads[i]);
			ViewGroup.LayoutParams params = text.getLayoutParams();
			params.width = width;
			text.setLayoutParams(params);
		}
		
		// The list, its data lists and its adapter are built only once; later calls only
		// re-lay-out the headers.
		if (mListView == null) {
			mListView = (ListView) findViewById(R.id.listview);
	
			mListDatas = new ArrayList<TradeListItemView.ListData>();

			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListExtendDatas = new ArrayList<Map<String, String>>();

			// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler,
					mListView, mListDatas, 30);

			// 添加并且显示
			mListView.setAdapter(mListAdapter);

			// 隐藏listitem分隔线
			mListView.setDivider(null);
		}
	}

	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();

		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mListDatas.size();
			}
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * Copies the current page of records into mListDetailDatas and mListDatas at offset mStartPos,
	 * replacing existing entries or appending new ones. It stops at mTotalNum, the size of the
	 * account's moneyInfo, and a total of zero clears both lists.
	 */
	protected void loadListData() {
		mTotalNum = mMyApp.m_AccountInfo.moneyInfo.size();
		if (mTotalNum == 0) {
			mListDetailDatas.clear();
			mListDatas.clear();
		}

		Map<String, String> detailInfo = null;

		for (int i = 0; i < mdbf.GetRecNum(); ++i) {
			// For example, with mStartPos 0, mTotalNum 3 and 5 records, rows 0 to 2 are loaded and
			// the loop stops at i = 3.
			if (mStartPos + i + 1 > mTotalNum) {
				break;
			}

			detailInfo = loadDetailInfo(i);
			if (detailInfo == null) {
				L.e(TAG, "loadDetailInfo = null");
				return;
			} else {
				// Index mStartPos + i is overwritten when it already exists, so a refresh updates
				// rows in place rather than adding duplicates.
				if (mStartPos + i < mListDetailDatas.size()) {
					mListDetailDatas.set(mStartPos + i, detailInfo);
				} else {
					mListDetailDatas.add(detailInfo);
				}
			}

			TradeListItemView.ListData listData = getListData(detailInfo);
			if (mStartPos + i < mListDatas.size()) {
				mListDatas.set(mStartPos + i, listData);
			} else {
				mListDatas.add(listData);
			}
		}

		mListAdapter.notifyDataSetChanged();
	}

	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> listViewMap) {
		TradeListItemView.ListData retLD = new TradeListItemView.ListData();

		int color = Color.BLACK;
		int itemcount = heads.length;
		// Unlike the headers, each cell uses the full screen width divided by the number of
		// headers; for example, 480 / 4 = 120.
		int width = mMyApp.mScreenSize.widthPixels / itemcount;
		int count = mMyApp.trade_cfg_array_ColItems.size();
		// Cells follow the application's current column list, and each column id is mapped to a
		// field name used as a key into the record map.
		for (int i = 0; i < count; ++i) {
			String tag = mMyApp.trade_cfg_table_IdName
					.get(mMyApp.trade_cfg_array_ColItems.get(i));

			retLD.addListField(listViewMap.get(tag), width, color);
		}

		return retLD;
	}

	private Map<String, String> loadDetailInfo(int pos) {
		if (mdbf == null || pos < 0) {
			return null;
		}

		// 开始索引表
		mdbf.Goto(pos);

		// After moving the record cursor, every configured field is read into a map keyed by its
		// display name.
		Map<String, String> detailInfo = new HashMap<String, String>();
		for (int i = 0; i < names.length; ++i) {
			String name = names[i].toString();
			String value = new String();
			// 字段号6按整数读取
			if (ids[i] == 6) {
				// Field id 6 is read as an integer and converted to text; every other field is
				// read as a string.
				value = String.valueOf(mdbf.GetFieldValueINT(ids[i]));
			} else {
				value = mdbf.GetFieldValueString(ids[i]);
			}

			detailInfo.put(name, value);
		}

		return detailInfo;
	}

	public void SendRequest() {
		// Nothing is sent unless trade login has succeeded. A set skip flag suppresses this one
		// request and is then cleared.
		if (mMyApp.mTradeLoginFlag) {
			if (mMyApp.mTradeNotRequestFlag == false) {
				L.d(TAG, "SendRequest");
				mLoading = true;
				mListAdapter.showLoading(true);
				// Replies from the money query go to this view's handler, so it must be set before
				// the request is sent.
				mMyApp.mTradeNet.setMainHandler(mHandler);
				mMyApp.mTradeNet.Request_QueryMoney();
			}else{
		        mMyApp.mTradeNotRequestFlag = false;
			}
			
		}
	}
	
	
	@Override
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg) {
		L.w(TAG, "pos: " + msg.arg1);
		// msg.arg1 is the row index in mListDetailDatas. That row and the field names are left on
		// the application for TradeDetailActivity to read.
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;

		stockIntent = new Intent(mMyApp.mTradeKeepActivity,
				TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "资金详细");
		stockIntent.putExtras(bundle);
		mMyApp.mTradeKeepActivity.startActivity(stockIntent);
	}

	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// Only messages with arg1 equal to 2 are handled as funds data; any others are ignored
		// here.
		if (msg.arg1 == 2) {
			if (mLoading) {
				mLoading = false;
				mListAdapter.showLoading(false);
			}
			mdbf = (MDBF) msg.obj;
			loadListData();
		}
	}

	@Override
	public void proc_MSG_RET_ERROR(Message msg) {
		// An error tagged with arg1 equal to 2 is shown only when its text is non-empty.
		if (msg.arg1 == 2) {
			String err = (String) msg.obj;
			if (err.length() > 0) {
				MsgPrompt.showMsg(mContext, "提示", err);
			}
		}
	}

}
