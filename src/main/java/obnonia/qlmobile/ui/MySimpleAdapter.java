/*
 * Fills rows from a list of string maps through SimpleAdapter, then paints each row with a
 * selected or a normal background. It also sets up a per-row operator button from a parallel list
 * of stock entries. setSelectedPosition stores the selected row, and getView applies it. Button
 * clicks go through one shared listener that reads the row from the button's tag and posts it to
 * the handler given at construction. mDataInfos needs an entry for every position shown.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagSearchStockData;
import obnonia.qlmobile.tools.L;

public class MySimpleAdapter extends SimpleAdapter {
	public static final String TAG = "MySimpleAdapter";
	
	Handler mHandler;
	
	List<Map<String, String>> mDatas;
	List<tagSearchStockData> mDataInfos;
	
	int mCurPosition;

	public MySimpleAdapter(Context context, Handler handler, List<? extends Map<String, ?>> data, 
			List<tagSearchStockData> dataInfo, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mHandler = handler;
		// Unchecked cast of the same list the base adapter draws from.
		mDatas = (List<Map<String, String>>) (List) data;
		mDataInfos = dataInfo;
		
		// -1 matches no position, so no row starts selected.
		mCurPosition = -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Both branches set a background because recycled views keep the previous row's one.
		if ( position == mCurPosition ) {
			L.e(TAG, "getView--->mCurPosition = " + mCurPosition);
			v.setBackgroundResource(R.drawable.list_select_color);
		} else {
			L.d(TAG, "getView--->mCurPosition = " + mCurPosition);
			v.setBackgroundResource(R.drawable.list_background);
		}
		ImageButton btn = (ImageButton)v.findViewById(R.id.btn_operator);
		if ( btn == null ) {
			L.e(TAG, "getView--->btn==null");
		} else {
			tagSearchStockData dataInfo = mDataInfos.get(position);
			if ( null != dataInfo ) {
				// Status 0 hides the button but keeps its space; other values not listed leave the
				// recycled view's visibility and image as they were.
				if ( dataInfo.status == 0 ) {
					btn.setVisibility(View.INVISIBLE);
				} else if ( dataInfo.status == 1 ) {	// 	删除
					btn.setVisibility(View.VISIBLE);
					btn.setImageResource(R.drawable.sh_trade_minus);					
				} else if ( dataInfo.status == 2 ) {	// 增加
					btn.setVisibility(View.VISIBLE);
					btn.setImageResource(R.drawable.sh_trade_plus);
				}
			}
			btn.setOnClickListener(mOperatorListener);
			// The tag tells the shared listener which row was clicked; a null dataInfo is still
			// stored and makes the click do nothing.
			btn.setTag(new ItemTag(position, dataInfo));
		}
		return v;
	}
	
	/**
	 * Takes effect only when rows are next drawn through getView.
	 */
	public void setSelectedPosition(int position) {
		mCurPosition = position;
	}
	
	private View.OnClickListener mOperatorListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			ItemTag tag = (ItemTag)v.getTag();
			if ( tag.data == null ) {
				return;
			}
			L.d(TAG, "btn_operator--->onClick, pos = " + tag.pos + 
					", status = " + tag.data.status);
			// Sends what 110 with the row position as arg1 and the status as arg2. A null data in
			// the tag sends nothing.
			mHandler.obtainMessage(110, tag.pos, tag.data.status).sendToTarget();
		}
	};
	
	public class ItemTag {
		public int pos;
		public tagSearchStockData data;
		public ItemTag(int _pos, tagSearchStockData _data) {
			pos = _pos;
			data = _data;
		}
	};
}
