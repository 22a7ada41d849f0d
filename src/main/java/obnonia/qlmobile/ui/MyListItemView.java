/*
 * Builds one list row whose layout is chosen by an integer type. The six quote-row types share one
 * layout. It holds a code/name block and a price zone, adds an up/down-count zone for
 * LIST_BANKUAI, and adds one column per configured head. Other types inflate a fixed layout. The
 * constructor gathers the row's TextViews into colTexts in column order. setData pairs colTexts
 * entry i with ListData field i, then colours the zone backgrounds by the sign of mColorAttr and
 * shows or hides the radar flag. setSize resizes an inner item_layout when the inflated layout has
 * one.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

public class MyListItemView extends LinearLayout{
	public final static String TAG = MyListItemView.class.getSimpleName();
	/**
	 * Row types passed to the constructor; LIST_MYSTOCK, LIST_ZHISHU, LIST_BANKUAI, LIST_HONGKONG,
	 * LIST_QIHUO and LIST_QUANQIU share the quote-row layout, and LIST_INDEX has no branch of its
	 * own, so it reaches the final else.
	 */
	public static final int LIST_MYSTOCK = 1;
	public static final int LIST_SORT = 2;	
	public static final int LIST_ZHULI = 3;
	public static final int LIST_INDEX = 4;
	public static final int MENU_MARKET = 5;
	public static final int MENU_WEBNAV = 6;
	public static final int LIST_INFO_ITEM = 7;
	public static final int LIST_BANKUAI = 8;
	public static final int LIST_ZHISHU = 9;//大盘指数
	public static final int LIST_HONGKONG = 10;
	public static final int LIST_QIHUO = 11;
	public static final int LIST_QUANQIU = 12;
	
	/**
	 * Pixel widths for the quote row: a price zone is MID wide plus 10 px margins on each side,
	 * which equals BIG, and each added head column is SML wide.
	 */
	public static final int LIST_ITEM_WIDTH_BIG = 120;
	public static final int LIST_ITEM_WIDTH_MID = 100;
	public static final int LIST_ITEM_WIDTH_SML = 80;
	/**
	 * Height in dp; the constructor multiplies it by the display density.
	 */
	public static final int LIST_ITEM_HEIGHT = 50;
	
	QLMobile mMyApp;
	/**
	 * Root of the inflated layout; setData and setSize search it by id.
	 */
	private View mView=null;
	/**
	 * Set only for the quote-row types; setData uses null here to choose an id lookup in mView
	 * instead.
	 */
	private  LinearLayout layout_codename = null;
	private  LinearLayout layout_price = null;
	/**
	 * Set only for LIST_BANKUAI rows.
	 */
	private  LinearLayout layout_updown_num = null;
	
	// 用于保存Item中的列的TextView，方便返回上层直接修改Item
	private ArrayList<TextView> colTexts = null;
	public MyListItemView(QLMobile app, Context context, int type) {
		super(context);	
		mMyApp = app;
		if (type == LIST_MYSTOCK || type == LIST_ZHISHU|| type==LIST_BANKUAI||type==LIST_HONGKONG||type==LIST_QIHUO||type==LIST_QUANQIU) {
			layout_codename = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hq_list_item, null);
			LinearLayout layout_item = (LinearLayout)layout_codename.findViewById(R.id.item1);
			LinearLayout layout_data = (LinearLayout)layout_codename.findViewById(R.id.head);																				
			layout_codename.setVerticalGravity(Gravity.CENTER);
			layout_item.setVerticalGravity(Gravity.CENTER);
			layout_data.setVerticalGravity(Gravity.CENTER);
			// The order of adds defines the column indices used by setData: 0 code, 1 name, 2–4
			// price fields, then 5–7 up/down counts for LIST_BANKUAI, then one entry per added
			// head.
			colTexts = new ArrayList<TextView>();
			TextView tv = (TextView)layout_codename.findViewById(R.id.simple_list_item_code);
			colTexts.add(tv);
			tv = (TextView)layout_codename.findViewById(R.id.simple_list_item_name);
			colTexts.add(tv);
			ViewGroup.LayoutParams tParam = layout_data.getLayoutParams();
			if (mMyApp.hq_cfg_heads == null) {
				// No configured heads: the block keeps the width given by the layout.
			}
			else if (type==LIST_BANKUAI) {
				// One SML column per head from index 2 on, plus two 120 px zones; with 8 heads
				// this is 80*6+120*2 = 720.
				tParam.width = 80*(mMyApp.hq_cfg_heads.length-2)+LIST_ITEM_WIDTH_BIG*2;
			}
			else {
				// One SML column per head from index 1 on, plus the price zone; with 8 heads this
				// is 80*7+120 = 680.
				tParam.width = 80*(mMyApp.hq_cfg_heads.length-1)+LIST_ITEM_WIDTH_BIG;
			}
			layout_data.setLayoutParams(tParam);
			layout_price = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hq_list_zone_price, null);
			// Fixed width of 100 px with weight 17; the 10 px margins bring the zone to
			// LIST_ITEM_WIDTH_BIG.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LIST_ITEM_WIDTH_MID, LayoutParams.WRAP_CONTENT, 17);
			params.setMargins(10, 0, 10, 0);
			layout_data.addView(layout_price, params);				
			tv = (TextView)layout_price.findViewById(R.id.simple_list_item_field1);
			colTexts.add(tv);
			tv = (TextView)layout_price.findViewById(R.id.simple_list_item_field2);
			colTexts.add(tv);
			tv = (TextView)layout_price.findViewById(R.id.simple_list_item_field3);
			colTexts.add(tv);
			if (type==LIST_BANKUAI) {
				layout_updown_num = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.hq_list_zone_bankuai_updown_num, null);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LIST_ITEM_WIDTH_MID, LayoutParams.WRAP_CONTENT, 17);
				params2.setMargins(10, 0, 10, 0);
				layout_data.addView(layout_updown_num, params2);
				tv = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field1);
				colTexts.add(tv);
				tv = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field2);
				colTexts.add(tv);
				tv = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field3);
				colTexts.add(tv);		
			}
			// The width above reads hq_cfg_heads.length only when the heads array exists; a null
			// heads array is logged here.
			if(mMyApp.hq_cfg_heads != null){
				// The start index matches the width formula: ordinary rows add length-1 columns,
				// and LIST_BANKUAI rows add length-2.
				int first_head = 0;
				if(type==LIST_BANKUAI)first_head =2;
				else first_head=1;
				for(int i = first_head; i < mMyApp.hq_cfg_heads.length;i++){
					// Each head column is an empty centred TextView made in code; it is appended
					// to colTexts so that setData fills it by position.
					TextView head = new TextView(context);
					LinearLayout.LayoutParams headparams = new LinearLayout.LayoutParams(LIST_ITEM_WIDTH_SML, LayoutParams.WRAP_CONTENT, 17);
					head.setGravity(Gravity.CENTER);
					int size = (int)this.getResources().getDimension(R.dimen.font_middle);
					head.setTextSize(size);
					layout_data.addView(head, headparams);
					colTexts.add(head);
				}
			}
			else{
				L.e(TAG, "mMyApp.hq_cfg_heads==null!");
			}						
			addView(layout_codename);
			mView = layout_codename;	
			ViewGroup.LayoutParams mParam = layout_codename.getLayoutParams();
			// Converts dp to px, so at density 2.0 the row is 100 px tall. It comes after addView
			// because the view was inflated without a parent, and only addView gives it layout
			// params.
			mParam.height = (int) (LIST_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			layout_codename.setLayoutParams(mParam);
		}
		else if (type == LIST_SORT) {
			// Sort rows put the name before the code, the reverse of quote rows, so ListData
			// fields must follow this order.
			mView = LayoutInflater.from(context).inflate(R.layout.stocksort_list_item, null);
			colTexts = new ArrayList<TextView>();		
			TextView tv = (TextView)mView.findViewById(R.id.simple_list_item_name);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_code);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field1);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field2);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field3);
			colTexts.add(tv);
			addView(mView);
		}
		else if (type == LIST_ZHULI) {
			// Same order as LIST_SORT, with a fourth data field.
			mView = LayoutInflater.from(context).inflate(R.layout.zhuli_list_item, null);
			colTexts = new ArrayList<TextView>();		
			TextView tv = (TextView)mView.findViewById(R.id.simple_list_item_name);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_code);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field1);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field2);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field3);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.simple_list_item_field4);
			colTexts.add(tv);
			addView(mView);
		}
		else if (type == MENU_MARKET) {
			// Two columns: name, then value.
			mView = LayoutInflater.from(context).inflate(R.layout.menu_item_market, null);
			colTexts = new ArrayList<TextView>();
			TextView tv = (TextView)mView.findViewById(R.id.menu_item_market_name);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.menu_item_market_value);
			colTexts.add(tv);
			addView(mView);
		}
		else if (type == MENU_WEBNAV) {
			mView = LayoutInflater.from(context).inflate(R.layout.menu_item_webnav, null);
			colTexts = new ArrayList<TextView>();
			TextView tv = (TextView)mView.findViewById(R.id.menu_item_webnav_name);
			colTexts.add(tv);
			addView(mView);
		} 
		else if (type == LIST_INFO_ITEM) {
			// Three columns, in item_1 to item_3 order.
			mView = LayoutInflater.from(context).inflate(R.layout.info_list_item, null);
			colTexts = new ArrayList<TextView>();
			TextView tv = (TextView)mView.findViewById(R.id.item_1);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.item_2);
			colTexts.add(tv);
			tv = (TextView)mView.findViewById(R.id.item_3);
			colTexts.add(tv);	
			addView(mView);
		}
		else {
			addView(mView);
		}
	}
	
	/**
	 * Per-row values for setData. Fields match colTexts by index in the order addListField is
	 * called. The sign of mColorAttr picks the zone background, and its default of 0 gives gray.
	 * mShowRadar toggles the radar flag.
	 */
	public final static class ListData {
		private ArrayList<ItemField> items = null;
		public int mColorAttr;
		public boolean mShowRadar=false;
		public ListData() {
			items = new ArrayList<ItemField>();
		}
		
		/**
		 * Returns null for an index past the last added field, which setData takes as leaving that
		 * column unchanged.
		 */
		public ItemField getField(int n) {
			if (n >= items.size()) {
				return null;
			}
			return items.get(n);
		}
		
		public void setShowStatus(boolean _show){
			mShowRadar = _show;
		}
		/**
		 * width is stored, but setData reads only name and color.
		 */
		public class ItemField {
			public String name;
			public int width;
			public int color;
			public ItemField() {
				
			}
			public void setField(String n, int w, int c) {
				name = n;
				width = w;
				color = c;							
			}
		};
		/**
		 * Returns the field count after adding, so the first call returns 1, one more than the new
		 * field's index.
		 */
		public int addListField(String n, int w, int c) {
			ItemField item = new ItemField();
			item.setField(n, w, c);
			items.add(item);
			return items.size();
		}
	};

	/**
	 * Text and colour come from the fields first; the price zone block below then forces its three
	 * texts to white, so field colours for those columns do not show.
	 */
	public void setData(ListData data) {		
		// Loops over columns, not fields: extra fields are ignored, and columns without a field
		// keep their old text.
		for (int i = 0; i < colTexts.size(); i++) {
			TextView text = colTexts.get(i);
			MyListItemView.ListData.ItemField field = data.getField(i);
			if (text == null || field == null) {
				continue;
			}
			text.setText(field.name);
			text.setTextColor(field.color);
		}
		
		View layout;
		// Quote rows use the stored zone; other layouts are searched for a layout_price element,
		// and the block is skipped when none exists.
		if (layout_price != null)
			layout = layout_price;
		else
			layout = mView.findViewById(R.id.layout_price);
		if (layout != null) {
			TextView text;
			text = (TextView)layout.findViewById(R.id.simple_list_item_field1);
			text.setTextColor(Color.WHITE);
			text = (TextView)layout.findViewById(R.id.simple_list_item_field2);
			text.setTextColor(Color.WHITE);
			text = (TextView)layout.findViewById(R.id.simple_list_item_field3);
			text.setTextColor(Color.WHITE);
			// A positive value selects bg_red_up, a negative one bg_green_down, and zero bg_gray;
			// for example, mColorAttr = -3 gives bg_green_down.
			if ( data.mColorAttr > 0 ) {
				layout.setBackgroundResource(R.drawable.bg_red_up);
			} else if ( data.mColorAttr < 0 ) {
				layout.setBackgroundResource(R.drawable.bg_green_down);
			} else {
				layout.setBackgroundResource(R.drawable.bg_gray);
			}
		}
		// The three up/down counts get fixed backgrounds in the order bg_red_up, bg_gray,
		// bg_green_down, whatever the data.
		if (layout_updown_num != null)
			layout = layout_updown_num;
		else
			layout = mView.findViewById(R.id.layout_bankuai_updown_num);
		if (layout != null) {
			TextView text;
			text = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field1);
			text.setTextColor(Color.WHITE);
			text.setBackgroundResource(R.drawable.bg_red_up);
			text = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field2);
			text.setTextColor(Color.WHITE);
			text.setBackgroundResource(R.drawable.bg_gray);
			text = (TextView)layout_updown_num.findViewById(R.id.simple_list_item_field3);
			text.setTextColor(Color.WHITE);
			text.setBackgroundResource(R.drawable.bg_green_down);
		}
		if ( layout_codename != null ) {
			// The radar flag lives only in the quote-row layout; GONE removes its space when it is
			// off.
			layout = layout_codename.findViewById(R.id.simple_list_item_radarflag);
			if ( layout != null ) {
				layout.setVisibility(data.mShowRadar?View.VISIBLE:View.GONE);
			}
		}
		if (mView != null) {
			// Sort-style layouts carry layout_sort_price, coloured by the same sign rule with the
			// sort_ drawables.
			layout = mView.findViewById(R.id.layout_sort_price);
			if (layout != null) {
				if ( data.mColorAttr > 0 ) {
					layout.setBackgroundResource(R.drawable.sort_red_up);
				} else if ( data.mColorAttr < 0 ) {
					layout.setBackgroundResource(R.drawable.sort_green_down);
				} else {
					layout.setBackgroundResource(R.drawable.sort_gray);
				}
			}
		}
	}
	
	/**
	 * Gives an inner item_layout new centred LinearLayout params; layouts without that id are
	 * unchanged. Arguments pass straight through, so they are pixels or LayoutParams constants.
	 */
	public void setSize(int width, int height) {
		if (mView != null) {
			View layout = mView.findViewById(R.id.item_layout);
			if (layout != null) {
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
				param.gravity = Gravity.CENTER;
				layout.setLayoutParams(param);
			}
		}
	}
}
