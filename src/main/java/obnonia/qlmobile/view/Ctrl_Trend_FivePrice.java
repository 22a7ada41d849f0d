/*
 * Shows five sell rows and five buy rows, each with a price and an amount, plus the stock's
 * upprice and downprice. The view is expected to come from XML. onFinishInflate collects the child
 * text views into four five-element arrays, and updateData stores the stock record and redraws
 * every row from it. Prices and volumes are formatted by ViewTools, and prices are colored by
 * comparison with yesterday's value. Amounts are always white, and each field's font shrinks as
 * its text grows longer.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class Ctrl_Trend_FivePrice extends LinearLayout {
	public static final String		TAG	= Ctrl_Trend_FivePrice.class
													.getSimpleName();

	protected Context				mContext;

	private tagLocalStockData		mStockData;

	/**
	 * Filled with the sellprice values, one view per level in layout order maic1 to maic5.
	 */
	private TextView[]				mMaicPrice;
	private TextView[]				mMaicAmount;
	private TextView[]				mMaijPrice;
	private TextView[]				mMaijAmount;

	/**
	 * Show upprice and downprice respectively.
	 */
	private TextView				mZuiGao;
	private TextView				mZuiDi;

	public Ctrl_Trend_FivePrice(Context context) {
		super(context);
		mContext = context;
	}

	public Ctrl_Trend_FivePrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Children declared in XML exist only once inflation finishes, so the lookups in initView run
	 * here rather than in the constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}


	public void initView() {
		L.i(TAG, "initView");

		// 设置焦点
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		initCtrlsListener();
		initCtrls();
	}

	/**
	 * Each array holds five views in level order, so updateCtrls can address a level with the same
	 * index as the data arrays.
	 */
	public void initCtrls() {
		TextView mMaic1_Price = (TextView) findViewById(R.id.maic1_price);
		TextView mMaic2_Price = (TextView) findViewById(R.id.maic2_price);
		TextView mMaic3_Price = (TextView) findViewById(R.id.maic3_price);
		TextView mMaic4_Price = (TextView) findViewById(R.id.maic4_price);
		TextView mMaic5_Price = (TextView) findViewById(R.id.maic5_price);
		TextView[] mMaicPrice = { mMaic1_Price, mMaic2_Price, mMaic3_Price, mMaic4_Price,
				mMaic5_Price };
		TextView mMaic1_Amount = (TextView) findViewById(R.id.maic1_amount);
		TextView mMaic2_Amount = (TextView) findViewById(R.id.maic2_amount);
		TextView mMaic3_Amount = (TextView) findViewById(R.id.maic3_amount);
		TextView mMaic4_Amount = (TextView) findViewById(R.id.maic4_amount);
		TextView mMaic5_Amount = (TextView) findViewById(R.id.maic5_amount);
		TextView[] mMaicAmount = { mMaic1_Amount, mMaic2_Amount, mMaic3_Amount,
				mMaic4_Amount, mMaic5_Amount };
		TextView mMaij1_Price = (TextView) findViewById(R.id.maij1_price);
		TextView mMaij2_Price = (TextView) findViewById(R.id.maij2_price);
		TextView mMaij3_Price = (TextView) findViewById(R.id.maij3_price);
		TextView mMaij4_Price = (TextView) findViewById(R.id.maij4_price);
		TextView mMaij5_Price = (TextView) findViewById(R.id.maij5_price);
		TextView[] mMaijPrice = { mMaij1_Price, mMaij2_Price, mMaij3_Price, mMaij4_Price,
				mMaij5_Price };
		TextView mMaij1_Amount = (TextView) findViewById(R.id.maij1_amount);
		TextView mMaij2_Amount = (TextView) findViewById(R.id.maij2_amount);
		TextView mMaij3_Amount = (TextView) findViewById(R.id.maij3_amount);
		TextView mMaij4_Amount = (TextView) findViewById(R.id.maij4_amount);
		TextView mMaij5_Amount = (TextView) findViewById(R.id.maij5_amount);
		TextView[] mMaijAmount = { mMaij1_Amount, mMaij2_Amount, mMaij3_Amount,
				mMaij4_Amount, mMaij5_Amount };

		// The locals are copied to the fields only after all lookups, so the four fields change
		// together.
		this.mMaicPrice = mMaicPrice;
		this.mMaicAmount = mMaicAmount;
		this.mMaijPrice = mMaijPrice;
		this.mMaijAmount = mMaijAmount;

		mZuiGao = (TextView) findViewById(R.id.zuigao);
		mZuiDi = (TextView) findViewById(R.id.zuidi);
	}

	public void initCtrlsListener() {
	}

	/**
	 * Keeps the record for later calls to updateCtrls and redraws at once.
	 */
	public void updateData(tagLocalStockData StockData) {
		mStockData = StockData;
		updateCtrls();
	}

	public void updateCtrls() {
		if (mStockData != null) {
			String sShow = new String();
			// The loop bound is the data length, so sellprice must have at most five entries and
			// sellvolume at least as many as sellprice.
			for (int i = 0; i < mStockData.sellprice.length; i++) {
				sShow = ViewTools.getStringByPrice(mStockData.sellprice[i], 0, mStockData.pricedot);
				mMaicPrice[i].setText(sShow);
				mMaicPrice[i].setTextColor(ViewTools.getColor(
						mStockData.sellprice[i], mStockData.yesterday));
				// Font tier by text length: fewer than 4 characters keep font_small, 4 to 5 use
				// font_xsmall, and more use font_xxsmall. For example, "9.85" (4) gets font_xsmall
				// and "123.45" (6) gets font_xxsmall.
				int size = (int) getResources().getDimension(
						R.dimen.font_small);
				if (sShow.length() >= 4 && sShow.length() <= 5) {
					size = (int) getResources().getDimension(
							R.dimen.font_xsmall);
				} else if (sShow.length() > 5) {
					size = (int) getResources().getDimension(
							R.dimen.font_xxsmall);
				}
				mMaicPrice[i].setTextSize(size);

				// The volume is formatted with the record's market and unit and the fixed
				// arguments 6 and false; its size follows the same three tiers.
				sShow = ViewTools.getStringByVolume(mStockData.sellvolume[i], mStockData.market,
						mStockData.unit, 6, false);
				mMaicAmount[i].setText(sShow);
				mMaicAmount[i].setTextColor(0xffffffff);
				size = (int) getResources().getDimension(R.dimen.font_small);
				if (sShow.length() >= 4 && sShow.length() <= 5) {
					size = (int) getResources().getDimension(R.dimen.font_xsmall);
				} else if (sShow.length() > 5) {
					size = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				mMaicAmount[i].setTextSize(size);
			}

			// The buy side mirrors the sell side with buyprice and buyvolume and is bounded by
			// buyprice.length in the same way.
			for (int i = 0; i < mStockData.buyprice.length; i++) {
				sShow = ViewTools.getStringByPrice(mStockData.buyprice[i], 0, mStockData.pricedot);
				mMaijPrice[i].setText(sShow);
				mMaijPrice[i].setTextColor(ViewTools.getColor(
						mStockData.buyprice[i], mStockData.yesterday));
				int size = (int) getResources().getDimension(
						R.dimen.font_small);
				if (sShow.length() >= 4 && sShow.length() <= 5) {
					size = (int) getResources().getDimension(
							R.dimen.font_xsmall);
				} else if (sShow.length() > 5) {
					size = (int) getResources().getDimension(
							R.dimen.font_xxsmall);
				}
				mMaijPrice[i].setTextSize(size);

				sShow = ViewTools.getStringByVolume(mStockData.buyvolume[i], mStockData.market,
						mStockData.unit, 6, false);
				mMaijAmount[i].setText(sShow);
				mMaijAmount[i].setTextColor(0xffffffff);
				size = (int) getResources().getDimension(R.dimen.font_small);
				if (sShow.length() >= 4 && sShow.length() <= 5) {
					size = (int) getResources().getDimension(R.dimen.font_xsmall);
				} else if (sShow.length() > 5) {
					size = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				mMaijAmount[i].setTextSize(size);
			}

			// Unlike the rows, which pass 0, these pass now as the second argument of
			// getStringByPrice.
			mZuiGao.setText(ViewTools.getStringByPrice(mStockData.upprice, mStockData.now,
					mStockData.pricedot));
			mZuiGao.setTextColor(ViewTools.getColor(mStockData.upprice,
					mStockData.yesterday));
			mZuiDi.setText(ViewTools.getStringByPrice(mStockData.downprice, mStockData.now,
					mStockData.pricedot));
			mZuiDi.setTextColor(ViewTools.getColor(mStockData.downprice,
					mStockData.yesterday));
		}

		else {
			// A null record leaves every view showing its previous text.
			L.e(TAG, "updateCtrls--->mStockData == null");
		}
	}
	
	/**
	 * Gives each child an equal share of the root view's height, e.g. a root 800 pixels tall with
	 * five children makes each 160; the screen height from the display metrics is only logged.
	 */
	private void updateCtrlSize()
	{
		int count = getChildCount();
		int h = (getRootView().getHeight()) / count;
		L.d(TAG, "updateCtrlSize--->count = " + count + ", this h = " + getRootView().getHeight() + ", h = " + h);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenheight =  metrics.heightPixels;
		L.d(TAG, "updateCtrlSize--->screenHeight = " + screenheight);

		for(int i = 0; i<count; i++)
		{
			View v = (View) getChildAt(i);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = h; 
			v.setLayoutParams(params);
		}
	}
}
