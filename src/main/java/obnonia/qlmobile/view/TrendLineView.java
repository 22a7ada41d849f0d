/*
 * Draws an intraday price chart: a quote header above a row that holds the drawing view TrendView
 * and an optional side panel, with a button overlay and a floating per-minute info box laid on
 * top. The data comes from the application object. When the window becomes visible, the outer view
 * fetches the current stock and deal data and pushes them to the header, the side panel and
 * TrendView. TrendView then recomputes its geometry in drawInit and repaints. Touches forwarded
 * through onTouchLine do one of three things: move an indicator across minutes and fill the popup,
 * cycle the lower indicator panel selected by mType, or close the popup. The outer view and the
 * inner view share the indicator index, the popup state and the stock data through fields of the
 * outer instance.
 */
package obnonia.qlmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagLocalTrendData;
import obnonia.qlmobile.data.tag_PriceAlarm_6;
import obnonia.qlmobile.tools.AnalyFunc;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

/**
 * 分时控件
 */

public class TrendLineView extends FrameLayout {
	public final static String TAG = TrendLineView.class.getSimpleName();
	
	/**
	 * Application object that supplies the current stock, the minute rows (read by index through
	 * getTrendNum and getTrendData), the deal data, the alarm map and the rights flags. The
	 * drawing code queries it again on each pass instead of keeping a copy of the minute list.
	 */
	QLMobile mMyApp = null;
	
	Context mContext = null;
	
	// 成交量
	public final static int TECH_VOLUME = 1;
	// 成交金额
	public final static int TECH_AMOUNT = 2;
	// 量比
	public final static int TECH_LB = 3;
	// 开平仓
	public final static int TECH_KPC = 4;
	// 持仓量
	public final static int TECH_CCL = 5;
	
	// 主力动向
	public final static int TECH_ZLDX = 6;					
	// 资金流速  B  S
	public final static int TECH_ZJLS = 7;			
	// 买卖庄力    B  S
	public final static int TECH_MMZL = 8;
	// 资金庄力量
	public final static int TECH_ZLZJL = 9;
	// 庄买卖 		  B S
	public final static int TECH_ZMM = 10;
	
	/**
	 * Button found inside the quote header by id. Its click listener, set in initBtnDetail,
	 * toggles the side panel and resizes the chart.
	 */
	private Button m_btn_detail = null;
	/**
	 * Static, so every TrendLineView instance shares it. The constructor reads it to size the
	 * chart and the side panel, and the detail button's listener flips it after each resize.
	 */
	static boolean flag_detail_showing = false;
	/**
	 * Static, so only the first TrendView layout in the process simulates a click on the detail
	 * button. After that it stays false for all later instances.
	 */
	private static boolean m_bFirst = true;
	/**
	 * Chooses which range mType may take. When false, the range is TECH_VOLUME up to mTypeFS_MAX.
	 * When true, it is TECH_ZLZJL..TECH_ZMM for index stocks and TECH_ZLDX..TECH_MMZL for the
	 * others.
	 */
	private boolean bZhuliFlag;
	
    /**
     * Overlay inflated from a layout resource and added above the main layout. Its gravity,
     * margins and height are rewritten on every toggle of the detail button.
     */
    private LinearLayout mBtnDetailView;
  
    
	/**
	 * Upper bound of the ordinary panel cycle, set in updateAllData. It is TECH_CCL for the two
	 * futures kinds tested there and TECH_LB for everything else.
	 */
	private int mTypeFS_MAX;
	private int mTypeZL_MAX;
	
	/**
	 * Selects the lower panel painted by updateTrend. A value that matches none of the TECH_
	 * constants leaves the panel area empty apart from its grid lines.
	 */
	private int mType;
	private Ctrl_Trend_RightPanel mRightView;
	private Ctrl_StockPrice mStockPriceView;
	private TrendView mTrendView;
	
	public int getType() {
		return mType;
	}
	
    /**
     * Info box created lazily by PopupInfo and removed and set to null by DismissInfo. Both
     * methods change it together with mPopinfoFlag, so the flag is true only while the box is
     * attached.
     */
    private View mPopInfo;
    /**
     * Pixel width read from the popupinfo_width dimension. When the popup is on the right, it is
     * subtracted from the chart width so the box ends at the chart's right edge.
     */
    private int mPopupViewWidth = 0;
    
    private static final int POSITION_LEFT = 1;
    private static final int POSITION_RIGHT = 2;
    
    /**
     * While true, drawInit keeps the user's m_iIndex instead of jumping to the last minute,
     * drawTrendLine draws the indicator, and updateAllData refreshes the popup numbers.
     */
    private boolean mPopinfoFlag;
    
    /**
     * Holds 0 until the first touch, then POSITION_LEFT or POSITION_RIGHT. With 0, PopupInfo sets
     * no margins at all.
     */
    int flag_position_showing = 0;
	/**
	 * Buttons that resetJGTXFlag detaches from this view. The list is then cleared and the counter
	 * reset to 0.
	 */
	private ArrayList<Button> m_ary_btn_GoldStairs = new ArrayList<>();
	private int m_index_GoldStairs = 0;
	/**
	 * Minute of the last price-alarm dialog shown. Together with last_indexX it keeps a repaint at
	 * an unchanged indicator position from opening the same dialog again.
	 */
	public int last_min_jgtx = 0;
	/**
	 * Indicator x position recorded on every indicator draw in drawTrendLine.
	 */
	public int last_indexX = 0;
	
	/**
	 * Alarm entries for the current stock code, looked up in m_map_JGTX on each drawInit. It is
	 * null when the map has no entry for the code.
	 */
	public ArrayList<tag_PriceAlarm_6> mCurrTXData_JGTX; 
    
	/**
	 * Minute row under the indicator. onTouchLine sets it from a touch; drawInit resets it to the
	 * last row when no popup is open; every draw method raises a negative value to 0 before using
	 * it.
	 */
	private int m_iIndex;
	
	/**
	 * Alarm dialog, possibly showing. The OK button sets it back to null, and drawTrendLine
	 * dismisses and replaces it when another alarm matches.
	 */
	public AlertDialog mDlg;
	
	/**
	 * Deal rows handed to the side panel. It is refreshed on window visibility and again in the
	 * TrendView constructor and in drawInit.
	 */
	private ArrayList<tagLocalDealData> mDealData;
	/**
	 * Current stock quote. Most methods read it without a null check, so it must be loaded (by
	 * onWindowVisibilityChanged or the TrendView constructor) before they run.
	 */
	private tagLocalStockData mStockData;
	
	/**
	 * Builds the view tree once: frame, then a vertical layout (header, then a horizontal row of
	 * TrendView and side panel), then the button overlay above it. The child widths depend on the
	 * shared flag_detail_showing. When it is set, TrendView gets 2/3 and the panel 1/3 of the
	 * screen width, so a 720 px screen gives 480 and 240. Otherwise TrendView fills the row and
	 * the panel is GONE.
	 */
	public TrendLineView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
        mMyApp = (QLMobile)(context.getApplicationContext());
        mContext = context;
		FrameLayout frame = new FrameLayout(context);
			
			LinearLayout layoutmain = new LinearLayout(context);
			layoutmain.setOrientation(LinearLayout.VERTICAL);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
				mStockPriceView = new Ctrl_StockPrice(context);
				layoutmain.addView(mStockPriceView);
				
				LinearLayout layouthorn = new LinearLayout(context);
				layouthorn.setOrientation(LinearLayout.HORIZONTAL);
				
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
						flag_detail_showing ? (mMyApp.mScreenSize.widthPixels*2/3) : LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
					mTrendView = new TrendView(context);
					layouthorn.addView(mTrendView, lp2);
				
				FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
						flag_detail_showing ? (mMyApp.mScreenSize.widthPixels*1/3) : LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
					mRightView = new Ctrl_Trend_RightPanel(context);
					layouthorn.addView(mRightView, lp3);
					mRightView.setVisibility(flag_detail_showing?View.VISIBLE : View.GONE);

			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			layoutmain.addView(layouthorn, lp1);
			
			// The overlay is inflated before initBtnDetail runs. initBtnDetail itself looks the
			// button up inside mStockPriceView, so the header has to be constructed first.
			mBtnDetailView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.stockinfo_trend_btndetail, null);
			initBtnDetail();
			
		frame.addView(layoutmain);
		frame.addView(mBtnDetailView);
		this.addView(frame);
		// The dimension is resolved to pixels here, once, and stays fixed while the view exists.
		mPopupViewWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);
	}
    
    /**
     * Attaches the click listener that switches between the full-width chart and the chart plus
     * side panel. The same click is also fired once from TrendView.onLayout through m_bFirst.
     */
    private void initBtnDetail() {
      	m_btn_detail = (Button) mStockPriceView.findViewById(R.id.btn_simpledetail);
        m_btn_detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				FrameLayout.LayoutParams lp;
				// Collapsing: the chart goes back to full width and the panel is hidden. The panel
				// keeps its previous width in its params because it is GONE anyway.
				if (flag_detail_showing) {
					ViewGroup.LayoutParams params = mTrendView.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					mTrendView.setLayoutParams(params);

		 			lp = (FrameLayout.LayoutParams) mBtnDetailView.getLayoutParams();
		 			// The overlay is pushed down by getLineTop (the header height) and its height
		 			// is reduced by the same amount, so its top lines up with the chart's top grid
		 			// line.
		 			lp.height -= mTrendView.getLineTop();
		 			lp.gravity = Gravity.RIGHT|Gravity.TOP;
		 			lp.topMargin = mTrendView.getLineTop();
		 			// A right margin of 0 puts the overlay against the right edge of the
		 			// full-width chart.
		 			lp.rightMargin = 0;
		 			mBtnDetailView.setLayoutParams(lp);

		 			m_btn_detail.setBackgroundResource(R.drawable.zoom_left);
		 			m_btn_detail.getBackground().setAlpha(200);
		 			mRightView.setVisibility(View.GONE);
				} else {
					ViewGroup.LayoutParams params = mTrendView.getLayoutParams();
					// Expanding: the chart takes 2/3 of the screen width and the panel 1/3. This
					// matches the sizes the constructor uses when the flag is already set.
					params.width = mMyApp.mScreenSize.widthPixels*2/3;
					mTrendView.setLayoutParams(params);
					
					params = mRightView.getLayoutParams();
					params.width = mMyApp.mScreenSize.widthPixels*1/3;
					mRightView.setLayoutParams(params);
					
		 			lp = (FrameLayout.LayoutParams) mBtnDetailView.getLayoutParams();
		 			lp.height -= mTrendView.getLineTop();
		 			lp.gravity = Gravity.RIGHT|Gravity.TOP;
		 			lp.topMargin = mTrendView.getLineTop();
		 			// A right margin equal to the panel width keeps the overlay at the right edge
		 			// of the narrowed chart, just left of the panel.
		 			lp.rightMargin = mMyApp.mScreenSize.widthPixels*1/3;
		 			mBtnDetailView.setLayoutParams(lp);

					m_btn_detail.setBackgroundResource(R.drawable.zoom_right);
					m_btn_detail.getBackground().setAlpha(200);
					mRightView.setVisibility(View.VISIBLE);
				}
				// Flips the shared static flag after the layout change, so the next click takes
				// the other branch and newly constructed views start in the new state.
				flag_detail_showing = !flag_detail_showing ? true : false;

		        // The popup's margins were computed for the old width, so it is removed rather
		        // than moved. The repaint then draws the chart without the indicator.
		        if(mPopinfoFlag) {
		        	DismissInfo();
		        	TrendLineView.this.invalidate();	//刷新
		        }
			}
		});	
    }
    
	/**
	 * Stores the panel type as given, with no range check. setZhuliFlag and tap cycling in
	 * onTouchLine are the places that clamp it.
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * Stores the flag and pulls mType back into the allowed range when it lies outside. For
	 * example, with the flag off and mTypeFS_MAX equal to TECH_LB (3), type 7 becomes 1. With the
	 * flag on and an index stock, type 6 becomes 9. With the flag on and a non-index stock, type
	 * 10 becomes 6. The flag-on branches read mStockData, so it must already be loaded.
	 */
	public void setZhuliFlag(boolean flag) {
		bZhuliFlag = flag;
		if(!flag && (mType > mTypeFS_MAX || mType < TECH_VOLUME)) {
			mType = TECH_VOLUME;
		} else if(flag && mStockData.IsIndex() && (mType > TECH_ZMM || mType < TECH_ZLZJL)) {
			mType = TECH_ZLZJL;
		} else if(flag && !mStockData.IsIndex() && (mType > TECH_MMZL || mType < TECH_ZLDX)) {
			mType = TECH_ZLDX;
		}
	}
	
	/**
	 * Recomputes the cycle bounds from the stock kind, then pushes the data to TrendView (geometry
	 * and repaint), the header and the side panel. If the popup is open, its fields are refilled
	 * for the same m_iIndex.
	 */
	public void updateAllData() {
		mTypeFS_MAX = mStockData.IsQH_GuZhi() || mStockData.IsQH_ShangPin() ? TECH_CCL : TECH_LB;
		mTypeZL_MAX = TECH_ZMM;
		
        if(mTrendView!=null) mTrendView.updateAllData();
		if (mStockPriceView != null) mStockPriceView.updateData(mStockData);
		if (mRightView != null) mRightView.updateData(mStockData, mDealData);
		if(mPopinfoFlag) PopupInfo();
	}
	
	/**
	 * Reloads the stock and deal data from the application each time the window becomes visible,
	 * so the chart reflects the currently selected stock after returning to the screen.
	 */
	@Override
	protected void onWindowVisibilityChanged (int visibility)
	{
		if (visibility == View.VISIBLE) {
			mStockData = mMyApp.getCurrStockData();
			mDealData = mMyApp.getDealData();
			updateAllData();
		}
		
        super.onWindowVisibilityChanged (visibility);
	}
	
	/**
	 * Touch entry point for the container. The event is passed to TrendView unchanged, so its
	 * coordinates are those of the caller.
	 */
	public void onTouchLine(MotionEvent event) {
		mTrendView.onTouchLine(event);
	}
	
	
	// 弹出指示线所在分钟的分时信息
	public void PopupInfo() {
		// Refuses indexes outside the loaded minute rows. For example, with 240 rows, index 240
		// closes any open popup instead of reading a row.
		if (m_iIndex < 0 || m_iIndex >= mMyApp.getTrendNum()) {
			DismissInfo();
			return;
		}
		
		// The box is inflated and placed only on first use. Its margins depend on
		// flag_position_showing at that moment, which is why onTouchLine dismisses it when the
		// side changes. On the right side the left margin is the chart width minus the box width:
		// a half width of 240 and a box of 150 give 330. The right margin is the panel width while
		// the panel is shown.
		if (mPopInfo == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE ); 
	    	mPopInfo = inflater.inflate(R.layout.pop_trendinfo, null);
	        
	    	int parentH = LayoutParams.WRAP_CONTENT;
	    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, parentH, Gravity.LEFT);
	    	int top = mTrendView.getLineTop();
	    	int halfwidth = mTrendView.getClientHalfWidth();
	    	if(flag_position_showing == POSITION_RIGHT) {
	    		lp.setMargins(halfwidth*2-mPopupViewWidth, top, flag_detail_showing ? mRightView.getWidth() : 0, 0);
	    	} else if(flag_position_showing == POSITION_LEFT){
	    		lp.setMargins(0, top, 0, 0);
	    	}
	    	// Added to this outer view rather than to the inner frame, so it floats above the
	    	// chart, the header and the overlay.
	    	this.addView(mPopInfo, lp);
		}
		mPopinfoFlag = true;
		
		// Fills the fields from the indicator's minute row. Price and average are coloured by
		// comparison with yesterday's close, and volume and amount are formatted with the market's
		// units. If the row is null, the fields keep their earlier text.
		tagLocalTrendData TrendData = mMyApp.getTrendData(m_iIndex);
		
		if (TrendData != null) {
			String value = ViewTools.getStringByPrice(
								TrendData.now, mStockData.now, mStockData.pricedot);
			
			TextView fieldView = (TextView)mPopInfo.findViewById(R.id.trend_popinfo_field0);
			fieldView.setTextColor(ViewTools.getColor(TrendData.now, mStockData.yesterday));
			fieldView.setText(value);
			
			value = ViewTools.getStringByPrice(
					TrendData.average, mStockData.now, mStockData.pricedot);
			fieldView = (TextView)mPopInfo.findViewById(R.id.trend_popinfo_field1);
			fieldView.setTextColor(ViewTools.getColor(TrendData.average, mStockData.yesterday));
			fieldView.setText(value);
			
			value = ViewTools.getStringByVolume(
					TrendData.volume, mStockData.market, mStockData.unit, 6, false);
			fieldView = (TextView)mPopInfo.findViewById(R.id.trend_popinfo_field2);
			fieldView.setText(value);
			
			value = ViewTools.getStringByVolume(
					TrendData.amount, mStockData.market, 100, 6, false);
			fieldView = (TextView)mPopInfo.findViewById(R.id.trend_popinfo_field3);
			fieldView.setText(value);
			
			// The open-interest row is shown only for futures (IsQH). A value whose text starts
			// with "--" is painted white; any other value uses a fixed colour.
			View view_ccl = (View)mPopInfo.findViewById(R.id.layout_gzqh_ccl);
			if(mStockData.IsQH()) {
				view_ccl.setVisibility(View.VISIBLE);
				
				value = ViewTools.getStringByGu_unprocess(
						TrendData.jrccl, mStockData.market, mStockData.unit, 6, false);
				fieldView = (TextView)mPopInfo.findViewById(R.id.trend_popinfo_field4);
				fieldView.setTextColor(value.startsWith("--") ? Color.WHITE : 0xFFEEEC81);
				fieldView.setText(value);
			} else {
				view_ccl.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing when no box exists. Otherwise it detaches the box, drops the reference and
	 * clears the flag, so the next PopupInfo inflates a new one with margins for the current side.
	 */
	public void DismissInfo()
	{
		if (mPopInfo != null) {
			removeView(mPopInfo);
			mPopInfo = null;
			mPopinfoFlag = false;
		}
	
	}
	
	/**
	 * Detaches every button held in m_ary_btn_GoldStairs from this view, then empties the list and
	 * resets its counter to 0.
	 */
	public void resetJGTXFlag() {
		for (Button obj : m_ary_btn_GoldStairs) {
			removeView(obj);
		}
		m_ary_btn_GoldStairs.clear();
		m_index_GoldStairs = 0;
	}
	
	/**
	 * Canvas view that draws the price grid, the price and average lines, bars for
	 * Shanghai/Shenzhen indexes, alarm markers, the indicator, and one lower indicator panel
	 * chosen by mType. drawInit computes all geometry fields from mClientRect and the current
	 * data, and every draw method reads them. drawInit therefore has to run after layout and after
	 * each data change, which onLayout and updateAllData ensure.
	 */
	public class TrendView extends View {
		/**
		 * Height of size-14 text. It sets the top padding above the grid and the label gap between
		 * the price grid and the indicator panel.
		 */
		private int mFontH_M = 0;
		
		private int mLeft = 0;
		private int mRight = 0;
		
		private int mStockPanelY = 0;			//股票行情信息
		
		/**
		 * Horizontal plot bounds. mLineLeft is the width of "12345.67" at the left label size.
		 * mLineRight is the client right edge minus the width of "-00.00%" at the right label
		 * size, leaving room for the price and percent labels.
		 */
		private int mLineLeft = 0;
		private int mLineRight = 0;
		
		/**
		 * Top, zero-change middle and bottom lines of the price grid. drawInit places the middle 3
		 * spacings below the top and the bottom 3 spacings below the middle, so rises and falls
		 * get equal room.
		 */
		private int mTlineTopY = 0;
		private int mTlineMidY = 0;
		private int mTlineBottomY = 0;
		
		/**
		 * Grid spacing. Eight spacings fill the height between the top line and the panel bottom,
		 * minus two text rows for the time labels.
		 */
		private double mLineSpace = 0;		//行间距
		
		/**
		 * The panel spans 2 spacings above mTechBottomY. Its caption row sits one text height
		 * above mTechTopY.
		 */
		private int mTechTextTopY = 0;				//内部小结 文字区 上底
		private int mTechTopY = 0;
		private int mTechBottomY = 0;
		
		/**
		 * Pixels per minute on x and pixels per price unit on y, both computed in drawInit.
		 */
		private double mXScales = 0;
		private double mYScales = 0;
		private int mDataNum;
		/**
		 * One third of the largest price distance from yesterday's close. It is the price step
		 * between neighbouring grid lines, used for the side labels.
		 */
		private int mPriceOffset;			//涨跌值
		
		private int mShadeColor = COLOR.COLOR_SHADE;
		private int mEndColor = Color.BLACK;
		
		private Bitmap mBitmap_Up = null;
		private Bitmap mBitmap_Down = null;
		private Bitmap mBitmap_JGTX = null;
		
		
		Rect mClientRect = new Rect();
		Paint mPaint = new Paint();
		Paint linePaint = new Paint();
		
		/**
		 * Rounds path corners with a radius of 3 so the minute-to-minute joins of the line charts
		 * look smooth.
		 */
		private PathEffect mEffects = new CornerPathEffect(0x03);
		
		private int fontsizeL = 0;
		private int fontsizeR = 0;
		
		/**
		 * Top of the price grid in the outer view's coordinates, used to align the overlay and the
		 * popup. After drawInit, mTlineTopY equals mFontH_M/2, so the two terms cancel and the
		 * result is the header height: a font height of 21 and a header of 90 give 10 + 90 - 10 =
		 * 90.
		 */
		public int getLineTop() {
			return mTlineTopY + mStockPriceView.getHeight() - mFontH_M/2;
		}
		
		/**
		 * Half the client width from onLayout's bounds. onTouchLine uses it to pick the popup
		 * side, and PopupInfo uses it to right-align the box.
		 */
		public int getClientHalfWidth() {
			int halfwidth = (mClientRect.right-mClientRect.left)/2;
			return halfwidth;
		}
		
		/**
		 * Loads the arrow and alarm-marker bitmaps once. It also takes the current stock and deal
		 * data, so a first layout can compute geometry before onWindowVisibilityChanged has run.
		 */
		public TrendView(Context context) {
			super(context);

			// Label sizes for the left price column and the right percent column come from
			// ViewTools.px2dip applied to 10 and 9.
			fontsizeL = ViewTools.px2dip(context, 10);
			fontsizeR = ViewTools.px2dip(context, 9);
			L.d("font", "L:"+fontsizeL+" R:"+fontsizeR);
			mFontH_M = ViewTools.getFontHeight(14.0f);
			mBitmap_Up = BitmapFactory.decodeResource(getResources(), R.drawable.red_up);
			mBitmap_Down = BitmapFactory.decodeResource(getResources(), R.drawable.green_down);
			mBitmap_JGTX = BitmapFactory.decodeResource(getResources(), R.drawable.blue_point);
			mStockData = mMyApp.getCurrStockData();
			mDealData = mMyApp.getDealData();
		}
		
		/**
		 * Derives every coordinate from mClientRect. For example, with a bottom of 420 and a font
		 * height of 20: panel bottom 418, grid top 10, spacing (418-40-10)/8 = 46, panel top 326,
		 * middle 148, grid bottom 286. That gives price grid lines at 10, 56, 102, 148, 194, 240
		 * and 286.
		 */
		private void drawInit() {
			mLeft = mClientRect.left;
			mRight = mClientRect.right;
			
			mTechBottomY = mClientRect.bottom-2;
			mStockPanelY = 0;
			
			L.d(TAG, "drawInit--->mClientRect--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom);
			
			mTlineTopY = mStockPanelY + mFontH_M/2;
			mLineSpace = (mTechBottomY-mFontH_M*2-mTlineTopY)/8.0;
			mTechTopY = (int) (mTechBottomY - mLineSpace*2);
			mTechTextTopY = mTechTopY - mFontH_M;		//内部小结
			
			mTlineMidY = (int) (mTlineTopY + 3*mLineSpace);
			mTlineBottomY = mTechTopY - mFontH_M*2;
			
			mPaint.setTextSize(fontsizeL);
			mLineLeft = (int) (mPaint.measureText("12345.67"));		//左侧
			mPaint.setTextSize(fontsizeR);
			mLineRight = mClientRect.right - (int) (mPaint.measureText("-00.00%"));	//右侧
			
			// Reloads the stock, its alarms and the deal data so the scales match the rows that
			// the next draw will read.
			mStockData = mMyApp.getCurrStockData();
			mCurrTXData_JGTX = mMyApp.m_map_JGTX.get(mStockData.code);
			mDealData = mMyApp.getDealData();
			int trendnum = mStockData.getTradeMinute();
			
			// For example, a plot from 60 to 420 with 240 trade minutes gives 359/240 ≈ 1.496 px
			// per minute. Rows are laid out at this step whether or not the session is complete.
			mXScales = ((double) (mLineRight-mLineLeft-1))/ (double) trendnum;
			mPriceOffset = 0;
			mDataNum = mMyApp.getTrendNum();
			
			// With no rows the vertical scale keeps its previous value and the grid step becomes
			// 0.
			if (mDataNum > 0) {
				// An open popup pins the indicator where the user left it. Otherwise the indicator
				// follows the newest minute.
				if(!mPopinfoFlag) {
					m_iIndex = mDataNum - 1;
				}
				int j;
				int maxprice;
				int minprice;
				// The range starts from the day's high and low, falling back to yesterday's close
				// when either is 0. Zero prices or averages in the rows are then ignored.
				if (mStockData.high != 0) {
					maxprice = mStockData.high;
				} else {
					maxprice = mStockData.yesterday;
				}
				
				if (mStockData.low != 0) {
					minprice = mStockData.low;
				} else {
					minprice = mStockData.yesterday;
				}
				
				for (j=0; j<mDataNum; j++) {
					tagLocalTrendData TrendData = mMyApp.getTrendData(j);
					if (TrendData.average != 0) {
						maxprice = Math.max(TrendData.average, maxprice);
						minprice = Math.min(TrendData.average, minprice);
					}
					
					if (TrendData.now != 0) {
						maxprice = Math.max(TrendData.now, maxprice);
						minprice = Math.min(TrendData.now, minprice);
					}
				}
				
				// Both ends become distances from yesterday's close. For example, yesterday 1000,
				// high 1060 and low 970 give 60 and 30, so the larger distance, 60, sets the
				// scale.
				if (maxprice > 0) {
					maxprice -= mStockData.yesterday;
					if (maxprice < 0) {
						maxprice = -maxprice;
					}
				}
				
				if (minprice > 0) {
					minprice = mStockData.yesterday - minprice;
					if (minprice < 0) {
						minprice = -minprice;
					}
				}
				
				int maxPriceOffset = Math.max(minprice, maxprice);
				
				// On a flat day the range comes from the price precision instead. For example, a
				// pricedot of 2 selects 100 and gives 600. A pricedot outside 0..4 leaves the
				// range at 0.
				if (maxPriceOffset == 0) {
					int[]	times = {10000, 1000, 100, 10, 1};
					if (mStockData.pricedot>=0 && mStockData.pricedot<times.length)
					{
						maxPriceOffset = times[mStockData.pricedot] * 6;
					}
				}
				
				// Maps the largest distance onto the space between the middle and bottom lines.
				// With the example geometry and 60, the scale is (286-148-1)/60 ≈ 2.28 px per
				// price unit. A range of 0 keeps the old scale.
				if (maxPriceOffset > 0) {
					mYScales = (double) (mTlineBottomY - mTlineMidY - 1) / (double) maxPriceOffset;
				}
				
				// Integer division: a range of 60 gives a step of 20, so the grid labels read
				// yesterday ±20, ±40 and ±60.
				mPriceOffset = maxPriceOffset / 3;
			}
		}
		
		/**
		 * Recomputes geometry for new data, then requests a repaint.
		 */
		public void updateAllData() {
			drawInit();
			invalidate();
		}
		
		private void drawNow(Canvas canvas) {
			updateTrend(canvas);	
		}
		
		/**
		 * Geometry is recomputed only when the bounds actually changed. mClientRect holds the
		 * bounds given by the parent.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			
			if (changed) {
				mClientRect.set(left, top, right, bottom);
				L.d(TAG, "onLayout--->top = " + mClientRect.top + ", bottom = " + mClientRect.bottom + ", left = " + mClientRect.left + ", right = " + mClientRect.right);
				drawInit();
			}
			
			// The first layout fires the detail button once. Because flag_detail_showing starts
			// false, this normally opens the side panel; later instances skip it because the flag
			// is static.
			if (m_bFirst) {
				m_btn_detail.performClick();
				m_bFirst = false;
			}
		}
		
		@Override
		public void onDraw(Canvas canvas)
		{		
			super.onDraw(canvas);
			drawNow(canvas);
		}
		
		/**
		 * Paints in layers: grid, then price chart and indicator, then the lower panel for mType.
		 * TECH_MMZL and TECH_ZMM share drawMMZL.
		 */
		public void updateTrend(Canvas canvas) {
			drawBackground(canvas);
			
			drawTrendLine(canvas);
			
			if (mType == TECH_VOLUME || mType == TECH_AMOUNT) {
				drawVolume(canvas);
			} else if (mType == TECH_LB) {
				drawLB(canvas);
			} else if (mType == TECH_KPC) {	//开平仓
				drawKPC(canvas);
			} else if (mType == TECH_CCL) {		//持仓量
				drawCCL(canvas);
			} else if(mType == TECH_ZLDX) {		//主力动向
				drawZLDX(canvas);
			} else if(mType == TECH_ZJLS) {		//资金流速
				drawZJLS(canvas);
			} else if(mType == TECH_MMZL || mType == TECH_ZMM) {	//买卖庄力
				drawMMZL(canvas);
			} else if(mType == TECH_ZLZJL) {	//资金庄力量
				drawZLZJL(canvas);
			}
		}
		
		
		
		/**
		 * Paints a quote block. The left half gets the large current price, the change and the
		 * percent change, with an arrow chosen by the sign of the change. The right half gets five
		 * labelled rows (open, high, low, volume, amount). Each band gets a vertical gradient from
		 * the shade colour to black.
		 */
		protected void drawStockPrice(Canvas canvas) {				//绘制行情价格信息
			int midX = (mLeft + mRight)/2;
			Rect rect = new Rect();
			rect.set(mLeft, mStockPanelY, midX, mStockPanelY+mFontH_M*5);
			
			// The gradient runs along y only, from 0 to the block bottom. CLAMP keeps the end
			// colours outside that range.
			Shader shader = new LinearGradient(0, 0, 0, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			
			mPaint.setAntiAlias(false);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(shader);
			canvas.drawRect(rect, mPaint);
			
			
			rect.set(midX, mStockPanelY, mRight, mStockPanelY+mFontH_M);
			Shader shader2 = new LinearGradient(rect.left, rect.top,
										rect.left, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			mPaint.setShader(shader2);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY+mFontH_M, mRight, mStockPanelY+mFontH_M*2);
			Shader shader4 = new LinearGradient(rect.left, rect.top,
										rect.left, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			mPaint.setShader(shader4);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY+mFontH_M*2, mRight, mStockPanelY+mFontH_M*3);
			Shader shader6 = new LinearGradient(rect.left, rect.top,
										rect.left, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			mPaint.setShader(shader6);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY+mFontH_M*3, mRight, mStockPanelY+mFontH_M*4);
			Shader shader8 = new LinearGradient(rect.left, rect.top,
										rect.left, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			mPaint.setShader(shader8);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY+mFontH_M*4, mRight, mStockPanelY+mFontH_M*5);
			Shader shader10 = new LinearGradient(rect.left, rect.top,
										rect.left, rect.bottom,
					new int[] {mShadeColor, mEndColor},
					null, Shader.TileMode.CLAMP);
			mPaint.setShader(shader10);
			canvas.drawRect(rect, mPaint);
			
			mPaint.setColor(Color.DKGRAY);
			mPaint.setShader(null);
			int tempY = mStockPanelY;
			tempY += mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint);
			tempY += mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint);
			tempY += mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint);
			tempY += mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint);
			
			
			mPaint.setAntiAlias(true);
			int size = 26;
			mPaint.setTextSize(size);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setFakeBoldText(true);
			mPaint.setColor(ViewTools.getColor(mStockData.now, mStockData.yesterday));
			String temp = ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot);
			ViewTools.DrawText(canvas, temp, mLeft+10, midX, mStockPanelY + mFontH_M, mStockPanelY + mFontH_M * 3, mPaint);
			
			mPaint.setTextSize(14.0f);
			mPaint.setColor(ViewTools.getColor(mStockData.zd));
			temp = ViewTools.getStringByPrice(mStockData.zd, mStockData.now, mStockData.pricedot);
			ViewTools.DrawText(canvas, temp, mLeft, (mLeft+midX)/2, mStockPanelY+mFontH_M*3, mStockPanelY+mFontH_M*5, mPaint);
			
			temp = ViewTools.getZDF(mStockData.zd, mStockData.yesterday, mStockData.now, true, true);
			ViewTools.DrawText(canvas, temp, (mLeft+midX)/2, midX, mStockPanelY+mFontH_M*3, mStockPanelY+mFontH_M*5, mPaint);

			// The arrow is centred vertically in the two text rows below the first row and appears
			// only when the change is non-zero.
			int bHeight = mBitmap_Up.getHeight();
			if (mStockData.zd > 0) {
				canvas.drawBitmap(mBitmap_Up, mLeft+5, mStockPanelY+mFontH_M+(mFontH_M*2-bHeight)/2, mPaint);
			} else if (mStockData.zd < 0) {
				canvas.drawBitmap(mBitmap_Down, mLeft+5, mStockPanelY+mFontH_M+(mFontH_M*2-bHeight)/2, mPaint);
			}
			
			mPaint.setFakeBoldText(false);
			mPaint.setTextSize(14.0f);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.CYAN);
			int tempY1 = mStockPanelY;
			ViewTools.DrawText(canvas, "开盘", midX, mRight, tempY1, 0, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawText(canvas, "最高", midX, mRight, tempY1, 0, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawText(canvas, "最低", midX, mRight, tempY1, 0, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawText(canvas, "成交", midX, mRight, tempY1, 0, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawText(canvas, "金额", midX, mRight, tempY1, 0, mPaint);
			
			tempY1 = mStockPanelY;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.open, mStockData.now, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY1 += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.high, mStockData.now, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY1 += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.low, mStockData.now, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY1 += mFontH_M;
			ViewTools.DrawVolume(canvas, mRight, tempY1, mStockData.volume, mStockData.market, mStockData.unit, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawAmount(canvas, mRight, tempY1, mStockData.amount, mStockData.market, mPaint);
		}
		
		
		/**
		 * Draws the seven horizontal price grid lines at the middle ± 1, 2 and 3 spacings (the top
		 * and bottom use their stored values), the two side borders, and two lines in the panel
		 * area: its bottom and its midline.
		 */
		protected void drawBackground(Canvas canvas) {		//绘制数据框
			mPaint.setAntiAlias(true);

			mPaint.setColor(Color.DKGRAY);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setShader(null);
//第一根：涨跌平线
			int tempY = mTlineMidY;
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);
	
			//第二根： max /3 以上分时图
			mPaint.setColor(Color.DKGRAY);
			tempY = (int) (tempY - mLineSpace);
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);
//第三根：max/3 * 2  以上分时图
			tempY = (int) (tempY - mLineSpace);
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);

//顶根：max
			tempY = mTlineTopY;
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);
//涨跌平线以下
			tempY = mTlineMidY + (int) mLineSpace;
			mPaint.setColor(Color.DKGRAY);
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);
			
			tempY = (int) (tempY + mLineSpace);
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);

//底根：min
			canvas.drawLine(mLineLeft, mTlineBottomY, mLineRight, mTlineBottomY, mPaint);
			//侧边线
			canvas.drawLine(mLineLeft, mTlineTopY, mLineLeft, mTlineBottomY, mPaint);
			canvas.drawLine(mLineRight, mTlineTopY, mLineRight, mTlineBottomY, mPaint);

			mPaint.setColor(Color.DKGRAY);
			tempY = mTechBottomY;
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);

			tempY = (int)(tempY - mLineSpace);	
			canvas.drawLine(mLineLeft, tempY, mLineRight, tempY, mPaint);
		}
		
		/**
		 * Draws time labels, price labels on the left, percent labels on the right,
		 * Shanghai/Shenzhen index bars, the price and average paths, alarm markers and, while the
		 * popup is open, the indicator with its time box and any alarm dialog.
		 */
		protected void drawTrendLine(Canvas canvas) {			//绘制分时图
			if ( m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			mPaint.setTextSize(10.0f);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextAlign(Paint.Align.LEFT);
			int tradenum = mStockData.getTradeMinute();
			// With more than one trade minute, the session start and end times are drawn, plus the
			// internal session boundaries when the stock has several trading periods. Otherwise
			// the fixed default times are drawn.
			if(tradenum>1) {
				String temp = STD.getTimeSringhhmm(mStockData.getMinuteFromPoint_New(0));
				ViewTools.DrawText(canvas, temp, mLineLeft, mLineRight, mTlineBottomY, 0, mPaint);
				
				if(mStockData.tradetimenum>1) {		//中间时间
					mPaint.setTextSize(10.0f);
					mPaint.setColor(Color.WHITE);
					mPaint.setTextAlign(Paint.Align.CENTER);
					temp = STD.getTimeSringhhmm(mStockData.tradetime[1]);
					float t_width = mPaint.measureText(temp);
					// The label is centred at the boundary's share of the plot width. For example,
					// point 120 of 240 on a plot from 60 to 420 gives x = 240, minus half the text
					// width.
					float left = (float) (mLineLeft+(mLineRight-mLineLeft)*mStockData.getTimePoint(mStockData.tradetime[1])/tradenum-t_width/2);
					ViewTools.DrawText(canvas, temp, (int)left, (int)(left+t_width), mTlineBottomY, 0, mPaint);
					
					// For these two markets a solid line marks the boundary, and dashed lines
					// halve each side. With the edges at 60 and 420 and the boundary at 240, the
					// dashes fall at 150 and 330.
					if(mStockData.isHuShen()||mStockData.isHK()) {
						mPaint.setAntiAlias(true);
						mPaint.setColor(Color.DKGRAY);
						mPaint.setStyle(Paint.Style.STROKE);
						mPaint.setShader(null);
						canvas.drawLine(left+t_width/2, mTlineTopY, left+t_width/2, mTlineBottomY, mPaint);
						//悬虚线
						linePaint.setStrokeWidth(1);
						linePaint.setColor(Color.DKGRAY);
						PathEffect effect = new DashPathEffect(new float [] { 1, 1 }, 0);
						linePaint.setPathEffect(effect);
						Path path = new Path();
						path.moveTo((mLineLeft+(t_width/2+left-mLineLeft)/2), mTlineTopY);		//左虚线
						path.lineTo((mLineLeft+(t_width/2+left-mLineLeft)/2), mTlineBottomY);
						canvas.drawPath(path, linePaint);
						
						path.moveTo((mLineRight-(mLineRight-(t_width/2+left))/2), mTlineTopY);		//右虚线
						path.lineTo((mLineRight-(mLineRight-(t_width/2+left))/2), mTlineBottomY);
						canvas.drawPath(path, linePaint);
					}
					// Only three-period sessions get a further label at tradetime[3].
					if(mStockData.tradetimenum==3) {			//后半部
						mPaint.setTextSize(10.0f);
						mPaint.setColor(Color.WHITE);
						mPaint.setTextAlign(Paint.Align.CENTER);
						temp = STD.getTimeSringhhmm(mStockData.tradetime[3]);
						t_width = mPaint.measureText(temp);
						left = (float) (mLineLeft+(mLineRight-mLineLeft)*mStockData.getTimePoint(mStockData.tradetime[3])/tradenum-t_width/2);
						ViewTools.DrawText(canvas, temp, (int)left, (int)(left+t_width), mTlineBottomY, 0, mPaint);
					}
				}
				mPaint.setTextSize(10.0f);
				mPaint.setColor(Color.WHITE);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				temp = STD.getTimeSringhhmm(mStockData.getMinuteFromPoint_New(tradenum));
				ViewTools.DrawText(canvas, temp, mLineLeft, mLineRight, mTlineBottomY, 0, mPaint);
			}
			else {
				//默认时间刻度
				ViewTools.DrawText(canvas, "09:30", mLineLeft, mLineRight, mTlineBottomY, 0, mPaint);
				mPaint.setTextAlign(Paint.Align.CENTER);
				ViewTools.DrawText(canvas, "11:30", mLineLeft, mLineRight, mTlineBottomY, 0, mPaint);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				ViewTools.DrawText(canvas, "15:00", mLineLeft, mLineRight, mTlineBottomY, 0, mPaint);
			}	
		
 
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			mPaint.setColor(Color.WHITE);
			//左侧价格显示
			int tempY = mTlineMidY - mFontH_M/3;
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			
			mPaint.setColor(Color.rgb(200, 200, 200));
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday + mPriceOffset, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday + mPriceOffset * 2, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday + mPriceOffset*3, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			
			//----------------------------中间参考线
			tempY = mTlineMidY - mFontH_M/2+(int)mLineSpace;
			if (mStockData.yesterday < mPriceOffset) {
				ViewTools.DrawText(canvas, "0.00", 0, mLineLeft-2, tempY, 0, mPaint);
			} else {
				ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday - mPriceOffset, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			}
			
			tempY = (int) (tempY + mLineSpace);
			if (mStockData.yesterday < mPriceOffset * 2) {
				ViewTools.DrawText(canvas, "0.00", 0, mLineLeft-2, tempY, 0, mPaint);
			} else {
				ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday - mPriceOffset * 2, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			}
			
			tempY = (int) (tempY + mLineSpace);
			if (mStockData.yesterday < mPriceOffset * 3) {
				ViewTools.DrawText(canvas, "0.00", 0, mLineLeft-2, tempY, 0, mPaint);
			} else {
				ViewTools.DrawPrice(canvas, mLineLeft-2, tempY, mStockData.yesterday - mPriceOffset * 3, 1, mStockData.yesterday, mStockData.pricedot, mPaint, false);
			}
	
			// When the market code is 3 and m_hkrights is 1, a delay notice is drawn at the top
			// right of the grid.
			if(mStockData.market==3&&mMyApp.m_hkrights==1){
				mPaint.setTextSize(fontsizeL);
				mPaint.setTextAlign(Paint.Align.RIGHT);
				mPaint.setColor(Color.GRAY);
				ViewTools.DrawText(canvas, "延时15分钟", 0, mLineRight, mTlineTopY, 0, mPaint);
			}
			
			mPaint.setTextSize(fontsizeR);
			mPaint.setColor(Color.WHITE);
			
			//-----------右侧涨跌幅 显示
			tempY = mTlineMidY - mFontH_M/3;
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, 0, 1, mStockData.yesterday, true, true, mPaint, false);
			
			mPaint.setColor(Color.GRAY);
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, mPriceOffset, 1, mStockData.yesterday, true, true, mPaint, false);
		
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, mPriceOffset * 2, 1, mStockData.yesterday, true, true, mPaint, false);
			
			tempY = (int) (tempY - mLineSpace);
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, mPriceOffset *3, 1, mStockData.yesterday, true, true, mPaint, false);
			
			//----------------------------中间参考线
			tempY = mTlineMidY - mFontH_M/2+(int)mLineSpace;
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, 0 - mPriceOffset, 1, mStockData.yesterday, true, true, mPaint, false);
			
			tempY = (int) (tempY + mLineSpace);
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, 0 - mPriceOffset * 2, 1, mStockData.yesterday, true, true, mPaint, false);
			
			tempY = (int) (tempY + mLineSpace);
			ViewTools.DrawZDF(canvas, mClientRect.right, tempY, 0 - mPriceOffset * 3, 1, mStockData.yesterday, true, true, mPaint, false);
			
			double x;
			mDataNum = mMyApp.getTrendNum();
			if (mDataNum > 0) {
				
				tagLocalTrendData TrendData;
				
				double last = mLineLeft;
				
				// Shanghai/Shenzhen indexes get red or green bars from the middle line, whose
				// length is proportional to hlz. The range here uses only the now prices, not the
				// averages.
				if(mStockData.IsIndex() && mStockData.isHuShen()) {
					// -------- 绘制大盘 红绿柱
				 	linePaint.setAntiAlias(true);
					linePaint.setStyle(Paint.Style.STROKE);
					linePaint.setPathEffect(null);
					linePaint.setStrokeWidth(1.0f);
					
					int maxprice;
					int minprice;
					if (mStockData.high != 0) {
						maxprice = mStockData.high;
					} else {
						maxprice = mStockData.yesterday;
					}
					
					if (mStockData.low != 0) {
						minprice = mStockData.low;
					} else {
						minprice = mStockData.yesterday;
					}
					
					for (int j = 0; j < mDataNum; j++) {
						TrendData = mMyApp.getTrendData(j);
						
						if (TrendData.now != 0) {
							maxprice = Math.max(TrendData.now, maxprice);
							minprice = Math.min(TrendData.now, minprice);
						}
					}
					
					// ---------------------画线
					double y1;
					for (int i = 0; i < mDataNum; i++) 
					{
						x = last;
						TrendData = mMyApp.getTrendData(i);
						if(TrendData != null) {
							// Bar length is the price scale times the day's price span divided by
							// 75, times hlz. With a scale of 2.28 and a span of 90, hlz 10 reaches
							// about 27 px above the middle line.
							y1 = mTlineMidY-mYScales*(maxprice - minprice)/75 * TrendData.hlz;
							
							if (TrendData.hlz > 0) {
								linePaint.setColor(Color.RED);
								canvas.drawLine((float)x, mTlineMidY, (float)x, (float)y1, linePaint);
							} else if (TrendData.hlz < 0) {
								linePaint.setColor(Color.GREEN);
								canvas.drawLine((float)x, mTlineMidY, (float)x, (float)y1, linePaint);
							}
							
							// x advances only for non-null rows, so bars stay contiguous even if a
							// row is missing.
							last += mXScales;
						}
					}
				}
				
				// 画当前价格 路径
				mPaint.setStyle(Paint.Style.FILL);	//实心矩形
				mPaint.setColor(mShadeColor);
				mPaint.setAlpha(100);
				Path path_now = new Path();				//当前路径
				Path path_avg = new Path();				//平均线路径

				double y_now;
				double y_avg;
				last = mLineLeft;
				
				// Each minute maps to y = middle - (price - yesterday) × scale. With the example
				// scales, a price of 1030 lands at 148 - 30×2.28 ≈ 79.5. The first row starts both
				// paths at mLineLeft and each later row advances x by one minute. A null row is
				// skipped without advancing x.
				for (int i = 0; i < mDataNum; i++) {
					x = last;
					TrendData = mMyApp.getTrendData(i);
					if (TrendData == null)
						continue;
					y_now = mTlineMidY - ((TrendData.now - mStockData.yesterday) * mYScales);
					y_avg = mTlineMidY - ((TrendData.average - mStockData.yesterday) * mYScales);
					
					if (i == 0) {
						path_now.moveTo((float) x, (float) y_now);
						path_avg.moveTo((float) x, (float) y_avg);
					} else {
						x += mXScales;
						path_now.lineTo((float) x, (float) y_now);						
						path_avg.lineTo((float) x, (float) y_avg);	
					}
					
					last = x;
				}
				
				
				// 价格提醒触发点
				if(mMyApp.m_obj_pa_8.rights == 1){
					double indexX = mLineLeft;
					double indexY;
					TrendData = null;  
					int index = 0;
						
					if (mCurrTXData_JGTX != null) {
						String temp = String.valueOf(mStockData.hqdate);
						String strHQDate;
						try {
							// hqdate is turned into an eight-digit date string for comparison with
							// trigger_date. A shorter value makes substring throw, which leaves an
							// empty string that matches no alarm.
							strHQDate = String.format("%s%s%s", temp.substring(0, 4), temp.substring(4, 6), temp.substring(6, 8));
						} catch(Exception e) {
							e.printStackTrace();
							strHQDate = "";
							L.e(TAG, "Exception! mStockData.hqdate = " + mStockData.hqdate);
						}
						
						for (tag_PriceAlarm_6 obj : mCurrTXData_JGTX) {
							if (mCurrTXData_JGTX.size() > 0 && obj.trigger_date.equals(strHQDate)) {
								// The trigger time's point minus 1 gives the row index. The marker
								// is centred on the price line at that minute's x, and rows the
								// app cannot return are skipped.
								index = mStockData.getTimePoint(obj.trigger_time_int)-1;
								mStockData.getMinuteFromPoint_New(index);
								TrendData = mMyApp.getTrendData(index);
								if (TrendData != null) {
									indexX = mLineLeft + mXScales*index;//指示线x轴位置
									indexY = mTlineMidY - ((TrendData.now - mStockData.yesterday) * mYScales);
									mPaint.setAlpha(255);
									canvas.drawBitmap(mBitmap_JGTX, (float)(indexX - mBitmap_JGTX.getWidth()/2), (float)(indexY-mBitmap_JGTX.getHeight()/2), mPaint);
								}
							}
						}
					}
				}
				
				//分时线条
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect(mEffects);
				linePaint.setStrokeWidth(1.0f);
				
				// The average line is drawn only when the stock is not forex, not a foreign future
				// and not isQQZS. The price line is always drawn over it in white.
				linePaint.setColor(COLOR.COLOR_AVG);
				if(!(mStockData.IsWaiHui() || mStockData.IsQH_GuoWai() || mStockData.isQQZS())) {
					canvas.drawPath(path_avg, linePaint);	//平均线路径
				}
				
				linePaint.setStrokeWidth(1.0f);
				linePaint.setColor(Color.WHITE);
				canvas.drawPath(path_now, linePaint);	//当前线路径	
				
				// 画指示线
				if(mPopinfoFlag) {
					int min = 0;
					int indexX = (int)(mLineLeft + 1 + mXScales*m_iIndex);//指示线x轴位置
					double indexY;
					
					linePaint.setStrokeWidth(1.0f);
					linePaint.setColor(Color.GRAY);
					PathEffect effect1 = new DashPathEffect(new float [] { 3, 2 }, 0);
					linePaint.setPathEffect(effect1);	//悬虚线
					Path path = new Path();
					path.moveTo(indexX, mTlineTopY);
					path.lineTo(indexX, mTlineBottomY);
					canvas.drawPath(path, linePaint);
					
					TrendData = mMyApp.getTrendData(m_iIndex);
					// The dot sits on the price path at the indicator minute, using the same y
					// formula as path_now.
					indexY = mTlineMidY - ((TrendData.now - mStockData.yesterday) * mYScales);		//当前线 Y
					linePaint.setColor(Color.WHITE);
					linePaint.setStrokeWidth(4);
					linePaint.setPathEffect(null);
					canvas.drawPoint(indexX, (int)indexY, linePaint);		//指示点
					linePaint.setStrokeWidth(2);			
					
					mPaint.setColor(COLOR.COLOR_TIME);
					mPaint.setAlpha(0xE4);
					mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					mPaint.setTextSize(10f);
					mPaint.setTextAlign(Paint.Align.CENTER);
					int width = (int) mPaint.measureText("09:00");		
					RectF r = new RectF();
					// The time box is as wide as two "09:00" texts, centred on the indicator, and
					// fills the gap between the grid bottom and the panel caption.
					r.set((indexX - width), mTlineBottomY+1, (indexX + width), mTechTextTopY-5);	//内部小结的时间y轴区域
					canvas.drawRoundRect(r, 5, 5, mPaint);
					
					mPaint.setColor(Color.WHITE);
					mPaint.setTextSize(12f);	
					min = mStockData.getMinuteFromPoint_New(m_iIndex);			//指示线所在的分钟
					String time = STD.getTimeSringhhmm(min);
					ViewTools.DrawText(canvas, time, (int)r.left, (int)r.right, (int)r.top, (int)r.bottom, mPaint);
					
					// Looks for an alarm matching the indicator minute and shows it in a dialog.
					// The search stops at the first match.
					if (mCurrTXData_JGTX != null && mMyApp.m_obj_pa_8.rights == 1) {
						int tradetime1=0;
						int tradetime2=0;
						// tradetime may have fewer entries. An index that does not exist leaves 0,
						// which turns off the second matching rule.
						try {tradetime1=mStockData.tradetime[1];}catch(Exception e){tradetime1 = 0;}
						try {tradetime2=mStockData.tradetime[2];}catch(Exception e){tradetime2 = 0;}
						
						for (tag_PriceAlarm_6 obj : mCurrTXData_JGTX) {		//价格提醒弹窗
							
							// A match is either the exact trigger minute, or an alarm at
							// tradetime[2] while the indicator is on tradetime[1] or tradetime[2].
							// The second part skips the match when both the minute and the x
							// position equal those of the last dialog.
							if ((min == obj.trigger_time_int || (tradetime1 != 0 && tradetime2 != 0 && obj.trigger_time_int == tradetime2 && (min==tradetime2 ||min==tradetime1))) 
									&& !(min==last_min_jgtx && indexX==last_indexX)) {						
								// A dialog already showing is replaced. The new one cannot be
								// cancelled by back or outside taps, and OK only clears the field.
								if (mDlg != null && mDlg.isShowing()) {
									mDlg.dismiss();
									mDlg = null;
								}
								if (mDlg == null) {
									mDlg = new AlertDialog.Builder(mContext)
									.setMessage(time+" "+obj.content)
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mDlg = null;
										}
									}).create();
								}
								mDlg.show();
								last_min_jgtx = min;
								break;
							}
						}
					}
					
					// Updated on every indicator draw, so a plain repaint at the same spot never
					// reopens a dialog, while moving the indicator away and back can.
					last_indexX = indexX;
				}
			}
		}

		/**
		 * Draws volume or amount bars, scaled so that the day's largest value fills the panel's
		 * two spacings. Half of that maximum is labelled on the panel midline.
		 */
		protected void drawVolume(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			long max = 0;
			
			tagLocalTrendData TrendData;
			for (int j = 0; j < mDataNum; j++) {
				TrendData = mMyApp.getTrendData(j);					
				if (TrendData == null) {
					continue;
				}
				if (mType == TECH_VOLUME) {						//成交量
					max = Math.max(TrendData.volume, max);
				} else {															//成交金额
					max = Math.max(TrendData.amount, max);
				}
			}
			
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(fontsizeL);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			
			if (mType == TECH_VOLUME) {							//成交量
				ViewTools.DrawVolume(canvas, mLineLeft-2, tempY, max/2, mStockData.market, mStockData.unit, mPaint);
			} else {					//成交金额
				ViewTools.DrawAmount(canvas, mLineLeft-2, tempY, max/2, mStockData.market, mPaint);
			}
			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);

			// The caption shows the value at the indicator minute, or 0 when the index is outside
			// the loaded rows.
			if (mType == TECH_VOLUME) {							//成交量
				String curValue = "VOL: ";						//左上方
				long vol = 0;
				if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
					vol = mMyApp.getTrendData(m_iIndex).volume;
				curValue += ViewTools.getStringByVolume(vol, mStockData.market, mStockData.unit, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft, mLineRight, mTechTextTopY, 0, mPaint);
			} else {
				String curValue = "AMT: ";
				long amt = 0;
				if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
					amt = mMyApp.getTrendData(m_iIndex).amount;
				curValue += ViewTools.getStringByVolume(amt, mStockData.market, 100, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+2, mLineRight, mTechTextTopY, 0, mPaint);
			}
			
			double YScales = 0;
		
			// For example, a largest volume of 5000 and a spacing of 46 give 92/5000 = 0.0184 px
			// per unit, so 2500 reaches 418 - 46 = 372. With a maximum of 0 the scale stays 0 and
			// all bars sit on the bottom.
			if (0 < max) {
				YScales = (mLineSpace*2) / (double) max;
			}
		
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(null);
			linePaint.setStrokeWidth(2.0f);
			linePaint.setColor(Color.rgb(88,88,88));
			
			float x;
			float y;
			double last = mLineLeft+1;
			
			for (int i = 0; i < mDataNum; i++) {
				x = (float) last;
				TrendData = mMyApp.getTrendData(i);
				if (TrendData == null)
					continue;
					
				if (mType == TECH_VOLUME) {						//成交量
					y = (float) (mTechBottomY - TrendData.volume * YScales);
				} else {				//成交金额
					y = (float) (mTechBottomY - TrendData.amount * YScales);
				}
				
				// Bars are drawn only when their top is inside the panel. A zero value gives y
				// equal to the panel bottom and draws nothing.
				if (y >= mTechTopY && y < mTechBottomY) {
					canvas.drawLine(x, y, x, mTechBottomY - 1, linePaint);
				}
				
				last += mXScales;
			}
		}
	
		/**
		 * Draws a line of the lb value per minute, scaled by its largest value. Half of that
		 * maximum is labelled on the midline and the current value in the caption, both formatted
		 * through STD.DataToString with 2.
		 */
		protected void drawLB(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int max = 0;
			tagLocalTrendData TrendData;
			for (int i = 0; i < mDataNum; i++) {
				TrendData = mMyApp.getTrendData(i);
				
				if (TrendData == null)
					continue;
				max = Math.max(TrendData.lb, max);
			}

			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			String str = STD.DataToString(max/2, 2);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			int lb=0;
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				lb = mMyApp.getTrendData(m_iIndex).lb;
			str = "量比: "+STD.DataToString(lb, 2);
			ViewTools.DrawText(canvas, str, mLineLeft, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			double YScales = 0;
			
			if (0 < max) {
				YScales = (mLineSpace*2) / max;
			}
			
			float x=mLineLeft+1;
			int value;

			Path path = new Path();
			boolean bfirst = true;	
			
			for (int i=0; i<mDataNum; i++) {
				TrendData = mMyApp.getTrendData(i);
				value = TrendData.lb;
		
				// Minutes with lb 0 advance x but add no point, so the path starts at the first
				// non-zero minute and bridges over any later zeros.
				if (value == 0) {
					x += mXScales;
				} else {
					// Values are rounded to whole pixels before being subtracted from the bottom,
					// so the maximum lands two spacings above mTechBottomY - 1.
					float y = (mTechBottomY-1-(int)(value*YScales+0.5));
					if (bfirst) {
						bfirst = false;
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
			}
			
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(mEffects);
			linePaint.setStrokeWidth(1.0f);
			linePaint.setColor(COLOR.COLOR_LB);
			canvas.drawPath(path, linePaint);
		}
		
		/**
		 * Draws open (kc) bars upward and close (pc) bars downward from a shared baseline. The
		 * local max holds the largest kc and min holds the largest pc. Labels show max at the top,
		 * (max - min)/2 in the middle and -min at the bottom.
		 */
		protected void drawKPC(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			long max = 0;
			long min = 0;
			
			tagLocalTrendData TrendData;
			for (int i=0; i<mDataNum; i++) {
				TrendData = mMyApp.getTrendData(i);
				
				if (TrendData == null)
					continue;
				max = Math.max(TrendData.kc, max);
				min = Math.max(TrendData.pc, min);
			}

			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace*2 - mFontH_M/2);
			String str = STD.LongtoString(max);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);

			tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/2);
			str = STD.LongtoString((max-min)/2);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);

			tempY = mTechBottomY - mFontH_M/2;
			str = STD.LongtoString(-1 * min);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);

			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			long kc=0;
			long pc=0;
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum()) {
				kc = mMyApp.getTrendData(m_iIndex).kc;
				pc = mMyApp.getTrendData(m_iIndex).pc;
			}
			str = "开仓: "+STD.LongtoString(kc)+" 平仓: "+STD.LongtoString(-1 * pc);
			ViewTools.DrawText(canvas, str, mLineLeft, mLineRight, mTechTextTopY, 0, mPaint);
			
			// The scale spreads max + min over two spacings. With max 300, min 100 and a spacing
			// of 46, it is 92/400 = 0.23, which puts the baseline 69 px below the panel top.
			double YScales = 0;
			if (0 < (max+min)) {
				YScales = (mLineSpace*2) / (double) (max+min);
			}

			double last = mLineLeft+1;
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(null);
			linePaint.setStrokeWidth(1.0f);
			
			float x, y_start, y_end;
				
			for (int i=0; i<mDataNum; i++) {
				x = (float) last;
				TrendData = mMyApp.getTrendData(i);
				if (TrendData == null)
					continue;
				
				y_end = 0;
				
				linePaint.setColor(COLOR.PRICE_UP);
				if (TrendData.kc != 0) {
					// A kc bar runs from the panel top plus (max - kc) × scale down to the
					// baseline. kc 150 spans 34.5 to 69 px below the top.
					y_start = (float) (mTechTopY + (max-TrendData.kc)*YScales);
					y_end = (float) (mTechTopY + (max*YScales));

					if (y_start >= mTechTopY && y_start < mTechBottomY) {
						canvas.drawLine(x, y_start, x, y_end, linePaint);
					}
				}
				
				linePaint.setColor(COLOR.PRICE_DOWN);
				if (TrendData.pc != 0) {
					// The pc bar starts where the kc bar ended, or at the baseline when there was
					// no kc. It ends (min - pc) × scale above the panel bottom, so pc 50 ends 11.5
					// px up.
					if (TrendData.kc == 0) {
						y_start = (float) (mTechTopY + (max*YScales));
					} else {
						y_start = y_end;
					}

					y_end = (float) (mTechBottomY - ((min-TrendData.pc)*YScales));
					
					
					if (y_end >= mTechTopY && y_end < mTechBottomY) {
						canvas.drawLine(x, y_start, x, y_end, linePaint);
					}
				}

				last += mXScales;
			}
		}
		
		/**
		 * Draws open interest (jrccl) relative to its lowest value, so the range min..max fills
		 * two spacings. The top is labelled max and the midline the midpoint.
		 */
		protected void drawCCL(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			long max = 0;
			long min = 0;
			
			tagLocalTrendData TrendData;
			for (int i=0; i<mDataNum; i++) {
				TrendData = mMyApp.getTrendData(i);
				
				if (TrendData == null)
					continue;
				max = Math.max(TrendData.jrccl, max);
				// The minimum is seeded from row 0 and the maximum from 0. Because open interest
				// is compared with 0 only for the maximum, the scale covers min..max of the data.
				if(i==0) {
					min = TrendData.jrccl;
				} else {
					min = Math.min(TrendData.jrccl, min);
				}
			}

			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace*2 - mFontH_M/3);
			String str = STD.LongtoString(max);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);
			
			tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			str = STD.LongtoString((max-min)/2+min);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);

			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			long ccl=0;
			if(m_iIndex >= 0 && m_iIndex< mMyApp.getTrendNum())
				ccl = mMyApp.getTrendData(m_iIndex).jrccl;
			str = "持仓量: "+STD.LongtoString(ccl);
			ViewTools.DrawText(canvas, str, mLineLeft, mLineRight, mTechTextTopY, 0, mPaint);
		
			
			double YScales = 0;
			if (0 < (max-min)) {
				YScales = (mLineSpace*2) / (double) (max-min);
			}
			
			float x=mLineLeft+1;
			long value;

			Path path = new Path();
			boolean bfirst = true;
			
			for (int i = 0; i < mDataNum; i++) {
				TrendData = mMyApp.getTrendData(i);
				
				// A minute equal to the minimum has value 0 and adds no point; x still advances
				// and the path resumes at the next minute.
				value = TrendData.jrccl-min;
				if (value == 0) {
					x += mXScales;
				} else {
					float y = (mTechBottomY-1-(int)(value*YScales+0.5));
					if (bfirst) {
						bfirst = false;
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
			}
			
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(mEffects);
			linePaint.setStrokeWidth(1.0f);
			linePaint.setColor(COLOR.COLOR_CCL);
			canvas.drawPath(path, linePaint);
		
		}

		/**
		 * Draws two smoothed lines of the LJZLDX field, each multiplied by 100 and passed through
		 * AnalyFunc.EMA with periods 5 and 10. The smoothed values are read back from the same
		 * arrays.
		 */
		protected void drawZLDX(Canvas canvas) {		//主力动向
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			// Fixed arrays of 400 entries, filled for the first mDataNum rows only.
			int[] EMA5 = new int[400];
			int[] EMA10 = new int[400];
			int maxvalue = 0;
			int minvalue = 0;
			
			for (int i = 0; i < mDataNum; i++) {
				EMA5[i] = mMyApp.getTrendData(i).LJZLDX*100;
				EMA10[i] = mMyApp.getTrendData(i).LJZLDX*100;
				
			}
			AnalyFunc.EMA(EMA5, mDataNum, 5);
			AnalyFunc.EMA(EMA10, mDataNum, 10);
			
			// Both extremes start at 0, so the vertical range always includes zero even when every
			// value is positive.
			for(int i = 0; i < mDataNum; i++){
				maxvalue = Math.max(EMA5[i], maxvalue);
				maxvalue = Math.max(EMA10[i], maxvalue);
				
				minvalue = Math.min(EMA5[i], minvalue);
				minvalue = Math.min(EMA10[i], minvalue);
			}
			
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			// The midline label is the midpoint of the range, e.g. extremes -200 and 600 give 200,
			// formatted with two decimals.
			String str = STD.DataToString((maxvalue+minvalue)/2, 2);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			
			L.d(TAG, "m_iIndex = " + m_iIndex + ", EMA5.length = " + EMA5.length);
			
			str = "主力动向  x1: "+STD.DataToString(EMA5[m_iIndex], 2);
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			mPaint.setColor(Color.MAGENTA);
			// The second caption starts where the first ends, measured with the current paint
			// settings.
			left += (int) mPaint.measureText(str);
			str = "  x2: "+STD.DataToString(EMA10[m_iIndex], 2);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setPathEffect(mEffects);
			linePaint.setStrokeWidth(1.0f);
			
			double YScales = 0;
			if (0 < (maxvalue-minvalue)) {
				YScales = (mLineSpace*2) / (double) (maxvalue-minvalue);
			}
			
			// The first point is always the start of the path. Later points are added only when
			// strictly inside the panel, so a point exactly on the top or bottom edge is left out
			// and the line joins its neighbours.
			float x=mLineLeft+1;
			float y = (mTechBottomY - (int)((EMA5[0]-minvalue)*YScales+0.5));
			Path path = new Path(); 
			path.moveTo(x, y);
			for (int i = 1; i < mDataNum; i++) {
				y = (mTechBottomY - (int)((EMA5[i]-minvalue)*YScales+0.5));
				
				if(y > mTechTopY && y < mTechBottomY) {
					path.lineTo(x, y);
				}
				
				x += mXScales;
			}
			
			linePaint.setColor(Color.YELLOW);
			canvas.drawPath(path, linePaint);
			
			x = mLineLeft+1;
			y = (mTechBottomY - (int)((EMA10[0]-minvalue)*YScales+0.5));
			path = new Path(); 
			path.moveTo(x, y);
			for (int i = 1; i < mDataNum; i++) {
				y = (mTechBottomY - (int)((EMA10[i]-minvalue)*YScales+0.5));
				
				if(y > mTechTopY && y < mTechBottomY) {
					path.lineTo(x, y);
				}
				
				x += mXScales;
			}
			
			linePaint.setColor(Color.MAGENTA);
			canvas.drawPath(path, linePaint);
		}
		
		/**
		 * Draws the buy and sell fund-speed lines on a shared scale, with values multiplied by 100
		 * for display. The minimum is seeded from row 0's buy speed, the maximum from 0, and the
		 * loop compares rows 1 onward.
		 */
		protected void drawZJLS(Canvas canvas) {		//资金流速
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			int maxvalue = 0;
			int minvalue = 0;
			if(mDataNum>0) {
				minvalue = mMyApp.getTrendData(0).BUY_CASH_SPEED;
			}
			for (int i = 1; i < mDataNum; i++) {
				maxvalue = Math.max(mMyApp.getTrendData(i).BUY_CASH_SPEED, maxvalue);
				maxvalue = Math.max(mMyApp.getTrendData(i).SELL_CASH_SPEED, maxvalue);
				
				minvalue = Math.min(mMyApp.getTrendData(i).BUY_CASH_SPEED, minvalue);
				minvalue = Math.min(mMyApp.getTrendData(i).SELL_CASH_SPEED, minvalue);
			}
			
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			// The midline label is the midpoint of the range, converted with the same ×100 factor
			// as the captions.
			String str = STD.DataToString((maxvalue+minvalue)*100/2, 2);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			str = "资金流速  ";
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			mPaint.setColor(Color.rgb(255, 102, 0));
			left += (int) mPaint.measureText(str);
			str = "B: ";
			int value=0;
			
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				value = mMyApp.getTrendData(m_iIndex).BUY_CASH_SPEED;

			str += STD.DataToString(value*100, 2);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			mPaint.setColor(Color.rgb(102, 204, 255));
			left += (int) mPaint.measureText(str);
			str = "  S: ";
			value=0;
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				value = mMyApp.getTrendData(m_iIndex).SELL_CASH_SPEED;
			
			str += STD.DataToString(value*100, 2);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			// The line drawing needs at least one row, since row 0 starts both paths.
			if(mDataNum >= 1) {
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setPathEffect(mEffects);
				linePaint.setStrokeWidth(1.0f);
				
				double YScales = 0;
				if (0 < (maxvalue-minvalue)) {
					YScales = (mLineSpace*2) / (double) (maxvalue-minvalue);
				}
				
				float x=mLineLeft+1;
				float y = (mTechBottomY - (int)((mMyApp.getTrendData(0).BUY_CASH_SPEED-minvalue)*YScales+0.5));
				Path path = new Path(); 
				path.moveTo(x, y);
				for (int i = 1; i < mDataNum; i++) {
					y = (mTechBottomY - (int)((mMyApp.getTrendData(i).BUY_CASH_SPEED-minvalue)*YScales+0.5));
				
					if(y > mTechTopY && y < mTechBottomY) {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
				
				linePaint.setColor(Color.rgb(255, 102, 0));
				canvas.drawPath(path, linePaint);
			
				x = mLineLeft+1;
				y = (mTechBottomY - (int)((mMyApp.getTrendData(0).SELL_CASH_SPEED-minvalue)*YScales+0.5));
				path = new Path(); 
				path.moveTo(x, y);
				for (int i = 1; i < mDataNum; i++) {
					y = (mTechBottomY - (int)((mMyApp.getTrendData(i).SELL_CASH_SPEED-minvalue)*YScales+0.5));
					if(y > mTechTopY && y < mTechBottomY) {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
				
				linePaint.setColor(Color.rgb(102, 204, 255));
				canvas.drawPath(path, linePaint);
			}
		}
		
		/**
		 * Draws total buy (WBZL, red) and sell (WSZL, green) lines, plus bars of their difference
		 * around a dashed zero line. The same panel serves TECH_MMZL and TECH_ZMM.
		 */
		protected void drawMMZL(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			long maxvalue = 0;
			long minvalue = 0;
			if(mDataNum >0) {
				tagLocalTrendData data = mMyApp.getTrendData(0);
				minvalue = data.WBZL;
				maxvalue = data.WBZL;
				for (int i = 1; i < mDataNum; i++) {
					data = mMyApp.getTrendData(i);
					maxvalue = Math.max(data.WBZL, maxvalue);
					maxvalue = Math.max(data.WSZL, maxvalue);
					
					minvalue = Math.min(data.WBZL, minvalue);
					minvalue = Math.min(data.WSZL, minvalue);
					
					// The difference is included in the range so the bars fit in the panel along
					// with the two lines.
					long weicha = data.WBZL - data.WSZL;
					maxvalue = Math.max(weicha, maxvalue);
					minvalue = Math.min(weicha, minvalue);
				}
			}
			
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			String str = ViewTools.getStringByVolume((maxvalue+minvalue)/2, mStockData.market, 100, 6, true);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			str = "总买卖  ";
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			mPaint.setColor(COLOR.PRICE_UP);
			left += (int) mPaint.measureText(str);
			str = "B: ";
			long value=0;
			
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				value = mMyApp.getTrendData(m_iIndex).WBZL;

			str += ViewTools.getStringByVolume(value, mStockData.market, 100, 6, true);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			mPaint.setColor(COLOR.PRICE_DOWN);
			left += (int) mPaint.measureText(str);
			str = "  S: ";
			value=0;
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				value = mMyApp.getTrendData(m_iIndex).WSZL;
			
			str += ViewTools.getStringByVolume(value, mStockData.market, 100, 6, true);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			if(mDataNum >= 1) {
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(1.0f);
				
				double YScales = 0;
				if (0 < (maxvalue-minvalue)) {
					YScales = (mLineSpace*2) / (double) (maxvalue-minvalue);
				}
				// y of value zero. With min -200, max 600 and a spacing of 46, the scale is 92/800
				// = 0.115 and zero sits 23 px above the bottom. The dashed line is drawn only when
				// that y is strictly inside the panel.
				int midY = mTechBottomY - (int)((0-minvalue)*YScales+0.5);
				if(midY > mTechTopY && midY < mTechBottomY) {
					linePaint.setAntiAlias(false);
					linePaint.setColor(COLOR.PRICE_UP);
					PathEffect effect1 = new DashPathEffect(new float [] { 2, 2 }, 0);
					linePaint.setPathEffect(effect1);
					Path path1 = new Path();
					path1.moveTo(mLineLeft, midY);
					path1.lineTo(mLineRight, midY);			
					canvas.drawPath(path1, linePaint);
				}
				
				linePaint.setAntiAlias(true);
				linePaint.setPathEffect(mEffects);
				float x=mLineLeft+1;
				float y = (mTechBottomY - (int)((mMyApp.getTrendData(0).WBZL-minvalue)*YScales+0.5));
				Path path = new Path(); 
				path.moveTo(x, y);
				for (int i = 1; i < mDataNum; i++) {
					y = (mTechBottomY - (int)((mMyApp.getTrendData(i).WBZL-minvalue)*YScales+0.5));
				
					if(y > mTechTopY && y < mTechBottomY) {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
				
				linePaint.setColor(Color.RED);
				canvas.drawPath(path, linePaint);
			
				x = mLineLeft+1;
				y = (mTechBottomY - (int)((mMyApp.getTrendData(0).WSZL-minvalue)*YScales+0.5));
				path = new Path(); 
				path.moveTo(x, y);
				for (int i = 1; i < mDataNum; i++) {
					y = (mTechBottomY - (int)((mMyApp.getTrendData(i).WSZL-minvalue)*YScales+0.5));
					if(y > mTechTopY && y < mTechBottomY) {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
				
				linePaint.setColor(Color.GREEN);
				canvas.drawPath(path, linePaint);
				
				linePaint.setPathEffect(null);
				
				x = mLineLeft+1;
				for (int i = 0; i < mDataNum; i++) {
					long weicha = mMyApp.getTrendData(i).WBZL - mMyApp.getTrendData(i).WSZL;
					
					y = mTechBottomY - (int)((weicha-minvalue)*YScales+0.5);
					
					// Positive differences draw red bars up to one pixel above the zero line,
					// negative ones green bars from one pixel below it. Equal totals draw nothing.
					if(weicha > 0) {
						linePaint.setColor(Color.RED);
						canvas.drawLine(x, y, x, midY-1, linePaint);
					} else if(weicha < 0){
						linePaint.setColor(Color.GREEN);
						canvas.drawLine(x, midY + 1, x, y, linePaint);
					}
					
					x += mXScales;
				}
			}
		}
		
		/**
		 * Draws a single white line of ZLZJL over the min..max range of the loaded rows, with a
		 * dashed red zero line when zero falls inside the panel. The midpoint is labelled and the
		 * current value shown in the caption.
		 */
		protected void drawZLZJL(Canvas canvas) {
			if (m_iIndex < 0) {
				m_iIndex = 0;
			}
			
			long maxvalue = 0;
			long minvalue = 0;

			if(mDataNum>0) {
				tagLocalTrendData data;
				minvalue = mMyApp.getTrendData(0).ZLZJL;
				maxvalue = mMyApp.getTrendData(0).ZLZJL;
				for (int i = 1; i < mDataNum; i++) {
					data = mMyApp.getTrendData(i);
					maxvalue = Math.max(data.ZLZJL, maxvalue);
					
					minvalue = Math.min(data.ZLZJL, minvalue);
				}
			}
			
			mPaint.setColor(Color.YELLOW);
			mPaint.setTextSize(fontsizeL);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int tempY = (int) (mTechBottomY - mLineSpace - mFontH_M/3);
			String str = ViewTools.getStringByVolume((maxvalue+minvalue)/2, mStockData.market, 100, 6, true);
			ViewTools.DrawText(canvas, str, 0, mLineLeft-2, tempY, 0, mPaint);
			
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(Color.YELLOW);
			str = "资金流  ";
			int left = mLineLeft;
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			
			mPaint.setColor(Color.WHITE);
			left += (int) mPaint.measureText(str);
			long value=0;
			
			if(m_iIndex>=0 && m_iIndex<mMyApp.getTrendNum())
				value = mMyApp.getTrendData(m_iIndex).ZLZJL;

			str = ViewTools.getStringByVolume(value, mStockData.market, 100, 6, true);
			ViewTools.DrawText(canvas, str, left, mLineRight, mTechTextTopY, 0, mPaint);
			
			if(mDataNum >= 1) {
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.STROKE);
				linePaint.setStrokeWidth(1.0f);
				
				double YScales = 0;
				if (0 < (maxvalue-minvalue)) {
					YScales = (mLineSpace*2) / (double) (maxvalue-minvalue);
				}
				// Same zero-line placement as drawMMZL: with min -100, max 300 and a spacing of
				// 46, zero is 92×100/400 = 23 px above the bottom.
				int midY = mTechBottomY - (int)((0-minvalue)*YScales+0.5);
				if(midY > mTechTopY && midY < mTechBottomY) {
					linePaint.setColor(Color.RED);
					PathEffect effect1 = new DashPathEffect(new float [] { 1, 1 }, 0);
					linePaint.setPathEffect(effect1);
					Path path1 = new Path();
					path1.moveTo(mLineLeft, midY);
					path1.lineTo(mLineRight, midY);			
					canvas.drawPath(path1, linePaint);
				}
				
				
				float x=mLineLeft+1;
				float y = (mTechBottomY - (int)((mMyApp.getTrendData(0).ZLZJL-minvalue)*YScales+0.5));
				Path path = new Path(); 
				path.moveTo(x, y);
				for (int i = 1; i < mDataNum; i++) {
					y = (mTechBottomY - (int)((mMyApp.getTrendData(i).ZLZJL-minvalue)*YScales+0.5));
				
					if(y > mTechTopY && y < mTechBottomY) {
						path.lineTo(x, y);
					}
					
					x += mXScales;
				}
				
				linePaint.setPathEffect(mEffects);
				linePaint.setColor(Color.WHITE);
				canvas.drawPath(path, linePaint);
			}
		}
		
		/**
		 * Handles a touch on the chart. Inside the price grid it moves the indicator and shows the
		 * popup. On release over the panel it cycles mType. On release elsewhere it closes the
		 * popup.
		 */
		public void onTouchLine(MotionEvent event) {
	        int x = (int)event.getX();
	        int y =  (int)event.getY();
	        
	        
	        int halfwidth = getClientHalfWidth();
	        
	        int oldflat = flag_position_showing;
	        
	        // The popup goes to the half opposite the finger: a touch on the left half shows it on
	        // the right, so it does not cover the touch point.
	        if(x <= halfwidth){
	        	flag_position_showing = POSITION_RIGHT;
	        } else {
	        	flag_position_showing = POSITION_LEFT;
	        }
	        
			// The grid bounds are shifted by the header height, because the event's y is measured
			// from the top of the layout that contains the header.
			if ((x>mLineLeft)&&(x<mLineRight)&&(y>mTlineTopY+mStockPriceView.getHeight()) && (y<mTlineBottomY+mStockPriceView.getHeight())) {
				
					// The index is the minute under the finger: x 210 with a left edge of 60 and a
					// step of 1.496 gives 100.27, which becomes 100. A position past the loaded
					// rows selects the last row.
					double index = (x - mLineLeft) / mXScales;
					if (index >= 0 && index < mDataNum) {
						m_iIndex = (int) index;
					} else {
						m_iIndex = mDataNum - 1;
					}
			        
					// Switching sides removes the box so PopupInfo recreates it with the other
					// side's margins.
					if(oldflat != flag_position_showing)
						DismissInfo();
					
					PopupInfo();	//弹出提示框体信息		

			        invalidate();				//该指示线部分重新绘屏
				
				} else {
					// Panel cycling happens only on ACTION_UP, so a drag produces at most one
					// change.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if ((x>mLineLeft)&&(x<mLineRight)&&(y>mTechTopY) && (y<mTechBottomY + mStockPriceView.getHeight())) {	
								// The next type wraps within the current range. Without the flag,
								// a futures stock cycles 1..5 and other stocks 1..3. With the
								// flag, an index cycles 9..10 and other stocks 6..8.
								mType++;
								if(bZhuliFlag && mStockData.IsIndex() && mType > TECH_ZMM) {
									mType = TECH_ZLZJL;
								}
								else if(bZhuliFlag && !mStockData.IsIndex() && mType > TECH_MMZL) {
									mType = TECH_ZLDX;
								}
								else if(!bZhuliFlag && mType > mTypeFS_MAX) {
									mType = TECH_VOLUME;
								}

							invalidate();
						} else {
							DismissInfo();
							
							invalidate();
						}
					}
				}
	    }
	}
}
