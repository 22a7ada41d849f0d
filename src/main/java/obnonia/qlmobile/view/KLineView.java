/*
 * Shows a candlestick chart for the current instrument: a price header (Ctrl_StockPrice) above an
 * inner KLine view that draws bars, moving averages and one switchable indicator panel. Whenever
 * the window becomes visible, the instrument is re-read from the QLMobile application and
 * updateAllData refreshes both header and chart. Gestures enter through onTouchLine, onMoveLine,
 * onScrollLine and onScaleLine and are passed on to KLine, which reads and writes the outer fields
 * m_iIndex, mTechType, mPopinfoFlag and flag_position_showing directly. The info popup and the
 * qrbz signal buttons are child views of this layout, placed by offsetting KLine coordinates with
 * getLineTop.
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
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.AnalyFunc;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

/**
 * Child order matters: the vertical layout holding header and chart is added first, so the popup
 * and signal buttons added later draw on top of the chart.
 */
public class KLineView extends FrameLayout{
	public final static String TAG = KLineView.class.getSimpleName();

	/**
	 * Only the first AVERAGE_NUM entries of the six-period table in the KLine constructors are
	 * used, so with 3 the chart shows the 5, 10 and 20 bar averages and drawKLine prints only the
	 * first three labels.
	 */
	private static final int AVERAGE_NUM = 3;							//K线均线数量
	
	private Ctrl_StockPrice mStockPriceView;							//股票价格区域控件
	private KLine mKLine;

	/**
	 * Bar cycle code set through SetCycle. drawKLine maps it to the caption, and drawRule uses the
	 * minute date format for 4 and 5. For 4 and 5 the CCL, ZLCC, ZLHYD and DDX panels show a
	 * not-supported message instead of a plot.
	 */
	private int mCycle;
	public static final int TYPE_KLINE = 0;
	public static final int TYPE_TOPWIN = 1;
	
	/**
	 * Builds the fixed two-child layout once; the chart gets no data here, since mStockData is
	 * first loaded when the window becomes visible.
	 */
	public KLineView(Context context) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// The application context must be a QLMobile instance or this cast throws; every data read
		// in this class goes through mMyApp.
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;

		//设置一个跟View差不多大的LinearLayout
		LinearLayout layoutmain = new LinearLayout(context);
		layoutmain.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mStockPriceView = new Ctrl_StockPrice(context);
		layoutmain.addView(mStockPriceView, lp);
		// Hides the header's layout_button row, leaving only its price display above the chart.
		mStockPriceView.findViewById(obnonia.qlmobile.R.id.layout_button).setVisibility(View.GONE);

		lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mKLine = new KLine(context);
		layoutmain.addView(mKLine, lp);
		
		this.addView(layoutmain);
		// Popup width in pixels from the popupinfo_width dimension; PopupInfo uses it to
		// right-align the popup.
		mPopupViewWidth = (int)context.getResources().getDimension(R.dimen.popupinfo_width);
	}
	
	/**
	 * Refreshes everything for mStockData, which must already be non-null;
	 * onWindowVisibilityChanged sets it just before calling this. Signal buttons are removed first
	 * because they belong to the previous data. The next KLine draw re-adds them through showQRBZ
	 * for bars whose qrbz is non-zero.
	 */
	public void updateAllData(){
		for(Button obj : m_ary_btn_GoldStairs){
			removeView(obj);
		}
		m_ary_btn_GoldStairs.clear();
		
		mStockData_old.copy(mStockData);
		m_index_GoldStairs = 0;

		// mTypeFS_MAX caps tap-cycling of the indicator panel outside Zhuli mode. A value of 5
		// stops the cycle at TECH_RSI, while 6, used when IsQH_ShangPin or IsQH_GuZhi is true,
		// also reaches TECH_CCL.
		if(!mStockData.IsQH_ShangPin() && !mStockData.IsQH_GuZhi()){
			mTypeFS_MAX = 5;
		}else{
			mTypeFS_MAX = 6;
		}
		mTypeZL_MAX = 9;
		
		if(mKLine!=null){
			mKLine.updateAllData();
		}
		if(mStockPriceView!=null)
			mStockPriceView.updateData(mStockData);
		// When the popup was open, its fields are refilled from the new data at the unchanged
		// cursor index; PopupInfo closes it instead if that index is now out of range.
		if(mPopinfoFlag){
			PopupInfo();
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Every return to visibility re-reads the current instrument from the application, so a
		// switch made while this view was hidden is picked up here.
		if(visibility == VISIBLE){//变为可见
			mStockData = mMyApp.getCurrStockData();
			
			updateAllData();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Returns the chart to the default bar width and the newest bars, because resetParam restores
	 * the -1 start sentinel that getShowNum replaces with the last screenful. dataInit runs before
	 * DismissInfo clears mPopinfoFlag, so it moves the cursor to the last bar only when no popup
	 * was open; otherwise the cursor stays at 0 from resetParam.
	 */
	public void resetKLineParam(){
		L.i("KLineView", "resetKLineParam");
		mKLine.resetParam();
		mKLine.dataInit();
		DismissInfo();
	}
	
	public void onTouchLine(MotionEvent event){
		mKLine.onTouchLine(event);
	}
	
	public void onMoveLine(MotionEvent event){
		mKLine.onMoveLine(event);
	}
	
	/**
	 * Signal buttons sit at the old bar x coordinates, so they are removed before the bars shift;
	 * the next draw re-adds them at the new positions.
	 */
	public void onScrollLine(float y, float dx, float dy){
		for(Button obj : m_ary_btn_GoldStairs){
			removeView(obj);
		}
		m_ary_btn_GoldStairs.clear();

		mKLine.onScrollLine(y, dx, dy);
	}
	
	/**
	 * A new bar width moves every bar, so, as with scrolling, the buttons are dropped here and
	 * recreated on the next draw.
	 */
	public void onScaleLine(float dy){
		for(Button obj : m_ary_btn_GoldStairs){
			removeView(obj);
		}
		m_ary_btn_GoldStairs.clear();
		
		mKLine.onScaleLine(dy);
	}

	/**
	 * Filled in the constructor from a dimension resource; 0 until then.
	 */
	private int mPopupViewWidth = 0;
	/**
	 * Fills the floating info panel for bar m_iIndex, comparing each price with the previous bar's
	 * close to choose its color. The panel is inflated and positioned only when none exists, and
	 * its margin is not updated afterwards. Callers that change flag_position_showing therefore
	 * call DismissInfo first to force a new placement.
	 */
	public void PopupInfo(){
		// An index outside the loaded bars closes any open panel instead of showing stale values.
		if(m_iIndex<0 || m_iIndex>=mMyApp.getKLineNum()){
			L.d(TAG, "PopupInfo--->DismissInfo");
			DismissInfo();
			return;
		}
		if(mPopInfo==null){//添加pop视图
			mPopInfo = ((LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE))
					.inflate(obnonia.qlmobile.R.layout.pop_klineinfo, null);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,
					Gravity.LEFT);
			// getLineTop converts KLine's area top into this FrameLayout's coordinates, placing
			// the panel below the price header.
			int top = mKLine.getLineTop();
			int halfwidth = mKLine.getClientHalfWidth();
			// POSITION_RIGHT right-aligns the panel. With a client width of 480 (half 240) and a
			// panel width of 150, the left margin is 480 - 150 = 330; otherwise the panel sits at
			// the left edge.
			if(flag_position_showing==POSITION_RIGHT){
				lp.setMargins(halfwidth*2-mPopupViewWidth, top, 0, 0);
			}else{
				lp.setMargins(0,top,0,0);
			}
			this.addView(mPopInfo, lp);
		}
		
		// The flag is set before the bar is fetched, so a null bar returns with the panel still
		// shown and flagged.
		mPopinfoFlag = true;
		tagLocalKLineData prevData;
		
		tagLocalKLineData KData = mMyApp.getKLineData(m_iIndex);
		if(KData==null)
			return;
		// The first bar has no predecessor and is compared with itself, so its change is 0 and its
		// close colors as unchanged.
		if(m_iIndex>0){
			prevData = mMyApp.getKLineData(m_iIndex-1);
		}else{
			prevData = KData;
		}
		//开盘
		String value = ViewTools.getStringByPrice(KData.open, mStockData.now, mStockData.pricedot);
		TextView fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field0);
		fieldView.setTextColor(ViewTools.getColor(KData.open, prevData.close));
		fieldView.setText(value);
		//最高
		value = ViewTools.getStringByPrice(KData.high, mStockData.now, mStockData.pricedot);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field1);
		fieldView.setTextColor(ViewTools.getColor(KData.high, prevData.close));
		fieldView.setText(value);
		//最低
		value = ViewTools.getStringByPrice(KData.low, mStockData.now, mStockData.pricedot);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field2);
		fieldView.setTextColor(ViewTools.getColor(KData.low, prevData.close));
		fieldView.setText(value);
		//收盘
		value = ViewTools.getStringByPrice(KData.close, mStockData.now, mStockData.pricedot);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field3);
		fieldView.setTextColor(ViewTools.getColor(KData.close, prevData.close));
		fieldView.setText(value);
		//涨跌幅
		value = ViewTools.getZDF(KData.close-prevData.close, prevData.close, 1, true, true);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field4);
		fieldView.setTextColor(ViewTools.getColor(KData.close, prevData.close));
		fieldView.setText(value);
		//成交
		L.d(TAG, "PopupInfo--->"+KData.volume+", "+mStockData.unit);
		// Volume is formatted with the instrument's own unit, whereas the amount below passes a
		// fixed 100.
		value = ViewTools.getStringByVolume(KData.volume, mStockData.market, mStockData.unit, 6, false);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field5);
		// A formatted value beginning with "--" is shown in white, and any other value in the
		// highlight color used throughout the panel.
		fieldView.setTextColor(value.startsWith("--")?0xFFFFFFFF:0xFFEEEC81);
		fieldView.setText(value);
		//金额
		value = ViewTools.getStringByVolume(KData.amount, mStockData.market, 100, 6, false);
		fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field6);
		fieldView.setTextColor(value.startsWith("--")?0xFFFFFFFF:0xFFEEEC81);
		fieldView.setText(value);
		
		View view_ccl = mPopInfo.findViewById(obnonia.qlmobile.R.id.layout_gzqh_ccl);
		View view_jsj = mPopInfo.findViewById(obnonia.qlmobile.R.id.layout_gzqh_jsj);
		View view_hsl = mPopInfo.findViewById(obnonia.qlmobile.R.id.layout_hsl);
		// Rows are swapped per instrument kind. IsQH instruments show the ccl and jsj rows and
		// hide the hsl row; all others hide those two and show the turnover computed from volume
		// and ltgb.
		if(mStockData.IsQH()){
			view_ccl.setVisibility(View.VISIBLE);
			view_jsj.setVisibility(View.VISIBLE);
			view_hsl.setVisibility(View.GONE);
			//持仓量
			value = ViewTools.getStringByGu_unprocess(KData.ccl, mStockData.market, mStockData.unit, 6, false);
			fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field7);
			fieldView.setTextColor(value.startsWith("--")?0xFFFFFFFF:0xFFEEEC81);
			fieldView.setText(value);
			//结算价
			value = ViewTools.getStringByPrice(KData.jsj, mStockData.now, mStockData.pricedot);
			fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field8);
			fieldView.setTextColor(ViewTools.getColor(KData.jsj, prevData.close));
			fieldView.setText(value);
		}else{
			view_ccl.setVisibility(View.GONE);
			view_jsj.setVisibility(View.GONE);
			view_hsl.setVisibility(View.VISIBLE);
			//换手比
			String value1 = ViewTools.getHSL(KData.volume, mStockData.ltgb, true);
			fieldView = (TextView)mPopInfo.findViewById(obnonia.qlmobile.R.id.kline_popinfo_field9);
			fieldView.setText(value1);
		}
	}

	/**
	 * Removing the view and clearing the reference together means the next PopupInfo inflates a
	 * fresh panel with margins taken from the current flag_position_showing. When no panel exists,
	 * mPopinfoFlag is left as it was.
	 */
	public void DismissInfo(){
		if(mPopInfo!=null){
			this.removeView(mPopInfo);
			mPopInfo = null;
			mPopinfoFlag = false;
		}
	}
	
	/**
	 * Signal buttons currently attached to this layout; each bar index appears at most once, which
	 * showQRBZ checks before adding.
	 */
	private ArrayList<Button> m_ary_btn_GoldStairs = new ArrayList<Button>();
	/**
	 * Counts bars with non-zero qrbz seen by showQRBZ since updateAllData last reset it; every
	 * redraw increments it again for the same bars.
	 */
	private int m_index_GoldStairs = 0;

	/**
	 * Called by drawKLine for each visible bar while flag_hjjttx is non-zero, with the bar's x
	 * span (left, right) and the y of its high (top) and low (bottom) in KLine coordinates. A
	 * positive qrbz places a buy button under the low, a negative one a sell button above the
	 * high, and zero adds nothing. The canvas is not drawn on.
	 */
	public void showQRBZ(Canvas canvas, int index, tagLocalKLineData data, int left, int right, int top, int bottom){
		if(data==null){
			L.e(TAG, "showQRBZ--->data==null");
			return;
		}
		
		if(data.qrbz!=0)
			m_index_GoldStairs++;
		if(data.qrbz>0){
			final MyButton btn = new MyButton(mContext);
			btn.data = data;
			btn.index = index;
			btn.left = left;
			btn.right = right;
			btn.top = top;
			btn.bottom = bottom;
			btn.setFocusableInTouchMode(true);
			btn.setBackgroundResource(R.drawable.goldstair_buy);
			// The listener consumes every event by returning true, so touches on the button never
			// reach the chart underneath. On ACTION_DOWN any visible dialog is dismissed and a new
			// non-cancelable one is built, so at most one signal dialog is open at a time.
			btn.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							L.e(TAG, "showQRBZ--->data.qrbz>0.onTouch");
				    		if(mDlg!=null && mDlg.isShowing()){
				    			mDlg.dismiss();
				    			mDlg = null;
				    		}
				    		if(mDlg==null){
								mDlg = new AlertDialog.Builder(mContext)
						    			.setMessage("您的客户经理"+mMyApp.m_obj_pa_8.broker_name+"提醒您，黄金阶梯在此点位发出买入信号")
						    			.setCancelable(false)
						    			.setPositiveButton("确定",new DialogInterface.OnClickListener(){
						    	        	public void onClick(DialogInterface dialog, int which) {
						    	        		// Clearing mDlg on OK makes the next touch build a
						    	        		// fresh dialog instead of reusing a dismissed one.
						    	        		mDlg = null;
						    	        	}
						    	        }).create();
				    		}
							mDlg.show();
							break;
						case MotionEvent.ACTION_UP:
							break;
					}
					return true;
				}
			});
			// The button is a square 6 pixels wider than the bar and shifted left by 3, so it is
			// centred on the bar: a bar 5 pixels wide at x=100 gives an 11 pixel square starting
			// at 97.
			int gap = 6;
			int size = right-left+gap;
			LayoutParams lp = new LayoutParams(size,size,Gravity.LEFT);
			// Adding getLineTop to the low converts KLine's y into this layout's coordinates, so
			// the button starts right below the bar's low.
			lp.setMargins(left - gap/2, mKLine.getLineTop()+bottom, 0, 0);
			if(lp.topMargin>mKLine.getKLineRectBoundBottom())
				lp.topMargin = mKLine.getLineTop()+bottom;
	
			// drawKLine calls this on every redraw, so without the index check each draw would
			// stack another button on the same bar.
			boolean bAdd = true;
			for(Button obj : m_ary_btn_GoldStairs){
				if(((MyButton)obj).index == btn.index){
					bAdd = false;
					break;
				}
			}
			if(bAdd){
				m_ary_btn_GoldStairs.add(btn);
				this.addView(btn, lp);
			}
		}else if(data.qrbz<0){
			final MyButton btn = new MyButton(mContext);
			btn.data = data;
			btn.index = index;
			btn.left = left;
			btn.right = right;
			btn.top = top;
			btn.bottom = bottom;
			btn.setFocusableInTouchMode(true);
			btn.setBackgroundResource(R.drawable.goldstair_sell);
			btn.setOnTouchListener(new OnTouchListener(){
				public boolean onTouch(View v, MotionEvent event) {
				    switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							L.e(TAG, "showQRBZ--->data.qrbz<0.onTouch");
							if(mDlg!=null && mDlg.isShowing()){
								mDlg.dismiss();
								mDlg = null;
							}
							if(mDlg==null){
								mDlg = new AlertDialog.Builder(mContext)
										.setMessage("您的客户经理"+mMyApp.m_obj_pa_8.broker_name+"提醒您，黄金阶梯在此点位发出卖出信号")
										.setCancelable(false)
										.setPositiveButton("确定",new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog, int which) {
												mDlg = null;
											}
								        }).create();
							}
							mDlg.show();
							break;
						case MotionEvent.ACTION_UP:
							break;
					}
					return true;
				}
			});
			int gap = 6;
			int size = right-left+gap;
			LayoutParams lp = new LayoutParams(size,size,Gravity.LEFT);
			// The sell button ends at the bar's high. If that top lies above the K area bound, it
			// is moved to start size pixels below the high instead.
			lp.setMargins(left - gap/2, mKLine.getLineTop()+(top-size), 0, 0);
			if(lp.topMargin<mKLine.getKLineRectBoundTop())
				lp.topMargin = mKLine.getLineTop()+(top+size);
			
			boolean bAdd = true;
			for(Button obj : m_ary_btn_GoldStairs){
				if(((MyButton)obj).index == btn.index){
					bAdd = false;
					break;
				}
			}
			if(bAdd){
				m_ary_btn_GoldStairs.add(btn);
				this.addView(btn, lp);
			}
		}
	}
	/**
	 * One dialog shared by the buy and sell buttons; it is replaced on each touch and cleared by
	 * its OK button.
	 */
	public AlertDialog mDlg;
	/**
	 * Button that carries its bar's data and geometry; this class reads only index from it, to
	 * detect a bar that already has a button.
	 */
	public class MyButton extends Button{
		public tagLocalKLineData data = new tagLocalKLineData();
		public int index = 0;
		public int right = 0;
		public int left = 0;
		public int top = 0;
		public int bottom = 0;
		public MyButton(Context context) {
			super(context);
		}
    }

	/**
	 * Takes effect on the next draw; no invalidate is issued here.
	 */
	public void SetCycle(int cycle){
		mCycle = cycle;
	}

	/**
	 * Draws the chart itself. Layout fields come from drawInit using the size received in
	 * onLayout, and the data cache comes from dataInit; onDraw only reads them, reloading when the
	 * bar count changed. The outer m_iIndex is the cursor bar, and mTechType chooses the lower
	 * panel.
	 */
	public class KLine extends View
	{
		private int mFontH_M = 0;									//大字体高度
		private int mFontH = 0;										//普通字体高度
		private int fontSize = 10;									//字体大小

		/**
		 * mLeft and mRight copy the client rect's horizontal bounds for drawStockPrice.
		 */
		private int mLeft = 0;
		private int mRight = 0;
		
		private int mStockPanelY = 0;								//股票的Y坐标
		
		/**
		 * Bars are drawn between mLineLeft and mLineRight; mLineLeft leaves room for the price
		 * labels on the left.
		 */
		private int mLineLeft = 0;									//线段左端X坐标
		private int mLineRight = 0;									//线段右端X坐标
		/**
		 * The K area and the indicator area are stacked vertically, separated by a gap one
		 * small-font height tall that holds the indicator labels and the date box.
		 */
		private int mKlineTopY = 0;									//k线区域顶部Y坐标
		private int mKlineBottomY = 0;								//k线区域底部Y坐标
		private int mTechTopY = 0;									//技术区域顶部Y坐标
		private int mTechBottomY = 0;								//技术区域底部Y坐标
		/**
		 * One eighth of the drawable height; six of these spaces go to the K area and two to the
		 * indicator area.
		 */
		private double mLineSpace = 0;								//线条间隔
		
		private int mShadeColor = COLOR.COLOR_SHADE;		//股票标题区域颜色
		private int mEndColor = Color.BLACK;		//同上
		/**
		 * -1 is a sentinel meaning anchor to the newest bars; getShowNum replaces it once the
		 * screen width is known.
		 */
		private int m_iStart;										//第一个k线在数据中的位置
		private int m_iSeparate;									//k线间隔
		private int m_iItemWidth;									//k线宽

		/**
		 * Number of bars that fit the drawing width at the current item width plus separation;
		 * m_iShowNum equals this, or fewer when the data runs out.
		 */
		private int m_iScreenNum;									//满屏k线数量
		private int m_iShowNum;										//当前显示k线数量
		
		private ArrayList<tagLocalKLineData> mKData;				//原始数据
		/**
		 * Vertical range of the visible bars, including visible non-zero average values;
		 * recomputed on every drawKLine.
		 */
		private int mMaxPrice;										//k线最高值
		private int mMinPrice;										//k线最低值

		/**
		 * Each average holds one value per bar in data, where zero marks bars that lack enough
		 * history.
		 */
		private tagLocalKLineData.tagKAverageInfo[] mKAverage;		//均线

		private Bitmap mBitmap_Up = null;							//上涨箭头位图
		private Bitmap mBitmap_Down = null;							//下跌箭头位图
		
		/**
		 * Count reported by the application at the last dataInit; updateKLine compares it with
		 * mKData.size() to detect a changed list.
		 */
		private int mKNum = 0;										//k线数量
		
		/**
		 * Vertical offset that maps KLine y values into the outer layout. drawInit sets mKlineTopY
		 * to mFontH_M/2, so after layout this equals the header height: with mFontH_M 17 it is 8 +
		 * h - 8 = h.
		 */
		public int getLineTop(){
			return mKlineTopY + mStockPriceView.getHeight()
					- mFontH_M/2;
		}
		
		public int getKLineRectBoundTop(){//K线区域上边界
			return mKlineTopY;
		}
		
		public int getKLineRectBoundBottom(){//K线区域下边界
			return mKlineBottomY;
		}
		
		/**
		 * Half the client width, used to place the popup and to decide which side of the chart a
		 * touch is on.
		 */
		public int getClientHalfWidth(){
			int halfwidth = (mClientRect.right-mClientRect.left)/2;
			return halfwidth;
		}
		
		/**
		 * Bounds received in onLayout, relative to the parent layout. This view sits below the
		 * header, so top equals the header height and bottom minus the header height is this
		 * view's own height.
		 */
		Rect mClientRect = new Rect();
		Paint mPaint = new Paint();
		Paint linePaint = new Paint();

		/**
		 * Both constructors set identical defaults: start sentinel -1, 2 pixel separation, 5 pixel
		 * bar width, and the first AVERAGE_NUM periods and colors from the six-entry tables.
		 */
		public KLine(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			
			mPaint.setAntiAlias(true);

			mFontH_M = ViewTools.getFontHeight(14);			//大字体高度
			mFontH = ViewTools.getFontHeight(fontSize);		//普通字体高度

			mBitmap_Up = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_up);
			mBitmap_Down = BitmapFactory.decodeResource(getResources(),
					R.drawable.green_down);
			m_iStart = -1;
			m_iSeparate = 2;
			m_iItemWidth = 5;
			//获取均线参数
			int[] para = { 5, 10, 20, 60, 120, 250 };
			int[] color ={ Color.WHITE, Color.YELLOW, 0xffff00ff, 0xff00ff00, Color.rgb(0, 130, 255), Color.rgb(205, 50, 153) };
			mKAverage = new tagLocalKLineData.tagKAverageInfo[AVERAGE_NUM];
			for (int i = 0; i < AVERAGE_NUM; ++i) {
				mKAverage[i] = new tagLocalKLineData.tagKAverageInfo();
				mKAverage[i].para = para[i];
				mKAverage[i].color = color[i];
			}
		}
		
		/**
		 * Constructor used by KLineView; it sets the same defaults as the attribute-set
		 * constructor.
		 */
		public KLine(Context context)
		{
			super(context);
			
			mPaint.setAntiAlias(true);

			mFontH_M = ViewTools.getFontHeight(14);			//大字体高度
			mFontH = ViewTools.getFontHeight(fontSize);		//普通字体高度

			mBitmap_Up = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_up);
			mBitmap_Down = BitmapFactory.decodeResource(getResources(),
					R.drawable.green_down);
			m_iStart = -1;
			m_iSeparate = 2;
			m_iItemWidth = 5;									
			//获取均线参数
			int[] para = { 5, 10, 20, 60, 120, 250 };
			int[] color ={ Color.WHITE, Color.YELLOW, 0xffff00ff,
					0xff00ff00, Color.rgb(0, 130, 255), Color.rgb(205, 50, 153)};
			mKAverage = new tagLocalKLineData.tagKAverageInfo[AVERAGE_NUM];
			for (int i = 0; i < AVERAGE_NUM; ++i) {
				mKAverage[i] = new tagLocalKLineData.tagKAverageInfo();
				mKAverage[i].para = para[i];
				mKAverage[i].color = color[i];
			}
		}
		
		/**
		 * Back to default zoom and the newest bars; m_iIndex is set to 0, and dataInit may move it
		 * to the last bar afterwards.
		 */
		public void resetParam(){
			m_iStart = -1;
			m_iItemWidth = 5;//重置为默认缩放状态
			m_iIndex = 0;
		}

		/**
		 * Derives every layout coordinate from mClientRect. Example with a local height of 300,
		 * mFontH_M 16 and mFontH 12: mKlineTopY is 8, mTechBottomY 295, mLineSpace (295-8-12)/8 =
		 * 34.375, mTechTopY 226 after truncating 226.25, and mKlineBottomY 214. The K area spans
		 * six line spaces (8 to about 214) and the indicator area two.
		 */
		private void drawInit(){
			mLeft = mClientRect.left;
			mRight = mClientRect.right;
			mStockPanelY = 0;
			mPaint.setTextSize(fontSize);
			// The width of a sample price string at the small font size reserves the left margin
			// for the price scale.
			mLineLeft = (int)mPaint.measureText("12345.67");
			mLineRight = mClientRect.right - 5;
			mKlineTopY = mStockPanelY + mFontH_M / 2;
			// mClientRect.bottom is in parent coordinates, so subtracting the header height
			// converts it to this view's own height; 5 pixels are kept free at the bottom.
			mTechBottomY = mClientRect.bottom - mStockPriceView.getHeight()
					- 5;
			mLineSpace = (double) (mTechBottomY - mKlineTopY - mFontH) / 8;
			mTechTopY = (int) (mTechBottomY - 2 * mLineSpace);				
			mKlineBottomY = mTechTopY - mFontH;
		}
		/**
		 * Reloads references from the application and recomputes the averages. It must run after
		 * drawInit because getShowNum uses mLineLeft and mLineRight. The cursor moves to the
		 * newest bar only when no popup is open, so an open popup keeps its bar across refreshes.
		 */
		private void dataInit(){
			L.i("KLineView", "dataInit");
			mStockData = mMyApp.getCurrStockData();
			mKData = mMyApp.getKLineData();
			mKNum = mMyApp.getKLineNum();
			if (mPopinfoFlag == false && mKNum > 0){
				m_iIndex = mKNum - 1;
				L.d("KLineView", "dataInit--->m_iIndex = "+m_iIndex+", mKNum = "+mKNum);
			}
			for (int i = 0; i < AVERAGE_NUM; ++i) {
				// Each series is cleared first, so a period longer than the data leaves the series
				// untouched by the average calculation.
				STD.memset(mKAverage[i].data);
				if (mKNum >= mKAverage[i].para) {
					for (int ii = 0; ii < mKNum; ++ii) {
						mKAverage[i].data[ii] = mKData.get(ii).close;
					}
					// Index instruments use AnalyFunc.EMA and all others AnalyFunc.MA, both
					// working in place over the copied closes.
					if (mStockData.IsIndex()) {
						AnalyFunc.EMA(mKAverage[i].data, mKNum, mKAverage[i].para);
					} else {
						AnalyFunc.MA(mKAverage[i].data, mKNum, mKAverage[i].para);
					}
					// The first para-1 values are zeroed because fewer than para bars precede
					// them: for the 20 bar average, bars 0 to 18 read 0 and bar 19 holds the first
					// value.
					for (int n = 0; n < mKAverage[i].para - 1; ++n) {
						mKAverage[i].data[n] = 0;
					}
				}
			}
			// Range reset; drawKLine recomputes it from the visible bars.
			mMaxPrice = 0;
			mMinPrice = 0;
			getShowNum();
		}
		
		public void updateAllData(){
			dataInit();
			this.invalidate();
		}
		private void drawNow(Canvas canvas){
			updateKLine(canvas);
		}

		/**
		 * Layout is recomputed only when the bounds change. drawInit must precede dataInit because
		 * the screen bar count depends on the new width.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			super.onLayout(changed, left, top, right, bottom);
			
			if (changed)
			{
				mClientRect.set(left, top, right, bottom);
				drawInit();
				dataInit();
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			drawNow(canvas); 
		}
		
		protected void drawBackground(Canvas canvas) {
			// 画K线区域背景
			linePaint.setAntiAlias(true);
			linePaint.setPathEffect(null);
			linePaint.setColor(Color.DKGRAY);
			linePaint.setStyle(Style.STROKE);
			canvas.drawLine(mLineLeft, mKlineTopY, mLineRight, mKlineTopY,
					linePaint);
			canvas.drawLine(mLineLeft, mKlineBottomY, mLineRight, mKlineBottomY,
					linePaint);
			canvas.drawLine(mLineLeft, mKlineTopY, mLineLeft, mKlineBottomY,
					linePaint);
			canvas.drawLine(mLineRight, mKlineTopY, mLineRight, mKlineBottomY,
					linePaint);

			// 画技术指标区域背景
			canvas.drawLine(mLineLeft, mTechTopY, mLineRight, mTechTopY,
					linePaint);
			canvas.drawLine(mLineLeft, mTechBottomY, mLineRight, mTechBottomY,
					linePaint);
			canvas.drawLine(mLineLeft, mTechTopY, mLineLeft, mTechBottomY,
					linePaint);
			canvas.drawLine(mLineRight, mTechTopY, mLineRight, mTechBottomY,
					linePaint);

			PathEffect dasheffect = new DashPathEffect(new float[] { 2, 2 }, 0);
			linePaint.setPathEffect(dasheffect);
			Path linepath = new Path();
			float lineY = mKlineTopY;
			lineY = (float) (lineY + mLineSpace);
			linepath.moveTo(mLineLeft, lineY);
			linepath.lineTo(mLineRight, lineY);
			canvas.drawPath(linepath, linePaint); // 画第1根
			lineY = (float) (lineY + mLineSpace);
			linepath.moveTo(mLineLeft, lineY);
			linepath.lineTo(mLineRight, lineY);
			canvas.drawPath(linepath, linePaint); // 画第2根
			lineY = (float) (lineY + mLineSpace);
			linepath.moveTo(mLineLeft, lineY);
			linepath.lineTo(mLineRight, lineY);
			canvas.drawPath(linepath, linePaint); // 画第3根
			lineY = (float) (lineY + mLineSpace);
			linepath.moveTo(mLineLeft, lineY);
			linepath.lineTo(mLineRight, lineY);
			canvas.drawPath(linepath, linePaint); // 画第4根
			lineY = (float) (lineY + mLineSpace);
			linepath.moveTo(mLineLeft, lineY);
			linepath.lineTo(mLineRight, lineY);
			canvas.drawPath(linepath, linePaint); // 画第5根

			linepath.moveTo(mLineLeft, (float) (mTechTopY + mLineSpace));
			linepath.lineTo(mLineRight, (float) (mTechTopY + mLineSpace));
			canvas.drawPath(linepath, linePaint); // 画第1根
		}

		/**
		 * Draws the background, bars and chosen indicator panel, then the cursor. Any exception
		 * inside is printed and swallowed, so a failure leaves a partly drawn frame. A mTechType
		 * outside the listed constants draws no indicator.
		 */
		public void updateKLine(Canvas canvas) {
			// 画数据区域背景
			drawBackground(canvas);

			try {
				// The application may grow its bar list in place, so a count mismatch triggers a
				// reload before drawing.
				if(mKNum!=mKData.size()){
					dataInit();
				}
				// 画K线图
				drawKLine(canvas);
				// 画技术指标图
				if (mTechType == TECH_VOLUME || mTechType == TECH_AMOUNT) {
					drawVolume(canvas, mTechType);
				} else if (mTechType == TECH_MACD) {
					drawMACD(canvas);
				} else if (mTechType == TECH_KDJ) {
					drawKDJ(canvas);
				} else if (mTechType == TECH_RSI) {
					drawRSI(canvas);
				} else if (mTechType == TECH_CCL) {
					drawCCL(canvas);
				} else if (mTechType == TECH_ZLCC) {
					drawZLCC(canvas);
				} else if (mTechType == TECH_DDX) {
					drawDDX(canvas);
				} else if (mTechType == TECH_ZLHYD) {
					drawZLHYD(canvas);
				}
				// 画光标位置信息提示框
				drawRule(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Paints a five-row header. The left half holds the current price, change and change
		 * percent with an up or down arrow; the right half holds labels and values for open, high,
		 * low, volume and amount. Each row is mFontH_M tall with its own vertical gradient.
		 */
		protected void drawStockPrice(Canvas canvas) {
			int midX = (mLeft + mRight) / 2;
			
			// 画股票价格背景区的左边
			Rect rect = new Rect();
			rect.set(mLeft, mStockPanelY, midX, mStockPanelY + 5*mFontH_M);
			Shader shader = new LinearGradient(0, 0, 0, rect
					.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setAntiAlias(false);
			mPaint.setStyle(Style.FILL);
			mPaint.setShader(shader);
			canvas.drawRect(rect, mPaint); // 画背景

			// 画股票价格背景区的右边
			rect.set(midX, mStockPanelY, mRight, mStockPanelY + mFontH_M);
			Shader shader2 = new LinearGradient(rect.left, rect.top,
					rect.left, rect.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setShader(shader2);
			canvas.drawRect(rect, mPaint); // 画背景

			rect.set(midX, mStockPanelY + mFontH_M, mRight, mStockPanelY + 2
					* mFontH_M);
			Shader shader4 = new LinearGradient(rect.left, rect.top,
					rect.left, rect.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setShader(shader4);
			canvas.drawRect(rect, mPaint); // 画背景

			rect.set(midX, mStockPanelY + 2 * mFontH_M, mRight, mStockPanelY
					+ 3 * mFontH_M);
			Shader shader6 = new LinearGradient(rect.left, rect.top,
					rect.left, rect.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setShader(shader6);
			canvas.drawRect(rect, mPaint); // 画背景

			rect.set(midX, mStockPanelY + 3 * mFontH_M, mRight, mStockPanelY
					+ 4 * mFontH_M);
			Shader shader8 = new LinearGradient(rect.left, rect.top,
					rect.left, rect.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setShader(shader8);
			canvas.drawRect(rect, mPaint); // 画背景

			rect.set(midX, mStockPanelY + 4 * mFontH_M, mRight, mStockPanelY
					+ 5 * mFontH_M);
			Shader shader10 = new LinearGradient(rect.left, rect.top,
					rect.left, rect.bottom, new int[] { mShadeColor, mEndColor }, null,
					Shader.TileMode.CLAMP);
			mPaint.setShader(shader10);
			canvas.drawRect(rect, mPaint); // 画背景

			// 画背景区域的线框
			mPaint.setColor(Color.DKGRAY);
			mPaint.setShader(null);
			int tempY = mStockPanelY;
			tempY = tempY + mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint); // 第二条横线
			tempY = tempY + mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint); // 第三条横线
			tempY = tempY + mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint); // 第四条横线
			tempY = tempY + mFontH_M;
			canvas.drawLine(midX, tempY, mRight, tempY, mPaint); // 第五条横线

			// 画股票价格背景区的左边
			mPaint.setAntiAlias(true);
			int size = 26;
			mPaint.setTextSize(size);														// 设置字体大小
			mPaint.setTextAlign(Paint.Align.CENTER); 										// 设置字体对齐方式
			mPaint.setFakeBoldText(true);
			// The price color compares now with yesterday; the change and its percent below share
			// a color chosen from zd alone.
			mPaint.setColor(ViewTools.getColor(mStockData.now,mStockData.yesterday));		// 股票现价
			String temp=ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot);
			ViewTools.DrawText(canvas, temp, mLeft+10, midX, mStockPanelY+mFontH_M, mStockPanelY + 3
					* mFontH_M, mPaint);
			mPaint.setTextSize(14);		
			mPaint.setColor(ViewTools.getColor(mStockData.zd));								// 差价--涨跌								
			
			temp=ViewTools.getStringByPrice(mStockData.zd, mStockData.now, mStockData.pricedot);
			ViewTools.DrawText(canvas, temp, mLeft, (mLeft + midX) / 2, mStockPanelY
					+ 3 * mFontH_M, mStockPanelY + 5 * mFontH_M, mPaint);
			temp=ViewTools.getZDF(mStockData.zd, mStockData.yesterday, mStockData.now, true,true);
			ViewTools.DrawText(canvas, temp, (mLeft + midX) / 2, midX, mStockPanelY
					+ 3 * mFontH_M, mStockPanelY + 5 * mFontH_M, mPaint);
			// The arrow is centred vertically across rows two and three: top = panel y + mFontH_M
			// + (2*mFontH_M - bitmap height)/2. A zero change draws no arrow.
			int bHeight = mBitmap_Up.getHeight();
			if (mStockData.zd > 0)// 涨了，画上涨箭头
			{
				canvas.drawBitmap(mBitmap_Up, mLeft + 5, mStockPanelY + mFontH_M
						+ (2 * mFontH_M - bHeight) / 2, mPaint);
			} else if (mStockData.zd < 0)// 跌了，画下跌箭头
			{
				canvas.drawBitmap(mBitmap_Down, mLeft + 5, mStockPanelY
						+ mFontH_M + (2 * mFontH_M - bHeight) / 2, mPaint);
			}

			// 画股票价格背景区的右边
			mPaint.setFakeBoldText(false);														// 恢复为正常字体
			mPaint.setTextSize(14);																// 设置字体大小
			mPaint.setTextAlign(Paint.Align.LEFT); 												// 设置字体对齐方式
			mPaint.setColor(0xFF00FFFF);														// 设置颜色
			tempY = mStockPanelY;
			ViewTools.DrawText(canvas, "开盘", midX, mRight, tempY, 0, mPaint);
			tempY += mFontH_M;
			ViewTools.DrawText(canvas, "最高", midX, mRight, tempY, 0, mPaint);
			tempY += mFontH_M;
			ViewTools.DrawText(canvas, "最低", midX, mRight, tempY, 0, mPaint);
			tempY += mFontH_M;
			ViewTools.DrawText(canvas, "成交", midX, mRight, tempY, 0, mPaint);
			tempY += mFontH_M;
			ViewTools.DrawText(canvas, "金额", midX, mRight, tempY, 0, mPaint);

			tempY = mStockPanelY;
			ViewTools.DrawPrice(canvas, mRight, tempY, mStockData.open, mStockData.now,mStockData.yesterday, mStockData.pricedot, mPaint,false);
			tempY += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY, mStockData.high, mStockData.now, mStockData.yesterday, mStockData.pricedot, mPaint,false);
			tempY += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY, mStockData.low, mStockData.now, mStockData.yesterday, mStockData.pricedot,mPaint,false);
			tempY += mFontH_M;
			ViewTools.DrawVolume(canvas, mRight, tempY, mStockData.volume, mStockData.market, mStockData.unit, mPaint);
			tempY += mFontH_M;
			ViewTools.DrawAmount(canvas, mRight, tempY, mStockData.amount, mStockData.market, mPaint);
		}

		/**
		 * Draws the cycle caption, price scale, candles, average labels and average lines. The
		 * range covers the highs, lows and non-zero average values of the visible bars. If the
		 * range is empty (max <= min), max becomes min + 6000 so the scale divisor is never zero.
		 */
		protected void drawKLine(Canvas canvas) {
			// 画K线图
			String cycleStr = "";
			if(mCycle==1){
				cycleStr = "日线";
			}else if(mCycle==3){
				cycleStr = "月线";
			}else if(mCycle==2){
				cycleStr = "周线";
			}else if(mCycle==4){
				cycleStr = "5分钟";
			}else if(mCycle==6){
				cycleStr = "15分钟";
			}else if(mCycle==7){
				cycleStr = "30分钟";
			}else if(mCycle==5){
				cycleStr = "60分钟";
			}
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
			mPaint.setColor(Color.GRAY);
			ViewTools.DrawText(canvas, cycleStr, 0, mLineRight-2, mKlineTopY, 0, mPaint);


			if (mKNum > 0 && m_iStart < mKNum) {
				mMaxPrice = mKData.get(m_iStart).high;
				mMinPrice = mKData.get(m_iStart).low;
				for (int i = 0; i < m_iShowNum; ++i)// 获取价格最大及最小值
				{
					mMaxPrice = (mMaxPrice < mKData.get(m_iStart + i).high ? mKData
							.get(m_iStart + i).high
							: mMaxPrice);
					mMinPrice = (mMinPrice > mKData.get(m_iStart + i).low ? mKData
							.get(m_iStart + i).low
							: mMinPrice);
					for (int ii = 0; ii < AVERAGE_NUM; ++ii) {
						int value = mKAverage[ii].data[m_iStart + i];
						if (value != 0) {
							mMaxPrice = (mMaxPrice < value ? value : mMaxPrice);
							mMinPrice = (mMinPrice > value ? value : mMinPrice);
						}
					}
				}
			}
			if (mMaxPrice <= mMinPrice) {
				mMaxPrice = mMinPrice + 6000;
			}

			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
			mPaint.setColor(Color.GRAY);

			int tempY = mKlineTopY - mFontH / 3;
			// Seven labels one line space apart split the range into six steps. For example, max
			// 1200 and min 600 give a step of 100 and labels from 1200 down to 700; the last label
			// prints mMinPrice itself, so integer rounding of the step cannot shift it.
			int priceOffset = (mMaxPrice - mMinPrice) / 6;
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第2条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice - priceOffset, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第3条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice - priceOffset * 2, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第4条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice - priceOffset * 3, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第5条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice - priceOffset * 4, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第6条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMaxPrice - priceOffset * 5, 1, 0,
					mStockData.pricedot, mPaint,true);
			tempY = (int) (tempY + mLineSpace); // 第7条线
			ViewTools.DrawPrice(canvas, mLineLeft - 2, tempY, mMinPrice, 1, 0,
					mStockData.pricedot, mPaint,true);
			if (mKNum != 0) {
				linePaint.setAntiAlias(false);
				linePaint.setPathEffect(null);
				linePaint.setStyle(Style.FILL);

				// Price maps linearly to y with rounding: a K area 206 pixels high with min 600
				// and max 1200 gives a scale of about 0.343, so a close of 900 lands 103 pixels
				// above mKlineBottomY.
				double divscale = (double) (mKlineBottomY - mKlineTopY)
						/ (mMaxPrice - mMinPrice);
				int x = mLineLeft + 1;
				int y_open = 0, y_high = 0, y_low = 0, y_close = 0;

				tagLocalKLineData data = null;
				int oldColor = COLOR.KLINE_UP;
				for (int ii = 0; ii < m_iShowNum; ++ii) {
					data = mKData.get(m_iStart + ii);
					y_open = mKlineBottomY
							- (int) ((data.open - mMinPrice) * divscale + 0.5);
					y_high = mKlineBottomY
							- (int) ((data.high - mMinPrice) * divscale + 0.5);
					y_low = mKlineBottomY
							- (int) ((data.low - mMinPrice) * divscale + 0.5);
					y_close = mKlineBottomY
							- (int) ((data.close - mMinPrice) * divscale + 0.5);
					
					// The wick x is the bar's centre pixel. Widths stay odd (5 changed in steps of
					// 2), so a width of 5 gives x+2, with two pixels on each side.
					int mid = x+(m_iItemWidth-1)/2;
					if (data.close > data.open) {
						linePaint.setColor(COLOR.KLINE_UP);		
						oldColor = COLOR.KLINE_UP;
						Rect rect = new Rect();
						// A body whose open and close round to the same y is widened one pixel
						// upward so that it still shows.
						if(y_open == y_close){
							rect.set(x, y_close-1, x + m_iItemWidth, y_open);
						}else{
							rect.set(x, y_close, x + m_iItemWidth, y_open);
						}
						canvas.drawRect(rect, linePaint);
						canvas.drawLine(mid, y_close, mid, y_high, linePaint);
						canvas.drawLine(mid, y_open, mid, y_low, linePaint);
					} else if (data.close < data.open) {
						linePaint.setColor(Color.CYAN);
						oldColor = Color.CYAN;
						Rect rect = new Rect();
						if(y_open == y_close){
							rect.set(x, y_open-1, x + m_iItemWidth, y_close);
						}else{
							rect.set(x, y_open, x + m_iItemWidth, y_close);
						}
						canvas.drawRect(rect, linePaint);
						canvas.drawLine(mid, y_close, mid, y_low, linePaint);
						canvas.drawLine(mid, y_open, mid, y_high, linePaint);
					} else {
						if (m_iStart + ii > 0) {
							if (mKData.get(m_iStart + ii).close > mKData
									.get(m_iStart + ii - 1).close) {
								linePaint.setColor(COLOR.KLINE_UP);
								oldColor = COLOR.KLINE_UP;
							} else if (mKData.get(m_iStart + ii).close < mKData
									.get(m_iStart + ii - 1).close) {
								linePaint.setColor(Color.CYAN);
								oldColor = Color.CYAN;
							} else
								linePaint.setColor(oldColor);
						} else{
							linePaint.setColor(COLOR.KLINE_UP);
							oldColor = COLOR.KLINE_UP;
						}
						canvas.drawLine(x, y_open, x + m_iItemWidth, y_open,
								linePaint);
						canvas.drawLine(mid, y_high, mid, y_low, linePaint);
					}
					// Signal buttons are rebuilt during the draw pass, so they follow scrolling
					// and zooming.
					if(mMyApp.m_obj_pa_3.flag_hjjttx!=0){
						showQRBZ(canvas, m_iStart+ii, data, x, x + m_iItemWidth, y_high, y_low);
					}
					// Bars are m_iItemWidth plus m_iSeparate apart, which is 7 pixels at the
					// default settings.
					x += (m_iItemWidth + m_iSeparate);
				}

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				int left = mLineLeft;
				String str = "";
				String[] avg_str = { "MA5: ", "  10: ", "  20: ", "  60: ",
						"  120: ", "  250: " };
				// Each label starts where the previous one ended, because str still holds the
				// previous text when left is advanced; the first label starts at mLineLeft. Values
				// are read at the cursor bar m_iIndex.
				for (int i = 0; i < AVERAGE_NUM; ++i) {
					left = (int) (left + mPaint.measureText(str));
					mPaint.setColor(mKAverage[i].color);
					str = avg_str[i];
					str += ViewTools.getStringByPrice(mKAverage[i].data[m_iIndex], 0,mStockData.pricedot);
					ViewTools.DrawText(canvas, str, left, 0, mKlineTopY, 0,mPaint);
				}

				linePaint.setAntiAlias(true);
				linePaint.setStyle(Style.STROKE);
				PathEffect effect = new CornerPathEffect(3);
				linePaint.setPathEffect(effect);

				for (int i = 0; i < AVERAGE_NUM; ++i) {
					// Drawing starts at the first bar that has a value. For period 20 and m_iStart
					// 5, start is 14, so the line begins at bar 19; once m_iStart is past the
					// zeroed head, start is 0.
					int start = (mKAverage[i].para - 1 - m_iStart
							> 0 ? mKAverage[i].para- 1 - m_iStart : 0);
					int indexS = start + m_iStart;
					x = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start
							+ m_iItemWidth / 2;
					y_close = mKlineBottomY
							- (int) ((mKAverage[i].data[indexS] - mMinPrice)
									* divscale + 0.5);
					Path path = new Path();
					path.moveTo(x, y_close);
					for (int ii = 1; ii < m_iShowNum - start; ++ii) {
						x += (m_iItemWidth + m_iSeparate);
						int y = mKlineBottomY
								- (int) ((mKAverage[i].data[indexS + ii] - mMinPrice)
										* divscale + 0.5);
						path.lineTo(x, y);
					}
					linePaint.setColor(mKAverage[i].color);
					canvas.drawPath(path, linePaint);
				}
			}
		}

		/**
		 * Draws only while the popup flag is set: a dashed vertical line through the K and
		 * indicator areas at the cursor bar, and a rounded date box in the gap between them.
		 */
		protected void drawRule(Canvas canvas) {
			if (mKData.size() > 0 && mPopinfoFlag) {
				//画线
				int indexX = 0;
				indexX = mLineLeft + 2 + (m_iIndex - m_iStart)*(m_iItemWidth + m_iSeparate) + m_iItemWidth/2;
				
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Style.STROKE);
				linePaint.setColor(Color.GRAY);
				PathEffect effect = new DashPathEffect(new float[]{3, 2}, 0);
				linePaint.setPathEffect(effect);
				
				Path path = new Path();
				path.moveTo(indexX, mKlineTopY);
				path.lineTo(indexX, mKlineBottomY);				
				canvas.drawPath(path, linePaint);
				
				path.moveTo(indexX, mTechTopY);
				path.lineTo(indexX, mTechBottomY);				
				canvas.drawPath(path, linePaint);
				
				mPaint.setColor(COLOR.COLOR_TIME);
				mPaint.setAlpha(0xe4);
				mPaint.setStyle(Style.FILL_AND_STROKE);
				mPaint.setTextSize(10);
				mPaint.setTextAlign(Paint.Align.CENTER);//设置字体居中
				
				//画日期框
				int width = (int)mPaint.measureText("20100101")+10;
				RectF r = new RectF();
				if(width/2 + indexX < mRight){
					r.set(indexX - width/2, mKlineBottomY + 1,
							width/2 + indexX, mTechTopY - 1);
				}else{
					r.set(mRight - 1 - width, mKlineBottomY + 1,
							mRight - 1, mTechTopY - 1);
				}
				canvas.drawRoundRect(r, 5, 5, mPaint);
				
				//画日期
				mPaint.setColor(Color.WHITE);
				mPaint.setTextSize(10);
				String time="";
				// For cycles 4 and 5 the minute formatter receives date%10000 (the last four
				// digits) and time/100; other cycles format the full date value.
				if(mCycle == 4 || mCycle == 5){
					time = STD.getStringDateMinmmddhhmm(mKData.get(m_iIndex).date%10000,mKData.get(m_iIndex).time/100);
				}else{
					time = STD.getDateSringyyyymmdd(mKData.get(m_iIndex).date);
				}
				ViewTools.DrawText(canvas, time, (int)r.left, (int)r.right, (int)r.top, (int)r.bottom, mPaint);
			}
		}

		/**
		 * Draws volume or amount bars scaled to the largest visible value. The scale label shows
		 * max/2 at the dashed midline, one line space below mTechTopY, which is exactly half
		 * height because the indicator area spans two spaces.
		 */
		protected void drawVolume(Canvas canvas, int type) {
			long max = 0;
			if (mKNum > 0) {
				if(type==TECH_VOLUME)
					max = mKData.get(m_iStart).volume;
				else
					max = mKData.get(m_iStart).amount;
				for (int i = 0; i < m_iShowNum; ++i) {
					long value = 0;
					if(type==TECH_VOLUME)
						value = mKData.get(m_iStart+i).volume;
					else
						value = mKData.get(m_iStart+i).amount;
					max = (max < value ? value : max);
				}
			}
			
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
			mPaint.setColor(0xffffff00);
			int fontH = ViewTools.getFontHeight(fontSize);
			int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);		
			if(type==TECH_VOLUME)
				ViewTools.DrawVolume(canvas, mLineLeft - 2, tempY, max / 2, mStockData.market,mStockData.unit, mPaint);
			else
				ViewTools.DrawAmount(canvas, mLineLeft - 2, tempY, max/2, mStockData.market, mPaint);
			
			mPaint.setTextAlign(Paint.Align.LEFT); 
			mPaint.setColor(0xffffff00);
			// The current value is read at the cursor bar, falling back to 0 when the cursor is
			// out of range, and is printed in the label gap above the indicator area.
			if(type==TECH_VOLUME){
				String curValue = "VOL: ";
				long vol = 0;
				if(m_iIndex>=0 && m_iIndex<mKNum)
					vol = mKData.get(m_iIndex).volume;
				curValue += ViewTools.getStringByVolume(vol, mStockData.market, mStockData.unit, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft, mLineRight, mKlineBottomY, 0, mPaint);
			}else{
				String curValue = "AMT: ";
				long amt = 0;
				if(m_iIndex>=0 && m_iIndex<mKNum)
					amt = mKData.get(m_iIndex).amount;					
				curValue += ViewTools.getStringByVolume(amt, mStockData.market, 100, 6, false);
				ViewTools.DrawText(canvas, curValue, mLineLeft+2, mLineRight, mKlineBottomY, 0, mPaint);
			}
			if (mKNum != 0) {
				double YScales = 0;
				// With max 0 the scale stays 0, but zero values are skipped below, so nothing is
				// drawn.
				if (max > 0) {
					YScales = (double)(mTechBottomY - mTechTopY-2)/max;
				}
				mPaint.setStyle(Style.FILL);
				int x = mLineLeft + 1;
				int oldColor = COLOR.KLINE_UP;
				for (int ii = 0; ii < m_iShowNum; ++ii) {
					tagLocalKLineData data = mKData.get(m_iStart + ii);
					long value = 0;
					if(type==TECH_VOLUME)
						value = data.volume;
					else
						value = data.amount;
					// Zero-valued bars are skipped without updating oldColor, so a later unchanged
					// bar copies the color of the last drawn one.
					if (value != 0) {
						// Heights are proportional to the value: with 67 usable pixels and max
						// 6700, a value of 3350 reaches 34 pixels above mTechBottomY - 1.
						int y = (mTechBottomY - 1)-(int) (value * YScales + 0.5);
						if (data.close > data.open) {
							mPaint.setColor(COLOR.KLINE_UP);
							oldColor = COLOR.KLINE_UP;
						}else if(data.close < data.open) {
							mPaint.setColor(Color.CYAN);
							oldColor = Color.CYAN;
						}else {
							if (m_iStart + ii > 0) {
								if (mKData.get(m_iStart + ii).close > mKData.get(m_iStart + ii - 1).close) {
									mPaint.setColor(COLOR.KLINE_UP);
									oldColor = COLOR.KLINE_UP;
								} else if (mKData.get(m_iStart + ii).close < mKData.get(m_iStart + ii - 1).close) {
									mPaint.setColor(Color.CYAN);
									oldColor = Color.CYAN;
								} else
									mPaint.setColor(oldColor);
							} else{
								mPaint.setColor(COLOR.KLINE_UP);
								oldColor = COLOR.KLINE_UP;
							}
						}
						Rect rect = new Rect();
						rect.set(x, y, x + m_iItemWidth, mTechBottomY);
						canvas.drawRect(rect, mPaint); 
					}
					x += (m_iItemWidth + m_iSeparate);
				}
			}
		}

		/**
		 * Computes MACD(12,26,9) over all loaded bars into fixed 400-entry arrays, so the bar
		 * count must not exceed 400. DIF is EMA12 - EMA26 from bar 26 on, with earlier entries
		 * left at 0. MACD is EMA9 of DIF, and the histogram is (DIF - MACD) * 2.
		 */
		protected void drawMACD(Canvas canvas) {
			if (mKData.size() > 0) {
				int[] EMA1 = new int[400];
				int[] EMA2 = new int[400];
				int[] DIF = new int[400];
				int[] MACD = new int[400];
				final int maxpara = (26 > 12 ? 26 : 12);
				// 技术指标求值
				for (int i = 0; i < mKNum; ++i) {
					EMA1[i] = mKData.get(i).close;
					EMA2[i] = mKData.get(i).close;
				}
				AnalyFunc.EMA(EMA1, mKNum, 12);
				AnalyFunc.EMA(EMA2, mKNum, 26);
				for (int i = maxpara; i < mKNum; ++i) {
					DIF[i] = EMA1[i] - EMA2[i];
				}
				System.arraycopy(DIF, 0, MACD, 0, mKNum);
				AnalyFunc.EMA(MACD, mKNum, 9);

				int maxvalue = 0;
				int minvalue = 0;
				// Range scanning skips bars before DIF is valid, and before bar 35 (26 + 9) for
				// MACD and the histogram. With m_iStart 10, DIF is scanned from visible index 16.
				// maxvalue starts at 0, so the range top is never below zero.
				int start = (maxpara - m_iStart > 0 ? maxpara - m_iStart : 0);
				minvalue = DIF[m_iStart + start];
				for (int i = start; i < m_iShowNum; ++i)// 获取价格最大及最小值
				{
					int value = DIF[m_iStart + i];
					maxvalue = (maxvalue > value ? maxvalue : value);
					minvalue = (minvalue < value ? minvalue : value);
				}
				start = (maxpara + 9 - m_iStart > 0 ? maxpara + 9
						- m_iStart : 0);
				for (int i = start; i < m_iShowNum; ++i)// 获取价格最大及最小值
				{
					int value = MACD[m_iStart + i];
					maxvalue = (maxvalue > value ? maxvalue : value);
					minvalue = (minvalue < value ? minvalue : value);
					value = (DIF[m_iStart + i] - MACD[m_iStart + i]) * 2;
					maxvalue = (maxvalue > value ? maxvalue : value);
					minvalue = (minvalue < value ? minvalue : value);
				}
				// A flat range gets 100 added so that divscale stays finite.
				if (maxvalue <= minvalue) {
					maxvalue = minvalue + 100;
				}

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				// The single scale label prints the range midpoint at the midline.
				String sText=STD.DataToString((maxvalue + minvalue) / 2, 2);
				ViewTools.DrawText(canvas, sText,0, mLineLeft - 2, tempY, 0, mPaint);
				
				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int left = mLineLeft;
				sText = "MACD(" + 12 + "," + 26 + "," + 9 + ")  D: "
						+ STD.DataToString(DIF[m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				mPaint.setColor(0xFFEEEC81);
				left += (int) mPaint.measureText(sText);
				sText = "  M: " + STD.DataToString(MACD[m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				mPaint.setColor(0xFFFF00FF);
				left += (int) mPaint.measureText(sText);
				sText = "  D-M: "
						+ STD.DataToString((DIF[m_iIndex] - MACD[m_iIndex])
								* 2, 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				
				double divscale = (double) (mTechBottomY - mTechTopY-1) / (maxvalue - minvalue);
				// The y of the value 0. The histogram bars start from it, but the dashed zero line
				// is drawn only when it falls strictly inside the area.
				int midY = mTechBottomY - (int) ((0 - minvalue) * divscale + 0.5);
				if(midY>mTechTopY && midY<mTechBottomY){
					linePaint.setAntiAlias(false);
					linePaint.setColor(Color.GRAY);
					PathEffect effect = new DashPathEffect(new float[]{1, 1}, 0);
					linePaint.setPathEffect(effect);					
					Path path = new Path();				
					path.moveTo(mLineLeft, midY);
					path.lineTo(mLineRight, midY);				
					canvas.drawPath(path, linePaint);
				}
				
				start = (maxpara - m_iStart > 0 ? maxpara - m_iStart : 0);
				int x = 0, y = 0, indexS = 0;
				indexS = start + m_iStart;
				x = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start + m_iItemWidth / 2;
				y = mTechBottomY - 1 -(int) ((DIF[indexS] - minvalue) * divscale + 0.5);
				Path path = new Path();
				path.moveTo(x, y);
				for (int ii = 1; ii < m_iShowNum - start; ++ii) {
					x += (m_iItemWidth + m_iSeparate);
					y = mTechBottomY - 1 -(int) ((DIF[indexS + ii] - minvalue) * divscale + 0.5);
					path.lineTo(x, y);
				}
				linePaint.setAntiAlias(true);
				linePaint.setColor(Color.WHITE);
				PathEffect effect = new CornerPathEffect(3);
				linePaint.setPathEffect(effect);
				canvas.drawPath(path, linePaint);

				start = (maxpara + 9 - m_iStart > 0 ? maxpara + 9
						- m_iStart : 0);
				x = 0;
				y = 0;
				indexS = start + m_iStart;
				x = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start + m_iItemWidth / 2;
				y = mTechBottomY -1 -(int) ((MACD[indexS] - minvalue) * divscale + 0.5);
				path = new Path();
				path.moveTo(x, y);
				for (int ii = 1; ii < m_iShowNum - start; ++ii) {
					x += (m_iItemWidth + m_iSeparate);
					y = mTechBottomY -1-(int) ((MACD[indexS + ii] - minvalue) * divscale + 0.5);
					path.lineTo(x, y);
				}
				linePaint.setColor(0xFFEEEC81);
				canvas.drawPath(path, linePaint);				
				
				linePaint.setAntiAlias(false);
				x = 0;
				y = 0;
				x = mLineLeft + 1 + (m_iItemWidth + m_iSeparate) * start + m_iItemWidth / 2;						
				for (int ii = 0; ii < m_iShowNum - start; ++ii) {
					// Histogram lines run from the zero line to the scaled value, colored by the
					// value's sign.
					int tempValue = (DIF[indexS + ii] - MACD[indexS + ii])*2;
					y = mTechBottomY -1-(int) ((tempValue - minvalue) * divscale + 0.5);
					if(tempValue>0)
						linePaint.setColor(COLOR.PRICE_UP);
					else
						linePaint.setColor(COLOR.PRICE_DOWN);
					canvas.drawLine(x, midY, x, y, linePaint);
					x += (m_iItemWidth + m_iSeparate);
				}
			}
		}

		/**
		 * Computes KDJ(9,3,3) over all bars into 400-entry arrays. RSV uses the high and low of
		 * the current bar and up to 8 before it, scaled so the full range is 100 * 10000 =
		 * 1000000; a window with no range gets 1000000. K and D are rounded 2:1 smoothings, e.g.
		 * previous K 500000 and RSV 800000 give (1000000 + 800000 + 1) / 3 = 600000. J = 3K - 2D.
		 */
		protected void drawKDJ(Canvas canvas) {
			if (mKData.size() > 0) {
				long[] RSV = new long[400];
				long[] K = new long[400];
				long[] D = new long[400];
				long[] J = new long[400];
				int value = 0;
				for (int i = 0; i < mKNum; ++i) {
					int high = mKData.get(i).high;
					int low = mKData.get(i).low;
					int t = (8 > i ? i : 8);
					for (int j = 0; j < t; ++j) {
						high = (high > mKData.get(i - j - 1).high ? high
								: mKData.get(i - j - 1).high);
						low = (low < mKData.get(i - j - 1).low ? low : mKData
								.get(i - j - 1).low);
					}
					value = high - low;
					if (value > 0) {
						// The long cast before multiplying keeps (close - low) * 1000000 from
						// overflowing int arithmetic.
						RSV[i] = (long) (mKData.get(i).close - low) * 100 * 10000
								/ value;
					} else {
						RSV[i] = 1000000;
					}
				}
				K[0] = RSV[0];
				for (int i = 1; i < mKNum; ++i) {
					K[i] = (K[i - 1] * 2 + RSV[i] + 1) / 3;
				}
				D[0] = K[0];
				for (int i = 1; i < mKNum; ++i) {
					D[i] = (D[i - 1] * 2 + K[i] + 1) / 3;
				}
				for (int i = 0; i < mKNum; ++i) {
					J[i] = 3 * K[i] - 2 * D[i];
				}

				// maxvalue starts at 0 and minvalue at the first visible K, so the range top is
				// never below 0.
				long maxvalue = 0;
				long minvalue = 0;
				L.d("KLineView", "m_iStart = "+m_iStart+", K.length = "+K.length);
				minvalue = K[m_iStart];
				for (int i = 0; i < m_iShowNum; ++i)// 获取价格最大及最小值
				{
					maxvalue = (maxvalue > K[m_iStart + i] ? maxvalue
							: K[m_iStart + i]);
					maxvalue = (maxvalue > D[m_iStart + i] ? maxvalue
							: D[m_iStart + i]);
					maxvalue = (maxvalue > J[m_iStart + i] ? maxvalue
							: J[m_iStart + i]);

					minvalue = (minvalue < K[m_iStart + i] ? minvalue
							: K[m_iStart + i]);
					minvalue = (minvalue < D[m_iStart + i] ? minvalue
							: D[m_iStart + i]);
					minvalue = (minvalue < J[m_iStart + i] ? minvalue
							: J[m_iStart + i]);
				}

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				String sText = STD.DataToString((maxvalue + minvalue) / 2, 2);
				ViewTools.DrawText(canvas, sText, 0, mLineLeft - 2, tempY, 0,mPaint);
				
				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int left = mLineLeft;
				sText = "KDJ(" + 9 + "," + 3 + "," + 3 + ")  K: " + STD.DataToString(K[m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				mPaint.setColor(0xFFEEEC81);
				left += (int) mPaint.measureText(sText);
				sText = "  D: " + STD.DataToString(D[m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				mPaint.setColor(0xFFFF00FF);
				left += (int) mPaint.measureText(sText);
				sText = "  J: " + STD.DataToString(J[m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				
				double divscale = (double) (mTechBottomY - mTechTopY-1) / (maxvalue - minvalue);
				int x = 0, y = 0;
				x = mLineLeft + 1 + m_iItemWidth / 2;
				y = mTechBottomY-1 -(int) ((K[m_iStart] - minvalue) * divscale + 0.5);
				Path path = new Path();
				path.moveTo(x, y);
				for (int ii = 1; ii < m_iShowNum; ++ii) {
					x += (m_iItemWidth + m_iSeparate);
					y = mTechBottomY -1-(int) ((K[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(x, y);
				}
				linePaint.setAntiAlias(true);
				linePaint.setColor(Color.WHITE);
				PathEffect effect = new CornerPathEffect(3);
				linePaint.setPathEffect(effect);
				canvas.drawPath(path, linePaint);

				x = 0;
				y = 0;
				x = mLineLeft + 1 + m_iItemWidth / 2;
				y = mTechBottomY -1-(int) ((D[m_iStart] - minvalue) * divscale + 0.5);
				path = new Path();
				path.moveTo(x, y);
				for (int ii = 1; ii < m_iShowNum; ++ii) {
					x += (m_iItemWidth + m_iSeparate);
					y = mTechBottomY -1-(int) ((D[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(x, y);
				}
				linePaint.setColor(0xFFEEEC81);
				canvas.drawPath(path, linePaint);

				x = 0;
				y = 0;
				x = mLineLeft + 1 + m_iItemWidth / 2;
				y = mTechBottomY -1-(int) ((J[m_iStart]- minvalue) * divscale + 0.5);
				path = new Path();
				path.moveTo(x, y);
				for (int ii = 1; ii < m_iShowNum; ++ii) {
					x += (m_iItemWidth + m_iSeparate);
					y = mTechBottomY -1-(int) ((J[m_iStart + ii] - minvalue) * divscale + 0.5);
					path.lineTo(x, y);
				}
				linePaint.setColor(0xFFFF00FF);
				canvas.drawPath(path, linePaint);
			}
		}

		/**
		 * Computes RSI(6,12). Each bar's close change times 10000 is split into its rise part and
		 * its absolute value, both smoothed with AnalyFunc.SMA(…, para, 1). RSI = rise / absolute
		 * * 1000000, rounded; e.g. smoothed values 3 and 4 give (3000000 + 2) / 4 = 750000. When
		 * the absolute average is 0, the previous RSI is carried forward.
		 */
		protected void drawRSI(Canvas canvas) {
			if (mKData.size() > 0) {
				int[] para = new int[2];
				para[0] = 6;
				para[1] = 12;
				double[][] fRSI = new double[2][400];
				long[] zd = new long[400];
				long[] abs_zd = new long[400];
				long[][] temp = new long[2][400];
				long value = 0;
				// 技术指标求值
				int last = mKData.get(0).close;
				for (int i = 0; i < mKNum; ++i)// 计算zd abs_zd
				{
					int close = mKData.get(i).close;
					value = (close - last) * 10000;
					last = close;
					zd[i] = (value > 0 ? value : 0);
					abs_zd[i] = (value > 0 ? value : -value);
				}
				for (int i = 0; i < 2; ++i) {
					// temp is refilled from zd and abs_zd for each period because SMA overwrites
					// it in place.
					System.arraycopy(zd, 0, temp[0], 0, mKNum);
					System.arraycopy(abs_zd, 0, temp[1], 0, mKNum);
					AnalyFunc.SMA(temp[0], mKNum, para[i], 1);
					AnalyFunc.SMA(temp[1], mKNum, para[i], 1);
					fRSI[i][0] = 0;
					for (int ii = 1; ii < mKNum; ++ii) {
						if (temp[1][ii] > 0) {
							fRSI[i][ii] = (int) ((temp[0][ii] * 1000000 + temp[1][ii] / 2) / temp[1][ii]);
						} else{
							fRSI[i][ii] = fRSI[i][ii - 1];
						}	
					}
				}

				// The range skips the first visible bar and is widened to always cover 20*10000 to
				// 80*10000, keeping those levels on the scale.
				double maxvalue = fRSI[0][m_iStart + 1];
				double minvalue = maxvalue;
				for (int i = 0; i < 2; ++i)// 获取价格最大及最小值
				{
					for (int ii = 1; ii < m_iShowNum; ++ii) {
						double tempvalue = fRSI[i][m_iStart + ii];
						maxvalue = (maxvalue > tempvalue ? maxvalue : tempvalue);
						minvalue = (minvalue < tempvalue ? minvalue : tempvalue);
					}
				}
				if (maxvalue <= minvalue) {
					maxvalue = minvalue + 10000.0;
				}
				if (maxvalue < 80 * 10000)
					maxvalue = 80 * 10000;
				if (minvalue > 20 * 10000)
					minvalue = 20 * 10000;

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				String sText = STD.DataToString((long) (maxvalue + minvalue) / 2, 2);
				ViewTools.DrawText(canvas, sText, 0, mLineLeft - 2, tempY, 0,mPaint);
				
				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int left = mLineLeft;
				sText = "RSI(" + para[0] + "," + para[1] + ")  RSI1: "
						+ STD.DataToString((long) fRSI[0][m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				mPaint.setColor(0xFFEEEC81);
				left += (int) mPaint.measureText(sText);
				sText = "  RSI2: " + STD.DataToString((long) fRSI[1][m_iIndex], 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				
				int color[] = { 0xFFFFFFFF, 0xFFEEEC81 };

				double divscale = (double) (mTechBottomY - mTechTopY-1)/ (maxvalue - minvalue);
				for (int i = 0; i < 2; ++i) {
					boolean bfirst = true;
					Path path = new Path();
					int x = 0, y = 0;
					x = mLineLeft + 1 + m_iItemWidth / 2;
					for (int ii = 0; ii < m_iShowNum; ++ii) {
						y = mTechBottomY -1-(int) ((fRSI[i][m_iStart + ii] - minvalue) * divscale + 0.5);
						// Points outside the indicator area are skipped, and the path starts at
						// the first point inside it.
						if (y >= mTechTopY && y <= mTechBottomY) {
							if (bfirst) {
								bfirst = false;
								path.moveTo(x, y);
							} else{
								path.lineTo(x, y);
							}
						}
						x += (m_iItemWidth + m_iSeparate);
					}
					linePaint.setAntiAlias(true);
					linePaint.setColor(color[i]);
					PathEffect effect = new CornerPathEffect(3);
					linePaint.setPathEffect(effect);
					canvas.drawPath(path, linePaint);
				}
			}
		}

		/**
		 * Draws the ccl line for the visible bars. Negative values are left out of the range, the
		 * range floor is 0, and a flat range is widened by 1000. For cycles 4 and 5 only a message
		 * is drawn.
		 */
		protected void drawCCL(Canvas canvas) {
			if (mKData.size() > 0) {
				long maxvalue = 0, minvalue = 0, cValue = 0;
				long[] CCMA = new long[400];
				if (mKNum > 0) {
					for (int i = 0; i < mKNum; ++i)
						CCMA[i] = mKData.get(i).ccl;
					AnalyFunc.MA(CCMA, mKNum, 30);
					minvalue = mKData.get(m_iStart).ccl;
					for (int i = 0; i < m_iShowNum; ++i)// 获取价格最大及最小值
					{
						long value = mKData.get(m_iStart + i).ccl;
						if (value < 0)
							continue;
						maxvalue = (maxvalue > value ? maxvalue : value);
						minvalue = (minvalue < value ? minvalue : value);
					}
				}
				if (minvalue < 0)
					minvalue = 0;
				if (maxvalue <= minvalue) {
					maxvalue = minvalue + 1000;
				}

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				String sText = STD.LongtoString((maxvalue + minvalue) / 2);
				ViewTools.DrawText(canvas, sText, 0, mLineLeft - 2, tempY, 0,mPaint);

				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFF00);
				int left = mLineLeft;
				sText = "持仓量: ";
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				
				if (mKNum > 0 && m_iIndex< mKNum)
					cValue = mKData.get(m_iIndex).ccl;
				mPaint.setColor(0xFFFFFFFF);
				left += (int) mPaint.measureText(sText);
				sText = STD.LongtoString(cValue);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				if (mKNum != 0){
					if(mCycle==4 || mCycle==5){
						mPaint.setTextAlign(Paint.Align.CENTER); // 设置字体对齐方式
						mPaint.setColor(Color.GRAY);
						ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, (int)(mTechTopY), (int)(mTechTopY+mLineSpace), mPaint);
					}else{
						linePaint.setAntiAlias(true);
						linePaint.setStrokeWidth(1);
						linePaint.setPathEffect(null);
		
						double divscale = (double) (mTechBottomY - mTechTopY-1) / (maxvalue - minvalue);
						int techX = mLineLeft + 1 + m_iItemWidth / 2;
						int techY = mTechBottomY - 1 - (int) ((mKData.get(m_iStart).ccl - minvalue) * divscale + 0.5);
						for (int ii = 1; ii < m_iShowNum; ++ii) {
							int x = techX + (m_iItemWidth + m_iSeparate);
							int y = mTechBottomY - 1 - (int) ((mKData.get(m_iStart + ii).ccl - minvalue) * divscale + 0.5);
							linePaint.setColor(0xFFFFFFFF);
							// A segment is drawn only when both endpoints lie inside the area, so
							// values outside the range leave gaps.
							if (y <= mTechBottomY && y >= mTechTopY && techY <= mTechBottomY && techY >= mTechTopY){
								canvas.drawLine(techX, techY, x, y, linePaint);
							}
							techX += (m_iItemWidth + m_iSeparate);
							techY = y;
						}
						linePaint.setStrokeWidth(1);
					}
				}
			}
		}

		/**
		 * Draws the ZLCC line for the visible bars, coloring each segment against CCMA, its 30-bar
		 * average; above, below and equal each get their own color. Only positive values set the
		 * range. minvalue adopts the current value while it is still 0, so a leading 0 does not
		 * pin the floor.
		 */
		protected void drawZLCC(Canvas canvas) {
			if (mKData.size() > 0) {
				int[] CCMA = new int[400];
				int maxvalue = 0, minvalue = 0, cValue = 0;
				if (mKNum > 0) {
					for (int i = 0; i < mKNum; ++i)
						CCMA[i] = mKData.get(i).ZLCC;
					AnalyFunc.MA(CCMA, mKNum, 30);
					minvalue = mKData.get(m_iStart).ZLCC;
					for (int i = 0; i < m_iShowNum; ++i)// 获取价格最大及最小值
					{
						int value = mKData.get(m_iStart + i).ZLCC;
						if(minvalue==0)
							minvalue = value;
						if (value > 0) {
							maxvalue = (maxvalue > value ? maxvalue : value);
							minvalue = (minvalue < value ? minvalue : value);
						}
					}
				}
				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				String sText = STD.DataToString((maxvalue + minvalue) / 2, 2);
				ViewTools.DrawText(canvas, sText, 0, mLineLeft - 2, tempY, 0,
						mPaint);

				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFF00);
				int left = mLineLeft;
				sText = "主力持仓  ";
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY,
						0, mPaint);
				if (mKNum > 0 && m_iIndex< mKNum)
					cValue = mKData.get(m_iIndex).ZLCC;
				mPaint.setColor(0xFFFFFFFF);
				left += (int) mPaint.measureText(sText);				
				sText = STD.DataToString(cValue, 2) ;					
				ViewTools.DrawText(canvas, sText, left, mLineRight,
						mKlineBottomY, 0, mPaint);

				if (mKNum != 0){
					if(mCycle==4 || mCycle==5){
						mPaint.setTextAlign(Paint.Align.CENTER); // 设置字体对齐方式
						mPaint.setColor(Color.GRAY);
						ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, (int)(mTechTopY), (int)(mTechTopY+mLineSpace), mPaint);
					}else{
						linePaint.setAntiAlias(true);
						linePaint.setStrokeWidth(2);
						linePaint.setPathEffect(null);
		
						double divscale = (double) (mTechBottomY - mTechTopY-1) / (maxvalue - minvalue);
						int techX = mLineLeft + 1 + m_iItemWidth / 2;
						int techY = mTechBottomY - 1 - (int) ((mKData.get(m_iStart).ZLCC - minvalue) * divscale + 0.5);
						for (int ii = 1; ii < m_iShowNum; ++ii) {
							int x = techX + (m_iItemWidth + m_iSeparate);
							int y = mTechBottomY - 1 - (int) ((mKData.get(m_iStart + ii).ZLCC - minvalue) * divscale + 0.5);				
							if(mKData.get(m_iStart+ii).ZLCC > CCMA[m_iStart + ii])
								linePaint.setColor(0xFFFF00FF);//紫
							else if(mKData.get(m_iStart+ii).ZLCC < CCMA[m_iStart + ii])
								linePaint.setColor(Color.CYAN);//青
							else
								linePaint.setColor(Color.WHITE);
							if (y < mTechBottomY && y >= mTechTopY && techY < mTechBottomY && techY >= mTechTopY){
								canvas.drawLine(techX, techY, x, y, linePaint);
							}
							techX += (m_iItemWidth + m_iSeparate);
							techY = y;
						}
						// The stroke width is set back to 1 because linePaint is shared with the
						// other drawing methods.
						linePaint.setStrokeWidth(1);
					}
				}
			}
		}

		/**
		 * Draws ZLHYD bars up from the bottom of the area, colored by getMMQColor of MMQ/10000.0.
		 * The floor is the smallest positive visible value minus 100, clamped to 0, so the lowest
		 * bar still has some height.
		 */
		protected void drawZLHYD(Canvas canvas) {
			if (mKData.size() > 0) 
			{
				int maxvalue = 0, minvalue = 0, cValue = 0;
				if (mKNum > 0)
				{
					minvalue = mKData.get(m_iStart).ZLHYD;
					for (int i = 0; i < m_iShowNum; ++i)// 获取价格最大及最小值
					{
						int value = mKData.get(m_iStart + i).ZLHYD;
						if (value > 0) {
							maxvalue = (maxvalue > value ? maxvalue : value);
							minvalue = (minvalue < value ? minvalue : value);
						}
					}
				}
				minvalue-=100;
				if (minvalue < 0)
					minvalue = 0;

				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.RIGHT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFFFF);
				int fontH = ViewTools.getFontHeight(fontSize);
				int tempY = (int) (mTechTopY + mLineSpace - fontH / 3);
				String sText = STD.DataToString((maxvalue + minvalue) / 2, 2);
				ViewTools.DrawText(canvas, sText, 0, mLineLeft - 2, tempY, 0,mPaint);

				mPaint.setTextAlign(Paint.Align.LEFT); // 设置字体对齐方式
				mPaint.setColor(0xFFFFFF00);
				int left = mLineLeft;
				sText = "活跃度  ";
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				if (mKNum > 0 && m_iIndex< mKNum)
					cValue = mKData.get(m_iIndex).ZLHYD;
				mPaint.setColor(0xFFFFFFFF);				
				left += (int) mPaint.measureText(sText);
				sText = STD.DataToString(cValue, 2);
				// cValue is reused: after this it holds MMQ, so the value text gains a minus sign
				// when MMQ is negative, and the following 买卖气 label prints MMQ.
				if(mKNum>0 && m_iIndex<mKNum)
				{
					cValue = mKData.get(m_iIndex).MMQ;
					if(cValue<0)
						sText = "-"+sText;
				}
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
				left += (int) mPaint.measureText(sText);
				mPaint.setColor(0xFFFFFF00);
				sText = "买卖气 "+STD.DataToString(cValue, 2);
				ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);				
				
				if(mKNum!=0){
					if(mCycle==4 || mCycle==5){
						mPaint.setTextAlign(Paint.Align.CENTER); // 设置字体对齐方式
						mPaint.setColor(Color.GRAY);
						ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, (int)(mTechTopY), (int)(mTechTopY+mLineSpace), mPaint);
					}else{
						double divscale = (double) (mTechBottomY - mTechTopY-2) / (maxvalue - minvalue);
						linePaint.setStyle(Style.FILL); 
						linePaint.setPathEffect(null); 
						int techX = mLineLeft + 1;
						int techY = 0;				
						for (int ii = 0; ii < m_iShowNum; ++ii) {
							int tempValue = mKData.get(m_iStart+ii).ZLHYD;
							techY = mTechBottomY -1-(int) ((tempValue - minvalue) * divscale + 0.5);
							Rect rect = new Rect();
							rect.set(techX, techY, techX + m_iItemWidth, mTechBottomY-1);
							linePaint.setColor(ViewTools.getMMQColor(mKData.get(m_iStart+ii).MMQ/10000.0));
							canvas.drawRect(rect, linePaint);
							techX += (m_iItemWidth + m_iSeparate);
						}
					}
				}
			}
		}

		/**
		 * Draws ZLDX bars around a zero line. maxvalue starts at 0, so the top is never below 0.
		 * Positive values rise from the zero line in the up color; others hang below it. For
		 * example, max 500, min -300 and 67 usable pixels give a scale of 0.084, putting zero 25
		 * pixels above mTechBottomY - 1.
		 */
		protected void drawDDX(Canvas canvas) {
			int maxvalue=0, minvalue=0, cValue=0;
			if(mKNum>0)
			{
				minvalue = mKData.get(m_iStart).ZLDX;
				for(int i=0; i<m_iShowNum; ++i)//获取价格最大及最小值
				{
					int value = mKData.get(m_iStart+i).ZLDX;
					maxvalue = (maxvalue>value ? maxvalue : value);
					minvalue = (minvalue<value ? minvalue : value);
				}
			}
			
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.RIGHT);				//设置字体对齐方式
			mPaint.setColor(0xFFFFFFFF);
			int fontH = ViewTools.getFontHeight(fontSize);
			int tempY = (int)(mTechTopY+mLineSpace-fontH/3);
			String sText=STD.DataToString((maxvalue+minvalue)/2 , 2);
			ViewTools.DrawText(canvas, sText, 0, mLineLeft-2, tempY, 0, mPaint);
	
			mPaint.setTextAlign(Paint.Align.LEFT);			//设置字体对齐方式
			mPaint.setColor(0xFFFFFF00);
			int left = mLineLeft;
			sText="资金  ";
			ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
			if(mKNum>0 && m_iIndex<mKNum)
				cValue = mKData.get(m_iIndex).ZLDX;
			mPaint.setColor(0xFFFFFFFF);				
			left += (int)mPaint.measureText(sText);
			sText=STD.DataToString(cValue, 2);
			ViewTools.DrawText(canvas, sText, left, mLineRight, mKlineBottomY, 0, mPaint);
	
			if(mKNum!=0){
				if(mCycle==4 || mCycle==5){
					mPaint.setTextAlign(Paint.Align.CENTER); // 设置字体对齐方式
					mPaint.setColor(Color.GRAY);
					ViewTools.DrawText(canvas, "分钟线不支持该指标", mLineLeft, mLineRight, (int)(mTechTopY), (int)(mTechTopY+mLineSpace), mPaint);
				}else{
					double divscale = (double)(mTechBottomY - mTechTopY-2)/(maxvalue-minvalue);
					int Y0 = mTechBottomY-1-(int)((0-minvalue)*divscale + 0.5);
					// The dashed zero line appears only when zero falls strictly inside the area.
					if(Y0>mTechTopY && Y0<mTechBottomY-1){
						linePaint.setAntiAlias(false);
						linePaint.setColor(0xFFFF0000);
						PathEffect effect = new DashPathEffect(new float[]{2, 2}, 0);
						linePaint.setPathEffect(effect);
						Path path = new Path();				
						path.moveTo(mLineLeft, Y0);
						path.lineTo(mLineRight, Y0);				
						canvas.drawPath(path, linePaint);
					}
					
					linePaint.setStyle(Style.FILL); 
					linePaint.setPathEffect(null); 
					int x = mLineLeft + 1, y=0;
					for(int ii=0; ii<m_iShowNum; ++ii)
					{					
						int tempValue = mKData.get(m_iStart+ii).ZLDX;
						y = mTechBottomY -1-(int) ((tempValue - minvalue) * divscale + 0.5);
						Rect rect = new Rect();
						if(tempValue>0){
							linePaint.setColor(COLOR.KLINE_UP);
							rect.set(x, y, x + m_iItemWidth, Y0);
						}else{
							linePaint.setColor(0xFF00FFFF);
							rect.set(x, Y0, x + m_iItemWidth, y);
						}
						canvas.drawRect(rect, linePaint);
						x += (m_iItemWidth + m_iSeparate);
					}
				}
			}
		}
		
		//获取当前需要显示k线 数量及起始位置偏移值
		private void getShowNum() {
			// With no bars, nothing changes. Example: mLineLeft 40 and mLineRight 475 give
			// (475-40-2)/7 = 61 bars per screen. With 300 bars, the sentinel start becomes 239 and
			// 61 bars show; with 30 bars, the start clamps to 0 and all 30 show.
			if (mKNum > 0) {
				m_iScreenNum = (mLineRight - mLineLeft - 2)
						/ (m_iItemWidth + m_iSeparate);
				// Only the -1 sentinel is replaced. A start already set by scrolling is kept, so a
				// scaled or refreshed chart keeps its scroll position.
				// Before layout the screen count is 0, so the sentinel is kept until it is known.
				if(m_iStart == -1){
					if (m_iScreenNum <= 0) {
						return;
					}
					m_iStart = mKNum - m_iScreenNum;
				}
				if (m_iStart < 0) {
					m_iStart = 0;
				}
				m_iShowNum = mKNum - m_iStart;
				if (m_iShowNum > m_iScreenNum) {
					m_iShowNum = m_iScreenNum;
				}
			}
		}
		
		/**
		 * Maps a touch x to the bar under it, clamped to the visible bars: with mLineLeft 40, a 7
		 * pixel step and x 60, (60-40-1)/7 = 2, so the bar is m_iStart + 2.
		 */
		private int getCurIndexByX(int x){
			// 第一根K线的中心位置： mLineLeft + 2 + m_iItemWidth / 2
			// 两根K线中心点位置间隔    (m_iItemWidth + m_iSeparate)
			int index = (x - mLineLeft - 1) / (m_iItemWidth + m_iSeparate) + m_iStart;
			if (index < m_iStart)
				index = m_iStart;
			else if (index >= m_iStart + m_iShowNum)
				index = m_iStart + m_iShowNum - 1;
			
			return index;
		}
		/**
		 * Set by onScrollLine so that the ACTION_UP ending a scroll is not also treated as a tap.
		 */
		private boolean m_bScrolling = false;//手指在屏幕上是否在滚动
		/**
		 * Acts only on ACTION_UP. A tap in the left half places the popup on the right, and vice
		 * versa. Event y is in the outer layout's coordinates, so the K area test adds the header
		 * height. A tap on the K area moves the cursor and shows the popup, a tap on the indicator
		 * area cycles mTechType, and any other tap closes the popup.
		 */
		public void onTouchLine(MotionEvent event){
			L.d(TAG, "------------------onTouchLine------------------"+event.getAction());
			int x = (int)event.getX();
			int y = (int)event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE: 
					break;
				case MotionEvent.ACTION_UP:
					if(m_bScrolling){
						m_bScrolling = false;
					}else{
						int halfwidth = (mClientRect.right-mClientRect.left)/2;
						int oldflat = flag_position_showing;
						if(x<=halfwidth){
							flag_position_showing = POSITION_RIGHT;
						}else{
							flag_position_showing = POSITION_LEFT;
						}
						if (x > mLineLeft && x < mLineRight && y > mKlineTopY + mStockPriceView.getHeight()
								&& y < mKlineBottomY + mStockPriceView.getHeight()) {
							// 判断手指放开时落点的位置
							m_iIndex = getCurIndexByX(x);
							// A side change needs a new placement, which happens only on
							// inflation, so the old panel is removed first.
							if(oldflat!=flag_position_showing)
								DismissInfo();
							PopupInfo();							
							invalidate();
						} else if (x > mLineLeft && x < mLineRight && y > mTechTopY
								&& y < mTechBottomY + mStockPriceView.getHeight()) {
							// 切换技术指标
							mTechType++;
							// In Zhuli mode the cycle runs 7, 8, 9 and back to 7. Otherwise it
							// runs from 1 up to mTypeFS_MAX and back to 1, e.g. 1 to 5 when
							// mTypeFS_MAX is 5.
							if(bZhuliFlag && mTechType>TECH_ZLHYD){
								mTechType = TECH_ZLCC;
							}else if(!bZhuliFlag && mTechType>mTypeFS_MAX){
								mTechType = TECH_VOLUME;
							}					
							invalidate();
						} else {
							DismissInfo();
							invalidate();
						}
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Centre x of a bar; onMoveLine uses it for the previous cursor position to detect
		 * crossing the chart midline.
		 */
		private int getXByIndex(int index){
			// 第一根K线的中心位置：
			// mLineLeft + 2 + m_iItemWidth / 2
			// 两根K线中心点位置间隔
			// (m_iItemWidth + m_iSeparate)
			return mLineLeft + m_iSeparate + (index - m_iStart) * (m_iItemWidth + m_iSeparate)
					+ m_iItemWidth / 2;
		}
		/**
		 * While the finger moves over either area, the cursor follows it and the popup is
		 * refilled. The popup is recreated when the cursor crosses the chart midline or the side
		 * flag changes, because its position is fixed at inflation. Leaving both areas closes it.
		 */
		public void onMoveLine(MotionEvent event){
			L.d(TAG, "------------------onMoveLine------------------");
			int x = (int)event.getX();
			int y = (int)event.getY();			
			int midX = (mLineLeft + mLineRight)/2;
			int oldX = getXByIndex(m_iIndex);
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE: {
					int halfwidth = (mClientRect.right-mClientRect.left)/2;
					int oldflat = flag_position_showing;
					if(x<=halfwidth){
						flag_position_showing = POSITION_RIGHT;
					}else{
						flag_position_showing = POSITION_LEFT;
					}
					if (x > mLineLeft && x < mLineRight && y > mKlineTopY + mStockPriceView.getHeight()
							&& y < mKlineBottomY + mStockPriceView.getHeight()) {
						m_iIndex = getCurIndexByX(x);
						if((oldX<midX && x>=midX) || (oldX>=midX && x<midX))
							DismissInfo();
						if(oldflat != flag_position_showing)
							DismissInfo();
						PopupInfo();
						invalidate();
					} else if (x > mLineLeft && x < mLineRight && y > mTechTopY
							&& y < mTechBottomY + mStockPriceView.getHeight()) {
						m_iIndex = getCurIndexByX(x);
						if((oldX<midX && x>=midX) || (oldX>=midX && x<midX))
							DismissInfo();
						if(oldflat != flag_position_showing)
							DismissInfo();
						PopupInfo();
						invalidate();
					} else {
						DismissInfo();
						invalidate();
					}
				}
				break;
				case MotionEvent.ACTION_UP:
					break;
				default:
					break;
			}	
		}	
		/**
		 * Scrolls by whole bars, and only when y lies in the K area: |dx| / step bars, e.g. dx -30
		 * with a 7 pixel step moves m_iStart back by 4. Movements no larger than one step are
		 * ignored rather than accumulated. The start is clamped between 0 and mKNum -
		 * m_iScreenNum, so the newest bar cannot scroll past the right edge.
		 */
		public void onScrollLine(float y, float dx, float dy) { //手指在屏幕上滑动
			L.d(TAG, "------------------onScrollLine------------------");
			if((y<mKlineTopY)||(y>mKlineBottomY)){

			}else{
				int width = m_iItemWidth + m_iSeparate;
				int offset;
				int abs_x = Math.abs((int)dx);
				if(abs_x>width){
					m_bScrolling = true;
					DismissInfo();
					offset = abs_x / width;
					if (dx < 0) {
						m_iStart -= offset;
					} else {
						m_iStart += offset;
					}
					if (m_iStart > mKNum - m_iScreenNum) {
						m_iStart = mKNum - m_iScreenNum;
					}
					if (m_iStart < 0) {
						m_iStart = 0;
					}
					getShowNum();
					invalidate();
				}
			}
		}

		/**
		 * Zooms by 2 pixels per gesture once |dy| reaches three line spaces. Starting from 5,
		 * widths run 5, 7 … 25 when enlarging and 3, 1 when shrinking, so they stay odd and the
		 * wick stays centred. m_iStart is kept, so getShowNum only recomputes how many bars fit.
		 */
		public void onScaleLine(float dy) {
			if(Math.abs(dy) < mLineSpace*3){
				
			}else{
				L.d(TAG, "------------------onScaleLine------------------");
				DismissInfo();
				if (dy > 0)// 放大
				{
					if (m_iItemWidth >= 25) {
						return;
					}					
					m_iItemWidth += 2;
				} else // 缩小
				{
					if (m_iItemWidth <= 1) {
						return;
					}					
					m_iItemWidth -= 2;
				}
				getShowNum();
				invalidate();
			}
		}
	}
	
	/**
	 * Current instrument, set from the application in onWindowVisibilityChanged and again by
	 * dataInit.
	 */
	private tagLocalStockData mStockData;
	/**
	 * Snapshot copied from mStockData on each updateAllData.
	 */
	private tagLocalStockData mStockData_old = new tagLocalStockData();
	
	/**
	 * Chosen indicator. setTechType stores it unchecked, and updateKLine draws no panel for values
	 * outside the TECH constants.
	 */
	private int mTechType;
	public void setTechType(int type){
		mTechType = type;
	}
	public int getTechType(){
		return mTechType;
	}
	private boolean bZhuliFlag;
	/**
	 * Clamps mTechType into the chosen mode's range: 1 to mTypeFS_MAX normally, 7 to 9 in Zhuli
	 * mode. mTypeFS_MAX is 0 until updateAllData runs, so before then the normal mode always falls
	 * back to TECH_VOLUME.
	 */
	public void setZhuliFlag(boolean flag){
		bZhuliFlag = flag;
		if(!bZhuliFlag && (mTechType>mTypeFS_MAX || mTechType<TECH_VOLUME)){
			mTechType = TECH_VOLUME;
		}else if(bZhuliFlag && (mTechType>TECH_ZLHYD || mTechType<TECH_ZLCC)){
			mTechType = TECH_ZLCC;
		}
	}
	/**
	 * 5 or 6, set by updateAllData from the instrument kind.
	 */
	private int mTypeFS_MAX;									//技术指标切换最大值
	private int mTypeZL_MAX;									//技术指标切换最大值

	/**
	 * Panel types: 1 to 6 are cycled outside Zhuli mode, up to mTypeFS_MAX, and 7 to 9 inside it.
	 */
	public static final int TECH_VOLUME = 1;					//成交量
	public static final int TECH_AMOUNT = 2;					//成交额
	public static final int TECH_MACD = 3;						//MACD
	public static final int TECH_KDJ = 4;						//KDJ
	public static final int TECH_RSI = 5;						//RSI
	public static final int TECH_CCL = 6;						//CCL Chicang Liang			--持仓量
	
	public static final int TECH_ZLCC = 7;						//主力持仓
	public static final int TECH_DDX = 8;						//资金
	public static final int TECH_ZLHYD = 9;						//活跃度
	
	private static final int DEFAULT_KLINE_WIDTH = 5;
	private static final int MAX_KLINE_WIDTH = 25;
	
	QLMobile mMyApp;
	Context mContext;

	private View mPopInfo;
	/**
	 * True while a panel is shown; DismissInfo clears it, and dataInit and drawRule read it.
	 */
	public boolean mPopinfoFlag;
	/**
	 * Cursor bar: an absolute index into the bar list, shared by the popup, the cursor line and
	 * the indicator labels.
	 */
	private int m_iIndex;
	/**
	 * Starts at 0, which matches neither constant, so a popup shown before any touch sits at the
	 * left edge.
	 */
	int flag_position_showing=0;
	private static final int POSITION_LEFT = 1;
	private static final int POSITION_RIGHT = 2;
}
