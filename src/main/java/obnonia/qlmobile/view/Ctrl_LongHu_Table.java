/*
 * Shows a four-row table of buy or sell entries by inflating a layout into this LinearLayout. At
 * construction, initCtrls caches each row's four TextViews into ITEMS, using the ids in ITEM_VAL.
 * setTableType picks the title text, background and row colour swatches for buy or sell.
 * updateTableDatas writes entry i into row i, and resetTableDatas puts placeholders in every cell.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalLongHuData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

/**
 * 龙虎榜表
 * */
public class Ctrl_LongHu_Table extends LinearLayout{
	public static final String TAG = Ctrl_LongHu_Table.class.getSimpleName();
	protected Context mContext;
	protected View mView;
	protected int mType = 0;
	public static final int TABLE_TYPE_BUY = 0;
	public static final int TABLE_TYPE_SELL = 1;
	//买卖盘的颜色数组
	public static final int[][] ITEM_COLOR = {
		{R.id.img_host,		R.color.longhu_buy_host,	R.color.longhu_sell_host},
	    {R.id.img_big,		R.color.longhu_buy_big,		R.color.longhu_sell_big},
		{R.id.img_middle,	R.color.longhu_buy_middle,	R.color.longhu_sell_middle},
		{R.id.img_small,	R.color.longhu_buy_small,	R.color.longhu_sell_small}
	};
	//买卖盘的数值数组
	public static final int[][] ITEM_VAL = {
		{R.id.txt_0_0,R.id.txt_0_1,R.id.txt_0_2,R.id.txt_0_3},
		{R.id.txt_1_0,R.id.txt_1_1,R.id.txt_1_2,R.id.txt_1_3},
		{R.id.txt_2_0,R.id.txt_2_1,R.id.txt_2_2,R.id.txt_2_3},
		{R.id.txt_3_0,R.id.txt_3_1,R.id.txt_3_2,R.id.txt_3_3}
	};
	
	/**
	 * One TextView[4] per table row: volume, traded volume, percentage and average price.
	 */
	public ArrayList<TextView[]> ITEMS = new ArrayList<TextView[]>();

	public Ctrl_LongHu_Table(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public Ctrl_LongHu_Table(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if(mView == null) {
			// The layout is inflated without a parent, so its root layout params are lost. addView
			// then supplies default params, which are overwritten below so the table fills this
			// view.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_longhu_table, null);
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width =  LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			mView.setLayoutParams(params);
		}
		
		initCtrlsListener();
		initCtrls();
	}
	
	public void initCtrls() {
		// This runs once from the constructor, giving four rows of four TextViews. Row and column
		// order match ITEM_VAL.
		for(int i = 0; i < ITEM_VAL.length && ITEMS.size() <= ITEM_VAL.length; i++) {
			TextView []ITEMS_TEMP = new TextView[4];
			for(int j = 0; j < ITEM_VAL[i].length; j++) {
				ITEMS_TEMP[j] = (TextView) mView.findViewById(ITEM_VAL[i][j]);
			}
			ITEMS.add(ITEMS_TEMP);
		}
	}
	
	public void initCtrlsListener() {
		
	}
	
	public void setTableType(int type) {
		mType = type;
		TextView title = (TextView) mView.findViewById(R.id.txt_table_title);
		// Any type other than TABLE_TYPE_BUY is shown as the sell table.
		if(mType == TABLE_TYPE_BUY) {
			title.setText("委买盘");
			title.setBackgroundResource(R.drawable.longhu_buy_bk);
			for(int i = 0; i < ITEM_COLOR.length; i++) {
				ImageView img = (ImageView) mView.findViewById(ITEM_COLOR[i][0]);
				img.setImageResource(ITEM_COLOR[i][1]);
			}
		}else {
			title.setText("委卖盘");
			title.setBackgroundResource(R.drawable.longhu_sell_bk);
			for(int i = 0; i < ITEM_COLOR.length; i++) {
				ImageView img = (ImageView) mView.findViewById(ITEM_COLOR[i][0]);
				img.setImageResource(ITEM_COLOR[i][2]);
			}
		}
	}
	
	public void updateTableDatas(ArrayList<tagLocalLongHuData>datas) {
		if(datas != null && datas.size() > 0) {
			// Entry i fills row i, so at most four entries fit the table. Rows past the end of
			// datas keep their previous text.
			for(int i = 0; i < datas.size(); i++) {
				tagLocalLongHuData data = datas.get(i);
				// Volume is formatted with a unit of 1, while traded volume uses the entry's own
				// unit.
				ITEMS.get(i)[0].setText(ViewTools.getStringByVolume(data.ds, data.market, 1, 6, true));
				ITEMS.get(i)[1].setText(ViewTools.getStringByVolume(data.cjl, data.market, data.unit, 6, true));
				ITEMS.get(i)[2].setText(String.valueOf(data.bl)+"%");
				// The average price is cast to int, dropping any fraction, before formatting with
				// the entry's pricedot.
				ITEMS.get(i)[3].setText(ViewTools.getStringByPrice((int)data.jj, 0, data.pricedot));
			}
		}else {
			L.e(TAG, "updateTableDatas--->Error!(datas==null || datas.size()<=0)");
			// A null or empty list blanks the table instead of leaving stale values.
			resetTableDatas();
		}
	}
	
	public void resetTableDatas() {
		L.i(TAG, "resetTableDatas--->ITEMS.size() = " + ITEMS.size());
		for(int i= 0; i < ITEMS.size(); i++) {
			ITEMS.get(i)[0].setText("----");
			ITEMS.get(i)[1].setText("----");
			ITEMS.get(i)[2].setText("----");
			ITEMS.get(i)[3].setText("----");
		}
	}
}
