/*
 * Shows a vertically cycling ticker of index rows, one inflated row per stock, advancing every
 * three seconds with push-up animations. The flipper is looked up when inflation finishes, so
 * initData must come after that. initData builds the rows and starts flipping, and updateData
 * later refreshes their figures in place. A click on a row is mapped back to its stock and passed
 * to the registered listener.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.ViewTools;

public class IndexMarqueeView extends LinearLayout implements View.OnClickListener{
	private static final int FLIPPER_TIME = 3000;
	private ViewFlipper mFlipper;
	private Context mContext;
	/**
	 * Row views, kept in the same order as mStockList; onClick relies on this order.
	 */
	private View[] mChildView;
	private int mChildNum;
	private onItemClickListener l;
	private ArrayList<tagLocalStockData> mStockList;
	public IndexMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public IndexMarqueeView(Context context) {
		super(context);
		mContext = context;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	private void initView(){
		mFlipper = (ViewFlipper) findViewById(R.id.index_flipper);
	}
	
	public void initData(ArrayList<tagLocalStockData> stocklist){
		this.mStockList = stocklist;
		// Rows are appended to the flipper without clearing it first.
		mChildNum = stocklist.size();
		mChildView = new View[mChildNum];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for(int i = 0; i<mChildNum;i++){
			mChildView[i] = inflater.inflate(R.layout.index_marquee_item, null);
			TextView tv0 = (TextView) mChildView[i].findViewById(R.id.index_item_name);
			tv0.setText(stocklist.get(i).name);
			mChildView[i].setOnClickListener(this);
			mFlipper.addView(mChildView[i]);
		}
		startFlipper();
	}
	
	public void startFlipper(){
		if(mFlipper!=null){
			mFlipper.setInAnimation(mContext, R.anim.push_up_in);
			mFlipper.setOutAnimation(mContext, R.anim.push_up_out);
			mFlipper.setFlipInterval(FLIPPER_TIME);
			mFlipper.startFlipping();
		}
	}
	public void stopFlipper(){
		if(mFlipper!=null){
			mFlipper.stopFlipping();
		}
	}
	public void updateData(ArrayList<tagLocalStockData> stocklist){
		// Uses the row count from initData, so stocklist must have at least that many entries, in
		// the same order.
		for(int i=0;i<mChildNum;i++){
			tagLocalStockData data = stocklist.get(i);
			int color = ViewTools.getColor(data.now, data.yesterday);
			TextView tv = (TextView)mChildView[i].findViewById(R.id.index_item_1);
			String temp = ViewTools.getStringByPrice(data.now, data.now, data.pricedot);
			tv.setText(temp);
			tv.setTextColor(color);
			temp = "";
			// A plus sign is prefixed only when the current price is above yesterday's.
			if (data.now > data.yesterday)
				temp = "+";
			TextView tv1 = (TextView) mChildView[i].findViewById(R.id.index_item_2);
			// A non-positive current price is treated as no quote. In that case the change,
			// percent, amount and up and down counts all show ----.
			if (data.now > 0)
				temp += ViewTools.getStringByPrice(data.now - data.yesterday,
						data.now, data.pricedot);
			else
				temp = "----";
			tv1.setText(temp);
			tv1.setTextColor(color);
			temp = "";
			if (data.now > data.yesterday)
				temp = "+";
			TextView tv2 = (TextView) mChildView[i].findViewById(R.id.index_item_3);
			if (data.now > 0)
				temp += ViewTools.getZDF(data.now - data.yesterday,
						data.yesterday, data.now, true, true);
			else
				temp = "----";
			tv2.setText(temp);
			tv2.setTextColor(color);
			TextView tv3 = (TextView)mChildView[i].findViewById(R.id.index_item_4);
			// Carries no plus sign, because temp is overwritten here rather than appended to.
			if (data.now > 0)
				temp = ViewTools.getStringByAmount(data.amount, data.market, 100,
						6, false);
			else
				temp= "----";
			tv3.setText(temp);
			LinearLayout layout_updown = (LinearLayout)mChildView[i].findViewById(R.id.layout_updown);
			TextView tv4 = (TextView)layout_updown.findViewById(R.id.index_item_5);
			// Up and down counts keep fixed rise and fall colors, and revert to white when there
			// is no quote.
			if (data.now > 0) {
				temp = String.valueOf(data.index_up) + "\u2191";
				tv4.setTextColor(COLOR.PRICE_UP);
			} else {
				temp = "----";
				tv4.setTextColor(Color.WHITE);
			}
			tv4.setText(temp);
			tv4 = (TextView)layout_updown.findViewById(R.id.index_item_6);
			if (data.now > 0) {
				temp = String.valueOf(data.index_down) + "\u2193";
				tv4.setTextColor(COLOR.PRICE_DOWN);
			}

			else {
				temp = "----";
				tv4.setTextColor(Color.WHITE);
			}
			tv4.setText(temp);
		}
	}
	@Override
	public void onClick(View v) {
		// Finds the clicked row by identity. A view that is not one of the rows leaves index at
		// -1, and nothing is reported.
		int index = -1;
		for(int i=0;i<mChildNum;i++){
			if(v==mChildView[i]){
				index = i;
				break;
			}
		}
		if(index>-1&& l!=null){
			l.onClick(this.mStockList.get(index));
		}
	}
	
	public void setOnItemClickListener(onItemClickListener listener){
		this.l = listener;
	}
	
    public interface onItemClickListener{
    	public void onClick(tagLocalStockData data);
    }
}
