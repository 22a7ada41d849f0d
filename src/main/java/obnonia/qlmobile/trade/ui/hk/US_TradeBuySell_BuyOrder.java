/*
 * Buy-order page view built on the shared order base class, with the base's listeners overridden.
 * The test button does nothing. When the page was opened from the modify tab, the back button
 * switches the host activity back to the modify page and reloads its list.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class US_TradeBuySell_BuyOrder extends US_TradeBuySell_SendOrder_Base
{
	public static final String TAG = "US_TradeBuySell_BuyOrder";
	
	public US_TradeBuySell_BuyOrder(Context context)
	{
		super(context);
	}
	
	public US_TradeBuySell_BuyOrder(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	@Override
	protected void onFinishInflate()
	{
		L.d(TAG, "onFinishInflate");
		
		// The listeners are prepared before the base class's onFinishInflate runs.
		initCtrlsListener();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void initCtrlsListener()
	{
		// The base listeners are set up first, and then the test and back listener fields are
		// replaced with this page's versions.
		super.initCtrlsListener();
		
		mBtnTestListener = new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
		
		mBtnBackListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(m_BuySell_FromWhere_flag == US_TradeBuySellActivity.VIEW_MODIFY)
				{
					L.d(TAG, "--->Modify");
					// Resets the modify key to VIEW_MODIFY before switching, so the modify page's
					// map entry and slide direction match. It then clears mTradeNotRequestFlag and
					// reloads the list with sendRequest(1).
					mMyApp.mUS_TradeBuySellActivity.mViewType_Modify = US_TradeBuySellActivity.VIEW_MODIFY;
					mMyApp.mUS_TradeBuySellActivity.ChangeViewAnimation(US_TradeBuySellActivity.VIEW_MODIFY, mMyApp.mUS_TradeBuySellActivity.m_view_Modify);
					
					mMyApp.mTradeNotRequestFlag = false;
					mMyApp.mUS_TradeBuySellActivity.m_Layout_Modify.initConfig();
					mMyApp.mUS_TradeBuySellActivity.m_Layout_Modify.sendRequest(1);
				}
			}
		};
	}

	public void updateAllData()
	{
		Toast.makeText(mContext, "Buy->updateAllData!", Toast.LENGTH_SHORT).show();
	}
}
