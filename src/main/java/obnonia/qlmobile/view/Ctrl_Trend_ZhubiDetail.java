/*
 * Shows the most recent deals of one stock as reusable rows of time, price and volume, newest at
 * the bottom. updateData keeps exactly as many row views as deals to show (at most 50), adding or
 * removing views only at the end. It fills them in order, then scrolls the page to the bottom. The
 * stock data given with each update supplies the decimal places, reference prices, market and unit
 * that the formatting needs, so it is stored before any row is set.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;

/**
 * The tick-by-tick page of the right panel (逐笔明细): the last deals of the day, oldest at the
 * top and the newest at the bottom, each with its time, its price coloured against yesterday's
 * close and its volume marked as an outer (↑) or inner (↓) trade. Layout stockinfo_zhubidetail.
 */
public class Ctrl_Trend_ZhubiDetail extends LinearLayout {
	public static final String TAG = Ctrl_Trend_ZhubiDetail.class.getSimpleName();

	/** Most deals shown. */
	private static final int MAX_ROWS = 50;

	protected Context mContext;
	protected View mView;
	private View mScroll;
	private LinearLayout mContent;
	private tagLocalStockData mStockData;

	public Ctrl_Trend_ZhubiDetail(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Ctrl_Trend_ZhubiDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Inflates the layout only once, even if initView runs again.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_zhubidetail, null);
			addView(mView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mScroll = mView.findViewById(R.id.layout_scroll);
		mContent = (LinearLayout) mView.findViewById(R.id.layout_content);
	}

	/** Shows the last deals of dealData for stockData; a null list clears the page. */
	public void updateData(tagLocalStockData stockData, ArrayList<tagLocalDealData> dealData) {
		mStockData = stockData;
		// With no stock the rows are left as they were, but mStockData is still cleared.
		if (mStockData == null) {
			L.e(TAG, "updateData--->mStockData == null");
			return;
		}
		// Takes the last MAX_ROWS deals: 120 deals give first = 70 and rows = 50, showing indices
		// 70 to 119. 30 deals give first = 0 and rows = 30. A null list gives rows = 0, which
		// removes every row.
		int size = dealData == null ? 0 : dealData.size();
		int first = Math.max(0, size - MAX_ROWS);
		int rows = size - first;

		// Trims or pads the row views to rows; the rows that remain are reused and written over
		// below.
		while (mContent.getChildCount() > rows)
			mContent.removeViewAt(mContent.getChildCount() - 1);
		while (mContent.getChildCount() < rows)
			mContent.addView(newRow());

		// dealData is non-null here whenever rows > 0, because a null list gives rows = 0.
		for (int i = 0; i < rows; i++)
			setRow((LinearLayout) mContent.getChildAt(i), dealData.get(first + i));

		Ctrl_Trend_RightPanel.scrollToBottom(mScroll, mContent);
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(HORIZONTAL);
		int size = (int) getResources().getDimension(R.dimen.font_small);
		// Three columns of equal weight: time and price centred, volume right-aligned.
		int[] gravity = { Gravity.CENTER, Gravity.CENTER, Gravity.RIGHT };
		for (int i = 0; i < 3; i++) {
			TextView tv = new TextView(mContext);
			tv.setTextSize(size);
			tv.setSingleLine(true);
			tv.setGravity(gravity[i]);
			row.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}

	private void setRow(LinearLayout row, tagLocalDealData deal) {
		TextView time = (TextView) row.getChildAt(0);
		time.setText(STD.getTimeSringhhmm(deal.time));
		time.setTextColor(Color.GRAY);

		TextView price = (TextView) row.getChildAt(1);
		// The text uses the stock's current price and decimal count; the colour compares the deal
		// price with yesterday's close.
		price.setText(ViewTools.getStringByPrice(deal.price, mStockData.now, mStockData.pricedot));
		price.setTextColor(ViewTools.getColor(deal.price, mStockData.yesterday));

		TextView volume = (TextView) row.getChildAt(2);
		String text = ViewTools.getVolume(deal.volume, mStockData.market, mStockData.unit, true);
		// 0 is a trade at the ask (outer), 1 at the bid (inner), as in DetailView.
		if (deal.inoutflag == 0) {
			volume.setText(text + "↑");
			volume.setTextColor(COLOR.PRICE_UP);
		} else if (deal.inoutflag == 1) {
			volume.setText(text + "↓");
			volume.setTextColor(COLOR.PRICE_DOWN);
		} else {
			// Any other flag is shown as neutral, with ◆ in white.
			volume.setText(text + "◆");
			volume.setTextColor(Color.WHITE);
		}
	}
}
