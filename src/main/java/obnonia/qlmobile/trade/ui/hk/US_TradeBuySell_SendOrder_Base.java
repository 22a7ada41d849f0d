/*
 * Drives a stock order form for buying or selling, including placing new orders and changing
 * existing ones, and sends its queries and orders through mMyApp.mTradeNet with mHandler as the
 * reply handler. Typing a code and pressing Enter requests stock details. The reply fills the
 * name, the market, the currency and the lot step, and for new orders it pre-fills the amount.
 * Price edits are debounced into a max-quantity query. Commit validates the amount, optionally
 * waits up to five seconds for a fee query, shows a confirmation dialog, and then sends the order
 * directly or after a password dialog. Reply branches close the progress indicator and show result
 * dialogs.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_Trade_General;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagTaxData;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;

public class US_TradeBuySell_SendOrder_Base extends TradeBuySell_Base{
	public static final String TAG="US_TradeBuySell_SendOrder_Base";
	public View m_group1,m_group2;
	public TextView m_txt_trade_market;
	public TextView m_txt_trade_market_value;
	public EditText m_edit_code;
	public TextView m_txt_quantity_num;
	public TextView m_txt_usable_num;
	public TextView m_txt_name;
	public TextView m_txt_right;
	public TextView m_txt_money_type;
	public TextView m_txt_trade_price;
	public TextView m_txt_price_diff_num;
	public TextView m_txt_trade_amount;
	public TextView m_txt_amount_change_num;

	public TextView m_txt_error;
	public Button m_button_trade_price_minus;
	public EditText m_edit_trade_price;
	public Button m_button_trade_price_plus;
	public Button m_button_trade_amount_minus;
	public EditText m_edit_trade_amount;
	public Button m_button_trade_amount_plus;
	public Button m_button_commit;
	public Button m_button_reset;
	public Button m_btn_Back;
	public ImageButton m_btn_Remind;
	public Button m_btn_Test;

	public View.OnClickListener mBtnBackListener;
	public View.OnClickListener mBtnRemindListener;
	public View.OnClickListener mBtnTestListener;
	public View.OnClickListener m_button_commit_Listener;
	public View.OnClickListener m_button_reset_Listener;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public TextWatcher m_edit_code_watcher;
	public TextWatcher m_edit_trade_amount_watcher;
	public TextWatcher m_edit_trade_price_watcher;

	/**
	 * 1 for the buy view, 2 for the sell view. onFinishInflate chooses the value from the
	 * subclass. It drives labels, colours, the buy/sell code sent with requests, and whether
	 * max-quantity queries run.
	 */
	public int mViewType = 1;
	public int mParentViewType = -1;
	public int m_BuySell_FromWhere_flag = -1;
	public String[] m_MarketNames;
	public boolean mIsSellFromStock = false;
	public boolean mIsinitFromModifyOrder = false;
	int m_iMoneyType;
	/**
	 * Also serves as the base offset into m_MarketNames: the stock reply computes the index as
	 * m_MarketType - 32.
	 */
	public int m_MarketType = 32;
	public int m_StockType = 0;
	/**
	 * Row data handed over from another page. initFromModifyOrder and initFromKeepStock read it by
	 * column label, and sendChangeRequest scans it for the order number.
	 */
	public Map<String,String> mListDetailData = new HashMap<String,String>();
	public Map<String,String> mListExtendData = new HashMap<String,String>();
	
	/**
	 * Step used by the price +/- buttons. The stock reply always sets it to 0.001, and both
	 * buttons do nothing while it is below 0.001.
	 */
	public double m_price_diff_num;
	public int m_amount_change_num;
	/**
	 * mNeedQueryTax mirrors the saved preference. mIsTaxReturned records whether the fee reply or
	 * its five-second timeout has already shown the confirmation. mIsEntrustInfoPopuped blocks a
	 * second confirmation dialog while one is open.
	 */
	public boolean mNeedQueryTax = false;
	public boolean mIsTaxReturned = false;
	public boolean mIsEntrustInfoPopuped = false;
	
	/**
	 * Each timer is replaced on every reschedule, so only the latest scheduled task can run.
	 */
	private Timer mTimer_QueryMaxNum;
	protected Timer mTimer_QueryTax;
	protected ArrayList<tagTaxData> mListTaxDatas = new ArrayList<tagTaxData>();
	
	tag_Trade_General m_tag_Trade_General;
	
	public US_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		// mThis is switched to the tab host before the password dialog is shown from the
		// confirmation.
		mThis = mMyApp.mUS_TradeBuySellActivity;
	}
	
	public US_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThis = mMyApp.mUS_TradeBuySellActivity;
	}
	
	/**
	 * Runs on the thread that created the view. what 200 carries a successful reply whose kind is
	 * in arg1 and whose MDBF result set is in obj, and 201–204 are passed to the inherited
	 * handlers.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 200:
			{
				// Rebuilds the fee list from every record, skipping rows with an empty name. The
				// list is cleared first, so a repeated reply does not duplicate lines.
				if(msg.arg1 == 36){
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					mListTaxDatas.clear();
					for(int iRec = 0; iRec < mdbf.GetRecNum(); iRec++){
						mdbf.Goto(iRec);
						String name = mdbf.GetFieldValueString(25);
						String value = mdbf.GetFieldValueString(26);
						L.d(TAG, name + ", " + value);
						if(name != null && name.length() > 0){
							tagTaxData data = new tagTaxData(name, value);
							mListTaxDatas.add(data);
						}
					}
					// Set before the dialog so a timeout that fires afterwards sees the reply as
					// arrived and does not pop up again. A reply after the timeout is not shown.
					if(!mIsTaxReturned){
						mIsTaxReturned = true;
						popupEntrustInfoDlg();
					}
				}else if(msg.arg1 == 26){
					// Max-quantity reply. It is also where the controls are re-enabled, because a
					// quantity reply means a stock is loaded.
					if(mLoading)
					{
						mLoading = false;
						closeProgress();
					}
					enableCtrls();
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					// The buy view also shows the maximum buyable quantity, with "0" when the
					// field is empty. The sell view has this row hidden.
					if(mViewType == 1){
						String GML = mdbf.GetFieldValueString(31);
						if(GML == null || GML.length() <= 0)
							GML = "0";
						m_txt_quantity_num.setText(GML);
						L.d(TAG,"Func_QueryMaxNum GML = "+ GML);
					}
					// Written in both views. The sell view relabels this row as the sellable
					// quantity.
					int WTSL = mdbf.GetFieldValueINT(23);
					m_txt_usable_num.setText(String.valueOf(WTSL));
					L.w(TAG,"Func_QueryMaxNum WTSL = "+ WTSL);
				}
				else if(msg.arg1 == 20)
				{
					if(mLoading)
					{
						mLoading = false;
						closeProgress();
					}
					
					// Stock-details reply, requested by autoRequestStock. Only the first record is
					// read.
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					String zqmc = mdbf.GetFieldValueString(9);
					m_txt_name.setText(zqmc);
					L.d(TAG,"Trade   zqmc = "+ zqmc);
					m_MarketType = mdbf.GetFieldValueINT(7);
					L.d(TAG, "Trade   m_MarketType = "+ m_MarketType);
					try
					{
						// For example, a market type of 33 gives index 1. A type below 32 or past
						// the array end throws, the exception is caught, and the market name shows
						// empty.
						zqmc = m_MarketNames[m_MarketType - 32];
					}
					catch(Exception e)
					{
						e.printStackTrace();
						zqmc = "";
					}
					m_txt_trade_market_value.setText(zqmc);
					m_StockType = mdbf.GetFieldValueINT(31);
					L.d(TAG, "msg.arg1==20--->m_StockType = "+ m_StockType);
					String qc = mdbf.GetFieldValueString(21);
					String stockprice = mdbf.GetFieldValueString(25);
					L.d(TAG,"Trade   stockprice = "+ stockprice);
					stockprice = mdbf.GetFieldValueString(40);
					L.d(TAG,"Trade   buy1 = "+ stockprice);
					
					stockprice = mdbf.GetFieldValueString(50);
					L.d(TAG,"Trade   sell1 = "+ stockprice);

					m_iMoneyType = mdbf.GetFieldValueINT(6);		
					String moneytype = mdbf.GetFieldValueString(15);
					m_txt_money_type.setText(moneytype);

					// The tick is fixed here, whatever the reply contains, so the +/- buttons
					// always move the price by 0.001.
					m_price_diff_num = 0.001;
					m_txt_price_diff_num.setText("0.001");
					L.d(TAG,"Trade   stockprice_diff = "+ stockprice);
					
					// The lot step comes from the reply. It pre-fills the amount only for a fresh
					// order, so a changed order or a sale from holdings keeps the amount already
					// filled in.
					m_amount_change_num = mdbf.GetFieldValueINT(35);
					m_txt_amount_change_num.setText(String.valueOf(m_amount_change_num));
					if(!mIsinitFromModifyOrder && !mIsSellFromStock){
						L.d(TAG,"msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
						m_edit_trade_amount.setText(String.valueOf(m_amount_change_num));
					}
				}
				else if(msg.arg1==35)
				{
					if(mLoading)
					{
						mLoading = false;
						closeProgress();
					}
					
					// New-order reply. It shows the returned order number, then clears the form
					// through resetCtrls for the next order.
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					String str = "委托编号：\n" + mdbf.GetFieldValueString(10);
					
					m_dlg_1=new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("委托成功")
					.setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
	                 })
					.create();
					m_dlg_1.show();
					
					resetCtrls();
				}
				else if(msg.arg1 == 31)
				{
					if(mLoading)
					{
						mLoading = false;
						closeProgress();
					}
					
					// Change-order reply. It shows the order number but does not reset the form.
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					String str = "委托编号：\n" + mdbf.GetFieldValueString(10);
					
					m_dlg_2=new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("改单成功")
					.setMessage(str)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
	                 })
					.create();
					m_dlg_2.show();
				}
				else if(msg.arg1 == 28)
				{
					if(mLoading)
					{
						mLoading = false;
						closeProgress();
					}
					
					// Cancel-order reply. The dialog has a title only, with no message.
					m_dlg_3=new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("撤单成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
	                 })
					.create();
					m_dlg_3.show();
				}
				break;
			}
			// Error, lock, timeout and disconnect messages are handled by the inherited
			// procedures.
			case 201:
			{
				proc_MSG_RET_ERROR(msg);
				break;
			}
			case 202:
			{
				proc_MSG_LOCK(msg);
				break;
			}
			case 203:
			{
				proc_MSG_TIMEOUT(msg);
				break;
			}
			case 204:
			{
				proc_MSG_DISCONNECT(msg);
				break;
			}
			default:
				break;
			}
			// Every message also reaches the base Handler, after the branch above has run.
			super.handleMessage(msg);
		}
	};
	
	// Enter key released in the code field requests the stock info
	View.OnKeyListener m_CodeListener = new View.OnKeyListener(){
		// The listener consumes only the Enter release with a non-empty code. Any other key, or an
		// empty field, returns false so normal key handling continues.
		public boolean onKey(View v, int keyCode, KeyEvent event){
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
			{
				String str = m_edit_code.getText().toString();
				if(str.length() > 0)
				{
					L.d(TAG,"OnKeyListener 2, code = enter, str = "+str);
					autoRequestStock(str);
					return true;
				}
			}
			return false;
		}
	};
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		L.d(TAG,"onFinishInflate");
		// mViewType must be known before initCtrls, which picks the labels and colours from it.
		if(this instanceof US_TradeBuySell_BuyOrder)
			mViewType = 1;
		else
			mViewType = 2;
		
		// initConfig runs first because initCtrls reads m_tag_Trade_General.bShowTax_US. initCtrls
		// attaches whatever listener objects the fields hold at that moment, so initCtrlsListener
		// has to have filled them beforehand.
		initConfig();
		initValues();
		initCtrls();
		
		// A fresh form stays disabled until a stock reply calls enableCtrls. Forms opened from
		// another page already hold a stock.
		if(!mIsinitFromModifyOrder && !mIsSellFromStock){
			disableCtrls();
		}
	}
	
	protected void initValues(){
		m_MarketNames = getResources().getStringArray(R.array.trade_market_us);
	}
	
	protected void initCtrls(){
		// Each group of views is looked up only when its fields are still null, so a second call
		// does not re-add listeners. Adding a TextWatcher twice would make it fire twice.
		if(m_group1 == null && m_group2 == null)
		{
			m_group1 = (View)findViewById(R.id.layout_group_1);
			m_group2 = (View)findViewById(R.id.layout_group_2);
			if(mViewType == 2)
			{
				m_group1.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
				m_group2.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
			}
		}
		
		View rem = (View)findViewById(R.id.layout_tax);
		// The fee row appears only when the configuration allows it. Its checkbox state is
		// restored from the saved preference, and a transparent icon stands for unchecked.
		if(m_tag_Trade_General.bShowTax_US)
		{
			rem.setVisibility(View.VISIBLE);
			rem.setOnClickListener(mBtnRemindListener);
			mNeedQueryTax = mMyApp.mSP.getBoolean("trade_setting_showtax", false);
			L.d(TAG, "initCtrls--->mNeedQueryTax = "+ mNeedQueryTax);
			m_btn_Remind = (ImageButton)findViewById(R.id.button_remind);
			if(mNeedQueryTax)
			{
				m_btn_Remind.setAlpha(255);
				m_btn_Remind.setImageResource(R.drawable.check_src);
			}else{
				m_btn_Remind.setAlpha(0);
			}
			m_btn_Remind.setOnClickListener(mBtnRemindListener);
		}
		else
		{
			rem.setVisibility(View.GONE);
		}
		
		if(m_edit_code == null && m_txt_name == null)
		{
			m_edit_code = (EditText)findViewById(R.id.edit_code);
			m_edit_code.addTextChangedListener(m_edit_code_watcher);
			m_edit_code.setOnKeyListener(m_CodeListener);
			m_txt_name = (TextView)findViewById(R.id.txt_name);
		}
		
		if(m_txt_trade_market == null && m_txt_trade_market_value == null)
		{
			m_txt_trade_market = (TextView)findViewById(R.id.txt_trade_market);
			m_txt_trade_market_value = (TextView)findViewById(R.id.txt_trade_market_value);
		}
		
		if(m_txt_quantity_num == null)
		{
			m_txt_quantity_num = (TextView)findViewById(R.id.txt_quantity_num);
			// The sell view hides both the label and the value of the maximum-quantity row.
			if(mViewType == 2)
			{
				TextView tempview = (TextView)findViewById(R.id.txt_quantity);
				tempview.setVisibility(View.GONE);
				m_txt_quantity_num.setVisibility(View.GONE);
			}
		}
		
		if(m_txt_right == null)
		{
			m_txt_right = (TextView)findViewById(R.id.txt_hkright);
			// This label is looked up and then hidden on every form.
			m_txt_right.setVisibility(View.INVISIBLE);
		}
		
		if(m_txt_usable_num == null)
		{
			m_txt_usable_num = (TextView)findViewById(R.id.txt_usable_num);
			TextView tempview = (TextView)findViewById(R.id.txt_usable);
			if(mViewType == 2)
			{
				tempview.setText("可卖数量：");
			}
		}

		if(m_txt_money_type == null)
		{
			m_txt_money_type = (TextView)findViewById(R.id.txt_money_type);
		}
		
		if(m_txt_trade_price == null && 
		   m_button_trade_price_minus == null && 
		   m_edit_trade_price == null && 
		   m_button_trade_price_plus == null && 
		   m_txt_price_diff_num == null)
		{
			m_txt_trade_price = (TextView)findViewById(R.id.txt_trade_price);
			if(mViewType == 2)
			{
				m_txt_trade_price.setText("卖出价格：");
			}
			m_button_trade_price_minus = (Button)findViewById(R.id.button_trade_price_minus);
			m_button_trade_price_minus.setOnClickListener(m_button_trade_price_minus_Listener);

			m_edit_trade_price = (EditText)findViewById(R.id.edit_trade_price);
			m_edit_trade_price.addTextChangedListener(m_edit_trade_price_watcher);
			
			m_button_trade_price_plus = (Button)findViewById(R.id.button_trade_price_plus);
			m_button_trade_price_plus.setOnClickListener(m_button_trade_price_plus_Listener);

			m_txt_price_diff_num = (TextView)findViewById(R.id.txt_price_diff_num);
		}
		
		if(m_txt_trade_amount == null && 
		   m_button_trade_amount_minus == null && 
		   m_edit_trade_amount == null && 
		   m_button_trade_amount_plus == null && 
		   m_txt_amount_change_num == null)
		{
			m_txt_trade_amount = (TextView)findViewById(R.id.txt_trade_amount);
			if(mViewType == 2)
			{
				m_txt_trade_amount.setText("卖出数量：");
			}

			m_button_trade_amount_minus = (Button)findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
			
			m_edit_trade_amount = (EditText)findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
			
			m_button_trade_amount_plus = (Button)findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);

			m_txt_amount_change_num = (TextView)findViewById(R.id.txt_amount_change_num);
		}
		
		if(m_button_commit == null && m_button_reset == null)
		{
			m_button_commit = (Button)findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			
			if(mViewType == 1)
			{
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
				m_button_commit.setText("买  入");
			}else if(mViewType == 2)
			{
				m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
				m_button_commit.setText("卖  出");
			}
			
			m_button_reset = (Button)findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}
	}
	
	protected void initCtrlsListener()
	{
		// Flips the flag at once. Turning it on asks for confirmation first, and the preference
		// and icon change only when the user answers. Turning it off saves false and hides the
		// icon straight away.
		mBtnRemindListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				mNeedQueryTax = !mNeedQueryTax;
				if(mNeedQueryTax)
				{
					m_dlg_2=new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("显示费用提示")
					.setMessage("显示费用有可能会导致下订单的延迟，是否继续？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							m_btn_Remind.setAlpha(255);
							m_btn_Remind.setImageResource(R.drawable.check_src);
							L.d(TAG, "mBtnRemindListener--->mNeedQueryTax = "+ mNeedQueryTax);
							mMyApp.mSP.edit().putBoolean("trade_setting_showtax", mNeedQueryTax).commit();
						}
	                 })
	                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Declining turns the option back off. The icon stays hidden
								// because it was off before the click.
								mNeedQueryTax = false;
								L.d(TAG, "mBtnRemindListener--->mNeedQueryTax = "+ mNeedQueryTax);
								mMyApp.mSP.edit().putBoolean("trade_setting_showtax", mNeedQueryTax).commit();
							}
		                 })
					.create();
					m_dlg_2.show();
				}else
				{
					m_btn_Remind.setAlpha(0);
					L.d(TAG, "mBtnRemindListener--->mNeedQueryTax = "+ mNeedQueryTax);
					mMyApp.mSP.edit().putBoolean("trade_setting_showtax", mNeedQueryTax).commit();
				}
			}
			
		};
		
		m_button_trade_price_minus_Listener = new OnClickListener(){
			public void onClick(View v){
				String str = m_edit_trade_price.getText().toString();
				// An empty field or a step below 0.001 does nothing. Unparseable text leaves price
				// at 0, so minus yields "0.000" and plus yields "0.001".
				if(str.length() <= 0 || m_price_diff_num < 0.001)
				{
				}else
				{
					double price = 0;
					
					try
					{
						price = Double.parseDouble(str);
					}catch (NumberFormatException e) 
					{
						L.e(TAG,"857");
					}
					
					double jw = price - m_price_diff_num;
					
					// For example, "0.000" minus 0.001 gives -0.001, which is clamped to 0 and
					// shown as "0.000". "10.000" gives "9.999".
					if(jw < 0)
						jw = 0;
					
					String tmp = String.valueOf(jw);
					str = new DecimalFormat("0.000").format(jw);
					m_edit_trade_price.setText(str);
				}
			}
		};
		
		m_button_trade_price_plus_Listener = new OnClickListener(){
			public void onClick(View v){
				String str = m_edit_trade_price.getText().toString();
				if(str.length() <= 0 || m_price_diff_num < 0.001)
				{
				}else
				{
					L.e(TAG,"str="+str);
					double price = 0;
					
					try
					{
						price = Double.parseDouble(str);
					}catch (NumberFormatException e) 
					{
						L.e(TAG,"897");
					}
					
					// There is no upper bound. "9.999" plus 0.001 is formatted to three decimals
					// as "10.000", which also hides the double rounding error.
					double jw = price + m_price_diff_num;
					
					String tmp = String.valueOf(jw);
					str = new DecimalFormat("0.000").format(jw);
					L.e(TAG,"price="+price+", jw="+jw+", str="+str);
					m_edit_trade_price.setText(str);
				}
			}
		};
		
		m_button_trade_amount_minus_Listener = new OnClickListener(){
			public void onClick(View v){
				String str = m_edit_trade_amount.getText().toString();
				if(str.length() <= 0)
					return;
				
				// The field is parsed as a whole number. For example, "300" with a step of 100
				// gives 200, and "50" gives -50, which is clamped to 0. An already negative value
				// is replaced with "0" and not stepped.
				long jw = Long.parseLong(str);
				
				if(jw < 0)
				{
					m_edit_trade_amount.setText("0");
				}else
				{
					jw -= m_amount_change_num;
					
					if(jw < 0)
						jw = 0;
					
					m_edit_trade_amount.setText(String.valueOf(jw));
				}
			}
		};
		
		m_button_trade_amount_plus_Listener = new OnClickListener(){
			public void onClick(View v){
				String str = m_edit_trade_amount.getText().toString();
				if(str.length() <= 0)
					return;
				
				long jw = Long.parseLong(str);
				
				// The amount is not capped by the usable or maximum quantity shown.
				jw += m_amount_change_num;
				
				m_edit_trade_amount.setText(String.valueOf(jw));
			}
		};
		
		m_button_commit_Listener = new OnClickListener(){
			public void onClick(View v){
				// The fee query runs only if the configuration shows fees and the user opted in.
				// Otherwise the confirmation appears at once, and both paths end in
				// popupEntrustInfoDlg.
				if(validateInput()) {
					if(m_tag_Trade_General.bShowTax_US && mNeedQueryTax){
						sendTaxRequest();
					}else{
						popupEntrustInfoDlg();
					}
				}
			}
		};
		
		m_button_reset_Listener = new OnClickListener(){
			public void onClick(View v){
				resetCtrls();
				// As at inflation, a fresh form is disabled again until a new stock is loaded.
				if(!mIsinitFromModifyOrder && !mIsSellFromStock){
					disableCtrls();
				}
			}
		};
		
		
		m_edit_code_watcher = new TextWatcher(){  
			private int bef_count=0;
            private int chg_count=0;
            private CharSequence temp;//监听前的文本  
            private int selectionStart;  
            private int selectionEnd;

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Only records the text before each change; nothing else in the watcher acts on
				// it.
				bef_count = s.length();
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};
		
		m_edit_trade_price_watcher = new TextWatcher(){  

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				
				// keep at most three decimals
				int posDot = temp.indexOf(".");
				// posDot <= 0 covers no dot (-1) and a leading dot (0), and both are accepted. For
				// example, "1.2345" has 4 digits after the dot at index 1, so the character at
				// index 5 is deleted, leaving "1.234".
				if(posDot <= 0 || temp.length()-posDot-1<=3)
				{
					temp = s.toString();
					if(temp.length() > 0){
						// Text containing a minus sign zeroes the shown step and skips the
						// max-quantity query. Any other non-empty price reschedules the query.
						if(temp.contains("-")){
							m_txt_price_diff_num.setText("0");
						}else{
							m_txt_price_diff_num.setText("0.001");
							procAutoQueryMaxNum();
						}
					}
				}else{
					// Editing the Editable re-enters afterTextChanged, so the shortened text then
					// passes the check and schedules the query.
					s.delete(posDot+4, posDot+5);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		};	
		
		m_edit_trade_amount_watcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The amount watcher only logs and does not validate or query.
				L.d("amount","[TextWatcher][onTextChanged]"+s);
			}
		};
	}
	
	/**
	 * Empty here. The subclasses can supply the enabling and disabling of the controls.
	 */
	public void enableCtrls(){
	}
	
	public void disableCtrls(){
	}
	
	public void enableCtrlsFromOtherPage()
	{
		
	}
	
	public void resetCtrls(){
		// While a change order is in progress, the stock code, name, market, steps and quantities
		// are kept, and only the price and amount are zeroed.
		m_edit_trade_price.setText("0");
		m_edit_trade_amount.setText("0");
		if(!mIsinitFromModifyOrder){
			m_txt_price_diff_num.setText("0");
			m_txt_amount_change_num.setText("0");
			m_edit_code.setText("");
			m_txt_name.setText("");
			m_txt_trade_market_value.setText("");
			m_txt_usable_num.setText("0");
			m_txt_quantity_num.setText("0");
			m_txt_money_type.setText("");
		}
	}
	
	public void resetAllCtrls(){
		// Clears every field whatever the mode. It is used before filling the form from another
		// page.
		m_edit_trade_price.setText("0");
		m_edit_trade_amount.setText("0");
		m_txt_price_diff_num.setText("0");
		m_txt_amount_change_num.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_trade_market_value.setText("");
		m_txt_usable_num.setText("0");
		m_txt_quantity_num.setText("0");
		m_txt_money_type.setText("");
	}
	
	protected void autoRequestStock(String str){
		if(str.length() <= 0)
		{
			L.e("TAG","autoRequestStock");
			return;
		}
		L.d("TAG","autoRequestStock code="+str);
		
		// The progress indicator stays up until the stock reply, or an error, timeout or
		// disconnect handler, closes it.
		mLoading = true;
		showProgress();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryStock(str, 32);
	}
	
	protected void autoRequestMoney(String zqdm){
		L.d("TAG","autoRequestMoney");
		// The account is looked up by the market type from the last stock reply, and the price is
		// read from the field as typed. The reply sets the quantity rows.
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
		String price = m_edit_trade_price.getText().toString();
		
		L.d(TAG,"zqdm = "+zqdm + ", gdzh = "+gdzh+ ", price = "+price);
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, m_MarketType, zqdm, price, 1, m_iMoneyType, m_StockType, 0);	
	}
	
	protected void sendRequest(){
		// A form opened for changing an order sends a change request instead of a new order. Both
		// paths are reached only from the confirmation flow.
		if(mIsinitFromModifyOrder)
		{
			sendChangeRequest();
		}
		else
		{
			L.d(TAG,"SendRequest");
			String zqdm = m_edit_code.getText().toString();
			
			int mmlb = 1;
			if(mViewType == 2)
				mmlb = 2;
			String wtjg = m_edit_trade_price.getText().toString();
			int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
			// A market type of 0 is replaced by the default 32 before sending.
			if(m_MarketType == 0)
				m_MarketType = 32;
			int market = m_MarketType;
			
			mLoading = true;
			showProgress();
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_Entrust_US(mmlb, zqdm, wtjg, wtsl, market);
		}
	}
	
	protected void sendChangeRequest(){
		L.d(TAG,"sendChangeRequest");
		String zqdm = m_edit_code.getText().toString();
		String wtbh = new String();

		// Stops at the first order-number key. Reaching an empty key first shows a toast and sends
		// nothing. If the key is never found, wtbh stays empty and the request is still sent.
		Iterator<Map.Entry<String, String>> iter = mListDetailData.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> entry = (Map.Entry<String,String>)iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			if(key.length() <= 0)
			{
				L.e(TAG,"wtbh is null!");
				CustomToast.show(mContext, "委托编号不正确！");
				return;
			}
			if(key.compareTo("委托编号") == 0)
			{
				L.d(TAG,"wtbh = "+ val);
				wtbh = val;
				break;
			}
		}
		
		int mmlb = 1;
		if(mViewType == 2)
			mmlb = 2;
		String wtjg = m_edit_trade_price.getText().toString();
		int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
		L.d(TAG, "price: " + wtjg+" qty: "+m_edit_trade_amount.getText().toString());
		int market = m_MarketType;
		// The currency comes from the last stock reply, and jypb is always sent as 0.
		int jypb = 0;
		int bz = m_iMoneyType;
		
		mLoading = true;
		showProgress();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		L.d(TAG,"Chanege---- ZJZH = " + mMyApp.m_AccountInfo.ZJZH);
		mMyApp.mTradeNet.Request_ChangeEntrust_US(wtbh, zqdm, wtjg, wtsl, mmlb, market, jypb, bz);
	}
	

	protected void sendTaxRequest(){
		// The five-second timer starts before the code check. With an empty code, no fee request
		// goes out, but the confirmation still appears when the timer fires.
		procAutoQueryTax();
		String zqdm = m_edit_code.getText().toString();
		if(zqdm == null || zqdm.length() <= 0)
		{
			L.e(TAG, "zqdm==null");
			return;
		}
		
		int mmlb = 1;
		if(mViewType == 2)
			mmlb = 2;
		String wtjg = m_edit_trade_price.getText().toString();
		int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
		int market = m_MarketType;
		
		mLoading = true;
		showProgress();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryTax(mmlb, zqdm, wtjg, wtsl, market, m_iMoneyType, 0, "");	
	}
	
	public void showBtnBack()
	{
		// Shown only when the parent view type is 3 or 11, and set up only once.
		if(m_btn_Back == null && (mParentViewType == 3 || mParentViewType == 11))
		{
			m_btn_Back = (Button)findViewById(R.id.button_back);
			m_btn_Back.setOnClickListener(mBtnBackListener);
			
			m_btn_Back.setVisibility(View.VISIBLE);
		}
	}
	
	public void changeBtnCommitText()
	{
		// The button is looked up here if initCtrls has not stored it yet, so this works before
		// inflation finishes wiring the form.
		if(m_button_commit == null)
		{
			m_button_commit = (Button)findViewById(R.id.button_commit);
		}
		m_button_commit.setText("改  单");
	}
	
	@Override
	protected boolean procConfirmPassword(View view)
	{
		EditText edit = (EditText)view.findViewById(R.id.edit_password);
		// The entered password is kept in both places before the order is sent.
		mMyApp.mTradePassword = edit.getText().toString();
		mMyApp.m_AccountInfo.PassWord = edit.getText().toString();
		sendRequest();
		return true;
	}
	
	protected boolean validateInput()
	{
		boolean ret = true;
		
		String wtsl = m_edit_trade_amount.getText().toString();
		// For example, "0" or an empty field is rejected with a toast, and focus moves to the
		// amount field. Only the amount is checked here.
		if(wtsl.length() <= 0 || Long.valueOf(wtsl) <= 0)
		{
			ret = false;
			L.e("US_TradeBuySell_SendOrder_Base","SendRequest->wtsl<=0");
			CustomToast.show(mContext, "数量不正确！");
			m_edit_trade_amount.requestFocusFromTouch();
			
			return ret;
		}
		
		return ret;
	}
	
	public void initFromModifyOrder()
	{
		L.d("US_TradeBuySell_SendOrder_Base", "initFromModifyOrder");
		if(mListDetailData != null && mListDetailData.size() > 0)
		{
			if(mListExtendData != null && mListExtendData.size() > 0)
			{
				// The flag is set before the stock request, so its reply keeps the amount filled
				// below instead of overwriting it with the lot step.
				mIsinitFromModifyOrder = true;
				resetAllCtrls();
				changeBtnCommitText();
				
				String str = mListDetailData.get("证券代码");
				m_edit_code.setText(str);
				m_edit_code.setEnabled(false);
				m_edit_code.setFocusable(false);
				m_edit_code.setFocusableInTouchMode(false);
				m_edit_code.clearFocus();
				// The request is asynchronous, so the amount and price set below are already in
				// place when the reply arrives.
				autoRequestStock(str);
				
				String str1 = mListDetailData.get("委托数量");
				m_edit_trade_amount.setText(str1);
				enableCtrlsFromOtherPage();
				
				String str2 = mListDetailData.get("委托价格");
				m_edit_trade_price.setText(str2);
				m_edit_trade_price.setEnabled(true);
				m_edit_trade_price.setFocusable(true);
				m_edit_trade_price.setFocusableInTouchMode(true);
				m_button_trade_price_minus.setEnabled(true);
				m_button_trade_price_plus.setEnabled(true);
			}else
				L.e("US_TradeBuySell_SendOrder_Base","initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
		}else
			L.e("US_TradeBuySell_SendOrder_Base","initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
	}
	
	public void initFromKeepStock()
	{
		L.d("US_TradeBuySell_SendOrder_Base", "initFromKeepStock");
		if(mListDetailData != null && mListDetailData.size() > 0)
		{
			// As with changing an order, this flag stops the stock reply from replacing the
			// holding quantity with the lot step.
			mIsSellFromStock = true;
			resetAllCtrls();
			
			String str = mListDetailData.get("证券代码");
			m_edit_code.setText(str);
			autoRequestStock(str);
			
			String str1 = mListDetailData.get("可用数量");
			m_edit_trade_amount.setText(str1);
			enableCtrlsFromOtherPage();
		}else
			L.e("US_TradeBuySell_SendOrder_Base","initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
	}
	
	private int procAutoQueryMaxNum(){
		L.i(TAG,"procAutoQueryMaxNum");

		// Cancelling the previous timer debounces price edits: only the last edit within one
		// second triggers a query.
		if(mTimer_QueryMaxNum != null)
			mTimer_QueryMaxNum.cancel();
		
		mTimer_QueryMaxNum = new Timer();
		mTimer_QueryMaxNum.schedule(new TimerTask(){
			public void run() {
				// The task cancels its own timer on its first run, so despite the one-second
				// period it queries only once.
				cancel();
				String zqdm = m_edit_code.getText().toString();
				// Only the buy view queries, and only when a code has been entered.
				if(zqdm != null && zqdm.length() > 0 && mViewType == 1)
				{
					autoRequestMoney(zqdm);
				}
			}
		}, 1000, 1000);
		
		return 0;
	}
	
	/**
	 *  获取费用的调度
	 */
	private int procAutoQueryTax(){
		L.i(TAG,"procAutoQueryTax");
		// Cleared before each fee query, so either the new reply or the timeout can show the
		// confirmation once.
		mIsTaxReturned = false;
		if(mTimer_QueryTax != null)
			mTimer_QueryTax.cancel();
		
		mTimer_QueryTax = new Timer();
		mTimer_QueryTax.schedule(new TimerTask(){
			public void run() {
				cancel();
				// Posted through mHandler, so the flag is read and the dialog built on the UI
				// thread, not the Timer thread. The flag makes a later tax reply skip the dialog.
				mHandler.post(new Runnable() {
					public void run() {
						if(!mIsTaxReturned){
							mIsTaxReturned = true;
							popupEntrustInfoDlg();
						}
					}
				});
			}
		}, 5 * 1000, 5 * 1000);
		
		return 0;
	}
	
	/**
	 *  弹出委托确认窗口
	 */
	protected void popupEntrustInfoDlg(){
		// The guard keeps a second dialog from opening, for example when the fee reply and the
		// timeout both arrive.
		if(mIsEntrustInfoPopuped){
			L.e(TAG,"popupEntrustInfoDlg--->EntrustInfo Popuped");
		}else{
			mIsEntrustInfoPopuped = true;
			new String();
			String strMsg = "资金帐号：" + mMyApp.mTradeUser + "\n";
			strMsg += "交易市场：" + m_txt_trade_market_value.getText().toString() + "\n";
			strMsg += "证券代码：" + m_edit_code.getText().toString() + "\n";
			strMsg += "证券名称：" + m_txt_name.getText().toString() + "\n";
			
			if(mViewType == 2)
			{
				strMsg += "交易类别：" + "卖出" + "\n";
			}
			else
			{
				strMsg += "交易类别：" + "买入" + "\n";
			}
			
			if(mViewType == 2)
			{
				strMsg += "卖出价格：" + m_edit_trade_price.getText().toString() + "\n";
				strMsg += "卖出数量：" + m_edit_trade_amount.getText().toString() + " 股" + "\n";
			}
			else
			{
				strMsg += "买入价格：" + m_edit_trade_price.getText().toString() + "\n";
				strMsg += "买入数量：" + m_edit_trade_amount.getText().toString() + " 股" + "\n";
			}
			
			// The fee lines are listed only under the same two conditions that sent the fee query.
			// The note after them appears only when at least one fee row came back.
			if(m_tag_Trade_General.bShowTax_US && mNeedQueryTax)
			{
				for(tagTaxData obj : mListTaxDatas)
				{
					strMsg += obj.name + ": ";
					strMsg += obj.value + "\n";
				}
				
				if(mListTaxDatas.size() > 0)
					strMsg += "(费用仅供参考)" + "\n";
			}
			
			strMsg += "\n" + "您确认要委托吗？";
			
			new String();
			String strTitle = "委托确认";
			
			m_dlg_5=new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle(strTitle)
			.setMessage(strMsg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					L.d(TAG, "NeedPasswordConfirm = "+ mMyApp.mTradeNeedPasswordConfirm + " PasswordFirstPopup = " + mMyApp.mTradePasswordFirstPopup);
					// No password is asked when the account does not need one, or when neither
					// password flag of the app is set. Otherwise the password dialog's
					// confirmation later calls procConfirmPassword, which sends the order.
					if(mMyApp.m_AccountInfo.NeedTradePassword == 0){
						sendRequest();
					}else if(!mMyApp.mTradeNeedPasswordConfirm && !mMyApp.mTradePasswordFirstPopup){
						sendRequest();
					}else{
						mThis = mMyApp.mTabHost;
						showTradeConfirmDlg();
					}
					// The flag is cleared on both buttons, on cancel and in closeAllDlg; if any path
					// left it set, no later order could be confirmed.
					mIsEntrustInfoPopuped = false;
				}
             })
             .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The progress indicator opened by a fee query is closed when the user
					// declines or dismisses the dialog.
					mIsEntrustInfoPopuped = false;
					closeProgress();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mIsEntrustInfoPopuped = false;
					closeProgress();
				}
			})
			.create();
			m_dlg_5.show();
		}
	}
	
	@Override
	protected void closeAllDlg(){
		super.closeAllDlg();
		// Closing all dialogs also drops the guard, so the next commit can show its confirmation.
		mIsEntrustInfoPopuped = false;
	}
	
	public void initConfig()
	{
		// This must run before initCtrls and before any commit, because both read
		// m_tag_Trade_General.
		m_tag_Trade_General = mMyApp.m_TradeCfgMgr.initGeneral();
	}
}
