/*
 * Builds the fund tab screen once the trade login is done. onResume creates the tabs the first
 * time it finds none with mTradeLoginFlag set, and changeToTabView reads the menu list from
 * t_iniFile and maps each menu id to a screen. onTabChanged treats the settings tab as a launcher
 * rather than a page. Back asks for confirmation and, if confirmed, closes the trade connection
 * and ends the process.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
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

/**
 * Tab host of the fund (open-end fund) screens, started by MainTabHost (menu 7). The tabs come
 * from section "fund" of t_iniFile: num, then menuN = title,icon,menu id, with the menu ids
 * 71 holdings, 72 queries, 73 conversion, 74 account opening, 75 risk assessment, 76 settings.
 */
public class FundTradeActivity extends ScrollableTabActivity {
	private static final String TAG = "FundTradeActivity";
	QLMobile mMyApp;

	/**
	 * Index of the last tab that is not settings, so leaving the settings tab returns there.
	 */
	private int m_LastTabIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.d(TAG, "onCreate");
		mMyApp = (QLMobile) getApplication();
		// The activity registers itself on the application on every create.
		mMyApp.mFundTradeActivity = this;

		// Must come after super.onCreate and before any setContentView, which happens only later
		// in changeToTabView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** The fund screens need the trade config of the login, so the tabs are built once logged in. */
	@Override
	protected void onResume() {
		super.onResume();
		// Tabs are built only when none is current and the login flag is set. A resume before
		// login therefore shows nothing, and later resumes do not rebuild the tabs.
		if (getCurrentTabByMenuId() < 0 && mMyApp.mTradeLoginFlag) {
			changeToTabView();
			setCurrentTab(0);
		}
	}

	private void changeToTabView() {
		setContentView(R.layout.tradetabhost);
		// For example, num 2 with menu1 "持仓,icon,71" makes a tab titled 持仓 that opens
		// FundKeepActivity. Empty lines and unknown ids are skipped, so there can be fewer tabs
		// than num.
		int num = mMyApp.t_iniFile.ReadInt("fund", "num", 0);
		for (int i = 0; i < num; i++) {
			String line = mMyApp.t_iniFile.ReadString("fund", "menu" + (i + 1), "");
			if (line.length() > 0) {
				int menuId = STD.GetValueInt(line, 3, ',');
				Intent intent = getIntentById(menuId);
				if (intent != null)
					addTab(STD.GetValue(line, 1, ','), menuId, 0, intent);
			}
		}
		// The tab bar height is also used as the content's top margin, so pages start below the
		// bar.
		int height = (int) getResources().getDimension(R.dimen.trade_title_height);
		initTab(mMyApp.mScreenSize.widthPixels, height);
		contentViewLayoutParams.topMargin = height;
		setTabStyle(1);
		setTabBKImage(R.drawable.trade_tab_hl, R.drawable.trade_tab_bg);
		// commit comes after every addTab and style call.
		commit();
	}

	/**
	 * Unknown ids return null, and changeToTabView then leaves that menu out.
	 */
	private Intent getIntentById(int mid) {
		switch (mid) {
		case 71:
			return new Intent(this, FundKeepActivity.class);
		case 72:
			return new Intent(this, FundQueryActivity.class);
		case 73:
			return new Intent(this, ExchangeActivity.class);
		case 74:
			return new Intent(this, OpenAccountActivity_New.class);
		case 75:
			return new Intent(this, FundFXCPActivity.class);
		case 76:
			return new Intent(this, TradeSettingPreference.class);
		}
		return null;
	}

	@Override
	public void onTabChanged(int index, int menuId) {
		super.onTabChanged(index, menuId);
		// Cleared on every tab switch, including a switch to settings.
		mMyApp.mTradeNotRequestFlag = false;
		// the settings open on their own; the tab goes back to the last ordinary one
		if (menuId == 76) {
			// Switching back first keeps the settings tab from staying selected under the opened
			// settings screen.
			setCurrentTab(m_LastTabIndex);
			startActivity(new Intent(this, TradeSettingPreference.class));
		} else {
			m_LastTabIndex = index;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; all other keys go to the base class.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);

		new AlertDialog.Builder(this)
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mMyApp.mTradeNet != null)
							mMyApp.mTradeNet.closeConnect();
						finish();
						// finish alone would close only this screen; System.exit then ends the
						// whole process.
						System.exit(0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
		// Returning true marks back as handled, so the activity stays until the dialog is
		// confirmed.
		return true;
	}
}
