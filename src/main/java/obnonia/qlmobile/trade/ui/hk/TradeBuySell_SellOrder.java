/*
 * Sell order form whose back button returns to the screen it was opened from. That is the cancel
 * list when the source flag is 4, the modify list when it is 3, or the stock holdings view when it
 * was opened from a holding's sell button. Listeners are built in initCtrlsListener, which
 * onFinishInflate calls before the base's own inflation handling.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class TradeBuySell_SellOrder extends TradeBuySell_SendOrder_Base{
	
	public static final String TAG = "Sell";
	
	public TradeBuySell_SellOrder(Context context){
		super(context);
	}
	
	public TradeBuySell_SellOrder(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	protected void onFinishInflate(){
		
		L.d(TAG, "onFinishInflate");
		
		initCtrlsListener();
		
		super.onFinishInflate();
		
	}
	
	protected void initCtrlsListener(){
		super.initCtrlsListener();
		
		//测试代码
		mBtnTestListener = new OnClickListener(){
			public void onClick(View v){
				Toast.makeText(mContext, "Sell->test!", Toast.LENGTH_SHORT).show();
			}
		};
		
		mBtnBackListener = new OnClickListener(){
			public void onClick(View v){
				
				// The flag checks come first, so a flag of 4 or 3 wins over mIsSellFromStock. Both
				// list views clear the skip flag, reset their config and send request 1 so they
				// reload; the holdings view only clears the flag.
				if(m_BuySell_FromWhere_flag == 4){
					L.d(TAG, "--->Cancel");
					
					mMyApp.mTradeBuySellActivity.mViewType_Cancel = 4;
					mMyApp.mTradeBuySellActivity.ChangeViewAnimation(4, mMyApp.mTradeBuySellActivity.m_view_Cancel);
					
					mMyApp.mTradeNotRequestFlag = false;
					mMyApp.mTradeBuySellActivity.m_Layout_Cancel.initConfig();
					mMyApp.mTradeBuySellActivity.m_Layout_Cancel.sendRequest(1);
				}
				else if(m_BuySell_FromWhere_flag == 3){
					L.d(TAG, "--->Modify");
					
					mMyApp.mTradeBuySellActivity.mViewType_Modify = 3;
					mMyApp.mTradeBuySellActivity.ChangeViewAnimation(3, mMyApp.mTradeBuySellActivity.m_view_Modify);
					
					mMyApp.mTradeNotRequestFlag = false;
					mMyApp.mTradeBuySellActivity.m_Layout_Modify.initConfig();
					mMyApp.mTradeBuySellActivity.m_Layout_Modify.sendRequest(1);
				}
				else if(mIsSellFromStock){ // 从持仓“卖出”按钮过来的！
					L.d(TAG, "--->Keep Stock");
					
					mMyApp.mTradeKeepActivity.mViewType_Stock = 11;
					mMyApp.mTradeKeepActivity.ChangeViewAnimation(11, mMyApp.mTradeKeepActivity.m_view_Stock);
					
					mMyApp.mTradeNotRequestFlag = false;
				}

			}
		};
	}
	
	public void updateAllData(){
		Toast.makeText(mContext, "Sell->updateAllData!", Toast.LENGTH_SHORT).show();
	}
	
}
