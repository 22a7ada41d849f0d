/*
 * Cancel-order panel. Tapping an order row, which is ignored while the list is being dragged
 * horizontally, captures that row's list, detail and extended data and shows a confirmation
 * listing the account, order and security fields. On OK it either sends the cancel request at once
 * or first asks for the trade password, depending on the account setting and the app's password
 * flags. A reply with arg1 28 shows a notice, marks the selected row for removal and requests the
 * list again. The next reply with arg1 7 drops that row's entries before reloading from the new
 * MDBF.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class TradeBuySell_CancelOrder extends TradeBuySell_ChangeOrder_Base {

	public static final String TAG = "TradeBuySell_CancelOrder";
	TradeListItemView.ListData		mListData;
	Map<String,String>				mListDetailData;
	Map<String,String> 				mListExtendData;

	/**
	 * Shadows the base class's mSubmit, so this class's password dialog and the base's prompt each
	 * use their own flag.
	 */
	protected boolean mSubmit = false;

	/**
	 * Set when a cancel reply arrives and consumed by the next list reply, which then drops the
	 * stored row from the three lists.
	 */
	boolean mIsUpdateByDisEntrust = false;
	
	public TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeBuySell_CancelOrder(Context context) {
		super(context);
		// Only this constructor sets _func_id; with the attribute-set constructor it gets the same
		// value in onFinishInflate.
		_func_id = 3003;
	}

	@Override
	protected void onFinishInflate()
	{
		L.d(TAG, "onFinishInflate");
		_func_id=3003;
		super.onFinishInflate();

	}

	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();

		mListItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list_view, View view, int position, long id) {

				if (mListView.mode == HVListView.MODE_HDRAG)
				{
					L.i(TAG, "onItemClick--->Scrolling");
					return;
				} 
				// Positions past the end of mListDatas are ignored. The three lists are read at
				// the same index, so they must be kept in step.
				if(position<mListDatas.size()){
					
					mListData = mListDatas.get(position);
					mListDetailData = mListDetailDatas.get(position);
					mListExtendData = mListExtendDatas.get(position);
					
					if (mListDetailData != null && mListExtendData != null) {

						procDisEntrust();
					}else {
						L.e(TAG, "mListDetailData==null || mListExtendData==null");
					}
				}
				
			}
		};

		mListView.setOnItemClickListener(mListItemClickListener);
	}

	public void updateAllData(){
		Toast.makeText(mContext, "Cancel->updateAllData!", Toast.LENGTH_SHORT).show();
	}

	protected void procDisEntrust(){
		String strMsg = new String();


		strMsg = "资金账号： " + " " + mMyApp.m_AccountInfo.ZJZH + "\n";
		// Each value is read by mapping a numeric id to a column name through
		// tradeHV_cfg_table_IdName. The same ids are used in sendCancelRequest, so the dialog
		// shows the values that are sent.
		strMsg += "委托编号： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString() + "\n";
		strMsg += "委托状态： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(41)).toString() + "\n";

		strMsg += "证券代码： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString() + "\n";
		strMsg += "证券名称： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(9)).toString() + "\n";

		String temp = "委托";
		// The side value picks the label: 1 gives buy and 2 gives sell, and any other value keeps
		// the generic order wording. For example, 2 produces a sell price line and a sell quantity
		// line.
		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		if(mmlb==1) {
		    temp = "买入";
        } else if(mmlb==2) {
            temp = "卖出";
        }
		strMsg += temp + "价格： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39)).toString() + "\n";
		strMsg += temp + "数量： " + " " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(38)).toString()+" 股" + "\n";
	
		strMsg += "\n" +"您确认要撤单吗？";
		
		m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
		.setTitle("撤单确认")
		.setMessage(strMsg)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// When NeedTradePassword is 0 the request is sent at once. Otherwise the password
				// dialog appears if mTradeNeedPasswordConfirm or mTradePasswordFirstPopup is set,
				// and in the remaining case the request is again sent directly.
				if (0 == mMyApp.m_AccountInfo.NeedTradePassword) {
					sendCancelRequest();
				} else if (mMyApp.mTradeNeedPasswordConfirm || mMyApp.mTradePasswordFirstPopup) {
					showTradeConfirmDlg();
				} else {
					sendCancelRequest();
				}			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();

		m_dlg_1.show();
	}

	/**
	 * Same prompt as the base version but stored in m_dlg_2 and driven by this class's own
	 * mSubmit. procConfirmPassword here always returns true, so the dialog is never re-shown.
	 */
	@Override
	protected void showTradeConfirmDlg() {
		LayoutInflater factory = LayoutInflater.from(mMyApp.mTabHost);
		final View textEntryView = factory.inflate(R.layout.trade_confirm_dlg, null);

		String strPrompt = new String();
		strPrompt = "您的 " + mMyApp.mTradeUser + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";

		TextView tvPrompt = (TextView) textEntryView.findViewById(R.id.txt_prompt);
		tvPrompt.setText(strPrompt);



		m_dlg_2 = new AlertDialog.Builder(mMyApp.mTabHost)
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

		m_dlg_2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSubmit) {
					mSubmit = false;

					if (!procConfirmPassword(textEntryView)) {
						((Dialog)dialog).show();
					}
					else {
						L.d(TAG, "showTradeConfirmDlg-> PasswordFirstPopup = false");
						mMyApp.mTradePasswordFirstPopup = false;
					}
				}
			}
		});

		m_dlg_2.show();

	}

	@Override
	protected boolean procConfirmPassword(View view)
	{
		EditText edit = (EditText) view.findViewById(R.id.edit_password);
		// The entered text is stored both as the app's trade password and as the account password
		// before sendCancelRequest runs.
		mMyApp.mTradePassword = edit.getText().toString();
		mMyApp.m_AccountInfo.PassWord = edit.getText().toString();

		sendCancelRequest();

		return true;
	}

	protected void sendCancelRequest(){
		L.d(TAG, "sendCancelRequest");

		String zqdm = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString();
		String wtrq = new String();
		String wtbh = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString();
        int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
        String wtjg = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39)).toString();
		int scdm = Integer.valueOf(mListExtendData.get("市场代码").toString());
        int wtsl = 0;
		int jypb = 0;

		// Quantity and session both default to 0. If the quantity fails to parse, the session
		// value is never parsed and also stays 0; if only the session fails, the parsed quantity
		// is kept.
		try {
			wtsl = Integer.parseInt(mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(38)).toString());
			jypb = Integer.parseInt(mListExtendData.get("交易盘别").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			L.e(TAG, "Line 311");
		}

		// The progress dialog stays up until the reply with arg1 28 calls closeProgress.
		showProgress();

		String gdzh = mMyApp.m_AccountInfo.getAccount(9);

		// Points the network's replies at this panel's mHandler before the request goes out.
		mMyApp.mTradeNet.setMainHandler(mHandler);

		L.d(TAG, "Cancel----" + " ZJZH = " + mMyApp.m_AccountInfo.ZJZH);
		mMyApp.mTradeNet.Request_DisEntrust(gdzh, wtbh, wtrq, zqdm, scdm, mmlb, wtsl, wtjg, jypb);
	}

	@Override
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// order list query result
		if (msg.arg1 == 7) {
			if (mLoading) {
				mLoading = false;
				mListAdapter.showLoading(false);
			}

			// Drops the row captured at tap time from all three lists before loadListData reads
			// the new result.
			if (mIsUpdateByDisEntrust) {
				mIsUpdateByDisEntrust = false;
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}

			mdbf = (MDBF) msg.obj;
			loadListData();
			mListAdapter.notifyDataSetChanged();

		} else if (msg.arg1 == 28) {
			// cancel request answered
			L.d(TAG,"proc_MSG_UPDATE_DATA  Func_DisEntrust");

			closeProgress();

			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost)
					.setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					})
					.create();
			m_dlg_3.show();

			// Set before the list is requested again, so the reply that follows knows to drop the
			// cancelled row. mTradeNotRequestFlag is cleared before sendRequest(1), as the buy
			// panel's back button also does.
			mIsUpdateByDisEntrust = true;
			mMyApp.mTradeNotRequestFlag = false;
			super.initConfig();
			super.sendRequest(1);
		}
	}
}
