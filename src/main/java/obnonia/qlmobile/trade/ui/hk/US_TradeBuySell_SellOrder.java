/*
 * Sell-order page whose back button returns the user to the screen the sell was started from. Its
 * listeners are built in onFinishInflate before the base class finishes inflating.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class US_TradeBuySell_SellOrder extends US_TradeBuySell_SendOrder_Base {
	public static final String TAG = "US_TradeBuySell_SellOrder";

	public US_TradeBuySell_SellOrder(Context context) {
		super(context);
	}
	
	public US_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		L.d(TAG, "onFinishInflate");
		
		initCtrlsListener();
		
		super.onFinishInflate();
	}
	
	
	@Override
	protected void initCtrlsListener() {
		//初始化控件的监听事件
		super.initCtrlsListener();
				
		mBtnTestListener = new View.OnClickListener() {
			public void onClick(View v) {
			}             
		};

		mBtnBackListener = new View.OnClickListener() {
		      public void onClick(View v) {	    	 
		    	// A sell started from a held stock goes back to view type 11 of the keep activity.
		    	// Otherwise only m_BuySell_FromWhere_flag 3 leads back to the modify view, and any
		    	// other value does nothing.
		    	if (mIsSellFromStock) {
		    		L.d(TAG, "--->Keep Stock");
		    		mMyApp.mTradeKeepActivity.mViewType_Stock = 11;
		    		mMyApp.mTradeKeepActivity.ChangeViewAnimation(11, mMyApp.mTradeKeepActivity.m_view_Stock);
		    		mMyApp.mTradeNotRequestFlag = false;
		    	}
		    	else {
		    		if (m_BuySell_FromWhere_flag == 3) {
			    		L.d(TAG, "--->Modify");
		    			mMyApp.mUS_TradeBuySellActivity.mViewType_Modify = 3;
		    			mMyApp.mUS_TradeBuySellActivity.ChangeViewAnimation(3, mMyApp.mUS_TradeBuySellActivity.m_view_Modify);
		    			mMyApp.mTradeNotRequestFlag = false;

		    			// The modify list is reset with initConfig before sendRequest(1) asks for
		    			// fresh data.
		    			mMyApp.mUS_TradeBuySellActivity.m_Layout_Modify.initConfig();
		    			
						//根据发送和返回数据
		    			mMyApp.mUS_TradeBuySellActivity.m_Layout_Modify.sendRequest(1);
		    		}
		    	}

		      }
		};
	}	
	
	public void updateAllData() {
		// Only shows a short toast.
		Toast.makeText(mContext, "Sell->updateAllData!", Toast.LENGTH_SHORT).show();
	}
}
