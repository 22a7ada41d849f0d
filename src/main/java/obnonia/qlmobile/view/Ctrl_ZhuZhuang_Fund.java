/*
 * Draws a four-bar chart of signed amounts taken from the current stock's AmountMMC array, one bar
 * per ZHU_NAME label. When the layout changes, onLayout stores the bounds and drawInit derives the
 * bar spacing and drawing height. updateAllData then fetches the app's current stock data, scales
 * the values into pixel heights and sets the baseline m_lineY before invalidating. onDraw paints
 * the header lines and captions, the red baseline, then each bar: positive values rise above the
 * baseline in COLOR_UP, and negative ones hang below it in COLOR_DOWN. drawInit must run before
 * updateAllData, since the scale uses mDetail_H.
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

//FlowBar

public class Ctrl_ZhuZhuang_Fund extends View {

	public static final String TAG = Ctrl_ZhuZhuang_Fund.class.getSimpleName();

	// 矩形区域
	Rect mClientRect;
	Paint linePaint;
	Paint mPaint;
	private int mFontH = 0;
	private int fontSize = 14;

	private static final int COLOR_UP = COLOR.PRICE_UP;
	private static final int COLOR_DOWN = COLOR.PRICE_DOWN;

	private static final String ZHU_NAME[] = { "散户", "中户", "大户", "机构" };

	/**
	 * Horizontal layout in pixels: each bar is EACH_WIDTH wide, with fixed left and right margins,
	 * and the remaining width is split evenly into three gaps between the four bars.
	 */
	private static final int EACH_WIDTH = 50;
	private static final int GAP_LEFT = 60;
	private static final int GAP_RIGHT = 20;

	/**
	 * drawInit sets m_gap, and updateAllData sets m_lineY (the zero baseline) and the bar heights;
	 * all stay 0 until the first changed layout.
	 */
	private int m_gap = 0;// pixel
	private int m_lineY = 0;
	private int mDetail_H = 0;

	tagData m_ary_Data[];

	tagLocalStockData mStockData; // 当前显示的股票数据

	/**
	 * One bar: id is its slot 0..3 and fixes its x position, value is the amount divided by
	 * 1,000,000, height is the signed pixel height, text is the formatted amount and name is the
	 * caption.
	 */
	public class tagData {
		public int id;
		public int value;
		public int height;
		public String text;
		public String name;

		public void tagData() {
			id = 0;
			value = 0;
			height = 0;
			text = new String();
			name = new String();
		}

		public void tagData(int value, String text, String name) {
			this.value = value;
			this.text = text;
			this.name = name;
		}
	}

	protected View mView;
	protected Context mContext;
	protected QLMobile mMyApp;

	public Ctrl_ZhuZhuang_Fund(Context context) {
		super(context);
		// The application context must be a QLMobile, since the current stock data is fetched from
		// it.
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		this.initView();
	}

	public Ctrl_ZhuZhuang_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		this.initView();
	}

	protected void onFinishInflate() {
		super.onFinishInflate();

		L.i(TAG, "onFinishInflate");
	}

	public void initHandler() {

	}

	public void initView() {
		L.i(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		initHandler();

		initCtrlsListener();

		initCtrls();

		// Four slots are created up front, so updateAllData and drawDetail can fill and read them
		// without allocating.
		m_ary_Data = new tagData[4];
		for (int i = 0; i < 4; i++) {
			tagData data = new tagData();
			m_ary_Data[i] = data;
		}

		mClientRect = new Rect();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);

		// mFontH is the height of one text row; it sizes the header band and the captions above
		// and below bars.
		mFontH = ViewTools.getFontHeight(fontSize);

	}

	public void initCtrls() {
		resetCtrls();

	}

	public void resetCtrls() {

	}

	public void initCtrlsListener() {

	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		L.i(TAG, "onLayout");
		int w = this.getWidth();
		int h = this.getHeight();
		L.d(TAG, "w = " + w + ", h = " + h);

		L.d(TAG, "l = " + left + ", r = " + right + ", t = " + top
				+ ", b = " + bottom);

		// Geometry and scaling are redone only when the bounds change; a plain relayout keeps the
		// existing bars.
		if (changed) {
			mClientRect.set(left, top, right, bottom);
			drawInit();

			updateAllData();
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(Color.TRANSPARENT);

		drawBackground(canvas);
		drawDetail(canvas);

	}

	private void drawInit() {		

		// Example: for width 480, (480 - 60 - 20 - 200) / 3 = 66, so bar j starts at 116 * j + 60,
		// giving 60, 176, 292 and 408, with the last bar ending at 458.
		m_gap = (mClientRect.width() - GAP_LEFT - GAP_RIGHT - EACH_WIDTH * 4) / 3;
		L.d(TAG, "drawInit--->m_gap = " + m_gap);

		// This is the area below the header row; updateAllData keeps two more text rows of it free
		// for captions.
		mDetail_H = mClientRect.height() - mFontH;
		L.d(TAG, "drawInit--->mDetail_H = " + mDetail_H);
	}

	private void drawBackground(Canvas canvas) {

		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(null);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Paint.Style.STROKE);

		// The header band lies between y = 0 and y = mFontH, with the title at left and the unit
		// at right; a third line marks the bottom edge.
		canvas.drawLine(mClientRect.left, 0, mClientRect.right, 0, linePaint);

		mPaint.setTextSize(fontSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(Color.GRAY);
		ViewTools.DrawText(canvas, "盘中资金监控", 0, 0, 0, 0, mPaint);

		mPaint.setTextAlign(Paint.Align.RIGHT);
		ViewTools.DrawText(canvas, "单位：净额（万元）", 0, mClientRect.right, 0, 0,
				mPaint);

		canvas.drawLine(mClientRect.left, mFontH, mClientRect.right, mFontH,
				linePaint);

		canvas.drawLine(mClientRect.left, mClientRect.height(),
				mClientRect.right, mClientRect.height(), linePaint);
	}

	private void drawDetail(Canvas canvas) {
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(null);
		linePaint.setColor(Color.RED);
		linePaint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(mClientRect.left, m_lineY, mClientRect.right, m_lineY,
				linePaint);

		for (tagData data : m_ary_Data) {
			drawEachRect(canvas, data);
		}
	}

	private void drawEachRect(Canvas canvas, tagData data) {

		if (data == null) {
			L.e(TAG, "drawEachRect--->data==null");
			return;
		}

		// The sign of height picks the layout: a bar above the baseline with its name under it, a
		// bar below the baseline with its name over it, or, at zero, no bar and both texts around
		// the baseline in gray.
		Rect rect = new Rect();
		if (data.height > 0) {
			linePaint.setColor(COLOR_UP);
			linePaint.setStyle(Paint.Style.FILL);

			rect.set((m_gap + EACH_WIDTH) * data.id + GAP_LEFT, m_lineY
					- data.height, (m_gap + EACH_WIDTH) * data.id + GAP_LEFT
					+ EACH_WIDTH, m_lineY);

			canvas.drawRect(rect, linePaint);

			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(COLOR_UP);
			ViewTools.DrawText(canvas, data.name, rect.left, rect.right, m_lineY,
					m_lineY + mFontH, mPaint);

			ViewTools.DrawText(canvas, data.text, rect.left, rect.right, rect.top
					- mFontH, rect.top, mPaint);

		} else if (data.height < 0) {

			linePaint.setColor(COLOR_DOWN);
			linePaint.setStyle(Paint.Style.FILL);

			rect.set((m_gap + EACH_WIDTH) * data.id + GAP_LEFT, m_lineY,
					(m_gap + EACH_WIDTH) * data.id + GAP_LEFT + EACH_WIDTH,
					m_lineY + Math.abs(data.height));

			canvas.drawRect(rect, linePaint);

			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(COLOR_DOWN);
			ViewTools.DrawText(canvas, data.name, rect.left, rect.right, m_lineY
					- mFontH, m_lineY, mPaint);

			ViewTools.DrawText(canvas, data.text, rect.left, rect.right,
					rect.bottom, rect.bottom + mFontH, mPaint);

		} else if (data.height == 0) {
			mPaint.setTextSize(fontSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(Color.GRAY);
			ViewTools.DrawText(canvas, data.name, (m_gap + EACH_WIDTH) * data.id
					+ GAP_LEFT, (m_gap + EACH_WIDTH) * data.id + GAP_LEFT
					+ EACH_WIDTH, m_lineY, m_lineY + mFontH, mPaint);

			ViewTools.DrawText(canvas, data.text, (m_gap + EACH_WIDTH)
					* data.id + GAP_LEFT, (m_gap + EACH_WIDTH) * data.id
					+ GAP_LEFT + EACH_WIDTH, m_lineY - mFontH, m_lineY, mPaint);
		}
	}

	public void updateAllData() {
		L.d(TAG, "updateAllData");
		mStockData = mMyApp.getCurrStockData();

		// AmountMMC is read from its last entry backwards, so its last element fills slot 0 with
		// the first ZHU_NAME; m_ary_Data has four slots, so at most four entries fit.
		int i = mStockData.AmountMMC.length - 1;
		int j = 0;

		int max1 = 0, max2 = 0;
		while (i >= 0) {

			m_ary_Data[j].id = j;
			m_ary_Data[j].value = (int) (mStockData.AmountMMC[i] / 1000000L);
			m_ary_Data[j].text = ViewTools
					.getStringByLongHu(mStockData.AmountMMC[i]);
			m_ary_Data[j].name = ZHU_NAME[j];

			L.d(TAG, "updateAllData--->" + m_ary_Data[j].value + ", "
					+ m_ary_Data[j].text + ", " + m_ary_Data[j].name);

			// max1 and max2 end as the two largest absolute values, and their sum is the full
			// range of the scale.
			int temp = Math.abs(m_ary_Data[j].value);
			if (temp > max1) {
				max2 = max1;
				max1 = temp;
			} else if (temp > max2) {
				max2 = temp;
			}

			i--;
			j++;
		}

		L.d(TAG, "updateAllData--->max = " + max1 + ", " + max2);
		// The two largest magnitudes share the drawing height minus two caption rows. Example:
		// mDetail_H 200, mFontH 20, max1 80 and max2 40 give 160 / 120 = 1.33 px per unit, so a
		// value of 80 is 106 px tall. If all values are 0, the division yields infinity or NaN,
		// and every height casts to 0.
		float each_h = (float) (mDetail_H - mFontH * 2) / (float) (max1 + max2);

		L.d(TAG, "updateAllData--->each_h = " + each_h);

		int max_h = 0;
		for (j = 0; j < 4; j++) {
			// Heights keep the sign of value and are truncated toward zero.
			m_ary_Data[j].height = (int) (m_ary_Data[j].value * each_h);
			if (m_ary_Data[j].height > max_h) {
				max_h = m_ary_Data[j].height;
			}

			L.d(TAG, "updateAllData--->" + j + " height = "
					+ m_ary_Data[j].height);
		}
		// The baseline sits below the tallest upward bar plus the header row and the caption row
		// above that bar; downward bars use the space beneath it.
		m_lineY = mFontH * 2 + max_h;
		L.d(TAG, "updateAllData--->m_lineY = " + m_lineY);

		// 重新绘制
		this.invalidate();
	}

}
