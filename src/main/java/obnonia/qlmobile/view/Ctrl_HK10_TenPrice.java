/*
 * Shows a ten-level order book: ten sell rows and ten buy rows, each with a price cell and an
 * amount cell. initView inflates the layout once and initCtrls looks up the forty cells into four
 * arrays; updateData stores a stock snapshot and updateCtrls writes every level's price, color,
 * volume and font size. Price text and color, and volume text, come from ViewTools using the
 * snapshot's now, pricedot, yesterday, market and unit fields. Text size shrinks as a formatted
 * string gets longer.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class Ctrl_HK10_TenPrice extends LinearLayout{
	
	public static final String TAG = Ctrl_HK10_TenPrice.class.getSimpleName();
	protected Context mContext;
	protected View mView;
	

    /**
     * Buy-side (maij) price cells; index i shows buyprice10[i].
     */
    private TextView[] mMaijPrice;
    private TextView[] mMaijAmount;
    /**
     * Sell-side (maic) price cells; index i shows sellprice10[i].
     */
    private TextView[] mMaicPrice;
    private TextView[] mMaicAmount;
    /**
     * Snapshot last passed to updateData; updateCtrls reads only this.
     */
    private tagLocalStockData mStockData;

	public Ctrl_HK10_TenPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public Ctrl_HK10_TenPrice(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	/**
	 * Runs initView again after XML inflation; the mView guard stops a second layout, but the cell
	 * lookups are repeated.
	 */
	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	initView();
    }
	

	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
    		int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    }
	public void initView() {      
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		// initView runs from a constructor and again from onFinishInflate, so without this guard
		// the layout would be added twice.
		if (mView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mView = inflater.inflate(R.layout.stockinfo_tenprice, null);
			addView(mView);
			ViewGroup.LayoutParams l = mView.getLayoutParams();
			l.width = LayoutParams.FILL_PARENT;
			// Height wraps the rows instead of filling the parent.
			l.height = LayoutParams.WRAP_CONTENT;
			mView.setLayoutParams(l);
		}
		initCtrlsListener();
		initCtrls();
   }	
	
	/**
	 * Has no body; nothing in this view reacts to touches.
	 */
	public void initCtrlsListener(){
	}
	public void initCtrls(){
		// Each array holds levels 1 to 10 at indexes 0 to 9, which updateCtrls relies on.
		TextView[] mMaicPrice1 = {
			(TextView) findViewById(R.id.maic1_price),
			(TextView) findViewById(R.id.maic2_price),
			(TextView) findViewById(R.id.maic3_price),
			(TextView) findViewById(R.id.maic4_price),
			(TextView) findViewById(R.id.maic5_price),
			(TextView) findViewById(R.id.maic6_price),
			(TextView) findViewById(R.id.maic7_price),
			(TextView) findViewById(R.id.maic8_price),
			(TextView) findViewById(R.id.maic9_price),
			(TextView) findViewById(R.id.maic10_price)
		};	

		TextView[] mMaicAmount1 = {
			(TextView) findViewById(R.id.maic1_amount),
			(TextView) findViewById(R.id.maic2_amount),
			(TextView) findViewById(R.id.maic3_amount),
			(TextView) findViewById(R.id.maic4_amount),
			(TextView) findViewById(R.id.maic5_amount),
			(TextView) findViewById(R.id.maic6_amount),
			(TextView) findViewById(R.id.maic7_amount),
			(TextView) findViewById(R.id.maic8_amount),
			(TextView) findViewById(R.id.maic9_amount),
			(TextView) findViewById(R.id.maic10_amount)
		};	
		
		TextView[] mMaijPrice1 = {
			(TextView) findViewById(R.id.maij1_price),			
			(TextView) findViewById(R.id.maij2_price),
			(TextView) findViewById(R.id.maij3_price),
			(TextView) findViewById(R.id.maij4_price),
			(TextView) findViewById(R.id.maij5_price),
			(TextView) findViewById(R.id.maij6_price),
			(TextView) findViewById(R.id.maij7_price),
			(TextView) findViewById(R.id.maij8_price),
			(TextView) findViewById(R.id.maij9_price),
			(TextView) findViewById(R.id.maij10_price)
		};	

		TextView[] mMaijAmount1 = {
			(TextView) findViewById(R.id.maij1_amount),
			(TextView) findViewById(R.id.maij2_amount),
			(TextView) findViewById(R.id.maij3_amount),
			(TextView) findViewById(R.id.maij4_amount),
			(TextView) findViewById(R.id.maij5_amount),
			(TextView) findViewById(R.id.maij6_amount),
			(TextView) findViewById(R.id.maij7_amount),
			(TextView) findViewById(R.id.maij8_amount),
			(TextView) findViewById(R.id.maij9_amount),
			(TextView) findViewById(R.id.maij10_amount)
		};	
		
		mMaicPrice = mMaicPrice1;
		mMaicAmount = mMaicAmount1;
		mMaijPrice = mMaijPrice1;
		mMaijAmount = mMaijAmount1;	
		
	}
	/**
	 * The snapshot is kept and drawn at once; passing null only logs an error.
	 */
	public void updateData(tagLocalStockData stockData) {
		mStockData = stockData;
		updateCtrls();
	}
	
	public void updateCtrls(){
		if(mStockData != null){
			String price_temp  = new String();
			
			// The cell arrays have ten slots, so sellprice10 must hold at most ten levels and
			// sellvolume10 at least as many entries as sellprice10.
			for(int i = 0; i < mStockData.sellprice10.length; i++)
			{
				price_temp = ViewTools.getStringByPrice(mStockData.sellprice10[i], mStockData.now, mStockData.pricedot);
				mMaicPrice[i].setText(price_temp);
				mMaicPrice[i].setTextColor(ViewTools.getColor(mStockData.sellprice10[i], mStockData.yesterday));
				
				// Longer texts get a smaller font
				int font_price = (int) getResources().getDimension(R.dimen.font_small);
				// Example: "9.87" has length 4 and gets font_xsmall, "12.345" has length 6 and
				// gets font_xxsmall, and three characters or fewer keep font_small.
				if (price_temp.length() >= 4 && price_temp.length() <= 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xsmall);
				}
				else if (price_temp.length() > 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				
				mMaicPrice[i].setTextSize(font_price);
				
				// The volume string reuses price_temp and is sized by the same length rules as the
				// price.
				price_temp = ViewTools.getStringByVolume(mStockData.sellvolume10[i], mStockData.market, mStockData.unit,6,false);
				mMaicAmount[i].setText(price_temp);
				// -1 is the ARGB int 0xFFFFFFFF, opaque white.
				mMaicAmount[i].setTextColor(-1);
				font_price = (int) getResources().getDimension(R.dimen.font_small);
				if (price_temp.length() >= 4 && price_temp.length() <= 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xsmall);
				}
				else if (price_temp.length() > 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				
				mMaicAmount[i].setTextSize(font_price);
			}
			// Mirrors the sell loop; the same ten-slot limit applies to buyprice10 and
			// buyvolume10.
			for(int i = 0; i < mStockData.buyprice10.length; i++)
			{
				price_temp = ViewTools.getStringByPrice(mStockData.buyprice10[i], mStockData.now, mStockData.pricedot);
				mMaijPrice[i].setText(price_temp);
				mMaijPrice[i].setTextColor(ViewTools.getColor(mStockData.buyprice10[i], mStockData.yesterday));
				
				int font_price = (int) getResources().getDimension(R.dimen.font_small);;
				if (price_temp.length() >= 4 && price_temp.length() <= 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xsmall);
				}
				else if (price_temp.length() > 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				
				mMaijPrice[i].setTextSize(font_price);
				
				price_temp = ViewTools.getStringByVolume(mStockData.buyvolume10[i], mStockData.market, mStockData.unit,6,false);
				mMaijAmount[i].setText(price_temp);
				mMaijAmount[i].setTextColor(-1);
				font_price = (int) getResources().getDimension(R.dimen.font_small);;
				if (price_temp.length() >= 4 && price_temp.length() <= 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xsmall);
				}
				else if (price_temp.length() > 5)
				{
					font_price = (int) getResources().getDimension(R.dimen.font_xxsmall);
				}
				
				mMaijAmount[i].setTextSize(font_price);
			}
		}
		else{
			L.e(TAG, "updateCtrls--->mStockData == null");
		}
	}

	
	
	/**
	 * Has no body; cells keep their last text until the next updateData.
	 */
	public void resetCtrls(){
	}
	
	/**
	 * Gives every direct child an equal share of the root view's height, so a root 800 pixels high
	 * with 4 children makes each child 200 high; screenHeight is only logged.
	 */
	private void updateCtrlSize() {
		int count = getChildCount();
		int h = this.getRootView().getHeight() / count;
		L.d(TAG, "updateCtrlSize--->count = " + count + ", this h = " + this.getRootView().getHeight() + ", h = " + h);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenHeight = metrics.heightPixels;
		L.d(TAG, "updateCtrlSize--->screenHeight = " + screenHeight);
		for(int i = 0 ; i < count; i++){
			View v = getChildAt(i);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = h;
			v.setLayoutParams(lp);
		}
	}
	
}
