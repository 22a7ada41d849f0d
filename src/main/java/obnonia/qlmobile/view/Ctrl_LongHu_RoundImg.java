/*
 * Draws a round chart split into two halves: buy entries fill one half and sell entries the other,
 * each slice sized by the entry's bl percentage of 180 degrees. onLayout fits a square oval in the
 * view, then onDraw turns the canvas -90 degrees about its centre so angle 0 points up before
 * drawRoundImage paints the slices. Buy slices use positive sweeps, which run clockwise down the
 * right side; sell slices use negative sweeps down the left side. updateTableDatas swaps in new
 * lists and resetTableDatas clears them, and both call invalidate so the chart redraws. An empty
 * half is painted dark gray.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalLongHuData;
import obnonia.qlmobile.tools.L;

/**
 * 龙虎榜饼状图
 * */
public class Ctrl_LongHu_RoundImg extends View{
	public static final String TAG = Ctrl_LongHu_RoundImg.class.getSimpleName();
	protected Context mContext;
	protected View mView;
	/**
	 * Entries are drawn in list order. Only the first four get a colour of their own, and the
	 * fourth slice is stretched to close its half.
	 */
	ArrayList<tagLocalLongHuData>mDatas_buy = new ArrayList<tagLocalLongHuData>();
	ArrayList<tagLocalLongHuData>mDatas_sell = new ArrayList<tagLocalLongHuData>();
	
	/**
	 * Bounds are set in onLayout. Until the first layout the oval is empty, so nothing visible is
	 * drawn.
	 */
	protected RectF mOval;
	protected Paint paint;
	
	public Ctrl_LongHu_RoundImg(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public Ctrl_LongHu_RoundImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public void initView() {
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		mOval = new RectF();
		paint = new Paint();
	}
	
	public void initCtrls() {
		
	}
	
	public void initCtrlsListener() {
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		L.i(TAG, "onLayout");
		int w = getWidth(), h = getHeight();
		L.d(TAG, "w = " + w + ", h = " + h);
		L.d(TAG, "l = " + left + ", r = " + right + ", t = " + top + ", b = " + bottom);
		// Centres a square oval inside the view, with a 2px inset on every side. Example: w=300,
		// h=200 gives tip=50, so the oval is x 52..248, y 2..198. The bounds are in the view's own
		// coordinates, which match canvas space.
		if(w > h) {
			float tip = (w - h) / 2.0f;
			mOval.set(tip + 2, 2, w - tip - 2, h - 2);
		}else {
			float tip = (h - w) / 2.0f;
			mOval.set(2, tip + 2, w - 2, h - tip - 2);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT); // 清除画布
		
		canvas.save();
		int px = getMeasuredWidth();  
		int py = getMeasuredHeight();   
		// After this rotation, angle 0 points straight up. The buy and sell halves both start at
		// the top and meet at the bottom.
		canvas.rotate(-90,px/2,py/2);
		
		drawRoundImage(canvas);
		
		canvas.restore();
	}
	
	protected void drawRoundImage(Canvas canvas) {
		// With no data on either side, the whole disc is filled dark gray and outlined in gray.
		if(mDatas_buy.size() <= 0 && mDatas_sell.size() <= 0){
			// 绘制成灰色
			paint.setAntiAlias(true);
			paint.setDither(true);
			
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.DKGRAY);
			canvas.drawArc(mOval, 0, 360, true, paint);
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(1);
			canvas.drawArc(mOval, 0, 360, true, paint);
		}else {
			paint.setAntiAlias(true);
			paint.setDither(true);
			
			float degree = 0;
			// Only the buy side is empty here, because sell has data. Its right half is grayed.
			if(mDatas_buy.size() <= 0) {
				// 绘制成灰色
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				canvas.drawArc(mOval, degree, 180, true, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.GRAY);
				paint.setStrokeWidth(1);
				canvas.drawArc(mOval, degree, 180, true, paint);
			}else {
				for(int i = 0; i < mDatas_buy.size(); i++) {
					paint.setStyle(Paint.Style.FILL);
					// Entries after the fourth set no fill colour. They fill with the gray left on
					// the paint by the previous outline.
					if(i == 0){
						paint.setColor(getResources().getColor(R.color.longhu_buy_host));	
					}else if(i == 1) {
						paint.setColor(getResources().getColor(R.color.longhu_buy_big));
					}else if(i == 2) {
						paint.setColor(getResources().getColor(R.color.longhu_buy_middle));
					}else if(i == 3) {
						paint.setColor(getResources().getColor(R.color.longhu_buy_small));
					}
					// Converts the percentage of a half into degrees and rounds to whole degrees.
					// Example: bl=25 gives 45, and bl=33.3 gives 59.94, which rounds to 60.
					float temp = mDatas_buy.get(i).bl*180.0f/100.0f;
					float sweep = Math.round(temp);
					
					// The fourth slice ignores its own sweep and runs to 180, absorbing rounding
					// drift. Example: sweeps 60, 60 and 45 leave degree=165, so the fourth slice
					// sweeps 15. With fewer than four entries, any gap before 180 stays unpainted.
					canvas.drawArc(mOval, degree, (i==3) ? 180-degree : sweep, true, paint);
					
					// Each slice gets a 1px gray outline after its fill, so neighbouring slices
					// stay separated.
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					paint.setStrokeWidth(1);
					canvas.drawArc(mOval, degree, (i==3) ? 180-degree : sweep, true, paint);
					
					// The start angle moves on by the rounded sweep, so each slice begins where
					// the last one ended.
					degree += sweep;
				}
			}
			
			// The sell half starts from the top again.
			degree = 0;
			if(mDatas_sell.size() <= 0) {
				// 绘制成灰色
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				canvas.drawArc(mOval, degree, -180, true, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.GRAY);
				paint.setStrokeWidth(1);
				canvas.drawArc(mOval, degree, -180, true, paint);
			}else {
				for(int i = 0; i < mDatas_sell.size(); i++) {
					paint.setStyle(Paint.Style.FILL);
					if(i == 0){
						paint.setColor(getResources().getColor(R.color.longhu_sell_host));	
					}else if(i == 1) {
						paint.setColor(getResources().getColor(R.color.longhu_sell_big));
					}else if(i == 2) {
						paint.setColor(getResources().getColor(R.color.longhu_sell_middle));
					}else if(i == 3) {
						paint.setColor(getResources().getColor(R.color.longhu_sell_small));
					}
					float temp = mDatas_sell.get(i).bl*180.0f/100.0f;
					float sweep = Math.round(temp);
					
					// This mirrors the buy loop with negative angles. Example: degree=-165 gives
					// the fourth slice -180-(-165) = -15, ending exactly at -180.
					canvas.drawArc(mOval, degree, (i==3) ? -180-degree : -sweep, true, paint);
					
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);
					paint.setStrokeWidth(1);
					canvas.drawArc(mOval, degree, (i==3) ? -180-degree : -sweep, true, paint);
					
					degree -= sweep;
				}
			}
		}
	}
	
	/**
	 * Draws a fixed chart with four 45-degree buy slices from 0 to 180 and four sell slices from
	 * 180 to 360. The sell colours are applied in reverse, so the host colour lands in the last
	 * slice, next to angle 0.
	 */
	protected void drawTestRoundImage(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		for(int i = 0; i < 4; i++) {
			paint.setStyle(Paint.Style.FILL);
			if(i == 0){
				paint.setColor(getResources().getColor(R.color.longhu_buy_host));	
			}else if(i == 1) {
				paint.setColor(getResources().getColor(R.color.longhu_buy_big));
			}else if(i == 2) {
				paint.setColor(getResources().getColor(R.color.longhu_buy_middle));
			}else if(i == 3) {
				paint.setColor(getResources().getColor(R.color.longhu_buy_small));
			}
			canvas.drawArc(mOval, i * 45, 45, true, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(1);
			canvas.drawArc(mOval, i * 45, 45, true, paint);
		}
		
		for(int i = 0; i < 4; i++) {
			paint.setStyle(Paint.Style.FILL);
			if(i == 3){
				paint.setColor(getResources().getColor(R.color.longhu_sell_host));	
			}else if(i == 2) {
				paint.setColor(getResources().getColor(R.color.longhu_sell_big));
			}else if(i == 1) {
				paint.setColor(getResources().getColor(R.color.longhu_sell_middle));
			}else if(i == 0) {
				paint.setColor(getResources().getColor(R.color.longhu_sell_small));
			}
			canvas.drawArc(mOval, i * 45 + 180, 45, true, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(1);
			canvas.drawArc(mOval, i * 45 + 180, 45, true, paint);
		}
	}
	
	/**
	 * The update is accepted if either list has entries, and a null list becomes an empty one. The
	 * lists are stored by reference, so later changes the caller makes show on the next draw. If
	 * both lists are null or empty, the previous data is kept.
	 */
	public void updateTableDatas(ArrayList<tagLocalLongHuData>buy, ArrayList<tagLocalLongHuData>sell) {
		if((buy != null && buy.size() > 0) || (sell != null && sell.size() > 0)) {
			mDatas_buy = (buy != null) ? buy : new ArrayList<tagLocalLongHuData>();
			mDatas_sell = (sell != null) ? sell : new ArrayList<tagLocalLongHuData>();
			invalidate();
		}else {
			L.e(TAG, "updateTableDatas--->Error!(datas==null || datas.size()<=0)");
		}
	}
	
	/**
	 * The lists are cleared in place. If they came from updateTableDatas, this also empties the
	 * caller's lists.
	 */
	public void resetTableDatas() {
		mDatas_buy.clear();
		mDatas_sell.clear();
		invalidate();
	}
}
