/*
 * Builds the trading screen as a row of tabs, one per entry in the "main" section of the app's
 * trade ini file. Each entry's numeric id maps to a buy/sell, holdings, query, IPO, transfer or
 * settings activity. The activity registers itself on the shared QLMobile application object so
 * other code can reach it. Settings tabs act only as launchers: selecting one restores the
 * previous tab and starts the settings screen. Back asks for confirmation, then closes the trade
 * connection and ends the process.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_MenuItem;
import obnonia.qlmobile.toolbar.ScrollableTabActivity;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.hk.TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.TradeQueryActivity;
import obnonia.qlmobile.trade.ui.hk.US_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;

public class  TradeActivity  extends ScrollableTabActivity {
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////变量定义//////////////////////////////////////////////////////
	private static final String TAG = "TradeActivity";
	QLMobile	mMyApp;
	Context mContext;
	
	private ArrayList<tag_Trade_MenuItem> m_list_tag_Trade_MenuItem;			//菜单配置数据
	

	/**
	 * Index of the last non-settings tab selected; onTabChanged restores it when a settings tab is
	 * tapped. It starts at 0, the first tab.
	 */
	private int m_LastTabIndex = 0;
	
	// 重写onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		L.d(TAG, "onCreate");
		
		mMyApp = (QLMobile) this.getApplication();
		mContext = this;
		
		// Publishes this instance on the shared application object so other components can reach
		// the trade tab host.
		mMyApp.mTradeActivity = this;
		//////////////////////////////////////////////////////////////////////////////
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//////////////////////////////////////////////////////////////////////////////
		//加载菜单
		initCfgMgr();
		
		// Must follow the window feature request above, because changeToTabView calls
		// setContentView and Android only accepts window features before that call.
		changeToTabView();
	}
	
	private void initCfgMgr()
	{
		// Clones the config manager's menu list so this activity holds its own ArrayList;
		// ArrayList.clone is shallow, so the items themselves are still shared.
		m_list_tag_Trade_MenuItem	= (ArrayList<tag_Trade_MenuItem>)mMyApp.m_TradeCfgMgr.initMenu_Stock().clone();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		L.d(TAG, "onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();

		L.d(TAG, "onResume -> isLogin = " + mMyApp.mTradeLoginFlag);
	}
	
	// 声明选项卡
	private void changeToTabView() {

		setContentView(R.layout.tradetabhost);

		// Reads the entry count from key num; when it is 0 or missing, no tabs are added. Entries
		// are keys menu1..menuN, so num=3 reads menu1, menu2 and menu3.
		int num = mMyApp.t_iniFile.ReadInt("main", "num", 0);
		for (int i = 0; i < num; i++) {
			String item = "menu" + (i+1);
			String content = mMyApp.t_iniFile.ReadString("main", item, "");
			// Empty entries are skipped. Each non-empty entry is split on commas, with field 1
			// taken as the tab label and field 3 as the menu id.
			if (content.length() > 0) {
				String menu_name = STD.GetValue(content, 1, ',');	
				int menu_id = STD.GetValueInt(content, 3, ',');
				// Ids with no mapped activity return null and produce no tab, so unknown ids in
				// the ini file are silently ignored.
				Intent intent = getIntentById(menu_id);
				if (intent != null)
					addTab(menu_name, menu_id, 0, intent);
			}
		}

		// The title-bar height both sizes the tab strip and pushes the content area down below it.
		int height = (int)getResources().getDimension(R.dimen.trade_title_height);
		//初始化选项卡
		super.initTab(mMyApp.mScreenSize.widthPixels, height);
		contentViewLayoutParams.topMargin = height;
		//设置标签样式
		setTabStyle(1);
		//设置标签图片资源
		setTabBKImage(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
		
		// commit runs last, after every tab, size and style has been set.
		commit();
	}
	
	//依据id返回相应的Intent
	private Intent getIntentById(int menu_id) {
		// Ids 21–26 map to one family of screens and 31–36 to the SH family; 24 and 34 both open
		// TradeSettingPreference. Any other id leaves intent null.
		Intent intent = null;
		
		switch (menu_id) {
		case 21:  intent = new Intent(TradeActivity.this, TradeBuySellActivity.class);	//买卖
		break;
		case 22:  intent = new Intent(TradeActivity.this, TradeKeepActivity.class);		//持仓
		break;
		case 23:  intent = new Intent(TradeActivity.this, TradeQueryActivity.class);	//查询
		break;
		case 24:  intent = new Intent(TradeActivity.this, TradeSettingPreference.class);	//交易设置
		break;
		case 25:  intent = new Intent(TradeActivity.this, TradeIPOActivity.class);		//新股认购
		break;
		case 26:  intent = new Intent(TradeActivity.this, US_TradeBuySellActivity.class);
		break;
		case 31:  intent = new Intent(TradeActivity.this, SH_TradeBuySellActivity.class);		//买卖
		break;
		case 32:  intent = new Intent(TradeActivity.this, SH_TradeKeepActivity.class);			//持仓
		break;
		case 33:  intent = new Intent(TradeActivity.this, SH_TradeQueryActivity.class);			//查询
		break;
		case 34:  intent = new Intent(TradeActivity.this, TradeSettingPreference.class);		//设置
		break;
		case 35:  intent = new Intent(TradeActivity.this, SH_TradeTransferActivity.class);		//转帐
		break;
		case 36:	intent = new Intent(TradeActivity.this, SH_TradeBuySellSpecActivity.class);
		break;
		}

		return intent;
	}
	
	@Override
	public void onTabChanged(int index, int category) {
		super.onTabChanged(index, category);
		
		// Every tab switch clears mTradeNotRequestFlag on the shared application object.
		mMyApp.mTradeNotRequestFlag = false;
		
		//设置页不作为选中标签，回到上一个标签并打开设置
		if(category==34 || category==24) {
			// m_LastTabIndex is left unchanged here, so repeated taps on a settings tab keep
			// returning to the same trading tab.
			setCurrentTab(m_LastTabIndex);
	 		Intent it = new Intent(this,TradeSettingPreference.class);
	 		startActivity(it);
		}else{
			m_LastTabIndex=index;	
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////KeyEvent事件//////////////////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is always consumed here, whichever button is pressed; every other key falls through
		// to the base class.
		boolean processed = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	{
			processed = true;

			new AlertDialog.Builder(TradeActivity.this)
			.setTitle(R.string.prompt_exit)
			.setIcon(android.R.drawable.ic_menu_help)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				// 确定单击
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The trade connection may never have been opened, hence the null check before
					// closing it.
					if(mMyApp.mTradeNet != null){
						mMyApp.mTradeNet.closeConnect();	
					}
					
					finish();
					// System.exit ends the whole process after finish, so every other activity of
					// the app goes with it.
					System.exit(0);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				// 取消单击
				@Override
				public void onClick(DialogInterface dialog, int id) {	
				}
			})
			.show();
		} break;
		}
		if (!processed) {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
}
