/*
 * Builds the page in initView: it inflates the layout, binds the eight money TextViews, fills them
 * from cached account data, embeds the holdings list and sends the money query. mHandler receives
 * every reply for this page. A money reply (arg1 2) refreshes the panel and only then asks the
 * list for its data. Errors show a prompt, while lock, timeout or disconnect show a dialog that
 * leads to the trade login. mTradeNotRequestFlag is shared application state, raised only around
 * the construction of the list.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 持仓 page of the trade tab hosts (stock 100, fund 1008, margin 2010, finance 100): the money
 * panel (layout_trade_keep_fund) over the holdings list (Layout_Trade_Keep_Stock_HK). Replies
 * reach one handler at a time, so the two queries run one after the other: money (146/2) first,
 * the holdings once the money reply is in.
 */
public class Layout_Trade_Keep extends LinearLayout {
	public static final String TAG = Layout_Trade_Keep.class.getSimpleName();

	protected QLMobile mMyApp;
	protected Context mContext;
	protected TradeTabHost_Base mHostActivity;
	protected View mView;
	protected Layout_Trade_Keep_Stock_HK m_Layout_Stock;

	// 币种, 资金余额, 可用资金, 可取资金, 冻结资金, 证券市值, 总资产, 交收余额
	protected TextView[] m_txt_trade = new TextView[8];
	/**
	 * Same order as m_txt_trade, so TXT_IDS[i] fills m_txt_trade[i] and updateMoneyInfo writes by
	 * index.
	 */
	private static final int[] TXT_IDS = {
		R.id.txt_trade_1, R.id.txt_trade_2, R.id.txt_trade_3, R.id.txt_trade_4,
		R.id.txt_trade_5, R.id.txt_trade_6, R.id.txt_trade_7, R.id.txt_trade_8
	};

	public Layout_Trade_Keep(Context context, TradeTabHost_Base host) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		mHostActivity = host;
		initView();
	}

	private void initView() {
		setOrientation(VERTICAL);

		mView = LayoutInflater.from(mContext).inflate(R.layout.layout_trade_keep, null);
		addView(mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		for (int i = 0; i < TXT_IDS.length; i++) {
			m_txt_trade[i] = (TextView) mView.findViewById(TXT_IDS[i]);
		}
		// Shows cached money at once, or "---" if none is loaded yet, before any reply arrives.
		updateMoneyInfo();

		// the list would query at once; that first query is skipped and made after the money
		mMyApp.mTradeNotRequestFlag = true;
		m_Layout_Stock = new Layout_Trade_Keep_Stock_HK(mContext, mHostActivity);
		// Lowered right after construction because the flag lives in the application object and is
		// shared with other screens.
		mMyApp.mTradeNotRequestFlag = false;
		m_Layout_Stock.setParentView(this);
		LinearLayout content = (LinearLayout) mView.findViewById(R.id.content);
		content.addView(m_Layout_Stock, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		sendRequest();
	}

	/**
	 * Money first; the holdings follow in proc_MSG_UPDATE_DATA.
	 */
	public void sendRequest() {
		// Without a trade login nothing is sent, and the panel keeps whatever updateMoneyInfo
		// showed.
		if (!mMyApp.mTradeLoginFlag) {
			return;
		}
		L.d(TAG, "sendRequest");

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMoney();
	}

	/**
	 * The first currency of the money reply; a summary row (currency -1) is not a currency.
	 */
	protected void updateMoneyInfo() {
		AccountInfo.MoneyInfo mi = null;
		// For example, rows with hbdm -1, 0 and 1 give the row with 0; an empty list, or one
		// holding only -1 rows, leaves mi null.
		for (int i = 0; i < mMyApp.m_AccountInfo.moneyInfo.size(); i++) {
			if (mMyApp.m_AccountInfo.moneyInfo.get(i).hbdm != -1) {
				mi = mMyApp.m_AccountInfo.moneyInfo.get(i);
				break;
			}
		}

		if (mi == null) {
			for (int i = 0; i < m_txt_trade.length; i++)
				m_txt_trade[i].setText("---");
			return;
		}
		m_txt_trade[0].setText(mi.hbmc);
		// Every amount is formatted with two decimals.
		m_txt_trade[1].setText(STD.ValueString(mi.zjye, 2));
		m_txt_trade[2].setText(STD.ValueString(mi.kyzj, 2));
		m_txt_trade[3].setText(STD.ValueString(mi.kqzj, 2));
		m_txt_trade[4].setText(STD.ValueString(mi.djzj, 2));
		m_txt_trade[5].setText(STD.ValueString(mi.zsz, 2));
		m_txt_trade[6].setText(STD.ValueString(mi.zzc, 2));
		m_txt_trade[7].setText(STD.ValueString(mi.jsye, 2));
	}

	protected void proc_MSG_UPDATE_DATA(Message msg) {
		if (msg.arg1 == 2) {
			updateMoneyInfo();
			// Only the money reply moves the chain on; other data replies are ignored here.
			m_Layout_Stock.SendRequest(1);
		}
	}

	protected void proc_MSG_RET_ERROR(Message msg) {
		String err = (String) msg.obj;
		// An empty error text shows nothing.
		if (err.length() > 0) {
			MsgPrompt.showMsg(mContext, "提示", err);
		}
	}

	/**
	 * Lock, timeout and disconnect end the trade session: back to the trade login.
	 */
	protected void showBackToLogin(int title, int message) {
		// Not cancelable, so the only way out is the button that leads to the login.
		new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mMyApp.mTabHost.changeToLoginView();
				}
			})
			.create().show();
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				showBackToLogin(R.string.trade_lock_title, R.string.trade_lock_msg);
				break;
			case 203:
				showBackToLogin(R.string.trade_timeout_title, R.string.trade_timeout_msg);
				break;
			case 204:
				showBackToLogin(R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
