package obnonia.qlmobile.trade.ui.sh;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * Base of the query screens whose columns come from the trade config of _func_id
 * (mMyApp.initConfig_Trade) and scroll sideways in an HVListView (layout sh_trade_query_hvlist_base).
 * The extra "Type" (default 0) says whether the screen was opened to pick a value for an order page.
 */
public class SH_TradeQuery_HVList_Base extends SH_TradeQuery_Base {
	public static final String TAG = "SH_TradeQuery_HVList_Base";

	protected int _func_id;
	protected CharSequence[] heads;
	protected CharSequence[] names;
	protected int[] ids;
	protected int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_trade_query_hvlist_base);

		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.title)).setText(bundle.getString("Title"));
		mType = bundle.getInt("Type", 0);

		mDefaultBtnStartText = ((Button) findViewById(R.id.btn_date_start)).getText().toString();
		mDefaultBtnEndText = ((Button) findViewById(R.id.btn_date_end)).getText().toString();
		updateDisplay(R.id.btn_date_start, mYear_Start, mMonth_Start, mDay_Start);
		updateDisplay(R.id.btn_date_end, mYear_End, mMonth_End, mDay_End);
	}

	@Override
	public void initConfig() {
		mMyApp.initConfig_Trade(_func_id);
		heads = mMyApp.tradeHV_cfg_heads;
		names = mMyApp.tradeHV_cfg_names;
		ids = mMyApp.tradeHV_cfg_ids;
	}

	@Override
	protected void initCtrls() {
		if (mListView == null) {
			mListView = (HVListView) findViewById(R.id.listview);
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			mListAdapter = new TradeListAdapter(mMyApp, mContext, mHandler, mListView, mListDatas,
					TradeListItemView.LIST_DEFAULT_HV);
			mListView.setAdapter(mListAdapter);
			mListAdapter.showLoading(false);
		}
		super.initCtrls();
	}

	/**
	 * Header row like the list rows: heads[0] in a fixed 100-wide cell, the other heads 100 wide
	 * each in the part that scrolls with the rows.
	 */
	protected void initHeader() {
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listheader);
		layout_listheader.removeAllViews();
		if (heads == null || heads.length == 0) {
			L.e(TAG, "initHeader--->heads==null!");
			return;
		}

		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.removeAllViews();
		layout_item.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.setLayoutParams(params);
		params = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);

		for (int i = 0; i < heads.length; i++) {
			TextView field = new TextView(mContext);
			field.setGravity(Gravity.CENTER);
			field.setTextSize((int) getResources().getDimension(heads[i].length() >= 8 ? R.dimen.font_small : R.dimen.font_xmid));
			field.setText(heads[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);
			(i == 0 ? layout_item : layout_data).addView(field, lp);
		}

		layout_listheader.addView(layout);
		((HVListView) mListView).mListHead = layout_data;
		((HVListView) mListView).setWidth(params.width);
	}

	/** One row: the configured columns, 100 wide, coloured by the mmlb of the record just read. */
	@Override
	protected TradeListItemView.ListData getListData(Map<String, String> map) {
		TradeListItemView.ListData listdata = new TradeListItemView.ListData();
		int color = getColorByMMLB(mmlb);
		for (int i = 0; i < mMyApp.tradeHV_cfg_array_ColItems.size(); i++) {
			String name = mMyApp.tradeHV_cfg_table_IdName.get(mMyApp.tradeHV_cfg_array_ColItems.get(i));
			listdata.addListField(map.get(name), 100, color);
		}
		return listdata;
	}
}
