/*
 * Builds one row of a trade list as a LinearLayout whose content comes from a layout chosen by the
 * row type, then fills its text cells from a ListData. The constructor picks a prep method by
 * type. Each prep method inflates a layout and collects the cells to fill, in display order, into
 * colTexts, and setData later writes field i of the ListData into entry i. Column counts and
 * widths come from configuration held on the QLMobile object (column item layouts, heads, screen
 * width), so that configuration must be in place before rows are built. setSize resizes the
 * item_layout child after construction.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

public class TradeListItemView extends LinearLayout {
	public static final String TAG = "TradeListItemView";
   
	private View mView = null;
    Context mContext;
    private Button mDetail;
    
    private int mType;
    
    public final static int LIST_CHANGEORDER = 1;
    public final static int LIST_KEEP = 2;
    public final static int LIST_KEEP_STOCK = 3;
    public final static int LIST_KEEP_FUND = 4;
    public final static int LIST_QUERY = 5;
    public final static int LIST_QUERY_BARGAIN =6;
    public final static int LIST_QUERY_ENTRUST =7;
    public final static int LIST_QUERY_MERGE_BARGAIN =8;
    public final static int LIST_QUERY_HISTORY_BARGAIN =9;
    public final static int LIST_QUERY_TRANSFERFUND =10;
    public final static int LIST_QUERY_TRANSFERSTOCK =11;
    public final static int SH_LIST_KEEP =12;
    public final static int SH_LIST_QUERY =13;
    public final static int SH_LIST_QUERY_HISTORY =14;
    public final static int SH_LIST_CANCELORDER = 15;
    public final static int SH_LIST_TRANSFER = 16;
    public final static int SH_LIST_TRANSFER_FUND = 17;
	public final static int LIST_IPO_SIMPLY_2 = 18; //simply 2 items
    public final static int LIST_DETAIL = 20;
	public final static int LIST_DEFAULT = 30;
	public final static int LIST_FUND_DEFAULT = 31;
	public final static int LIST_DEFAULT_HV = 32;
	public final static int LIST_SELECTABLE_HV = 33;

    QLMobile mMyApp;

    /**
     * Types not handled below leave mView null, so nothing is added and colTexts stays unset.
     */
    public TradeListItemView(QLMobile theApp, Context context, int nType) {
    	super(context);
    	
        mMyApp = theApp;
    	mContext = context;
    	mType = nType;
    	if(nType == LIST_DETAIL) {
			prepItem_Detail();
    	} else if (nType == LIST_DEFAULT) {
    		mMyApp.trade_cfg_noDetail = false;
    		prepItem_Default();
    	} else if (nType == LIST_FUND_DEFAULT) {
    		// An app-wide flag: a fund list hides its detail column and uses the full screen
    		// width, and a default list sets it back.
    		mMyApp.trade_cfg_noDetail = true;
    		prepItem_Default();
    	} else if (nType == LIST_DEFAULT_HV || nType == LIST_SELECTABLE_HV) {
    		prepItem_Default_HV();
			// The HV and IPO branches return early, so their detail button is never looked up and
			// getItemDetail returns null for them.
			return;
    	} else if(nType == LIST_IPO_SIMPLY_2){
			L.i(TAG,"listType==LIST_IPO_SIMPLY_2");
			mView = LayoutInflater.from(context).inflate(R.layout.trade_ipo_simply_2_list_item,null);
			colTexts = new ArrayList<TextView>();
			TextView v;
			v = ((TextView) mView.findViewById(R.id.item_1));
			colTexts.add(v);
			v = ((TextView) mView.findViewById(R.id.item_2));
			colTexts.add(v);
			addView(mView);
			return;
		}
    	

    	// Only the detail and default branches reach here; they look up the detail button and
    	// attach the inflated layout.
    	if (mView != null) {
        	mDetail = ((Button) mView.findViewById(R.id.detail));
        	addView(mView);
    	}
    }

	public void prepItem_Default_HV() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tradehv_list_item,
				null);
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		colTexts = new ArrayList<TextView>();
		// When the first column config has more than one entry, code and name take two cells;
		// otherwise a single cell is used. Either way these fixed cells come first in colTexts,
		// ahead of the scrolling ones.
		if (mMyApp.tradeHV_cfg_array_ColItems_layout.get(0).size() > 1) {
			TextView view = (TextView) layout.findViewById(R.id.simple_list_item_code);
			view.setGravity(Gravity.CENTER);
			
			colTexts.add(view);
			view.setVisibility(View.VISIBLE);
			view = (TextView) layout.findViewById(R.id.simple_list_item_name);
			view.setGravity(Gravity.CENTER);
			colTexts.add(view);
			view.setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.simple_list_item_only_one))
				.setVisibility(View.GONE);
		} else {
			((TextView)layout.findViewById(R.id.simple_list_item_code))
				.setVisibility(View.GONE);
			((TextView)layout.findViewById(R.id.simple_list_item_name))
				.setVisibility(View.GONE);
			TextView view = (TextView)layout.findViewById(R.id.simple_list_item_only_one);
			view.setGravity(Gravity.CENTER);
			colTexts.add(view);
			view.setVisibility(View.VISIBLE);
		}
		ViewGroup.LayoutParams p = layout_data.getLayoutParams();
		// Each head gets a 100-pixel cell, so the scrolling area is sized to fit all of them; for
		// example, 6 heads give a width of 600.
		p.width = mMyApp.tradeHV_cfg_heads.length * 100;
		L.d(TAG, "mMyApp.tradeHV_cfg_heads.length = " + mMyApp.tradeHV_cfg_heads.length
			+ ", w = " + p.width);
		layout_data.setLayoutParams(p);
		if(mMyApp.tradeHV_cfg_heads != null) {
			for(int i = 0; i < mMyApp.tradeHV_cfg_heads.length; i++) {
				TextView field = new TextView(mContext);
				LayoutParams lp = new LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
				field.setGravity(Gravity.CENTER);
				field.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				layout_data.addView(field, lp);
				// These cells follow the fixed ones, so ListData fields after the first one or two
				// map to the heads in order.
				colTexts.add(field);
			}
		} else {
			L.e(TAG, "mMyApp.tradeHV_cfg_heads==null!");
		}
		mView = layout;
		addView(layout);
	}

    public void prepItem_Detail() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.trade_list_item_detail,
				null);
		
		// The detail layout uses only item_1 and item_2.
		setItems(2);
    }
	
	public void prepItem_Default() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mView = inflater.inflate(R.layout.sh_trade_list_item,
				null);
		// Widths are set before cells are collected; both steps read
		// trade_cfg_array_ColItems_layout, whose size is the column count.
		setItemLayout();
		setItems();
	}

	protected void setItemLayout() {
		// Only five column containers exist, so the column config may hold at most five entries.
		int[] const_listlayoutIDs = { R.id.layout_1, R.id.layout_2,
				R.id.layout_3, R.id.layout_4, R.id.layout_5 };
		ArrayList<Integer> listlayoutIDs = new ArrayList<Integer>();

		int size = mMyApp.trade_cfg_array_ColItems_layout.size();
		for (int j = 0; j < size; j++) {
			listlayoutIDs.add(const_listlayoutIDs[j]);
		}

		for (int i = 0; i < size; i++) {
			LinearLayout mlLayout = (LinearLayout) mView
					.findViewById(listlayoutIDs.get(i));
			ViewGroup.LayoutParams params1 = mlLayout.getLayoutParams();

			// Example with a 720-pixel screen and 3 columns: without the detail column each column
			// is 240 pixels. Otherwise 30 pixels are left for the detail column and each column is
			// (720 - 30) / 3 = 230.
			if (mMyApp.trade_cfg_noDetail) {
				params1.width = mMyApp.mScreenSize.widthPixels / size;
				LinearLayout detail = (LinearLayout) mView
						.findViewById(R.id.layout_detail);
				if (detail != null) {
					detail.setVisibility(GONE);
				}
			} else {
				params1.width = (mMyApp.mScreenSize.widthPixels - 30) / size;
			}
			mlLayout.setLayoutParams(params1);
		}
	}

	protected void setItems() {
		int[] const_itemIDs = { R.id.item_1, R.id.item_2, R.id.item_3,
				R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7,
				R.id.item_8, R.id.item_9, R.id.item_10 };
		ArrayList<Integer> itemIDs = new ArrayList<Integer>();

		for (int j = 0; j < mMyApp.trade_cfg_array_ColItems_layout.size(); j++) {
			ArrayList<Integer> temp_array = mMyApp.trade_cfg_array_ColItems_layout
					.get(j);

			// Column j owns the item ids at indexes 2j and 2j+1 (item_1 and item_2 for column 0).
			// A one-entry column keeps the first and hides the second, a two-entry column keeps
			// both, and any other count hides both and adds no cell. For example, config
			// [[x],[y,z]] yields item_1, item_3 and item_4, with item_2 hidden.
			if (temp_array.size() == 1) {
				itemIDs.add(const_itemIDs[2 * j]);
				TextView field = (TextView) mView
						.findViewById(const_itemIDs[2 * j + 1]);
				if (field != null) {
					field.setVisibility(GONE);
				}

			} else if (temp_array.size() == 2) {
				itemIDs.add(const_itemIDs[2 * j]);
				itemIDs.add(const_itemIDs[2 * j + 1]);

			} else {

				L.e(TAG, "Error! setItems "+j +" "+temp_array.size());
				TextView field = (TextView) mView
						.findViewById(const_itemIDs[2 * j]);
				if (field != null) {
					field.setVisibility(GONE);
				}

				field = (TextView) mView.findViewById(const_itemIDs[2 * j + 1]);

				if (field != null)
					field.setVisibility(GONE);

			}
		}

		colTexts = new ArrayList<TextView>();

		// Ids not found in the layout are skipped, so colTexts may be shorter than itemIDs and
		// later fields shift to earlier cells.
		int num = itemIDs.size();
		for (int i = 0; i < num; i++) {
			TextView field = (TextView) mView.findViewById(itemIDs.get(i));
			if (field != null) {
				colTexts.add(field);
			}
		}
	}
	
	/**
	 * Same width rule as setItemLayout() but with an explicit count; only SH_LIST_TRANSFER_FUND
	 * uses the full width, without the 30-pixel reserve.
	 */
	protected void setItemLayout(int col_count) {
		int[] listlayoutIDs = { R.id.layout_1, R.id.layout_2, R.id.layout_3,
				R.id.layout_4, R.id.layout_5 };

		int num = col_count;
		for (int i = 0; i < num; i++) {
			LinearLayout mlLayout = (LinearLayout) mView
					.findViewById(listlayoutIDs[i]);
			ViewGroup.LayoutParams params1 = mlLayout.getLayoutParams();
			
			if (mType == SH_LIST_TRANSFER_FUND) {
				params1.width = mMyApp.mScreenSize.widthPixels / num;
			} else {
				params1.width = (mMyApp.mScreenSize.widthPixels - 30) / num;
			}
			mlLayout.setLayoutParams(params1);
		}
	}

	/**
	 * Takes the first item_count ids in order; item_count must be at most ten.
	 */
	protected void setItems(int item_count) {
		int[] itemIDs = { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4,
				R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8,
				R.id.item_9, R.id.item_10 };
		colTexts = new ArrayList<TextView>();

		int num = item_count;
		for (int i = 0; i < num; i++) {
			TextView field = (TextView) mView.findViewById(itemIDs[i]);
			if (field != null) {
				colTexts.add(field);
			}
		}
	}
    
    public View getItemView() {
    	return mView;
    }
    
    public View getItemDetail() {
    	return mDetail;
    }
    
    public void setBtnDetailListener(View.OnClickListener lis){
    	if (lis != null) {
        	// Needs a layout_detail view in mView; the listener goes on that container, not on the
        	// button returned by getItemDetail.
        	View detail = mView.findViewById(R.id.layout_detail);
    		detail.setOnClickListener(lis);
    	}
    }
    
    /**
     * Holds one row's cell values in display order; setData reads them by index.
     */
    public static final class ListData {
    	public class ItemField {
    		public void setField(String nm, int w, int color) {
    			name = nm;
    			width = w;
    			this.color = color;
    		}
    		
    		public void setField(String nm, int size, int w, int color) {
    			name = nm;
    			width = w;
    			this.color = color;
    			textSize = size;
    		}
    		
    		public String name;
    		public int width;
    		public int color;
    		/**
    		 * 0 means no explicit size, so setData chooses one from the name length.
    		 */
    		public int textSize = 0;
    	};
    	private ArrayList<ItemField> items = new ArrayList<ItemField>();
		public int mColorAttr;
		
		/**
		 * Returns null past the end, so setData leaves any extra cells unchanged.
		 */
		public ItemField getField(int index)
		{
			if (index >= items.size()) return null;
			return items.get(index);
		}
		
		public int addListField(String sName,  int w, int color) {
			ItemField field = new ItemField();
			field.setField(sName, w, color);
			items.add(field);
			// Returns the new field count, which is the 1-based position of the added field.
			return items.size();
		};
		
		public int addListField(String sName, int size, int w, int color) {
			ItemField field = new ItemField();
			field.setField(sName, size, w, color);
			items.add(field);
			return items.size();
		};
	}
    
    public void setData(ListData data) {
    	// Cell i takes field i. Cells without a field keep their earlier text, which matters when
    	// a recycled row receives data with fewer fields.
    	for(int i = 0; i < colTexts.size(); i++) {
    		TextView field = colTexts.get(i);
    		ListData.ItemField item = data.getField(i);
    		if (field != null && item != null) {
    			ViewGroup.LayoutParams lp = field.getLayoutParams();
    			lp.width = item.width;
    			if (mType == LIST_IPO_SIMPLY_2) {
    				// Only IPO rows get a fixed 40-pixel height; other rows keep their layout
    				// height.
    				lp.height = 40;
    			}
    			field.setLayoutParams(lp);
    			field.setText(item.name);
    			field.setTextColor(item.color);
    			if (item.textSize > 0) {
    				field.setTextSize(item.textSize);
    			} else if (item.name != null && item.name.length() >= 8) {
    				field.setTextSize(11);
    			}
    		}
    	}
    }
    
    private ArrayList<TextView> colTexts;

	//为了可以自适应分辨率
    public void setSize(int nw, int nh)
    {
    	// Only layouts with an item_layout child are resized. The new params replace the old ones,
    	// so that child becomes exactly nw by nh pixels and centered.
    	View view = mView.findViewById(R.id.item_layout);
    	if(view!=null)
    	{
    		LayoutParams lp = new LayoutParams(nw,nh);
    		lp.gravity = Gravity.CENTER;
    		view.setLayoutParams(lp);
    	}
    }

}
