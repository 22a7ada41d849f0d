/*
 * Sell-order panel on the shared send-order base that only changes the back button. When the sale
 * began from the holdings view, back returns to that view and requests its stock list from index
 * 0, using the RR or SH holdings activity depending on the current account attribute.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class SH_TradeBuySell_SellOrder extends SH_TradeBuySell_SendOrder_Base {
	public static final String TAG = "SH_Sell";

	public SH_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SH_TradeBuySell_SellOrder(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		L.d(TAG, "onFinishInflate");
		
		// Listeners are set before super.onFinishInflate, so they exist when the base class
		// finishes inflating.
		initCtrlsListener();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void onWindowVisibilityChanged (int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	protected void initCtrlsListener(){
		super.initCtrlsListener();
		
		mBtnBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsSellFromStock) {
					L.d(TAG, "Back--->Keep Stock");
				
					// An account attribute value of 5 selects the RR holdings activity; any other
					// value selects the SH one.
					if (mMyApp.mCur_AccountAtt.value == 5) {
						mMyApp.mRR_TradeKeepActivity.ChangeViewAnimation(
								11,
								mMyApp.mRR_TradeKeepActivity.mLayout);
						mMyApp.mRR_TradeKeepActivity.m_view_Stock
								.SendRequest(0);
					} else {
						mMyApp.mSH_TradeKeepActivity.ChangeViewAnimation(
								11,
								mMyApp.mSH_TradeKeepActivity.mLayout);
						mMyApp.mSH_TradeKeepActivity.m_view_Stock
								.SendRequest(0);
					}
				}
			}
		};
	}
	
	public void updateAllData()
	{
		Toast.makeText(mContext, "Sell->updateAllData!", Toast.LENGTH_SHORT).show();
	}
}
