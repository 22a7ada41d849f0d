/*
 * Shows six account money figures for one currency code, read from the account info held by the
 * application. The view is inflated from XML, and onFinishInflate looks up the fields and sizes
 * three of them from the screen width. SendRequest points the shared trade request object at this
 * view's Handler. The Handler's replies either redraw the figures through updateMoneyInfo or open
 * prompts and dialogs, and the timeout, lock and disconnect dialogs all lead to the login view.
 * mMtype keeps the last chosen currency code so that later data replies redraw the same one.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.SH_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeKeep_Fund extends LinearLayout {
	public static final String TAG = "SH_TradeKeep_Fund";
	private QLMobile mMyApp;
	private Context  mContext;
	private SH_Trade_Request mTradeNet;
	private TextView 		m_txt_trade_zjye;
	private TextView 		m_txt_trade_djye;
	private TextView 		m_txt_trade_kyje;
	private TextView 		m_txt_trade_kqje;
	private TextView 		m_txt_trade_gpsz;
	private TextView 		m_txt_trade_zzc;
	/**
	 * Last code passed to updateMoneyInfo; it starts at 1 and is reused by proc_MSG_UPDATE_DATA.
	 */
	private int mMtype = 1;
	
	/**
	 * Both constructors take the application object and its shared trade request object from the
	 * context; the two-argument one is used when the view is inflated from XML.
	 */
	public SH_TradeKeep_Fund(Context context) {
		super(context);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}

	public SH_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile)context.getApplicationContext();
		mContext = context;
		mTradeNet = (SH_Trade_Request)mMyApp.mTradeNet;
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		initCtrls();
		// Three money fields get half the screen width minus 90 pixels: on a 720-pixel-wide screen
		// that is 360 - 90 = 270.
		int width = mMyApp.mScreenSize.widthPixels/2;
		ViewGroup.LayoutParams params = m_txt_trade_zjye.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_zjye.setLayoutParams(params);
		
		params = m_txt_trade_djye.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_djye.setLayoutParams(params);
		
		params = m_txt_trade_kyje.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_kyje.setLayoutParams(params);
		L.d(TAG, "onFinishInflate");
	}
	
	protected void initCtrls() {
		// Each lookup runs only while its field is still null, so calling initCtrls again keeps
		// views already found.
		if (m_txt_trade_zjye == null) m_txt_trade_zjye = ((TextView)findViewById(R.id.txt_trade_zjye));
		if (m_txt_trade_djye == null) m_txt_trade_djye = ((TextView)findViewById(R.id.txt_trade_djye));
		if (m_txt_trade_kyje == null) m_txt_trade_kyje = ((TextView)findViewById(R.id.txt_trade_kyje));
		if (m_txt_trade_kqje == null) m_txt_trade_kqje = ((TextView)findViewById(R.id.txt_trade_kqje));
		if (m_txt_trade_gpsz == null) m_txt_trade_gpsz = ((TextView)findViewById(R.id.txt_trade_gpsz));
		if (m_txt_trade_zzc == null) m_txt_trade_zzc = ((TextView)findViewById(R.id.txt_trade_zzc));
	}
	
	public void SendRequest(int requestType) {
		// Nothing is sent unless the trade login flag is set, and a set skip flag is cleared and
		// suppresses just this one request.
		if (mMyApp.mTradeLoginFlag) {
			if (mMyApp.mTradeNotRequestFlag) mMyApp.mTradeNotRequestFlag = false;
			else {
				// Registering this view's handler routes the money query's replies to mHandler
				// below.
				mTradeNet.setMainHandler(mHandler);
		        mTradeNet.Request_QueryMoney();	
			}
		}
	}
	
	public void proc_EVENT_ScreenChange() {
		// Same half-width-minus-90 rule as onFinishInflate, with the screen size read at call
		// time.
		int width = mMyApp.mScreenSize.widthPixels/2;
		ViewGroup.LayoutParams params = m_txt_trade_zjye.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_zjye.setLayoutParams(params);
		
		params = m_txt_trade_djye.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_djye.setLayoutParams(params);
		
		params = m_txt_trade_kyje.getLayoutParams();
		params.width = width - 90;
		m_txt_trade_kyje.setLayoutParams(params);
	}
	
	public void proc_MSG_UPDATE_DATA(Message msg) {
		// Only replies tagged arg1 2 redraw, and they reuse mMtype, the code chosen last.
		if (msg.arg1 == 2) updateMoneyInfo(mMtype);
	}
	
	public void proc_MSG_RET_ERROR(Message msg) {
		// msg.obj is taken as a String; an empty message shows no prompt.
		String err = (String)msg.obj;
		if(err.length() > 0) 
			MsgPrompt.showMsg(mContext, "\u63d0\u793a", err);
	}
	
	public void proc_MSG_TIMEOUT(Message msg) {
		L.d(TAG,"proc_MSG_TIMEOUT");
		 // Like the lock dialog, this one keeps the default cancelable setting, so the user can
		 // dismiss it and stay here; only its button switches to the login view.
		 AlertDialog reLoginDialog =
			 new AlertDialog.Builder(mContext)
			 .setTitle(R.string.trade_timeout_title)
			 .setMessage(R.string.trade_timeout_msg)
			 .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					 mMyApp.mTabHost.changeToLoginView();
				 }
			 })
			 .create();
		 reLoginDialog.show();
	}

    public void proc_MSG_LOCK(Message msg) {
    	L.d(TAG,"proc_MSG_LOCK");
        AlertDialog lockDialog =
            new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_lock_title)
            .setMessage(R.string.trade_lock_msg)
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
            .create();
        lockDialog.show();
    }
  
    public void proc_MSG_DISCONNECT(Message msg) {
    	L.d(TAG,"proc_MSG_DISCONNECT");
        AlertDialog outDialog =
            new AlertDialog.Builder(mContext)
			.setTitle(R.string.trade_disconnect_title)
            .setMessage(R.string.trade_disconnect_msg)
            .setCancelable(false)
			.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
            .create();
        outDialog.show();
    }
    
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Handles the same codes as the activity's handler but without an arg1 check, since
			// proc_MSG_UPDATE_DATA checks arg1 itself; code 210 is not handled here.
			switch (msg.what) {
				case 200:
					proc_MSG_UPDATE_DATA(msg);
					break;
				case 201:
					proc_MSG_RET_ERROR(msg);
					break;
				case 203:
					proc_MSG_TIMEOUT(msg);
					break;
				case 204:
					proc_MSG_DISCONNECT(msg);
					break;
				case 202:
					proc_MSG_LOCK(msg);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	// shows the entry whose currency code matches mtype, or placeholders if none does
	public void updateMoneyInfo(int mtype) {
		// Storing mtype before the lookup makes later replies redraw this code. The scan stops at
		// the first entry whose hbdm equals mtype, so later duplicates are ignored; with entries
		// for codes 1 and 2 only, mtype 4 matches nothing and all six fields show "---".
		mMtype = mtype;
		boolean isExist = false;
		int i, num = mMyApp.m_AccountInfo.moneyInfo.size();
		for (i = 0; i < num; i++) {
			AccountInfo.MoneyInfo mi = mMyApp.m_AccountInfo.moneyInfo.get(i);
			if (mi.hbdm != mtype) continue;
			isExist = true;
			setTextValue(m_txt_trade_zjye, mi.zjye);
	    	setTextValue(m_txt_trade_djye, mi.djzj);
	    	setTextValue(m_txt_trade_kyje, mi.kyzj);
	    	setTextValue(m_txt_trade_kqje, mi.kqzj);
	    	setTextValue(m_txt_trade_gpsz, mi.zsz);
	    	setTextValue(m_txt_trade_zzc,  mi.zzc);
	    	break;
		}
		if (!isExist) {
			setTextValue(m_txt_trade_zjye, "---");
			setTextValue(m_txt_trade_djye, "---");
			setTextValue(m_txt_trade_kyje, "---");
			setTextValue(m_txt_trade_kqje, "---");
			setTextValue(m_txt_trade_gpsz, "---");
			setTextValue(m_txt_trade_zzc,  "---");
		}
	}
	
	private void setTextValue(TextView view, String text) {
		// Every value, placeholders included, passes through STD.ValueString with argument 2
		// before it is shown.
		view.setText(STD.ValueString(text, 2));
	}
  
    public void resetCtrls() {
        // Puts placeholders in all six fields but leaves mMtype unchanged, so the next data reply
        // shows the last chosen code again.
        L.d(TAG, "resetCtrls");
        setTextValue(m_txt_trade_zjye, "---");
	    setTextValue(m_txt_trade_djye, "---");
	    setTextValue(m_txt_trade_kyje, "---");
	    setTextValue(m_txt_trade_kqje, "---");
	    setTextValue(m_txt_trade_gpsz, "---");
	    setTextValue(m_txt_trade_zzc,  "---");
    }
}
