/*
 * Binds a list of TradeListItemView.ListData rows to a ListView. It builds a TradeListItemView for
 * each new row, or refills a recycled one, and keeps a loading footer on the list that showLoading
 * adds or removes. Each row's detail button is tagged with its position. On click it sends a
 * message to the current handler with what 210 and that position in arg1. For type 33 the row at
 * the selected position gets a highlight background, and inside an HVListView each row's head is
 * scrolled to match the list's head offset.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;

public class TradeListAdapter extends BaseAdapter {
	
	public static final String TAG = "TradeListAdapter";
	/**
	 * Replaces the handler used by detail clicks; with null, clicks are only logged.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
    public  TradeListAdapter(QLMobile theApp, Context context, Handler handler,ListView listView, ArrayList<TradeListItemView.ListData> datas, int type) {
    	mMyApp = theApp;
    	mContext = context;
    	mHandler = handler;
    	mListView = listView;
    	
    	mDatas = datas;
    	mType = type;
    	
    	// The footer is added at once: mLoading starts false, so showLoading(true) calls
    	// addFooterView, which means listView must be non-null here.
    	LayoutInflater mInflater = LayoutInflater.from(context);
    	mFooterView = mInflater.inflate(R.layout.trade_list_loading, null);
    	showLoading(true);
    }
    
    /**
     * -1 matches no position, so no row is highlighted until this is set; a new value shows only
     * on rows that getView binds afterwards.
     */
    private int selectedPosition = -1;
    public void setSelectedPosition(int position) {
    	selectedPosition = position;
    }
    
    //size applied to each item view so rows fit the page
    private int mItemWidth;
    private int mItemHeight;
    public void setItemSize(int nItemW, int nItemH) {
    	mItemWidth = nItemW;
    	mItemHeight = nItemH;
    }
    
	@Override
	public int getCount() {
		return mDatas.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item when the data list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mDatas == null) {
			L.e(TAG, "getView-->mDatas == null!");
			convertView = null;
		} else {
			// Size is applied only to newly built views; recycled ones keep the size they were
			// created with.
			if (convertView == null) {
		
				TradeListItemView itemView = new TradeListItemView(mMyApp, mContext ,mType);
				itemView.setData(mDatas.get(position));
				//set bounds size
				itemView.setSize(mItemWidth, mItemHeight);
		
				convertView = itemView;
			}else {
				((TradeListItemView)convertView).setData(mDatas.get(position));	
	
			}
			
			Button detail = (Button) ((TradeListItemView)convertView).getItemDetail();
			if(detail!=null)
			{
				detail.setOnClickListener(mDetailListener);
				// The tag is rewritten on every bind because recycled views move between
				// positions; the click listener reads it back as an Integer for arg1.
				detail.setTag(position);
				
			}
			//选择的条目是否需要变色
			if(33==mType){
				// 33 is LIST_SELECTABLE_HV. The else branch clears the background so a recycled
				// row does not keep an earlier highlight.
				if(selectedPosition==position){
					convertView.setBackgroundResource(R.drawable.trade_list_select_color);
				}else{
					convertView.setBackgroundColor(0);
				}
			}
			
			
			//请先Trade_comm.xml中将head设为可滑动。
			if(mListView instanceof HVListView){
				View child = ((ViewGroup)convertView).findViewById(R.id.head);
				if(child!=null&&mListView!=null){
					int head = ((HVListView)mListView).getHeadScrollX();
					// Recycled rows may carry an old scroll offset, so each bound row is moved to
					// the list's current head offset.
					if(child.getScrollX()!=head)child.scrollTo(((HVListView)mListView).getHeadScrollX(), 0);
				}
			}
			
		}
		return convertView;

	}
	
	private ArrayList<TradeListItemView.ListData> mDatas = null;
	Handler mHandler;
	QLMobile mMyApp;
	Context mContext;
	
	private int mType;
	private ListView mListView;
	
	//显示底部加载中布局
	private View mFooterView;
	private boolean mLoading;
	public void showLoading(boolean show) {
		// Comparing against mLoading keeps the footer from being added twice or removed when it is
		// absent.
		if (mLoading != show) {
			if (show) {
				mListView.addFooterView(mFooterView);
			} else {
				mListView.removeFooterView(mFooterView);
			}
			mLoading=show;
		}
	}
	
	private View.OnClickListener mDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			L.w(TAG, "onClick: tag: "+v.getTag());
			if (mHandler != null) {
				Message m = mHandler.obtainMessage();
				m.what = 210;
				m.arg1 = (Integer)v.getTag();
				mHandler.sendMessage(m);
			}
		}
	};
}
