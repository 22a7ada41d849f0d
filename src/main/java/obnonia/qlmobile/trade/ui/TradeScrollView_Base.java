/*
 * Gives tall trade forms shared state on a ScrollView: the application object, the creating
 * context, one progress-dialog slot and six dialog slots. Subclasses fill the dialog slots and
 * closeAllDlg tears them down together. showProgress and closeProgress bracket a request, and with
 * no tab host window no progress dialog is shown at all.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;

/**
 * Scrolling base of the trade forms that are too tall for the screen (TradeIPO_Buy): the same
 * app/context fields, progress dialog and dialog slots as hk.TradeBuySell_Base, on a ScrollView.
 * Dialogs are shown on mMyApp.mTabHost, the window every embedded trade page lives in.
 */
public class TradeScrollView_Base extends ScrollView {

	public static final String TAG = TradeScrollView_Base.class.getSimpleName();

	protected QLMobile mMyApp = null;
	protected Context mContext = null;
	protected ProgressDialog mProgress;

	protected Dialog m_dlg_1;
	protected Dialog m_dlg_2;
	protected Dialog m_dlg_3;
	protected Dialog m_dlg_4;
	protected Dialog m_dlg_5;
	protected Dialog m_dlg_6;

	public TradeScrollView_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors cache the same two fields, so subclasses can rely on mMyApp whether
		// the view is inflated from XML or built in code.
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	public TradeScrollView_Base(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
	}

	/**
	 * A progress dialog still showing is closed first, so two never stack.
	 */
	protected void showProgress() {
		closeProgress();

		// Without a tab host the dialog is skipped and mProgress stays null, so the matching
		// closeProgress does nothing.
		if (mMyApp.mTabHost != null)
			mProgress = ProgressDialog.show(mMyApp.mTabHost, "", "请稍侯……", true, true);
	}

	protected void closeProgress() {
		if (mProgress != null) {
			// cancel runs any cancel listener before dismiss. The field is cleared so that a
			// second call is a no-op.
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}

	protected void closeAllDlg() {
		L.d(TAG, "closeAllDlg");

		closeDlg(m_dlg_1);
		closeDlg(m_dlg_2);
		closeDlg(m_dlg_3);
		closeDlg(m_dlg_4);
		closeDlg(m_dlg_5);
		closeDlg(m_dlg_6);
	}

	protected void closeDlg(Dialog dlg) {
		// Null slots and dialogs already hidden are skipped. The slot keeps its reference after
		// closing.
		if (dlg != null && dlg.isShowing()) {
			dlg.cancel();
			dlg.dismiss();
		}
	}
}
