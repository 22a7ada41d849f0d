/*
 * Trade query menu: each of six buttons starts one query activity with a Title extra, after
 * clearing mTradeNotRequestFlag. onCreate registers the instance on the app object as
 * mTradeQueryActivity. Back asks whether to exit the whole process. The public timeout, lock and
 * disconnect dialogs are built on the app's tab host and switch it to the login view when
 * confirmed.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;

public class TradeQueryActivity extends Activity
{
	//主界面
	Context mContext;
	QLMobile mMyApp;
	public Button m_btn_1;
	public Button m_btn_2;
	public Button m_btn_3;

	public Button m_btn_4;
	public Button m_btn_5;
	public Button m_btn_6;
	
	
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
			
		setContentView(R.layout.trade_query);
		
		mMyApp = (QLMobile)getApplication();		
		mContext = this;		
		// Once set, other code can reach this activity through the app object.
		mMyApp.mTradeQueryActivity = this;		

		//初始化控件
		m_btn_1 = (Button)this.findViewById(R.id.button_1);
		// All six buttons share mBtnListener, which tells them apart by comparing the clicked view
		// with these fields.
		m_btn_1.setOnClickListener(mBtnListener);
		m_btn_2 = (Button)this.findViewById(R.id.button_2);
		m_btn_2.setOnClickListener(mBtnListener);
		m_btn_3 = (Button)this.findViewById(R.id.button_3);
		m_btn_3.setOnClickListener(mBtnListener);
		
		m_btn_4 = (Button)this.findViewById(R.id.button_4);
		m_btn_4.setOnClickListener(mBtnListener);
		m_btn_5 = (Button)this.findViewById(R.id.button_5);
		m_btn_5.setOnClickListener(mBtnListener);
		m_btn_6 = (Button)this.findViewById(R.id.button_6);
		m_btn_6.setOnClickListener(mBtnListener);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	//做一些跳转
	private View.OnClickListener mBtnListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mMyApp.mTradeNotRequestFlag = false;//进入查询后需要请求数据
			Intent stockIntent = null;
			Bundle bundle = new Bundle();
			// The clicked view is matched by identity; each branch sets both the target activity
			// and its Title.
			if(v == m_btn_1)//当日成交
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_TodayBargain.class); 
				bundle.putString("Title", "当日成交");
			}
			else if(v == m_btn_2)//当日委托
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_TodayEntrust.class); 
				bundle.putString("Title", "当日委托");
			}
			else if(v == m_btn_3)//历史成交
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_HistoryBargain.class); 
				bundle.putString("Title", "历史成交");
			}
			else if(v == m_btn_4)//成交合并
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_MergeBargain.class); 
				bundle.putString("Title", "成交合并");
			}
			else if(v == m_btn_5)//股票往来
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_TransferStock.class); 
				bundle.putString("Title", "股票往来");
			}
			else if (v == m_btn_6)//现金往来
			{
				stockIntent = new Intent(TradeQueryActivity.this, TradeQuery_TransferFund.class);
				bundle.putString("Title", "现金往来");
			}
			// The bundle carries only the Title chosen above.
			stockIntent.putExtras(bundle);
			startActivity(stockIntent);					
		}
	};
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)		
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{			
			// Built on the parent activity from getParent() and not cancelable, so it closes only
			// through one of its two buttons.
			new AlertDialog.Builder(getParent())
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						//关闭socket连接
						if(mMyApp.mTradeNet != null)
						{
							// The trade connection is closed first; System.exit then ends the
							// whole process, not just this activity.
							mMyApp.mTradeNet.closeConnect();
						}
						
						finish();
						System.exit(0);
					}
				})
			.setNegativeButton("取消", 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).show();
			// Returning true consumes Back so the default handling does not finish the activity.
			return true;
		}		
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//弹出对话框, 超时
	public void showTimeoutDlg()
	{
		// Confirming switches the tab host to its login view; this dialog stays cancelable, so
		// Back dismisses it without that switch.
		new AlertDialog.Builder(mMyApp.mTabHost)
		.setTitle(R.string.trade_timeout_title)
		.setMessage(R.string.trade_timeout_msg)
		.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								mMyApp.mTabHost.changeToLoginView();
							}
		})
		.create().show();
	}
	
	//弹出对话框, 锁定
	public void showLockDlg()
	{
		// Same flow as the timeout dialog, with the lock title and message.
		new AlertDialog.Builder(mMyApp.mTabHost)
		.setTitle(R.string.trade_lock_title)
		.setMessage(R.string.trade_lock_msg)
		.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								mMyApp.mTabHost.changeToLoginView();
							}
		})
		.create().show();
	}
	
	//弹出对话框, 断开
	public void showDisconnectDlg()
	{
		// Set not cancelable, so confirming and returning to login is the only way out.
		new AlertDialog.Builder(mMyApp.mTabHost)
		.setTitle(R.string.trade_disconnect_title)
		.setMessage(R.string.trade_disconnect_msg)
		.setCancelable(false)
		.setPositiveButton("确定", 
						new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								mMyApp.mTabHost.changeToLoginView();
							}
		})
		.create().show();
		
	}

}
