/*
 * Draws a four-column bar chart on a custom View, above six horizontal bands labelled with
 * percentages from top to bottom. When the layout changes, onLayout records the bounds. drawInit
 * then derives the band height, the column gap and the baseline from them. updateAllData next
 * reads value pairs from the application's current stock data into four tagData slots, scales one
 * value of each pair into a signed pixel height, and invalidates the view. onDraw paints the title
 * row and bands, then each slot as a bar rising above or hanging below the baseline, with its
 * texts placed around it.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class Ctrl_ZhuZhuang_Hold extends View {
	public static final String TAG = Ctrl_ZhuZhuang_Hold.class.getSimpleName();
	protected View  mView;
	protected Context mContext;
	protected QLMobile mMyApp;
	
	/**
	 * Band labels from top to bottom; the array length (6) is the number of bands drawInit divides
	 * the free height into.
	 */
	private final static String ZB_TEXT[] = {"100%", "80%", "60%", "40%", "20%", "0%"};
	private int mFontH = 0;
	private int fontSize = 14;
	private int mZB_Start = 0;
	private int mZB_H = 0;
	private int mZB_Bottom = 0;
	/**
	 * Columns sit between GAP_LEFT and GAP_RIGHT pixels of margin, each EACH_WIDTH wide, with
	 * m_gap pixels between neighbours.
	 */
	private final static int GAP_LEFT = 60;
	private final static int EACH_WIDTH = 50;
	private final static int GAP_RIGHT = 20;
	private int m_gap = 0;
	private int mDetail_H = 0;
	
	private final static int COLOR_HOST = Color.rgb(223, 40, 131);
	private final static int COLOR_BIG = Color.rgb(205, 116, 0);
	private final static int COLOR_MID = Color.rgb(167, 205, 77);
	private final static int COLOR_SML = Color.rgb(121, 212, 212);
	private final static String ZHU_NAME[] = {"散户", "中户", "大户", "机构"};
	
	/**
	 * Slot j is drawn as column j from the left and is labelled ZHU_NAME[j].
	 */
	tagData m_ary_Data[];	

	Rect mClientRect;
	Paint mPaint;
	Paint linePaint;
	
	tagLocalStockData mStockData;
	
	public Ctrl_ZhuZhuang_Hold(Context context){
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public Ctrl_ZhuZhuang_Hold(Context context,AttributeSet attrs){
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
		L.i(TAG,"onFinishInflate");
	}
	public void initHandler(){
		
	}

	public void initView(){
		L.i(TAG,"initView");
		setFocusable(true);
		setFocusableInTouchMode(true);		
				
		initHandler();
		initCtrlsListener();
		initCtrls();
		
		m_ary_Data = new tagData[4];//持仓分布共四项
		tagData data = null;
		
		for(int i = 0; i < 4; i++){
			data= new tagData();
			m_ary_Data[i] = data;
		}
		
		mClientRect = new Rect();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		
		// This one font height sizes the title row, the band layout and the label rows placed
		// under and over each bar.
		mFontH = ViewTools.getFontHeight(fontSize);
	}
	
	
	public void initCtrls(){
		
		resetCtrls();
	}
	
	public void initCtrlsListener(){
		
	}
	
	@Override
	protected void onLayout(boolean changed,int left,int  top,int  right,int  bottom){
		super.onLayout(changed, left, top, right, bottom);
		L.i(TAG,"onLayout");
		
		int w = getWidth();
		int h = getHeight();
		L.d(TAG,"w = " + w + ", h = " + h);
		L.d(TAG,"l = " + left +", r = " + right + ", t = " + top + ", b = " + bottom);
		
		if(changed)
		{
			// The rect must be set before drawInit, which takes every size from it, and drawInit
			// must run before updateAllData, which scales bar heights with mDetail_H and mZB_H.
			mClientRect.set( left, top, right, bottom);
			drawInit();
			updateAllData();
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		drawBackground(canvas);
		drawDetail(canvas);
	}
	
	private void drawInit(){
		// Three font heights are taken off before splitting the rest into six bands; a height of
		// 400 with font height 20 gives mZB_H = 340 / 6 = 56, mZB_Start 20 and mZB_Bottom 20 + 336
		// = 356, the baseline every bar grows from.
		mZB_H = (mClientRect.height()- mFontH * 3) /ZB_TEXT.length;
		mZB_Start = mFontH;
		mZB_Bottom = mZB_Start + 6 * mZB_H;
		// The width left after both margins and four columns is split into three gaps; a width of
		// 480 gives (480 - 60 - 20 - 200) / 3 = 66, so the column lefts are 60, 176, 292 and 408.
		m_gap = (mClientRect.width() - GAP_LEFT - GAP_RIGHT - 4 * EACH_WIDTH) / 3;
		L.d(TAG, "drawInit--->m_gap = " + m_gap);
		mDetail_H = mClientRect.height() - mFontH;
		L.d(TAG, "drawInit--->mDetail_H = " + mDetail_H);
	}
	
	private void drawBackground(Canvas canvas){
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(null);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(mClientRect.left, 0, mClientRect.right, 0, linePaint);
		
		mPaint.setTextSize(fontSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(Color.GRAY);
		ViewTools.DrawText(canvas,"分类持仓分布" ,0,0,0,0,mPaint);
		
		mPaint.setTextAlign(Paint.Align.RIGHT);
		ViewTools.DrawText(canvas,"单位：持仓比例（%）" ,0,mClientRect.right,0,0,mPaint);
		
		canvas.drawLine(mClientRect.left, mFontH, mClientRect.right, mFontH, linePaint);
		
		// Label i sits inside band i, and the line goes at that band's lower edge, so the last
		// line lands on mZB_Bottom.
		for(int i = 0; i < ZB_TEXT.length; i++){
			mPaint.setTextAlign(Paint.Align.LEFT);
			ViewTools.DrawText(canvas,ZB_TEXT[i],0,0,mZB_Start + mZB_H * i,mZB_Start + mZB_H * (i + 1),mPaint);
			linePaint.setColor(Color.RED);
			canvas.drawLine(mClientRect.left, mZB_Start + mZB_H * (i + 1), mClientRect.right, mZB_Start + mZB_H * (i + 1), linePaint);
		}
	}
	
	private void drawDetail(Canvas canvas){
		
		for(tagData data : m_ary_Data){
			//每组柱状由一个矩形和三段文字组成
			drawEachRect(canvas,data);
		}
	}
	
	private void drawEachRect(Canvas canvas, tagData data){
		
		if(data == null){
			L.e(TAG, "drawEachRect--->data==null");
		}else{
			
			int color = 0;
			
			// id picks the fill colour; any id outside 0..3 leaves color at 0.
			if(data.id == 0){
				color = COLOR_SML;
			}else if(data.id == 1){
				color = COLOR_MID;
			}else if(data.id == 2){
				color = COLOR_BIG;
			}else if(data.id == 3){
				color = COLOR_HOST;
			}
			
			Rect rect = new Rect();
			
			// A positive height draws the bar upward from the baseline, puts text_2 and the name
			// in the two rows just below the baseline, and puts text_1 just above the bar top.
			if(data.height > 0){
				linePaint.setColor(color);
				linePaint.setStyle(Paint.Style.FILL);
				rect.set(GAP_LEFT + (m_gap + EACH_WIDTH) * data.id,
						mZB_Bottom - data.height, 
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id + EACH_WIDTH, 
						mZB_Bottom);
				canvas.drawRect(rect, linePaint);
				
				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setColor(color);
								
				ViewTools.DrawText(canvas,data.text_2,rect.left,rect.right,mZB_Bottom,mZB_Bottom+mFontH,mPaint);
				ViewTools.DrawText(canvas,data.name,rect.left,rect.right,mZB_Bottom+mFontH,mZB_Bottom+2*mFontH,mPaint);
				
				// text_1 is coloured by the sign of value_1, not by the column colour.
				if(data.value_1 > 0){
					color = COLOR.PRICE_UP;
				}else if(data.value_1 < 0){
					color = COLOR.PRICE_DOWN;
				}else  if(data.value_1 == 0){
					color = Color.GRAY;
				}
				
				mPaint.setColor(color);
				ViewTools.DrawText(canvas,data.text_1,rect.left,rect.right,rect.top - mFontH,rect.top,mPaint);
				
			}else if(data.height < 0){
				linePaint.setColor(color);
				linePaint.setStyle(Paint.Style.FILL);
				rect.set(GAP_LEFT + (m_gap + EACH_WIDTH) * data.id,
						mZB_Bottom, 
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id + EACH_WIDTH, 
						mZB_Bottom + Math.abs(data.height));
				canvas.drawRect(rect, linePaint);
				
				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setColor(color);
				
				ViewTools.DrawText(canvas,data.text_2,rect.left,rect.right,mZB_Bottom-mFontH,mZB_Bottom,mPaint);
				ViewTools.DrawText(canvas,data.name,rect.left,rect.right,mZB_Bottom-2*mFontH,mZB_Bottom-mFontH,mPaint);
				
				if(data.value_1 > 0){
					color = COLOR.PRICE_UP;
				}else if(data.value_1 < 0){
					color = COLOR.PRICE_DOWN;
				}else  if(data.value_1 == 0){
					color = Color.GRAY;
				}
				mPaint.setColor(color);
				ViewTools.DrawText(canvas,data.text_1,rect.left,rect.right,rect.bottom,rect.bottom+mFontH, mPaint);
				
			}else if(data.height == 0){
				mPaint.setTextSize(fontSize);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mPaint.setColor(Color.GRAY);
				
				ViewTools.DrawText(canvas,data.text_2,
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id, 
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id + EACH_WIDTH, 
						mZB_Bottom,mZB_Bottom + mFontH,mPaint);
				ViewTools.DrawText(canvas,data.name,
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id, 
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id + EACH_WIDTH, 
						mZB_Bottom + mFontH,mZB_Bottom+2*mFontH,mPaint);
				
				if(data.value_1 > 0){
					color = COLOR.PRICE_UP;
				}else if(data.value_1 < 0){
					color = COLOR.PRICE_DOWN;
				}else  if(data.value_1 == 0){
					color = Color.GRAY;
				}
				
				mPaint.setColor(color);
				ViewTools.DrawText(canvas,data.text_1,
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id, 
						GAP_LEFT + (m_gap + EACH_WIDTH) * data.id + EACH_WIDTH, 
						mZB_Bottom - mFontH,mZB_Bottom,mPaint);
			}
			
		}
	}
	
	public void updateAllData(){
		L.d(TAG, "updateAllData");
		
		mStockData = mMyApp.getCurrStockData();
		int j = 0;
		// Walks flccbl from its end in pairs, taking the last entry as value_1 and the one before
		// it as value_2; with eight entries, slot 0 takes indices 7 and 6, slot 1 takes 5 and 4,
		// and so on down to slot 3 with 1 and 0.
		for(int i = mStockData.flccbl.length - 1; i >= 0; i=i-2, j++){
			m_ary_Data[j].id = j;
			
			m_ary_Data[j].value_1 = mStockData.flccbl[i]; 
			m_ary_Data[j].text_1 = ViewTools.getRateLongHu(mStockData.flccbl[i], true,true);
			
			m_ary_Data[j].value_2 = mStockData.flccbl[i-1];
			m_ary_Data[j].text_2 = ViewTools.getRateLongHu(mStockData.flccbl[i-1], true, false);
			
			m_ary_Data[j].name = ZHU_NAME[j];
			
			L.d(TAG, "updateAllData--->" 
					+ m_ary_Data[j].value_1 + ", " + m_ary_Data[j].text_1 + ", "
					+ m_ary_Data[j].value_2 + ", " + m_ary_Data[j].text_2 + ", "
					+ m_ary_Data[j].name);
		}
		
		//这里用系数进行换算
		float each_h = (mDetail_H - 2 * mFontH - mZB_H) / 10000f;
		
		L.d(TAG, "updateAllData--->each_h = " + each_h);
		
		for(int i = 0; i < 4; i++){
			// The int cast truncates toward zero, and a negative value_2 yields a negative height,
			// which drawEachRect draws as a downward bar.
			m_ary_Data[i].height = (int)(m_ary_Data[i].value_2 * each_h);
			
			L.d(TAG, "updateAllData--->" + i + " height = " + m_ary_Data[i].height);
		}
		
		// Requests a redraw so the new heights and texts show up in onDraw.
		invalidate();
	}
	
	public void resetCtrls(){}
	
	/**
	 * Per-column record: id gives the column position and fill colour, height is the signed bar
	 * length in pixels, value_1 only colours text_1, and value_2 only sets height.
	 */
	public class tagData{
		public int id;
		public int height;
		public int value_1,value_2;
		public String text_1,text_2,name;
		public void tagData(){
			id = 0;
			height = 0;
			value_1 = 0;
			value_2 = 0;
			text_1 = new String();
			text_2 = new String();
			name = new String();
		}
		public void tagData(int iValue_1,String text_1,int iValue_2,String text_2,String szName){
			value_1 = iValue_1;
			value_2 = iValue_2;
			this.text_1 = text_1;
			this.text_2 = text_2;
			name = szName;
		}
	}
}
