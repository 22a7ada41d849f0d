/*
 * Base LinearLayout for the trade buy/sell panels. It holds the application object and context, a
 * progress dialog, several dialog slots and a list adapter. It also gives subclasses shared
 * handlers for the error, timeout, lock and disconnect messages. Each handler first calls
 * refreshUI(false) to clear the loading state and the progress dialog. The timeout, lock and
 * disconnect handlers then close every tracked dialog and, unless the tab host reports another
 * non-trade tab, show a non-cancelable alert whose OK button switches to the login view. The
 * password prompt records an OK press in mSubmit and acts on it in its dismiss listener by calling
 * procConfirmPassword, which subclasses override.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeBuySell_Base extends LinearLayout {

    public static final String TAG = TradeBuySell_Base.class.getSimpleName();
    /**
     * Compared verbatim with the error text in proc_MSG_RET_ERROR. A match sets
     * mTradePasswordFirstPopup, which the cancel panel checks to decide whether to ask for the
     * password again.
     */
    public static final String ERR_TRADE_PASSWORD_UNCORRECT = "委托密码有误";

    protected QLMobile mMyApp= null;
    protected Context mContext = null;
    protected TradeListAdapter mListAdapter = null;
    /**
     * Set by the prompt's OK button, then read and cleared in its dismiss listener. Cancel leaves
     * it false, so that dismissal does nothing.
     */
    protected boolean mSubmit = false;
    ProgressDialog mProgress;
    protected boolean mLoading;

    Activity mThis;

    /**
     * Slots for dialogs that subclasses create; closeAllDlg closes each one that is non-null and
     * showing.
     */
    protected Dialog m_dlg_1;
    protected Dialog m_dlg_2;
    protected Dialog m_dlg_3;
    protected Dialog m_dlg_4;
    protected Dialog m_dlg_5;
    protected Dialog m_dlg_6;
    protected Dialog m_dlg_confirm;


    public TradeBuySell_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the application object to be a QLMobile; any other Application type
        // throws ClassCastException.
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
    }

    public TradeBuySell_Base(Context context) {
        super(context);
        mMyApp = (QLMobile) context.getApplicationContext();
        mContext = context;
    }

    /**
     * Only the false case does anything: it clears mLoading, drops the progress dialog and hides
     * the adapter's loading row. Passing true has no effect here.
     */
    protected void refreshUI(boolean isReady)
    {
        if (!isReady)
        {
            if (mLoading)
            {
                mLoading = false;
            }

            closeProgress();

            if (null != mListAdapter)
                mListAdapter.showLoading(false);
        }
    }

    protected void proc_MSG_RET_ERROR(Message msg)
    {
        refreshUI(false);

        // msg.obj must be a non-null String. An empty string skips the prompt but still goes
        // through the password-error comparison below.
        String err = (String) msg.obj;
        if (err.length() > 0)
            MsgPrompt.showMsg(mContext,"提示",err);

        if (err.compareTo(ERR_TRADE_PASSWORD_UNCORRECT) == 0)
        {
            L.d(TAG, " PasswordFirstPopup = true");
            mMyApp.mTradePasswordFirstPopup = true;
        }
    }

    protected void proc_MSG_TIMEOUT(Message msg)
    {
        refreshUI(false);
        closeAllDlg();
        // Dialogs are closed either way, but the alert is attached to the tab host and only shown
        // when IsInOtherTabNotTrade returns false.
        if (!mMyApp.mTabHost.IsInOtherTabNotTrade()) {
            new AlertDialog.Builder(mMyApp.mTabHost)
                    .setTitle(R.string.trade_timeout_title)
                    .setMessage(R.string.trade_timeout_msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // setCancelable(false) makes this button the only way out, and it
                            // always leads to the login view.
                            mMyApp.mTabHost.changeToLoginView();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Same flow as the timeout handler, with the lock title and message.
     */
    protected void proc_MSG_LOCK(Message msg)
    {
        L.d(TAG, "proc_MSG_LOCK");

        refreshUI(false);
        closeAllDlg();

        if (! mMyApp.mTabHost.IsInOtherTabNotTrade()) {

            new AlertDialog.Builder(mMyApp.mTabHost)
                    .setTitle(R.string.trade_lock_title)
                    .setMessage(R.string.trade_lock_msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mMyApp.mTabHost.changeToLoginView();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Same flow as the timeout handler, with the disconnect title and message.
     */
    protected void proc_MSG_DISCONNECT(Message msg)
    {
        L.d(TAG, "proc_MSG_DISCONNECT");
        refreshUI(false);
        closeAllDlg();

        if (! mMyApp.mTabHost.IsInOtherTabNotTrade()) {
            new AlertDialog.Builder(mMyApp.mTabHost)
                    .setTitle(R.string.trade_disconnect_title)
                    .setMessage(R.string.trade_disconnect_msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mMyApp.mTabHost.changeToLoginView();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Any progress dialog still showing is torn down first, so at most one exists. A new
     * indeterminate, user-cancelable one is created only when mThis is set; otherwise mProgress
     * stays null.
     */
    protected void showProgress()
    {
        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }

        if (mThis != null)
            mProgress = ProgressDialog.show(mMyApp.mTabHost, "", "请稍侯……", true, true);
    }

    /**
     * Does nothing when mProgress is null, so it can be called repeatedly. Clearing the field lets
     * showProgress create a fresh dialog.
     */
    protected void closeProgress()
    {
        if (mProgress != null)
        {
            mProgress.cancel();
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Builds the password prompt from the trade_confirm_dlg layout with the trade user name in its
     * text. The prompt is kept in m_dlg_confirm so closeAllDlg can close it.
     */
    protected void showTradeConfirmDlg()
    {
        LayoutInflater factory = LayoutInflater.from(mMyApp.mTabHost);
        final View textEntryView = factory.inflate(R.layout.trade_confirm_dlg, null);

        String strPrompt = new String();
        strPrompt = "您的 " + mMyApp.mTradeUser + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";

        TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_prompt);
        tvPrompt.setText(strPrompt);

        m_dlg_confirm = new AlertDialog.Builder(mMyApp.mTabHost)
                .setTitle("输入交易密码")
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mSubmit = true;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();

        // The work happens on dismiss because both buttons dismiss the dialog, and mSubmit tells
        // OK apart. It is cleared first, so a later dismissal does nothing unless OK is pressed
        // again. A false return from procConfirmPassword re-shows the same dialog with the entered
        // text still in place.
        m_dlg_confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mSubmit) {
                    mSubmit = false;


                    if (!procConfirmPassword(textEntryView)) {
                        ((Dialog)dialog).show();
                    }
                    else {
                        L.d("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                        mMyApp.mTradePasswordFirstPopup = false;
                    }
                }
            }
        });

        m_dlg_confirm.show();

    }


    /**
     * Hook for subclasses to read the entered password and send the request; returning true ends
     * the prompt. This version returns false, so without an override the prompt reappears after
     * each OK.
     */
    protected boolean procConfirmPassword(View view)
    {
        return false;
    }

    protected void closeAllDlg() {

        L.d("trade", "closeAllDlg");

        closeDlg(m_dlg_1);
        closeDlg(m_dlg_2);
        closeDlg(m_dlg_3);
        closeDlg(m_dlg_4);
        closeDlg(m_dlg_5);
        closeDlg(m_dlg_6);
        closeDlg(m_dlg_confirm);
    }

    /**
     * Null and hidden dialogs are skipped. Closing the confirm dialog also runs its dismiss
     * listener, which does nothing unless mSubmit is set.
     */
    protected void closeDlg(Dialog dlg) {

        if (null != dlg) {
            if (dlg.isShowing()) {
                dlg.cancel();
                dlg.dismiss();
            }
        }
    }

}
