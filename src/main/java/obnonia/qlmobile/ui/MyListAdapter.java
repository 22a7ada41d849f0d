/*
 * Builds MyListItemView rows from a list of MyListItemView.ListData and manages the list's
 * footers: a loading footer and an optional empty-list footer. Footers go to mListView_Normal when
 * it is set and otherwise to mListView, an HVListView. The constructor without a list sets
 * neither, so the footer methods need an adapter built with a list. Type 6 rows highlight
 * selectedPosition, and rows with a head view are scrolled to the HVListView's header offset.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.HVListView;

public class MyListAdapter extends BaseAdapter
{
	/**
	 * Passed to every row view; the value 6 turns on the selected-row highlight.
	 */
	protected int					mType;
	protected boolean				mLoading;
	/**
	 * Zero means rows keep their own size.
	 */
	protected int					mItemWidth;
	protected int					mItemHeight;
	QLMobile						mMyApp;
	protected View					mFooterView;
	protected HVListView			mListView;
	protected ArrayList<MyListItemView.ListData>	mDatas;
	protected Context				mContext;
	protected ListView				mListView_Normal;
	/**
	 * Current empty-list footer, or null when none is attached.
	 */
	private View					mNullListView;
	private int				selectedPosition = 0;// 选中项

	public MyListAdapter(QLMobile app, Context context, ListView listView,
		ArrayList<MyListItemView.ListData> datas, int type)
	{
		mMyApp = app;
		mContext = context;
		mListView_Normal = listView;
		mDatas = datas;
		mType = type;
		mFooterView = LayoutInflater.from(context).inflate(R.layout.list_loading, null);
		// mLoading starts false, so this call attaches the loading footer at once.
		showLoading(true);
	}

	/**
	 * No footer is inflated here, so mFooterView stays null.
	 */
	public MyListAdapter(QLMobile app, Context context, ArrayList<MyListItemView.ListData> datas,
		int type)
	{
		mMyApp = app;
		mContext = context;
		mDatas = datas;
		mType = type;
	}

	public MyListAdapter(QLMobile app, Context context, HVListView listView,
		ArrayList<MyListItemView.ListData> datas, int type)
	{
		mMyApp = app;
		mContext = context;
		mListView = listView;
		mDatas = datas;
		mType = type;
		mFooterView = LayoutInflater.from(context).inflate(R.layout.list_loading, null);
		showLoading(true);
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setItemSize(int width, int height)
	{
		mItemWidth = width;
		mItemHeight = height;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (mDatas == null) {
			return null;
		}
		if (convertView == null)
		{
			MyListItemView itemView = new MyListItemView(mMyApp, mContext, mType);
			itemView.setData(mDatas.get(position));
			// The size is applied only to newly created rows; reused rows keep the size they
			// already had.
			if (mItemWidth != 0 && mItemHeight != 0)
				itemView.setSize(mItemWidth, mItemHeight);
			convertView = itemView;
		}
		else
		{
			((MyListItemView) convertView).setData(mDatas.get(position));
		}

		// In type 6 the selected row gets the highlighted background, and both states set white
		// text.
		if(6==mType){
			View view = convertView.findViewById(R.id.menu_item_webnav_name);
			View nameview ;
			if (position == selectedPosition) {
				nameview =convertView.findViewById(R.id.menu_item_webnav_name);
				nameview.setBackgroundResource(R.drawable.sub_btn_title_h);
				((TextView)nameview).setTextColor(Color.WHITE);
			}else {
				nameview = convertView.findViewById(R.id.menu_item_webnav_name);
				nameview.setBackgroundResource(R.drawable.sub_btn_title);
				((TextView)nameview).setTextColor(Color.WHITE);
			}
        	// The name view's height is set to mItemHeight, the value last passed to setItemSize.
        	if(view!=null){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameview.getLayoutParams();
				params.height = mItemHeight;
        		view.setLayoutParams(params);
            }
        }
		
		// Recycled rows are scrolled to the header's horizontal offset so their columns line up
		// with it.
		View view = ((ViewGroup)convertView).findViewById(R.id.head);
		if (view!=null) {
			if (mListView!=null) {
				int head_scrollX = (int)mListView.getHeadScrollX();
				
				if (view.getScrollX()!=head_scrollX) 
					view.scrollTo((int)mListView.getHeadScrollX(), 0);
			}
		}
		
		return convertView;
	}

	public void showLoading(boolean show)
	{
		// Acts only when the state changes; it then also detaches any empty-list footer, so
		// showNullList followed by showLoading(true) leaves only the loading footer.
		if (mLoading != show)
		{
			if (mNullListView!=null) {
				if (mListView_Normal!=null) {
					mListView_Normal.removeFooterView(mNullListView);
				} else {
					mListView.removeFooterView(mNullListView);
				}
				mNullListView = null;
			}
			if (show)
			{
				if (mListView_Normal!=null) {
					mListView_Normal.addFooterView(mFooterView);
				} else {
					mListView.addFooterView(mFooterView);
				}
			}
			else
			{
				if (mListView_Normal!=null) {
					mListView_Normal.removeFooterView(mFooterView);
				} else {
					mListView.removeFooterView(mFooterView);
				}
			}
			
			mLoading = show;
		}
	}

	/**
	 * Calling twice in a row replaces the old empty footer with a freshly inflated one.
	 */
	public void showNullList()
	{
		// The loading footer and mLoading are left untouched.
		if (mNullListView!=null) {
			if (mListView_Normal!=null) {
				mListView_Normal.removeFooterView(mNullListView);
			} else {
				mListView.removeFooterView(mNullListView);
			}
		}
		mNullListView = LayoutInflater.from(mContext).inflate(R.layout.hq_list_item_null, null);

		if (mListView_Normal!=null) {
			mListView_Normal.addFooterView(mNullListView);
		} else {
			mListView.addFooterView(mNullListView);
		}
	}
}
