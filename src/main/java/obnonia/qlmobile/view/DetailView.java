/*
 * Builds a stock detail screen: a Ctrl_StockPrice header stacked vertically above a custom-drawn
 * panel listing the latest trades, five levels of bid and ask, and a bar splitting volume into
 * outer and inner parts. The outer FrameLayout holds the shared mStockData field. The inner
 * DetailOwnView fills it from the application in drawInit, and both children read it. Row geometry
 * is derived in drawInit from the client rect and the header's height, so it is recomputed on
 * every changed layout and every data update.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

public class DetailView extends FrameLayout {
	/**
	 * Application object, assigned here and again by the inner view's constructor; it supplies
	 * screen size, current stock data and the trade list.
	 */
	QLMobile mMyApp = null;
	Context mContext = null;
	private DetailOwnView mDetailView;
	private Ctrl_StockPrice mStockPriceView;
	/**
	 * Null until the inner view's drawInit runs; the drawing code dereferences it without a check,
	 * so it relies on drawInit having run first.
	 */
	tagLocalStockData mStockData;  //当前股票实时数据
	
	/**
	 * Cap on trade rows drawn; six rows fit the six line spaces reserved above mDetailMidY in
	 * drawInit.
	 */
	private final static int NUM_DETAIL_DATA = 6;
	
	public DetailView(Context context) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		
		LinearLayout layoutmain = new LinearLayout(context);
		layoutmain.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mStockPriceView = new Ctrl_StockPrice(context);
        layoutmain.addView(mStockPriceView, lp);
        // Hides the price control's button row so the header shows only price information on this
        // screen.
        mStockPriceView.findViewById(R.id.layout_button).setVisibility(View.GONE);
        
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDetailView = new DetailOwnView(context);
        layoutmain.addView(mDetailView, lp2);
        
        this.addView(layoutmain);
        
	}
	
	/**
	 * The inner view's refresh must run first, because its drawInit reloads mStockData before the
	 * header is given that same object.
	 */
	public void updateAllData() {
		mDetailView.updateAllData();
		
		if (mStockPriceView != null)
		{
			mStockPriceView.updateData(mStockData);
		}
	}
	
	/**
	 * Draws the trade list and the bid/ask book onto its own canvas, with positions computed by
	 * drawInit from mClientRect.
	 */
	public class DetailOwnView extends View {
		Bitmap mSCBitmap = null;
		Canvas mCanvas = null;
		private int mFontH_M = 0;
		private int mLeft = 0;
		private int mRight = 0;
		private int mStockPanelY = 0;
		private int mDetailTopY = 0;
		private int mDetailMidY = 0;
		private int mBottomY = 0;
		/**
		 * Vertical pitch of each trade and bid/ask row, kept as a double so the twelve-way split
		 * of the free height is exact before each row truncates it.
		 */
		private double mLineSpace = 0; //买卖盘行间
		Rect mClientRect;
		/**
		 * Start and end colours of the vertical gradients that shade the title rows.
		 */
		private int mShadeColor = COLOR.COLOR_SHADE;
		private int mEndColor = Color.BLACK;
		
		private Bitmap mBitmap_Up = null;
		private Bitmap mBitmap_Down = null;

		Paint mPaint;

		public DetailOwnView(Context context) {
			super(context);

			setFocusable(true);
			setFocusableInTouchMode(true);

			mMyApp = (QLMobile) context.getApplicationContext();

			mClientRect = new Rect();
			// Starts as the full screen and is replaced by the real bounds on the first changed
			// layout.
			mClientRect.set(0, 0, mMyApp.mScreenSize.widthPixels, mMyApp.mScreenSize.heightPixels);

			mPaint = new Paint();
			
			// Pixel height of a 14f font line, used as the height of every title row and of the
			// bottom bar.
			mFontH_M = ViewTools.getFontHeight(14f);

			mBitmap_Up = BitmapFactory.decodeResource(getResources(), R.drawable.red_up);
			mBitmap_Down = BitmapFactory.decodeResource(getResources(), R.drawable.green_down);
			
            mCanvas = new Canvas();
		}
		
		/**
		 * Derives all row positions. Example: client bottom 800, header height 200, font height 20
		 * gives mBottomY 598, mLineSpace (598-0-40)/12 = 46.5 and mDetailMidY (int)(0+20+279) =
		 * 299.
		 */
		private void drawInit() {
			mLeft = mClientRect.left;
			mRight = mClientRect.right;
			mBottomY = mClientRect.bottom-mStockPriceView.getHeight() - 2;
			// mStockPanelY is never assigned after its zero initializer, so the trade area starts
			// at y 0.
			mDetailTopY = mStockPanelY;
			// The twelve spaces are shared out as six for trade rows above the middle title and
			// five for bid/ask rows below it. The last space holds the bottom bar.
			mLineSpace = (double)((double)(mBottomY - mDetailTopY-2*mFontH_M)/(double)12);
			mDetailMidY = (int)(mDetailTopY + mFontH_M + 6 * mLineSpace);
			
			// Writes the outer class's mStockData, so the header and this view draw from the same
			// object.
			mStockData = mMyApp.getCurrStockData();
		}
		
		public void updateAllData() {
			drawInit();
			
			// Schedules onDraw with the freshly computed geometry and data.
			this.invalidate();
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// Recomputes only when the bounds actually changed, so unchanged relayouts keep the
			// existing geometry.
			if (changed) {
				mClientRect.set(left, top, right, bottom);
				drawInit();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Clears to black first, since the title gradients fade to mEndColor, which is black.
			canvas.drawColor(Color.BLACK);
			
			drawDetailData(canvas);
			drawPanKouData(canvas);
		}

		/**
		 * Lays out a price block five font rows tall. The left half holds the large current price
		 * with an up or down arrow, then the change and change percentage. The right half holds
		 * five labelled rows for open, high, low, volume and amount.
		 */
		protected void drawStockPrice(Canvas canvas) {
			int midX = (mLeft + mRight) / 2;
			Rect rect = new Rect();
			rect.set(mLeft, mStockPanelY, midX, mStockPanelY + mFontH_M * 5);
			
			Shader shader = new LinearGradient(0,0,0, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);
			mPaint.setAntiAlias(false);		
			mPaint.setStyle(Paint.Style.FILL);
			// The shader overrides the paint colour for the fills; it is reset to null before the
			// border lines so they use the plain colour.
			mPaint.setShader(shader);
			canvas.drawRect(rect, mPaint);

			rect.set(midX, mStockPanelY, mRight, mStockPanelY + mFontH_M);
			Shader shader2 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);		
			mPaint.setShader(shader2);
			canvas.drawRect(rect, mPaint);

			rect.set(midX, mStockPanelY + mFontH_M, mRight, mStockPanelY + mFontH_M *2);
			Shader shader4 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);		
			mPaint.setShader(shader4);
			canvas.drawRect(rect, mPaint);

			rect.set(midX, mStockPanelY + mFontH_M *2, mRight, mStockPanelY + mFontH_M *3);
			Shader shader6 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);		
			mPaint.setShader(shader6);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY + mFontH_M *3, mRight, mStockPanelY + mFontH_M *4);
			Shader shader8 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);		
			mPaint.setShader(shader8);
			canvas.drawRect(rect, mPaint);
			
			rect.set(midX, mStockPanelY + mFontH_M *4, mRight, mStockPanelY + mFontH_M *5);
			Shader shader10 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);		
			mPaint.setShader(shader10);
			canvas.drawRect(rect, mPaint);
			
			//边框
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
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setFakeBoldText(true);		
			// Colour depends on the current price relative to the previous close.
			mPaint.setColor(ViewTools.getColor(mStockData.now, mStockData.yesterday));
			String temp = ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot);
			
			ViewTools.DrawText(canvas, temp, mLeft+10, midX, mStockPanelY+mFontH_M, mStockPanelY+mFontH_M*3, mPaint);
			
			mPaint.setTextSize(14f);
			mPaint.setColor(ViewTools.getColor(mStockData.zd));
			//涨跌
			temp = ViewTools.getStringByPrice(mStockData.zd, mStockData.now, mStockData.pricedot);
			ViewTools.DrawText(canvas, temp, mLeft, (mLeft+midX)/2, mStockPanelY+mFontH_M*3, mStockPanelY+mFontH_M*5, mPaint);
			
			//涨跌幅
			temp = ViewTools.getZDF(mStockData.zd, mStockData.yesterday, mStockData.now, true, true);
			ViewTools.DrawText(canvas, temp, (mLeft+midX)/2, midX, mStockPanelY+mFontH_M*3, mStockPanelY+mFontH_M*5, mPaint);
			
			// The arrow is centred in the two rows below the first: with font height 20 and bitmap
			// height 24, it sits at panel y + 20 + (40-24)/2 = panel y + 28. No arrow is drawn
			// when the change is zero.
			int bHeight = mBitmap_Up.getHeight();
			if (mStockData.zd>0) //涨
			{
				canvas.drawBitmap(mBitmap_Up, mLeft + 5, mStockPanelY+mFontH_M+(mFontH_M*2-bHeight)/2, mPaint);
			}else if(mStockData.zd<0)  //跌
			{
				canvas.drawBitmap(mBitmap_Down, mLeft + 5, mStockPanelY+mFontH_M+(mFontH_M*2-bHeight)/2, mPaint);
			}
			
			//开、高、低、量、额
			mPaint.setFakeBoldText(false);
			mPaint.setTextSize(14f);
			mPaint.setTextAlign(Align.LEFT);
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
			
			//绘制价格
			tempY1 = mStockPanelY;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.open, mStockData.now, 
					mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY1 += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.high, mStockData.now, 
					mStockData.yesterday, mStockData.pricedot, mPaint, false);
			tempY1 += mFontH_M;
			ViewTools.DrawPrice(canvas, mRight, tempY1, mStockData.low, mStockData.now, 
					mStockData.yesterday, mStockData.pricedot, mPaint, false);
			
			//绘制量、额数据
			tempY1 += mFontH_M;
			ViewTools.DrawVolume(canvas, mRight, tempY1, mStockData.volume, mStockData.market, mStockData.unit, mPaint);
			tempY1 += mFontH_M;
			ViewTools.DrawAmount(canvas, mRight, tempY1, mStockData.amount, mStockData.market, mPaint);
		}
		
		/**
		 * Draws a title row with time, price and volume headers, then up to six of the most recent
		 * trades, one per mLineSpace.
		 */
		protected void drawDetailData(Canvas canvas) {
			Rect rect = new Rect();
			rect.set(mLeft, mDetailTopY, mRight, mDetailTopY+mFontH_M);
			Shader shader0 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{mShadeColor, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);
		
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(shader0);
			canvas.drawRect(rect, mPaint);
			
			//边框
			mPaint.setColor(Color.DKGRAY);
			mPaint.setShader(null);
			canvas.drawLine(mLeft, mDetailTopY, mRight, mDetailTopY, mPaint);		
			
			mPaint.setTextSize(14f);
			mPaint.setTextAlign(Align.CENTER);		
			mPaint.setColor(Color.CYAN);
			// Splits the width into thirds. Time is centred in the first third, price across the
			// full width, and volume in the last third.
			int tempX = mLeft + (mRight-mLeft)/3;
			ViewTools.DrawText(canvas, "时间", mLeft, tempX, mDetailTopY, 0, mPaint);
			tempX += (mRight-mLeft)/3;
			ViewTools.DrawText(canvas, "现价", mLeft, mRight, mDetailTopY, 0, mPaint);
			ViewTools.DrawText(canvas, "现量", tempX, mRight, mDetailTopY, 0, mPaint);
			
			ArrayList<tagLocalDealData> data = mMyApp.getDealData();

			// Fails if getDealData returns null; an empty list draws only the title row.
			L.d("DetailView", "data.size() = " + data.size());
			if (data.size() != 0) {
				int tempY = mDetailTopY + mFontH_M;
				int num = 0;
				if (data.size() < NUM_DETAIL_DATA) {
					num = data.size();
				} else {
					num = NUM_DETAIL_DATA;
				}

				for (int i = 0; i < num; i++) {
					// Walks from the end of the list backwards, so with ten trades the rows show
					// indices 9 down to 4, newest first.
					int index = data.size() - 1 - i;
					tagLocalDealData tData = data.get(index);
					String temp = STD.getTimeSringhhmm(tData.time);
					
					mPaint.setColor(Color.GRAY);  
					mPaint.setTextAlign(Align.CENTER);
					ViewTools.DrawText(canvas, temp, mLeft, mLeft + (mRight-mLeft)/3, tempY, 0, mPaint);
					 
					temp = ViewTools.getStringByPrice(tData.price, mStockData.now, mStockData.pricedot);
					mPaint.setColor(ViewTools.getColor(tData.price, mStockData.yesterday));
					mPaint.setTextAlign(Align.CENTER);	
					ViewTools.DrawText(canvas, temp, mLeft, mRight, tempY, 0, mPaint);
					
					temp = ViewTools.getVolume(tData.volume, mStockData.market, mStockData.unit, true);
					mPaint.setTextAlign(Align.RIGHT);
					// A flag of 0 gives the up colour and an up arrow, 1 gives the down colour and
					// a down arrow, and any other value gives a white diamond.
					if (tData.inoutflag == 0)
					{
						mPaint.setColor(COLOR.PRICE_UP);
						temp += "↑";
					}else if (tData.inoutflag == 1) {
						mPaint.setColor(COLOR.PRICE_DOWN);
						temp += "↓";
					}else
					{
						mPaint.setColor(Color.WHITE);
						temp += "◆";
					}
					
					// Right-aligned to 20 pixels inside the right edge, so the appended marker
					// symbol stays clear of the border.
					ViewTools.DrawText(canvas, temp, mLeft, mRight-20, tempY, 0, mPaint);    
					
					// Truncating each step carries fractional pixels forward: 20 + 46.5 becomes
					// 66, then 112.
					tempY = (int)(tempY + mLineSpace);
				}
			}
		}
		

		/**
		 * Draws the buy and sell title row at mDetailMidY, five bid/ask rows, the level numerals
		 * between them, and a bottom bar marking the outer share of volume.
		 */
		protected void drawPanKouData(Canvas canvas) {
			int midX = (mLeft+mRight)/2;
			//填充绘制买入、卖出
			Rect rect = new Rect();
			rect.set(mLeft, mDetailMidY, midX, mDetailMidY + mFontH_M);

			Shader shader = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{COLOR.PRICE_UP, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);
		
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(shader);
			canvas.drawRect(rect, mPaint);

			rect.set(midX, mDetailMidY, mRight, mDetailMidY+mFontH_M);
			Shader shader2 = new LinearGradient(rect.left,rect.top,rect.left, rect.bottom, 
		     		new int[]{COLOR.PRICE_DOWN, mEndColor}, 
		     		null, Shader.TileMode.CLAMP);
		
			mPaint.setShader(shader2);
			canvas.drawRect(rect, mPaint);
			
			// The bottom bar shades horizontally from the up colour to the down colour, while the
			// title gradients run vertically.
			rect.set(mLeft, mBottomY-mFontH_M, mRight, mBottomY);
			Shader shader4 = new LinearGradient(rect.left,rect.top,rect.right, rect.top, 
		     		new int[]{COLOR.PRICE_UP, COLOR.PRICE_DOWN}, 
		     		null, Shader.TileMode.CLAMP);
		
			mPaint.setShader(shader4);
			canvas.drawRect(rect, mPaint);
			
			//边框
			mPaint.setColor(Color.DKGRAY);
			mPaint.setShader(null);
			canvas.drawLine(mLeft, mDetailMidY, mRight, mDetailMidY, mPaint);	
			
			mPaint.setTextSize(14f);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.CYAN);
			ViewTools.DrawText(canvas, "买入", mLeft, midX, mDetailMidY, 0, mPaint);
			ViewTools.DrawText(canvas, "卖出", midX, mRight, mDetailMidY, 0, mPaint);
			
			// Width of one numeral glyph, used as the gap each side of the centre line where the
			// level numerals are drawn.
			int width = (int)mPaint.measureText("一");
			int tempY = mDetailMidY + mFontH_M;
			//买卖盘
			for(int i=0;i<5;i++)
			{
				// Volumes sit at the outer edges (buy left, sell right), and prices sit next to
				// the centre gap.
				String tmpStr = ViewTools.getVolume(mStockData.buyvolume[i], mStockData.market, mStockData.unit, false);
				mPaint.setTextAlign(Align.LEFT);
				mPaint.setColor(Color.YELLOW);
				ViewTools.DrawText(canvas, tmpStr, mLeft, midX, tempY, 0, mPaint);
				
				tmpStr = ViewTools.getVolume(mStockData.sellvolume[i], mStockData.market, mStockData.unit, false);
				mPaint.setTextAlign(Align.RIGHT);
				ViewTools.DrawText(canvas, tmpStr, midX, mRight, tempY, 0, mPaint);
				
				tmpStr = ViewTools.getStringByPrice(mStockData.buyprice[i], 0, mStockData.pricedot);
				mPaint.setTextAlign(Align.RIGHT);
				mPaint.setColor(ViewTools.getColor(mStockData.buyprice[i], mStockData.yesterday));
				ViewTools.DrawText(canvas, tmpStr, mLeft, midX-width, tempY, 0, mPaint);
				
				tmpStr = ViewTools.getStringByPrice(mStockData.sellprice[i], 0, mStockData.pricedot);
				mPaint.setTextAlign(Align.LEFT);
				mPaint.setColor(ViewTools.getColor(mStockData.sellprice[i], mStockData.yesterday));
				ViewTools.DrawText(canvas, tmpStr, midX+width, mRight, tempY, 0, mPaint);
				
				tempY = (int)(tempY + mLineSpace);
			}
			
			//一二三四五
			mPaint.setTextSize(10f);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.GRAY);
			// Starts 2 pixels lower than the price rows because the numerals use the smaller 10f
			// text.
			tempY = mDetailMidY + mFontH_M + 2 ;
			ViewTools.DrawText(canvas, "一", midX-width, midX+width, tempY, 0, mPaint);
			tempY = (int)(tempY + mLineSpace);
			ViewTools.DrawText(canvas, "二", midX-width, midX+width, tempY, 0, mPaint);
			tempY = (int)(tempY + mLineSpace);
			ViewTools.DrawText(canvas, "三", midX-width, midX+width, tempY, 0, mPaint);
			tempY = (int)(tempY + mLineSpace);
			ViewTools.DrawText(canvas, "四", midX-width, midX+width, tempY, 0, mPaint);
			tempY = (int)(tempY + mLineSpace);
			ViewTools.DrawText(canvas, "五", midX-width, midX+width, tempY, 0, mPaint);
			mPaint.setColor(Color.LTGRAY);
			
			//内盘、外盘
			double percent = 100.00 * mStockData.out / mStockData.volume;
			int tempX = (mRight + mLeft)/2;
			if (percent > 0.0) {
				// Example: width 480 and percent 25 put the marker at mLeft + 120.
				tempX = mLeft + (int)((mRight-mLeft) * percent/(double)100.0);
				
				mPaint.setTextSize(14f);
				mPaint.setTextAlign(Align.CENTER);
				String temp = "外 "+ STD.DataToString((long)(10000.0 * percent),2)+"%";
				int str_width = (int)mPaint.measureText(temp);
				// If the outer label is wider than the space left of the marker, its box is
				// widened to the label width from mLeft, so the centred text does not spill past
				// the left edge. For example, 30 pixels of space and a 60-pixel label give a box
				// from mLeft to mLeft + 60.
				if (tempX-mLeft < str_width) {
					int tempX2 = mLeft + str_width;
					ViewTools.DrawText(canvas, temp, mLeft, tempX2, mBottomY-mFontH_M, mBottomY, mPaint);
				}else {
					ViewTools.DrawText(canvas, temp, mLeft, tempX, mBottomY-mFontH_M, mBottomY, mPaint);
				}
				
				temp = "内 "+ STD.DataToString((long)(10000.0 * (100.0-percent)),2)+"%";
				// Mirrors the left-side check on the right, reusing the outer label's width as an
				// estimate for the inner label.
				if (mRight-tempX < str_width) {
					int tempX3 = mRight - str_width;
					ViewTools.DrawText(canvas, temp, tempX3, mRight, mBottomY-mFontH_M, mBottomY, mPaint);
				}else {
					ViewTools.DrawText(canvas, temp, tempX, mRight, mBottomY-mFontH_M, mBottomY, mPaint);
				}
			}
			
			//绘制三角形
			Path path = new Path();
			path.moveTo(tempX-5, mBottomY-mFontH_M-3);
			path.lineTo(tempX+5, mBottomY-mFontH_M-3);
			path.lineTo(tempX, mBottomY-mFontH_M+2);
			mPaint.setAntiAlias(false);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawPath(path, mPaint);
			
			canvas.drawLine(tempX, mBottomY-mFontH_M, tempX, mBottomY, mPaint);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Returns false so key presses are not consumed here and go on to other handlers.
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			return super.onTouchEvent(event);
		}
	}
}
