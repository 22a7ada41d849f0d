/*
 * Buy-side order form built on SH_TradeBuySell_SendOrder_Base. After inflation it installs the
 * base listeners and then replaces the back-button listener with one that does nothing.
 * updateAllData only shows a short toast.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import obnonia.qlmobile.tools.L;

public class SH_TradeBuySell_BuyOrder extends SH_TradeBuySell_SendOrder_Base 
{
	public static final String TAG = "SH_Buy";
	public SH_TradeBuySell_BuyOrder(Context context,AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public SH_TradeBuySell_BuyOrder(Context context) {
		super(context);
	}
	

	/**
	 * 布局初始化完成后调用此方法
	 */
	@Override
	protected void onFinishInflate() 
	{
		L.d(TAG, "onFinishInflate");
		// Listeners are installed before super.onFinishInflate runs.
		initCtrlsListener();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}
	/***********************************************************************
	 * initCtrlsListener
	 * 功能 :初始化控件的监听器 
	 * 返回值 : void
	 * 参数：
	 **********************************************************************/
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		
		// Assigned after super.initCtrlsListener, so this empty listener replaces the one set by
		// the base class.
		mBtnBackListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			}
		};
	}
	
	/**
	 * updateAllData
	 * 功能：接收到数据完毕
	 * 返回值: void
	 * 参数：
	 */
	public void updateAllData()
	{
		Toast.makeText(mContext, "Buy->updateAllData!", Toast.LENGTH_SHORT).show();
	}
  
	
	

}
