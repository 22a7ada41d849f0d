/*
 * Builds the margin-trading tab screen from an ini file and routes tab switches and the back key.
 * onCreate registers the activity on the application object and drops the title bar.
 * changeToTabView then maps each configured menu id to an Intent through getIntentById, adds one
 * tab per match and commits. onTabChanged opens settings as its own activity, and the back key
 * asks before closing the trade connection and ending the process.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;

public class RZRQTradeActivity extends ScrollableTabActivity {
	private static final String TAG = "RZRQTradeActivity";
	QLMobile  mMyApp;
	Context mContext;
	
	private int m_LastTabIndex=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		L.d(TAG, "onCreate");
        
        mMyApp = (QLMobile)getApplication();
        mContext = this;
        mMyApp.mRZRQTradeActivity = this;
        
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // changeToTabView and its setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        changeToTabView();
        
        setCurrentTab(0);
	}
	
    @Override
	protected void  onDestroy()
	{
		super.onDestroy();
		L.d(TAG,"onDestroy");
	}
    
    @Override
	public void onResume()
	{
		super.onResume();
		L.d(TAG, "onResume -> isLogin = " + mMyApp.mTradeLoginFlag);
	}
	
	private void changeToTabView()
	{
		setContentView(R.layout.tradetabhost);
		// Entries are read as menu1 to menuN, where N is the "num" value; with no "num" key the
		// count is 0 and no tab is added. Each line is comma separated, with the title in the
		// field numbered 1 and the menu id in the field numbered 3. Empty lines and ids that
		// getIntentById does not know are skipped.
		int num = mMyApp.t_iniFile.ReadInt("rzrq", "num", 0);
		for(int i=0; i<num; i++)
		{
			String key = "menu"+ (i + 1);
			String line = mMyApp.t_iniFile.ReadString("rzrq", key, "");
			if(line.length()>0)
			{
				String title = STD.GetValue(line, 1, ',');
				int menuId = STD.GetValueInt(line, 3, ',');
				Intent intent = getIntentById(menuId);
				if(intent!=null)
				{
					addTab(title, menuId, 0, intent);
				}
			}
		}
		int height = (int) this.getResources().getDimension(R.dimen.trade_title_height);
		super.initTab(mMyApp.mScreenSize.widthPixels, height);
		// The same height sizes the tab strip and offsets the content area, so the content starts
		// just below the tabs.
		contentViewLayoutParams.topMargin = height;
		this.setTabStyle(1);
		this.setTabBKImage(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
		
		commit();
	}
	
	/**
	 * Returns null for any id other than 51 to 56, and changeToTabView takes null as no tab.
	 */
	private Intent getIntentById(int mid)
	{
		 Intent intent= null;
		 switch(mid)
		 {
			 case 51:
				 intent = new Intent(this, RR_TradeBuySellActivity.class);
				 break;
			 case 52:
				 intent = new Intent(this, RR_TradeKeepActivity.class);
				 break;
			 case 53:
				 intent = new Intent(this, RR_TradeQueryActivity.class);
				 break;
			 case 54:
				 intent = new Intent(this, TradeSettingPreference.class);
				 break;
			 case 55:
				 intent = new Intent(this, SH_TradeTransferActivity.class);
				 break;	 
			 case 56:
				 intent = new Intent(this, RR_TradeBuySellSpecActivity.class);
				 break;	 
		 }
		 return intent;
	}
	
	 @Override
	 public void onTabChanged(int index, int menuId)
	 {
		 super.onTabChanged(index, menuId);
		 mMyApp.mTradeNotRequestFlag = false;
		 // The settings tab is never kept selected: the bar is put back on the last recorded tab
		 // and the settings screen opens as its own activity. Tabs 51 and 56 don't update
		 // m_LastTabIndex, so going from tab 51 to settings shows the last tab that was none of
		 // 51, 54 or 56, or index 0 if none was recorded.
		 if(menuId==54)
		 {
			setCurrentTab(m_LastTabIndex);
			Intent it=new Intent(this,TradeSettingPreference.class);
	  		startActivity(it);
		 }else
		 if(menuId==51)
		 {
			 if(mMyApp.mRR_TradeBuySellActivity!=null)
			 {
				 mMyApp.mRR_TradeBuySellActivity.backToMain();
			 }
		 }else
		 if(menuId==56)
		 {
			 if(mMyApp.mRR_TradeBuySellSpecActivity!=null)
			 {
				 mMyApp.mRR_TradeBuySellSpecActivity.backToMain();
			 }
		 }else
		 {
			 m_LastTabIndex = index;
		 }
	 }
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bFlag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the activity stays open unless the user
			// confirms; the dialog can't be cancelled, so one of its two buttons must be chosen.
			bFlag = true;
			// 退出确认
			AlertDialog.Builder tip = new AlertDialog.Builder(this);
			tip.setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							if(mMyApp.mTradeNet!=null)
							{
								mMyApp.mTradeNet.closeConnect();
							}
							RZRQTradeActivity.this.finish();
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{

						}
					}).show();

		}else
		{
			bFlag = super.onKeyDown(keyCode, event);
		}
		return bFlag;
	}

}
