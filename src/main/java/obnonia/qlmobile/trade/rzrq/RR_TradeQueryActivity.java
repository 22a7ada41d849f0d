/*
 * Maps each of the 19 menu buttons to a query screen by position. onCreate attaches one shared
 * listener to every id in BUTTON_IDS. The listener finds the index of the clicked id and starts
 * the class at the same index of QUERY_CLASSES, passing the button text as "Title". The activity
 * registers itself as mRR_TradeQueryActivity and offers three prompts, all of which lead back to
 * the trade login.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Bargain;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Entrust;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_Fund;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HisBargain;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_HisEntrust;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_JiaoGe;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_NewStock;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_TransFund;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuery_ZhongQian;

/**
 * Query menu of RZRQTradeActivity (menu 53): each button of rr_trade_query_list opens a query
 * screen with its title. The query screens of a credit account show their timeout, lock and
 * disconnect prompts through this activity.
 */
public class RR_TradeQueryActivity extends Activity {
	public static final String TAG = "RR_TradeQueryActivity";

	/**
	 * Parallel to QUERY_CLASSES: entry i opens class i, so both arrays must keep the same length
	 * and order, and a button added to one needs its screen at the same index of the other.
	 */
	private static final int[] BUTTON_IDS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
			R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9, R.id.button_10,
			R.id.button_11, R.id.button_12, R.id.button_13, R.id.button_14, R.id.button_15, R.id.button_16,
			R.id.button_17, R.id.button_18, R.id.button_19};

	private static final Class<?>[] QUERY_CLASSES = {SH_TradeQuery_Bargain.class, SH_TradeQuery_Entrust.class,
			SH_TradeQuery_HisBargain.class, SH_TradeQuery_HisEntrust.class, SH_TradeQuery_Fund.class,
			SH_TradeQuery_TransFund.class, SH_TradeQuery_JiaoGe.class, SH_TradeQuery_NewStock.class,
			SH_TradeQuery_ZhongQian.class, RR_TradeQuery_ZCFZ.class, RR_TradeQuery_RZFZ.class,
			RR_TradeQuery_RQFZ.class, RR_TradeQuery_RZMX.class, RR_TradeQuery_RQMX.class,
			RR_TradeQuery_RZXY.class, RR_TradeQuery_RQXY.class, RR_TradeQuery_WPC.class,
			RR_TradeQuery_FZLS_Today.class, RR_TradeQuery_FZLS_His.class};

	QLMobile mMyApp;

	private View.OnClickListener mBtnListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cleared before a screen starts so that the query screen sends its first request at
			// once instead of skipping it.
			mMyApp.mTradeNotRequestFlag = false;
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				if (v.getId() == BUTTON_IDS[i]) {
					Intent intent = new Intent(RR_TradeQueryActivity.this, QUERY_CLASSES[i]);
					Bundle bundle = new Bundle();
					// The button label becomes the caption of the opened screen, so renaming a
					// button also renames its screen.
					bundle.putString("Title", ((Button) v).getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_query_list);
		mMyApp = (QLMobile) getApplication();
		mMyApp.mRR_TradeQueryActivity = this;

		for (int id : BUTTON_IDS)
			findViewById(id).setOnClickListener(mBtnListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default key handling of Activity, so
		// Back does not finish this embedded screen here; the key is reported as unhandled.
		return false;
	}

	public void showTimeoutDlg() {
		// The timeout and lock prompts can be cancelled, which closes them without going to the
		// login.
		showLoginDlg(R.string.trade_timeout_title, R.string.trade_timeout_msg, true);
	}

	public void showLockDlg() {
		showLoginDlg(R.string.trade_lock_title, R.string.trade_lock_msg, true);
	}

	public void showDisconnectDlg() {
		// The disconnect prompt cannot be dismissed with Back; only its button closes it, and that
		// button leads to the login.
		showLoginDlg(R.string.trade_disconnect_title, R.string.trade_disconnect_msg, false);
	}

	// the prompt sits on the tab host, and its button goes back to the trade login
	private void showLoginDlg(int title, int msg, boolean cancelable) {
		new AlertDialog.Builder(getParent())
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mMyApp.mTabHost.changeToLoginView();
					}
				}).create().show();
	}
}
