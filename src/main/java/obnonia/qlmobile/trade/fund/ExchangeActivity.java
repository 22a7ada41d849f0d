/*
 * Drives a fund conversion screen built around an ExchangeLayout. A code entered in the layout
 * fires a code query through the network listener. The 59 reply stores jjgsdm, zqdm, zqmc and zrjz
 * in fields, shows the name and value, and chains either an account query or a hold query; the 54
 * reply then fills in the available shares for zqdm. The commit button validates the input and
 * shows a confirmation dialog, and only its positive button reaches doCommit, which sends the
 * conversion using the stored jjgsdm and zqdm. Every request first points the app's trade handler
 * at this activity's mHandler so the replies come back here.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.view.fund.ExchangeLayout;

/**
 * 基金转换交易的主界面
 * 
 */
public class ExchangeActivity extends TradeBaseActivity {
	private ExchangeLayout layout;

	/**
	 * Set only from a 59 reply. doCommit compares it with the layout code before sending, and the
	 * confirmation text, hold query and share display all use it.
	 */
	private String zqdm;
	private String zqmc;
	private String zrjz;

	/**
	 * Set from a 59 reply and used to pick the account passed with the hold and conversion
	 * requests.
	 */
	private String jjgsdm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_exchange);
		mHandler = new MyHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
				super.handleMessage(msg);
			}
		};
		initViews();
	}

	/**
	 * 处理控件消息
	 * 
	 * @param msg
	 */
	private void doHandleMessage(Message msg) {
		L.i("msg.what====" + msg.what);
		L.i("msg.arg1====" + msg.arg1);
		// Replies arrive as what 200 with the request type in arg1, and 201 clears and unfocuses
		// the layout; any other values are ignored.
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 58:
				doCommand58(msg);
				break;
			case 59:// 产品信息查询
				doCommand59(msg);
				break;
			case 53: // 委托
				doCommand53(msg);
				break;

			case 54:
				doCommand54(msg);
				break;
			default:
				break;
			}
			break;

		// 按钮
		case 201:
			layout.doReset();
			layout.clearFocus();
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		layout = (ExchangeLayout) this.findViewById(R.id.exchangeLayout);
		layout.setOnButtonClickListener(onButtonClickListener);
		layout.setOnNetWorkListener(onNetWorkListener);

	}

	/**
	 * 初始化数据
	 */
	private void initValues() {

	}

	/**
	 * 提交按钮的监听器
	 */
	ExchangeLayout.OnButtonClickListener onButtonClickListener = new ExchangeLayout.OnButtonClickListener() {
		@Override
		public void onCommitButtonClick(ExchangeLayout layout, Button button) {
			showAlertDialog(layout, button);
		}
	};

	ExchangeLayout.OnNetWorkListener onNetWorkListener = new ExchangeLayout.OnNetWorkListener() {
		@Override
		public void onNetWork(String code) {
			Request_QueryPrice(code);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		L.i("-----------onResume------------------");
		initValues();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Moves focus onto the null_input view, when the layout has one, so no input field keeps
		// focus while paused.
		View edt = layout.findViewById(R.id.null_input);
		if (edt != null) {
			edt.requestFocus();
			edt.requestFocusFromTouch();
		}
	}

	// 查询资金帐户信息
	private void Request_QueryAccount() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet,
				mMyApp.m_AccountInfo);
	}

	// 获取基金代码信息
	private void Request_QueryPrice(String code) {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet,
				mMyApp.m_AccountInfo, "", "", code, 0, 0);
	}

	/**
	 * 转换请求
	 * 
	 * @param mAccountInfo
	 */
	private void Request_ExChange(AccountInfo mAccountInfo, String zhdm,
			String zhfe) {
		mMyApp.setTradeHandler(mHandler);
		// getOFAccount is keyed by jjgsdm, so this relies on an earlier 59 reply having set it.
		String jjzh = mAccountInfo.getOFAccount(jjgsdm);
		L.i("基金账号jjzh=" + jjzh);
		Fund_Trade_Request.Request_ExChange(mMyApp.mTradeNet, mAccountInfo,
				jjzh, jjgsdm, zqdm, zhdm, zhfe);
	}

	/**
	 * 查询份额请求
	 * 
	 * @param mAccountInfo
	 */
	private void Request_QueryHold(AccountInfo mAccountInfo) {
		mMyApp.setTradeHandler(mHandler);
		String jjzh = mAccountInfo.getOFAccount(jjgsdm);
		L.i("基金账号jjzh=================" + jjzh);
		Fund_Trade_Request.Request_QueryHold(mMyApp.mTradeNet, mAccountInfo,
				jjzh, jjgsdm, zqdm, 0);
	}

	/**
	 * 做具体的执行
	 */
	private void doCommit() {
		// A code of any other length does nothing: no request and no dialog.
		if (layout.getCode().length() == 6) {
			// This local shadows the field. Request_ExChange sends the field zqdm from the 59
			// reply, so the order goes only when that matches the code read here.
			String zqdm = layout.getCode();
			L.i("基金代码zqdm=====" + zqdm);
			if (!zqdm.equals(this.zqdm)) {
				Request_QueryPrice(zqdm);
				super.showAlertDialog("提示", "基金代码信息未更新，请稍后重试！");
				return;
			}
			String zhdm = layout.getZHDM();
			L.i("转还代码zhdm=====" + zhdm);
			String zhfe = layout.getZHFE();
			L.i("转换zqdm=====" + zhfe);
			Request_ExChange(mMyApp.m_AccountInfo, zhdm, zhfe);
		}
	}

	private void doCommand59(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();
		jjgsdm = mdbf.GetFieldValueString(30);
		zqdm = mdbf.GetFieldValueString(8);
		zqmc = mdbf.GetFieldValueString(9);
		zrjz = mdbf.GetFieldValueString(41);
		// After showing zqmc and zrjz, chains the next request: account info when none is loaded
		// yet, otherwise the hold query directly.
		layout.setValues(zqmc, zrjz);
		// 初始化账户信息
		if (mMyApp.m_AccountInfo.OFAccountInfo.size() == 0) {
			Request_QueryAccount();
		} else {
			L.i("OFAccountInfo.size==="
					+ mMyApp.m_AccountInfo.OFAccountInfo.size());
			Request_QueryHold(mMyApp.m_AccountInfo);
		}
	}

	// 响应交易委托
	private void doCommand53(Message msg) {
		MDBF mdbf = (MDBF) msg.obj;
		mdbf.GotoFirst();
		String value = mdbf.GetFieldValueString(10);
		L.i("合同序号value=====" + value);
	}

	private void doCommand58(Message msg) {
		Request_QueryHold(mMyApp.m_AccountInfo);
	}

	// 显示可用份额
	private void doCommand54(Message msg) {
		// Looks up the available shares by the field zqdm, so the figure follows the last 59
		// reply, not the text currently typed.
		layout.setKYFE(mMyApp.m_AccountInfo.getOFundKYFE(zqdm));
	}

	@Override
	public void showAlertDialog(String title, String content) {
		// Replaces the base dialog. Cancel only closes it, while confirm closes it and runs
		// doCommit. doCommit and the invalid-input branch call super.showAlertDialog, so their
		// notices do not lead back into doCommit.
		AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(content)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								doCommit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		mNoticeDlg.show();
	}

	private void showAlertDialog(ExchangeLayout layout, Button btn) {
		// Both codes must be exactly six characters and the share amount non-empty. For example,
		// 000001 to 000002 with 100 shares passes, while a five-character target code gets the
		// error notice.
		if (layout.getCode().length() == 6 && layout.getZHDM().length() == 6
				&& !layout.getZHFE().equals("")) {
			String title = "开放式基金" + btn.getText();
			StringBuffer content = new StringBuffer();
			// Shows the field zqdm from the last 59 reply, not the typed code; doCommit later
			// refuses to send if the two differ.
			content.append("转换代码：").append(zqdm).append("\n");
			content.append("目标代码：").append(layout.getZHDM()).append("\n");
			content.append("转换份额：").append(layout.getZHFE()).append("\n");
			content.append("\n");
			content.append("您确认转换吗？");
			showAlertDialog(title, content.toString());
		} else {
			super.showAlertDialog("提示", "基金代码或转换份额不正确！");
		}
	}
}
