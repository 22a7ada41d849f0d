/*
 * Shows the settings screen from one of two XML resources, chosen by QLMobile.bHS, bound to a
 * named preference file. While the screen is in the foreground, a change to any of the three known
 * keys is copied into its app field. Listening only spans onResume to onPause.
 */
package obnonia.qlmobile.trade.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

/**
 * Trade settings, kept in SharedPreferences "trade_setting" (read back by MainTabHost,
 * TradeLoginActivity and TradeXXHXDialog): lock timeout in minutes, password confirm on each
 * order and, for A-shares, hiding the login echo. A change takes effect at once in the app
 * fields the trade code reads.
 */
public class TradeSettingPreference extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = TradeSettingPreference.class.getSimpleName();

	private static final String SP_NAME = "trade_setting";
	private static final String KEY_LOCK_TIMEOUT = "list_trade_setting_lock_password_timeout";
	private static final String KEY_PASSWORD_COMMIT = "checkbox_trade_setting_password_commit";
	private static final String KEY_XXHX_HIDE = "checkbox_trade_setting_xxhx_hide";

	QLMobile mMyApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApp = (QLMobile) getApplication();

		// The file name must be set before addPreferencesFromResource, so the inflated preferences
		// read and write this file and not the default one.
		getPreferenceManager().setSharedPreferencesName(SP_NAME);
		addPreferencesFromResource(QLMobile.bHS ? R.xml.sh_trade_setting : R.xml.hk_trade_setting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with the unregister in onPause, so the listener never outlives
		// the visible screen.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		L.d(TAG, "onSharedPreferenceChanged--->" + key);

		// Keys other than the three constants fall through every branch and change nothing.
		if (KEY_LOCK_TIMEOUT.equals(key)) {
			// The list preference stores minutes as a string, which Integer.valueOf turns into a
			// number. If the key is absent, "5" gives 5.
			mMyApp.mTradeLockTimeout = Integer.valueOf(sp.getString(KEY_LOCK_TIMEOUT, "5"));
		} else if (KEY_PASSWORD_COMMIT.equals(key)) {
			mMyApp.mTradeNeedPasswordConfirm = sp.getBoolean(KEY_PASSWORD_COMMIT, true);
		} else if (KEY_XXHX_HIDE.equals(key)) {
			mMyApp.mTradeLoginXXHXMsgHide = sp.getBoolean(KEY_XXHX_HIDE, false);
		}
	}
}
