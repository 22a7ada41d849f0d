/*
 * Shows account holdings as an SH_TradeKeep_Fund view above a Fund_Query_Keep list. Both sit in
 * one vertical LinearLayout, which is the flipper's only child and is registered in mapView under
 * VIEW_STOCK. The activity registers itself on the application object, and its handler routes
 * replies to the two views. On each resume it resets the upper view, reloads the list and sends
 * the list's request. When mTradeNotRequestFlag is set, that reset and request are skipped once
 * and the flag is cleared. Fund accounts are requested when none are loaded and both ZJZH and the
 * password are present.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeep_Fund;
import obnonia.qlmobile.view.fund.Fund_Query_Keep;

//账户持仓，资金股份
public class FundKeepActivity extends TradeBaseActivity
{
	public static final String TAG = "FundKeepActivity";
	
	public LinearLayout mLayout;

	public SH_TradeKeep_Fund m_view_Fund;  //账户持仓，资金股份
	public Fund_Query_Keep m_view_Stock;  //底部列表
	
	private ViewFlipper mFlipper;
	private Animation InLeftAnim, OutLeftAnim;
	private Animation InRightAnim, OutRightAnim;
	public Map<Integer, View> mapView = new HashMap<Integer, View>();
	
	LayoutInflater mInflater;
	
	//显示控件定义
	public static final int VIEW_STOCK = 11;       //持仓
	public static final int VIEW_STOCK_SELL = 13;
	/**
	 * Index of the page now shown; ChangeViewAnimation compares a new index against it to choose
	 * the slide direction.
	 */
	private int mViewType = VIEW_STOCK;
	public int mViewType_Stock = VIEW_STOCK;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_trade_keep);
		
		mMyApp.mFundKeepActivity = this;
		
		//初始化消息接收流程
		mHandler = new MyHandler(this)
		{
			@Override
			public void handleMessage(Message msg)
			{
				L.d("123", "----- FundKeepActivity ----- handleMessage======" + msg.what);
				switch (msg.what)
				{
				case 200:
					// Replies tagged 54 go to the list and replies tagged 2 go to the upper view;
					// other 200 replies reach only the base handler.
					if (msg.arg1 == 54)
						m_view_Stock.proc_MSG_UPDATE_DATA(msg);
					else if (msg.arg1 == 2)
						m_view_Fund.proc_MSG_UPDATE_DATA(msg);
					break;

				case 210:
					m_view_Stock.proc_MSG_ADAPTER_BUTTON_CLICK(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Inflates with the context from getParent(), the activity this one is embedded in.
		mInflater = LayoutInflater.from(getParent());

		InLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		OutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		InRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		OutRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		mLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mLayout.setLayoutParams(pm);
		mLayout.setOrientation(LinearLayout.VERTICAL);
  
		m_view_Fund = (SH_TradeKeep_Fund) mInflater.inflate(R.layout.sh_trade_keep_fund, null);
		mLayout.addView(m_view_Fund);

	    m_view_Stock = (Fund_Query_Keep) mInflater.inflate(R.layout.fund_query_keep, null);
	    mLayout.addView(m_view_Stock);
	    
	    mFlipper = (ViewFlipper) findViewById(R.id.flipper);
	    mFlipper.removeAllViews();
		mFlipper.addView(mLayout);
		mapView.put(VIEW_STOCK, mLayout);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	
	@Override
	protected void onResume()
	{
		L.d(TAG, "onResume");
		
		if (m_view_Fund != null)
			if (!mMyApp.mTradeNotRequestFlag)
				m_view_Fund.resetCtrls();

		m_view_Stock.initConfig();
		
		// With no ZJZH yet, no list request is sent and the flag is left unchanged.
		if (mMyApp.m_AccountInfo.ZJZH.length() != 0) //委托
		{
			if (mMyApp.mTradeNotRequestFlag)
				mMyApp.mTradeNotRequestFlag = false;
			else
			{
				m_view_Stock.SendRequest(1);
			}
		}

		if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) //资产帐号
		{           
			if (mMyApp.m_AccountInfo.ZJZH.length() != 0 && mMyApp.m_AccountInfo.PassWord.length() != 0)
				Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
			else
				L.e(TAG, "mMyApp.m_AccountInfo.ZJZH.length()==0");
		}
		
		super.onResume();
	}

	
	public void ChangeViewAnimation(int index, View view)
	{
		// Also ignores a view that is already in the flipper. For a new view, a higher index than
		// the current one slides with the left animations and a lower one with the right; for
		// example, 13 after 11 uses InLeftAnim. After showNext, the old first child is removed so
		// only one page stays.
		if (index == mViewType)
			return;

		int count = mFlipper.getChildCount();
		L.d(TAG, "ChangeViewAnimation  count = " + count);
		
		for (int i = 0; i < count; i++)
		{
			View v = mFlipper.getChildAt(i);
			if (v == view)
			{
				L.d(TAG, "ChangeViewAnimation  v == view");
				return;
			}
		}
		
		mFlipper.addView(view);

		Animation InAnim = InLeftAnim;
		Animation OutAnim = OutLeftAnim;
		if (index > mViewType)
		{
			InAnim = InLeftAnim;
			OutAnim = OutLeftAnim;
		}
		else
		{
			InAnim = InRightAnim;
			OutAnim = OutRightAnim;
		}
		mViewType = index;
		
		mFlipper.setInAnimation(InAnim);
		mFlipper.setOutAnimation(OutAnim);
		mFlipper.showNext();
		mFlipper.removeViewAt(0);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super, so no key is consumed here and the base Activity
		// key handling is skipped.
		return false;
	}


	public void resetAllPages()
	{
		if (m_view_Fund != null)
			m_view_Fund.resetCtrls();

		if (m_view_Stock != null)
			m_view_Stock.resetCtrls();
	}
}
