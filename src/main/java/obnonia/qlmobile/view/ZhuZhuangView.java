/*
 * A container panel that inflates a layout holding two child controls, one for funds and one for
 * holdings. It forwards updateAllData and resetCtrls to each of them. The constructor runs
 * initView, which inflates the layout, calls the empty initHandler and initCtrlsListener hooks,
 * and then initCtrls, which looks up both children and resets them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;

public class ZhuZhuangView extends LinearLayout
{
	
	protected Ctrl_ZhuZhuang_Fund	mView_Fund;
	protected Ctrl_ZhuZhuang_Hold	mView_Hold;
	
	protected View			mView;
	protected Context 		mContext;
	protected QLMobile 		mMyApp;
	
	tagLocalStockData		mStockData;
	
	public final static String TAG = ZhuZhuangView.class.getSimpleName();
	
	public ZhuZhuangView(Context context)
	{
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public ZhuZhuangView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		L.i(TAG, "onFinishInflate");
	}
	
	public void initHandler()
	{

	}
	
	public void initView()
	{
		L.i(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if (mView == null)
		{
			// Inflated with a null parent, so addView supplies the layout params that the
			// following lines change to MATCH_PARENT (-1).
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_zhuzhuang, null);
			addView(mView);
			ViewGroup.LayoutParams param = mView.getLayoutParams();
			param.width = -1;
			param.height = -1;
			mView.setLayoutParams(param);
		}
		initHandler();
		initCtrlsListener();
		// This must come after inflation, since the children are looked up inside mView;
		// resetCtrls runs only once both lookups are done.
		initCtrls();
	}
	
	public void initCtrls()
	{
		mView_Fund = (Ctrl_ZhuZhuang_Fund) findViewById(R.id.layout_fund);
		mView_Hold = (Ctrl_ZhuZhuang_Hold) findViewById(R.id.layout_hold);
		
		resetCtrls();
	}
	
	public void initCtrlsListener()
	{

	}

	public void updateAllData()
	{
		L.d(TAG, "updateAllData");
		
		//更新身股资金
		if( mView_Fund != null )
			mView_Fund.updateAllData();
		//更新持仓情况
		if( mView_Hold != null )
			mView_Hold.updateAllData();

	}
	
	public void resetCtrls()
	{
		//更新身股资金
		if( mView_Fund != null )
			mView_Fund.resetCtrls();
		//更新持仓情况
		if( mView_Hold != null )
			mView_Hold.resetCtrls();
	}
	
}
