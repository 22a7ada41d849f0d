/*
 * Shows today's cancellable trade orders as a list and lets the user cancel one. Tapping a row
 * reads the row's contract number and asks for confirmation. Confirming sends a cancel request
 * through the shared trade network object, with this screen's handler registered to receive the
 * reply. When the reply comes back with code 84, a progress dialog opened before the request is
 * closed and a notice appears.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

//当日可撤查询
public class Layout_KXCT_Query_Today extends Layout_Trade_Query {
	public static final String TAG = Layout_KXCT_Query_Today.class.getSimpleName();
	/**
	 * The confirm button reads this field at the moment it is pressed, not when its dialog is
	 * built.
	 */
	String htbh;

	/**
	 * Holds the one progress dialog, or null when none exists, so showProgress and closeProgress
	 * can find it.
	 */
	protected Dialog mProgress;

	public Layout_KXCT_Query_Today(Context context, TradeTabHost_Base hostActivity, int func_id) {
		super(context, hostActivity, func_id);
	}

	/**
	 * sendCancelRequest registers this handler with the trade network, so its replies land here.
	 * Codes 200 to 204 and 210 go to their proc_ methods, and every message is then also passed to
	 * Handler's own handleMessage.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				proc_MSG_UPDATE_DATA(msg);
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				break;
			case 202:
				proc_MSG_LOCK(msg);
				break;
			case 203:
				proc_MSG_TIMEOUT(msg);
				break;
			case 204:
				proc_MSG_DISCONNECT(msg);
				break;
			case 210:
				proc_MSG_ADAPTER_BUTTON_CLICK(msg);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void initCtrlsListener() {
		super.initCtrlsListener();

		mListItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// While the list is being dragged sideways, a tap counts as part of the scroll and
				// is ignored.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				} else {
					// The tap position is checked against mListDatas but the row is read from
					// mListDetailDatas, so the two lists must line up by index.
					int modesize = mListDatas.size();
					// 3013: 当日可撤查询功能号
					if (arg2 < modesize
							&& _func_id == 3013) {

						// Detail rows are maps keyed by numeric field id. If key 35 is absent,
						// htbh is null and the prompt shows "null".
						Map rmap = (Map) mListDetailDatas
								.get(arg2);
						// 35: 合同编号字段
						htbh = (String) rmap.get(35);

						L.d(TAG, "onItemClick TFD_HK_KXCT_TODAY--->htbh = "
								+ htbh);

						String strMsg = new String();
						strMsg = "流水号：";
						strMsg += htbh;

						strMsg += "\n您确认要撤单吗？";
						Dialog builder = new AlertDialog.Builder(mContext)
						.setTitle("撤单确认")
						.setMessage(strMsg)
						.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCancelRequest(htbh);
							}
						})
						.create();
						builder.show();

					}
				}
			}
		};

		mListView.setOnItemClickListener(mListItemClickListener);
	}

	/**
	 * The handler is registered before the request is sent, so the reply has somewhere to go.
	 */
	protected void sendCancelRequest(String htbh) {
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);

		L.d(TAG, "sendCancelRequest--->htbh = " + htbh);
		mMyApp.mTradeNet.Request_KXCT_84(htbh);
	}

	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		L.d(TAG, "proc_MSG_UPDATE_DATA");
		super.proc_MSG_UPDATE_DATA(msg);
		
		// Only replies to the cancel request carry arg1 84; other replies are handled by the
		// superclass alone.
		if (msg.arg1 == 84) {
			// Passing false makes the refreshUI override close the progress dialog before the
			// notice is shown.
			refreshUI(false);
			MDBF fbdf = (MDBF) msg.obj;
			fbdf.GotoFirst();
			String strMsg = new String();
			strMsg = "您的请求已送出";
			
			Dialog builder = new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage(strMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			builder.show();
		}
	}

	/**
	 * A dialog that is still showing is closed and dropped first, so the null check below builds
	 * and shows a fresh one.
	 */
	protected void showProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			closeProgress();
		}

		if (mProgress == null) {
			mProgress = new Dialog(mContext, R.style.Theme_TransparentDialog);

			// 加载布局文件
			mProgress.setContentView(R.layout.progress_dialog);

			mProgress.setCancelable(true);
			mProgress.show();
		}
	}

	/**
	 * Does nothing when no dialog exists. Setting the field to null afterwards lets showProgress
	 * build a new one.
	 */
	protected void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	protected void refreshUI(boolean isReady) {
		super.refreshUI(isReady);
		if (isReady == false) {
			closeProgress();
		}
	}
}
