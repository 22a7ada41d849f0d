/*
 * Lists open US-market orders and lets the user cancel one: tapping a row shows a confirmation
 * dialog, may ask for the trade password, then sends a cancel request through the app's shared
 * trade network object. The selected row's three data maps are kept in fields from the tap until
 * the reply arrives. When the cancel reply comes in, a notice is shown, a flag is set and the list
 * is queried again. The next list result removes the cancelled row before reloading, so the steps
 * run as tap, confirm, send, cancel reply, then list result.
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

/**
 * 美股买卖交易 撤单对应的listview控件解析
 */

public class US_TradeBuySell_CancelOrder extends US_TradeBuySell_ChangeOrder_Base{
	
	public static final String TAG = "US_TradeBuySell_CancelOrder";
	
	/**
	 * Set only by the password dialog's OK button and read and cleared in its dismiss listener, so
	 * dismissing with Cancel or Back sends nothing.
	 */
	protected boolean mSubmit = false;
	/**
	 * The tapped row's objects, taken at the same index from the three parallel lists; later used
	 * for the message, the request and removal after the reply.
	 */
	TradeListItemView.ListData mListData;
	Map<String, String> mListDetailData;
	Map<String, String> mListExtendData;
	/**
	 * True from the cancel reply until the next list result, which then drops the stored row.
	 */
	boolean mIsUpdateByDisEntrust = false;
	
	public US_TradeBuySell_CancelOrder(Context context) {
		super(context);
		_func_id = 3010;
	}
	public US_TradeBuySell_CancelOrder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
	protected void onFinishInflate() {
		L.d(TAG, "onFinishInflate");
		// Set before the base onFinishInflate runs, since the attribute-set constructor leaves it
		// unset.
		_func_id = 3010;
		super.onFinishInflate();
	}
	@Override
	protected void initCtrlsListener()
	{
		super.initCtrlsListener();
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	        {
				// While the list is dragged sideways a tap is only logged, so scrolling cannot
				// open a cancel dialog.
				if (mListView.mode == HVListView.MODE_HDRAG) {
					L.i(TAG, "onItemClick--->Scrolling");
				} else if (arg2 < mListDatas.size()){
					mListData = mListDatas.get(arg2);
					mListDetailData = mListDetailDatas.get(arg2);
					mListExtendData = mListExtendDatas.get(arg2);
					// Both maps are read unchecked in procDisEntrust and sendCancelRequest, so a
					// row missing either one is skipped.
					if (mListDetailData == null || mListExtendData == null) {
						L.e(TAG, "mListDetailData==null || mListExtendData==null");
					} else {
						procDisEntrust();
					}
				}
	        }
		};
		mListView.setOnItemClickListener(mListItemClickListener);
	}

	public void updateAllData(){
		Toast.makeText(mContext, "Cancel->updateAllData!", Toast.LENGTH_SHORT).show();
	}

	protected void procDisEntrust()
	{
		String strMsg = new String();
		strMsg = "资金账号：  " + mMyApp.m_AccountInfo.ZJZH + "\n";
		// Each field is looked up by column id through tradeHV_cfg_table_IdName, then read from
		// the row's detail map; a missing key makes toString throw.
		strMsg += "委托编号：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString() + "\n";
		strMsg += "委托状态：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(41)).toString() + "\n";
		strMsg += "证券代码：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString() + "\n";
		strMsg += "证券名称：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(9)).toString() + "\n"; 		
		String temp = "委托";
		// Side code 1 labels price and quantity as buy, 2 as sell, any other value keeps the
		// generic label; a non-numeric value throws.
		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		if (mmlb == 1) { 
			temp = "买入";
		} else if (mmlb == 2) {
			temp = "卖出";
		}
		strMsg += temp + "价格：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39)).toString() + "\n";
		strMsg += temp + "数量：  " + mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(38)).toString() + " 股"+ "\n"; 
		strMsg += "\n您确认要撤单吗？";
		
        m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
        	.setTitle("撤单确认") 
	        .setMessage(strMsg)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	// No password needed sends at once; otherwise it also sends at once unless
	            	// confirmation is required or this is the first prompt, in which case the
	            	// password dialog opens.
	            	if (mMyApp.m_AccountInfo.NeedTradePassword == 0) {
	            		sendCancelRequest();
	            	}
	            	else if (!mMyApp.mTradeNeedPasswordConfirm && !mMyApp.mTradePasswordFirstPopup) {
	            		sendCancelRequest();
	            	}
	            	else {
	            		showTradeConfirmDlg();
	            	}
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            }
	        })
	        .create();
        m_dlg_1.show();       

	}
	
	@Override  
    protected void showTradeConfirmDlg(){  
        View textEntryView = LayoutInflater.from(mMyApp.mTabHost).inflate(R.layout.trade_confirm_dlg, null);
		String strPrompt = new String();
		strPrompt = "您的 " + mMyApp.mTradeUser + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_prompt);
		tvPrompt.setText(strPrompt);

        m_dlg_2 = new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle("输入交易密码")
	        .setView(textEntryView)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	mSubmit = true;
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            }
	        })
	        .create();
        // Runs after any dismissal but acts only when OK was pressed; a false result re-shows the
        // same dialog, and success clears the first-popup flag so later cancels can skip the
        // prompt.
        m_dlg_2.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(mSubmit)
				{					
					mSubmit = false;
					boolean ok = procConfirmPassword(textEntryView);
					if(!ok) 
					{
						((Dialog)dialog).show();
					}
					else
					{
						L.d(TAG, "showTradeConfirmDlg-> PasswordFirstPopup = false");
						mMyApp.mTradePasswordFirstPopup = false;
					}
				}				
			}
		});
        m_dlg_2.show();
    }
	
	@Override  
	protected boolean procConfirmPassword(View view){
		EditText edit = (EditText)view.findViewById(R.id.edit_password);
		// The entered text is stored both as the app-wide trade password and on the account before
		// the request is sent; the method returns true on every path.
		mMyApp.mTradePassword = edit.getText().toString();
		mMyApp.m_AccountInfo.PassWord = edit.getText().toString();
		sendCancelRequest();
		return true;
	}
	
	protected void sendCancelRequest() {
		L.d(TAG, "sendCancelRequest");

		String zqdm = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(8)).toString();
		L.d(TAG, "zqdm = " + zqdm);
		// The order date goes out as an empty string.
		String wtrq = new String();
		String wtbh = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(10)).toString();
		L.d(TAG, "wtbh = " + wtbh);
		int mmlb = Integer.valueOf(mListExtendData.get("买卖类别").toString());
		L.d(TAG, "mmlb = " + mmlb);
		String wtjg = mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(39)).toString();
		L.d(TAG, "wtjg = " + wtjg);
		int scdm = Integer.valueOf(mListExtendData.get("市场代码").toString());
		L.d(TAG, "scdm = " + scdm);
		int jybz = Integer.valueOf(mListExtendData.get("交易币种").toString());
		L.d(TAG, "jybz = " + jybz);
		int wtsl = 0;
		int jypb = 0;
		// If quantity fails to parse, the board is not parsed either; any value not parsed stays 0
		// and the request is still sent.
		try {
			wtsl = Integer.parseInt(mListDetailData.get(mQueryData.tradeHV_cfg_table_IdName.get(38)).toString());
			jypb = Integer.parseInt(mListExtendData.get("交易盘别").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			L.e(TAG, "Line 311");
		}
		
		showProgress();
		String gdzh = mMyApp.m_AccountInfo.getAccount(9);
		// The reply handler is pointed at this view before the request so message 28 reaches
		// proc_MSG_UPDATE_DATA here.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		L.d(TAG, "Cancel---- ZJZH = " + mMyApp.m_AccountInfo.ZJZH);
		mMyApp.mTradeNet.Request_DisEntrust(gdzh, wtbh, wtrq, zqdm, scdm, mmlb, wtsl, wtjg, jypb);
	}	
	protected void proc_MSG_UPDATE_DATA(Message msg) {
		// 7: list query result, 28: cancel-order reply
		if (msg.arg1 == 7)
		{
			// Hides the loading row once the first list result arrives.
			if (mLoading == true) {
				mLoading = false;
				mListAdapter.showLoading(false);
			}
			if (mIsUpdateByDisEntrust)
			{
				mIsUpdateByDisEntrust = false;
				// Removes the stored objects from each list by equality before the new result is
				// loaded.
				mListDetailDatas.remove(mListDetailData);
				mListExtendDatas.remove(mListExtendData);
				mListDatas.remove(mListData);
			}

			mdbf = (MDBF)msg.obj;
	        loadListData();
	        mListAdapter.notifyDataSetChanged();
		}
		else if (msg.arg1 == 28)
		{
			L.d(TAG, "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			closeProgress();
			m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost)
			.setMessage("撤单请求已发送！") 
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int whichButton)
			    {
			    }
			})
			.create();
			m_dlg_3.show();

			// Marks the coming list result as following a cancel, then restarts the query through
			// the base class.
			mIsUpdateByDisEntrust = true;
			mMyApp.mTradeNotRequestFlag = false;
			super.initConfig();
			super.sendRequest(1);		
		}
	}
}
