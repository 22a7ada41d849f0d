/*
 * Builds the order-entry form for buying or selling a stock, then drives the whole order from the
 * typed code to the sent request. A six-character code fires a stock query, and replies reach
 * mHandler. There they fill in the name, the market, the price limits, a default price and the
 * maximum orderable quantity. If the trade server cannot find the code, mHqHandler looks it up in
 * the quote data instead. Price and amount edits, the seek bar and the quick-fraction buttons all
 * write to the same edit fields, which sendRequest reads. Submitting runs validateInput, then a
 * confirmation dialog, then an optional prompt step driven by the tagTrade_TS_19 reply, and only
 * then the order request.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_RZRQ_Query;
import obnonia.qlmobile.configmgr.tag_Trade_TS_Item;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.trade.data.tagTrade_TS_19;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeBuySell_SendOrder_Base extends SH_TradeBuySell_Base {
	public static final String TAG = "SH_TradeBuySell_SendOrder_Base";

	/**
	 * Set by setStockBoard and given quote data on each stock reply. It may be null, so most
	 * callers check it first.
	 */
	SH_TradeBuySell_StockBoard mStockBoard;
	
	public SH_TradeBuySell_SendOrder_Base(Context context) {
		super(context);
	}
	
	public SH_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		L.d(TAG, "onFinishInflate");
		
		// mViewType has to be set before initCtrls, because initCtrls picks the sell labels and
		// the commit button's colour and text from it.
		if(this instanceof SH_TradeBuySell_BuyOrder)
			mViewType = 1;
		else
			mViewType = 2;
		
		initCtrls();
		
		// Controls stay disabled until a stock reply arrives. The exception is a form filled from
		// a holding through initFromKeepStock, where mIsSellFromStock is true.
		if (!mIsSellFromStock)
			disableCtrls();
	}

	public static final int MAX_STOCK_CODE_LENGTH = 6;
	/**
	 * Orders move in lots of this many shares. The seek bar counts lots, so progress times this
	 * unit gives the amount written to the amount field.
	 */
	public static final int BUYSELL_AMOUNT_UNIT = 100;
	
    public TextView m_txt_account;
    public TextView m_txt_name;
    public EditText m_edit_code;
    public ImageButton m_btn_query;
    public TextView m_txt_trade_1, m_txt_trade_1_num, m_txt_trade_2, m_txt_trade_2_num;
    public TextView m_txt_quantity, m_txt_quantity_num;
    public TextView m_txt_trade_price;
    public Button m_button_trade_price_minus;
    public Button m_button_trade_price_plus;
    public EditText m_edit_trade_price;
    public TextView m_txt_trade_amount;
    public Button m_button_trade_amount_minus;
    public Button m_button_trade_amount_plus;
    public EditText m_edit_trade_amount;
    public TextView m_txt_amount_min,m_txt_amount_max;
    public TextView m_txt_usable_num;
    
    public EditText m_edit_no;
    public ImageButton m_btn_more_no;
    public Spinner m_spinner_trade_qz_type;
    
    public static final int TRADE_TYPE_NORMAL = 1;
    public static final int TRADE_TYPE_SPECIAL = 2;
    public static final int TRADE_QZ_TYPE_RECYCLE = 1;
    public static final int TRADE_QZ_TYPE_TURNSTOCK = 2;
    
    /**
     * Zero means a plain buy or sell, with mmlb taken from mViewType. Any positive value replaces
     * mmlb in the query and order requests. Values such as 48 to 51, 9, 39, 64, 186 and 187 also
     * change the labels and the confirmation text.
     */
    public int mTradeBSType = 0;
    public int mTradeType = TRADE_TYPE_NORMAL;
    /**
     * Market-price category sent as the two-digit sjlb string in special-type requests. It stays 0
     * until a market-specific entry is picked, and validateInput rejects a special order while it
     * is 0.
     */
    public int mTradeTypeValue = 0;
    public int mTradeType_QZ = TRADE_QZ_TYPE_RECYCLE;
    /**
     * 1 means the buy form and 2 the sell form. It is chosen in onFinishInflate by the concrete
     * subclass.
     */
    public int mViewType = 1;
    public int mParentViewType = -1;
    
    public int m_BuySell_FromWhere_flag = -1;
    
    public boolean mIsSellFromStock = false;

    public int m_MarketType = 0; //市场类型，2、4按深圳处理
    public int m_MoneyType = 1;
    public int m_StockType = 0;
    
    public Button m_button_commit = null;
    public Button m_button_reset = null;
    
    public double m_price_diff_num = 0.01;
    /**
     * Step added or taken away by the amount plus and minus buttons. It starts at one lot of 100
     * shares.
     */
    public int m_amount_change_num = 100;  //数量增减的变量
    public SeekBar m_seek;
    
    public Button m_button_amount_lv1, m_button_amount_lv2, m_button_amount_lv3, m_button_amount_lv4, m_button_amount_lv_last;
    
    public Map<String, String> mListDetailData = new HashMap<String, String>();
    public Map<String, String> mListExtendData = new HashMap<String, String>();
    
    /**
     * Filled from fields 29 and 30 of the stock reply. validatePrice skips either bound while it
     * is still 0, so no warning is shown before a stock has loaded.
     */
    public Double m_price_up = (double) 0.0;       //委托价格上限（涨停价）
    public Double m_price_down = (double) 0.0;     //委托价格下限（跌停价）
    
    /**
     * Count of digits after the decimal point in the last price passed to setPrice. The price
     * watcher uses it to cap typed decimals, and the plus and minus buttons use it to size their
     * step.
     */
    int m_price_dotLen = 0;
    
    tag_RZRQ_Query m_tag_RZRQ_Query;
    tag_Trade_TS_Item m_tag_Trade_TS_Item;    
    int m_function_id = 0;
    
    /**
     * Prompt information for the current stock, filled by reply 19 and cleared by
     * sendRequest_TS_19. Its tsbz picks the order request variant, and its xysy, czlb and msg
     * drive doTS and showTSDlg.
     */
    tagTrade_TS_19 m_tagTrade_TS_19 = new tagTrade_TS_19();

	/**
	 * Receives trade-server replies on the UI thread. msg.what 200 carries an MDBF result whose
	 * kind is given by arg1. 201 carries a failure, and 202 to 204 are passed to the shared lock,
	 * timeout and disconnect handlers. Each request method in this class sets this handler as the
	 * network's main handler before sending, so replies land here.
	 */
	Handler mHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			case 200:
				{	if(msg.arg1 == 20)
				{
					refreshUI(false);
					enableCtrls();

					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();

					String s;
					
					s = mdbf.GetFieldValueString(9);
					m_txt_name.setText(s);

					m_MarketType = mdbf.GetFieldValueINT(7);
					m_MoneyType = mdbf.GetFieldValueINT(6);
					
					m_StockType = mdbf.GetFieldValueINT(31);
					L.d(TAG, "msg.arg1==20--->m_StockType = " + m_StockType);
					
					// For market-price orders, the placeholder spinner set by setTradeType or
					// resetCtrls is swapped for the real choices. Markets 2 and 4 get the Shenzhen
					// array and every other market the Shanghai one. From then on the
					// spinner_trade_type listener maps each position through
					// getTradeTypeValueByMarket.
					if (mTradeType == TRADE_TYPE_SPECIAL && m_spinner_trade_type != null)
					{
						m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
								(mContext,	(m_MarketType != 2 && m_MarketType != 4) ? R.array.sh_trade_style_shanghai : R.array.sh_trade_style_shenzhen, android.R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						m_spinner_trade_type.setAdapter(adapter);
						m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);
						m_spinner_trade_type.setSelection(0);
					}
					
					String gdzh;
					// The shareholder account depends on the market just received, so the label is
					// only overwritten when an account exists for that market.
					gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
					if (gdzh.length() > 0)
						m_txt_account.setText(gdzh);

					s = mdbf.GetFieldValueString(29);	m_price_up = STD.StringToDouble(s);
					s = mdbf.GetFieldValueString(30);	m_price_down = STD.StringToDouble(s);
					
					// The sell form takes its default from field 40 and the buy form from field
					// 50. A value starting with "---" or "0.0" counts as empty and falls back to
					// field 25, then to field 21. For example, "0.00" in field 50 of a buy reply
					// moves on to field 25.
					if(mViewType==2)
						s = mdbf.GetFieldValueString(40);
					else
						s = mdbf.GetFieldValueString(50);

					L.d(TAG, "sell1 = " + s);
					
					if(s.startsWith("---") || s.startsWith("0.0")){
						s = mdbf.GetFieldValueString(25);
						L.d(TAG, "now = " + mdbf.GetFieldValueString(25) );
						if(s.startsWith("---") || s.startsWith("0.0")){
							s = mdbf.GetFieldValueString(21);
							L.d(TAG, "yest = " + mdbf.GetFieldValueString(21) );
						}						
					}
					// Kept so updatePriceFromStockBoard can restore this default when the board
					// sends an empty price.
					mPriceSell1 = s;

					// setPrice also records the decimal count from this string, so the tick size
					// of the plus and minus buttons follows the reply's formatting.
					setPrice(s);
					
					if (mStockBoard != null)
						mStockBoard.updateCtrls(mdbf);
					
					// Only these function ids take part in the prompt check, and then only when
					// the loaded config item has both change indexes non-negative. Otherwise the
					// form is refreshed and enabled again.
					if (m_function_id == 101 || m_function_id == 102 
							|| m_function_id == 104 || m_function_id == 105)
					{
						if (m_tag_Trade_TS_Item != null && m_tag_Trade_TS_Item.change_index_1 >= 0 && m_tag_Trade_TS_Item.change_index_2 >= 0)
							sendRequest_TS_19();
					}
					else
					{
						refreshUI(false);
						enableCtrls();
					}
				}	
				else if(msg.arg1 == 134)
				{
					refreshUI(false);
					enableCtrls();
					
					MDBF mdbf = (MDBF)msg.obj;
					mdbf.GotoFirst();
					
					String s;
					s = mdbf.GetFieldValueString(22);
					
					m_txt_quantity_num.setText(s);
				}
				else if (msg.arg1 == 26)
				{
					MDBF mdbf = (MDBF)msg.obj;
					
					mdbf.GotoFirst();

					int num = mdbf.GetFieldValueINT(23);
					
					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText(String.valueOf(num));
					
					m_seek.setMax(num/BUYSELL_AMOUNT_UNIT);
					m_seek.setProgress(0);
					
					L.d(TAG, "seek max = " + num + ", internal = " + m_amount_change_num);

					String s;

					if (mTradeBSType == 48 || mTradeBSType == 49)
					{
						s = mdbf.GetFieldValueString(25);
						L.d(TAG, "KRED = " + s);
						m_txt_quantity_num.setText(s);
					}
					else if (mTradeBSType == 50)
					{
						s = mdbf.GetFieldValueString(26);
						m_txt_quantity_num.setText(s);
					}
					else if (mTradeBSType == 51)
					{
						// For type 51, a filled serial number means the quantity line is already
						// set from the detail lookup, so this reply leaves it alone.
						s = m_edit_no.getText().toString();
						if (s == null || s.length() <= 0)
						{
							s = mdbf.GetFieldValueString(27);
							m_txt_quantity_num.setText(s);
						}
					}
					else
					{
						s = mdbf.GetFieldValueString(31);
						L.d(TAG, "GML = " + s);
						if (s == null || s.length() <= 0)
						{
							s = "0";
						}
						m_txt_quantity_num.setText(s);
					}
					
					// Runs the same prompt-information check as the stock reply, so either reply
					// can start a TS_19 query.
					if (m_function_id == 101 || m_function_id == 102 
					 || m_function_id == 104 || m_function_id == 105)
					{
						if (m_tag_Trade_TS_Item != null && m_tag_Trade_TS_Item.change_index_1 >= 0 && m_tag_Trade_TS_Item.change_index_2 >= 0)
							sendRequest_TS_19();
					}
					else
					{
						refreshUI(false);
						enableCtrls();
					}
				}
				else if (msg.arg1 == 124)
				{
					refreshUI(false);
					enableCtrls();
					
					MDBF mdbf = (MDBF)msg.obj;					
					int recNum = mdbf.GetRecNum();
					
					for (int i=0; i<recNum; i++)
					{
						mdbf.Goto(i);
						
						String s;
						s = mdbf.GetFieldValueString(10);
						String code = m_edit_no.getText().toString();
						
						if (s.equals(code))
						{
							s = mdbf.GetFieldValueString(26);
							m_txt_quantity_num.setText(s);
							
							// The parse result is thrown away; a non-numeric quantity is only
							// logged and does not stop the scan.
							try {
								Double.parseDouble(s);
							} catch(NumberFormatException e){
								e.printStackTrace();
							}
							
							if (m_edit_code.getText().toString().length() <= 0)
							{
								s = mdbf.GetFieldValueString(8);
								m_edit_code.setText(s);
							}
							
							break;
						}
					}
				}
				else if (msg.arg1 == 27)
				{
					refreshUI(false);
					
					MDBF mdbf = (MDBF)msg.obj;	
					mdbf.GotoFirst();
					
					String s;
					s = mdbf.GetFieldValueString(10);
					
					s = "委托编号：\n" + s;
					m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
						.setTitle("委托已发送")
						.setMessage(s)
						.setPositiveButton("确定",
		     			new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}})
		     			.create();
					m_dlg_1.show();

					resetCtrls();
				}
				else if (msg.arg1 == 19)
				{
					refreshUI(false);
					
					MDBF mdbf = (MDBF)msg.obj;					
					mdbf.GotoFirst();
					
					m_tagTrade_TS_19.zqdm = mdbf.GetFieldValueString(8);
					m_tagTrade_TS_19.tsbz = mdbf.GetFieldValueINT(20);
					m_tagTrade_TS_19.market = mdbf.GetFieldValueINT(7);
					m_tagTrade_TS_19.msg = mdbf.GetFieldValueString(19);
					m_tagTrade_TS_19.czlb = mdbf.GetFieldValueINT(21);
					m_tagTrade_TS_19.xysy = mdbf.GetFieldValueINT(22);
				}
				}
				break;
			case 201:
				{
					// The trade server could not resolve the code. The lookup is repeated on the
					// quote server for markets 1 and 2 at once, and replies are redirected to
					// mHqHandler.
					if (msg.arg1 == 20)
					{
						//代码查询失败时改用行情在沪深两市查询
						mMyApp.setMainHandler(mHqHandler);
						PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[2];
						stocklist[0] = new PublicData.STOCKINFO();
						stocklist[0].market = 1;
						stocklist[0].code = m_edit_code.getText().toString();
						stocklist[1] = new PublicData.STOCKINFO();
						stocklist[1].market = 2;
						stocklist[1].code = m_edit_code.getText().toString();
						globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, 2);
					}
					else
					{
						proc_MSG_RET_ERROR(msg);
						
						// For every failure other than the stock query, obj is read as a String.
						// An exact match on the wrong-password text sets the app-wide flag that
						// controls when the password prompt pops up.
						String message = (String)msg.obj;
						if(message.compareTo("委托密码有误")==0){
							L.d(TAG, " PasswordFirstPopup = true");
							mMyApp.mTradePasswordFirstPopup = true;
						}
					}
				}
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
			}
			super.handleMessage(msg);
    	}
	};
	
	/**
	 * Handles quote-server replies to the fallback lookup. On success it fills the form from
	 * tagLocalStockData instead of an MDBF and then asks the trade server for the maximum
	 * quantity.
	 */
	Handler mHqHandler = new Handler(){
    	public void handleMessage(Message msg){
    		switch (msg.what) {
    		case 100:
    			{
    				// An empty result list means neither market knows the code.
    				if(mMyApp.mTradeStockList.size()<1){
    					refreshUI(false);
    					enableCtrls();
    					MsgPrompt.showMsg(mContext, "提示", "代码不存在！");
    				}
    				else{
    					tagLocalStockData stockdata = null;
    					// The loop ends on the last entry, which is the one used below. A list
    					// holding only one entry that is an index returns at once, leaving the
    					// form as it was.
    					for(int i=0; i<mMyApp.mTradeStockList.size();i++){
    						stockdata = mMyApp.mTradeStockList.get(i);
    						if (stockdata.IsIndex() && mMyApp.mTradeStockList.size() == 1){
    							return;
    						}
    					}
    					m_txt_name.setText(stockdata.name_w);
    					m_txt_name.setTextColor(Color.rgb(0, 73, 164));

    					L.d(TAG, "Hq   stockname = " + stockdata.name_w);
    					
    					m_MarketType = stockdata.market;

    					String s = "0.00";
    					
    					// Opposite sides of the book: the buy form defaults to the best ask and
    					// the sell form to the best bid. Then the same "---" or "0.0" fallback to
    					// the latest and previous prices is used as in mHandler.
    					if(mViewType==1){
    						s = ViewTools.getStringByPrice(stockdata.sellprice10[0], 0, stockdata.pricedot);
    						L.d(TAG, "Hq   sell1 = " + s);
    					}
    					else if(mViewType==2){
    						s = ViewTools.getStringByPrice(stockdata.buyprice10[0], 0, stockdata.pricedot);
    						L.d(TAG, "Hq   buy1 = " + s);
    					}

    					L.i(TAG, "hq. m_edit_trade_price = " + m_edit_trade_price.getText().toString());
    					
    					if(s.startsWith("---") || s.startsWith("0.0")){
    						s = ViewTools.getStringByPrice(stockdata.now, 0, stockdata.pricedot);
    						L.d(TAG, "now = " + s);
    						if(s.startsWith("---") || s.startsWith("0.0")){
    							s = ViewTools.getStringByPrice(stockdata.yesterday, 0, stockdata.pricedot);
    							L.d(TAG, "yest = " + s);
    						}						
    					}
    					mPriceSell1 = s;
    					mStockBoard.updateCtrls(stockdata);

    					setPrice(s);
    					
    					// The buy query sends the current price with mmlb 1. The sell query sends
    					// "0" with mmlb 2, since the sellable quantity is asked for without a
    					// price. The reply comes back to mHandler as the maximum-quantity reply.
    					if(mViewType==1){
    						String gdzh = mMyApp.m_AccountInfo.getAccount(stockdata.market);
    						String price_now = m_edit_trade_price.getText().toString();
    						L.d(TAG, "zqdm = " + stockdata.code + 
    								", gdzh = " + gdzh + 
    								", price = " + price_now);
    						mMyApp.mTradeNet.setMainHandler(mHandler);
    						if (mTradeType == TRADE_TYPE_SPECIAL)
    						{
    							DecimalFormat df=new DecimalFormat("00");
    							String sjlb = df.format(mTradeTypeValue);
    							mMyApp.mTradeNet.Request_QueryMaxNum_SJWT(gdzh, stockdata.market, stockdata.code, 
    	    							price_now, 1, m_MoneyType, m_StockType, -1, sjlb);
    						}
    						else
    						{
    							mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, stockdata.market, stockdata.code, 
    									price_now, 1, m_MoneyType, m_StockType, -1);
    						}
    					}
    					else if(mViewType==2){
    						String gdzh = mMyApp.m_AccountInfo.getAccount(stockdata.market);
    						L.d(TAG, "zqdm = " + stockdata.code + 
    								", gdzh = " + gdzh);
    						mMyApp.mTradeNet.setMainHandler(mHandler);
    						if (mTradeType == TRADE_TYPE_SPECIAL)
    						{
    							DecimalFormat df=new DecimalFormat("00");
    							String sjlb = df.format(mTradeTypeValue);
    							mMyApp.mTradeNet.Request_QueryMaxNum_SJWT(gdzh, stockdata.market, stockdata.code, 
    	    							"0", 2, m_MoneyType, m_StockType, -1, sjlb);
    						}
    						else
    						{
    							mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, stockdata.market, stockdata.code, 
    									"0", 2, m_MoneyType, m_StockType, -1);
    						}
    					}
    				}
    			}
    			break;
			case 102:
				proc_MSG_RET_ERROR(msg);
				break;			
			}
			super.handleMessage(msg);
    	}
	};
	
	/**
	 * Enter in the code field pads a short numeric code to six digits. For example, "600" becomes
	 * "000600". That setText reaches the code watcher, which sees six characters and starts the
	 * stock query. Enter in m_edit_no starts the detail query when a serial number is present.
	 */
	View.OnKeyListener m_CodeListener = new View.OnKeyListener(){
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				if (v == m_edit_code)
				{
					String str = m_edit_code.getText().toString();
					L.d(TAG, "OnKeyListener 1, code = enter, str = " + str);
					// A code already six characters long is not consumed here. Its query was
					// started by the watcher when it reached six.
					if (str.length() < MAX_STOCK_CODE_LENGTH && str.length() > 0)
					{
						int code = Integer.parseInt(str);
						String code_bak = String.valueOf(code);
						DecimalFormat df= new DecimalFormat("000000");
						str = df.format(code);
						m_edit_code.setText(str);
						L.d(TAG, "OnKeyListener 2, code = enter, str = " + str);
						return true;
					}
				}
				else if (v == m_edit_no)
				{
					String str = m_edit_no.getText().toString();
					if (str.length() > 0)
					{
						L.d(TAG, "OnKeyListener, code = enter, str = " + str);
						SendRZMXRequest();
						return true;
					}
				}
			}
			return false;
		}			
	};
	
    /**
     * Each group of views is looked up and wired only while its fields are still null, so repeated
     * calls do not rebind anything. The listener fields used here are set by initCtrlsListener,
     * which therefore has to run first; otherwise null listeners are registered.
     */
    protected void initCtrls(){
    	if (m_txt_account == null)
    	{
    		m_txt_account = (TextView) findViewById(R.id.txt_account);
    		
    		// Market 1's account is only a placeholder until a stock reply gives the real market.
    		String str = mMyApp.m_AccountInfo.getAccount(1);
    		if(str.length()>0)
    			m_txt_account.setText(str);
    	}
    	
    	if (m_edit_code == null && m_txt_name == null)
    	{
    		m_edit_code = (EditText) findViewById(R.id.edit_code); 
    		m_edit_code.addTextChangedListener(m_edit_code_watcher);
    		m_edit_code.setOnKeyListener(m_CodeListener);
    		m_txt_name = (TextView) findViewById(R.id.txt_name);    		
    		m_btn_query = (ImageButton) findViewById(R.id.btn_query);
    		m_btn_query.setOnClickListener(m_btn_query_Listener);
    	}
    	
    	if (m_txt_trade_1 == null && m_txt_trade_1_num == null
    	 && m_txt_trade_2 == null && m_txt_trade_2_num == null)
    	{
    		m_txt_trade_1 = (TextView) findViewById(R.id.txt_trade_1);
    		m_txt_trade_1_num = (TextView) findViewById(R.id.txt_trade_1_num);    		
    		m_txt_trade_2 = (TextView) findViewById(R.id.txt_trade_2);
    		m_txt_trade_2_num = (TextView) findViewById(R.id.txt_trade_2_num);
    	}
    	
    	if (m_txt_quantity_num == null)
    	{
    		m_txt_quantity = (TextView) findViewById(R.id.txt_quantity);
    		m_txt_quantity_num = (TextView) findViewById(R.id.txt_quantity_num);
    	}
    	
    	if (m_txt_trade_price == null && m_button_trade_price_minus == null
    	 && m_edit_trade_price == null && m_button_trade_price_plus == null)
    	{
    		m_txt_trade_price = (TextView) findViewById(R.id.txt_trade_price);
    		if(mViewType == 2)
    			m_txt_trade_price.setText("卖出价格：");
    		m_button_trade_price_minus = (Button) findViewById(R.id.button_trade_price_minus);
    		m_button_trade_price_minus.setOnClickListener(m_button_trade_price_minus_Listener);
    		m_edit_trade_price = (EditText) findViewById(R.id.edit_trade_price);
    		m_edit_trade_price.addTextChangedListener(m_edit_trade_price_watcher);
    		m_button_trade_price_plus = (Button) findViewById(R.id.button_trade_price_plus);
    		m_button_trade_price_plus.setOnClickListener(m_button_trade_price_plus_Listener);
    	}
    	
    	if (m_txt_trade_amount == null && m_button_trade_amount_minus == null
    	 && m_edit_trade_amount == null && m_button_trade_amount_plus == null)
    	{
    		m_txt_trade_amount = (TextView) findViewById(R.id.txt_trade_amount);
    		if(mViewType == 2)
    			m_txt_trade_amount.setText("卖出数量：");
    		
    		m_button_trade_amount_minus = (Button) findViewById(R.id.button_trade_amount_minus);
    		m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
    		m_edit_trade_amount = (EditText) findViewById(R.id.edit_trade_amount);
    		m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
    		m_button_trade_amount_plus = (Button) findViewById(R.id.button_trade_amount_plus);
    		m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);
    	}

    	if (m_txt_amount_min == null && m_txt_amount_max == null && m_seek == null)
    	{
    		m_txt_amount_min = (TextView) findViewById(R.id.txt_amount_min);
    		m_txt_amount_max = (TextView) findViewById(R.id.txt_amount_max);
    		m_seek = (SeekBar) findViewById(R.id.seek);
    		m_seek.setMax(0);
    		m_seek.setProgress(0);
    		m_seek.setOnSeekBarChangeListener(m_OnSeekBarChangeListener);
    		
    		if(mViewType == 2){
    			TextView txt = (TextView) findViewById(R.id.txt_usable);
    			txt.setText("可卖数量：");
    		}
    		m_button_amount_lv1 = (Button) findViewById(R.id.button_amount_lv1);
    		m_button_amount_lv2 = (Button) findViewById(R.id.button_amount_lv2);
    		m_button_amount_lv3 = (Button) findViewById(R.id.button_amount_lv3);
    		m_button_amount_lv4 = (Button) findViewById(R.id.button_amount_lv4);
    		
    		m_button_amount_lv1.setOnClickListener(m_button_amount_lv_Listener);
    		m_button_amount_lv2.setOnClickListener(m_button_amount_lv_Listener);
    		m_button_amount_lv3.setOnClickListener(m_button_amount_lv_Listener);
    		m_button_amount_lv4.setOnClickListener(m_button_amount_lv_Listener);
    	}
    	
    	if (m_button_commit == null && m_button_reset == null)
    	{
    		m_button_commit = (Button) findViewById(R.id.button_commit);
    		m_button_commit.setOnClickListener(m_button_commit_Listener);
    		if(mViewType == 1){
    			m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
    			m_button_commit.setText("买  入");
    		}
    		else if(mViewType == 2){
    			m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
    			m_button_commit.setText("卖  出");
    		}
    		m_button_reset = (Button) findViewById(R.id.button_reset);
    		m_button_reset.setOnClickListener(m_button_reset_Listener);
    	}
    	
		if (m_edit_no == null && m_btn_more_no == null)
		{
			m_edit_no = (EditText) findViewById(R.id.edit_no);
			m_edit_no.setOnKeyListener(m_CodeListener);
			m_btn_more_no = (ImageButton) findViewById(R.id.btn_more_no);
			m_btn_more_no.setOnClickListener(m_button_more_no_Listener);
		}
		
		// The conversion or put-back choice spinner exists only for types 64 and 9. It is built
		// once, and position 0 is selected, which maps to TRADE_QZ_TYPE_RECYCLE.
		if (mTradeBSType == 64 || mTradeBSType == 9)
		{
			if (m_spinner_trade_qz_type == null)
			{
				m_spinner_trade_qz_type = (Spinner) findViewById(R.id.spinner_trade_qz_type);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
						(mContext,	R.array.sh_trade_qz_style, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_spinner_trade_qz_type.setAdapter(adapter);
				m_spinner_trade_qz_type.setOnItemSelectedListener(m_spinner_trade_qz_type_Listener);
				m_spinner_trade_qz_type.setSelection(0);
			}
		}
    }
	
    public AdapterView.OnItemSelectedListener m_spinner_trade_qz_type_Listener;
    public Spinner m_spinner_trade_type;
    public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
    public AdapterView.OnItemSelectedListener m_spinner_trade_type_none_Listener;
    public SeekBar.OnSeekBarChangeListener m_OnSeekBarChangeListener;
    public View.OnClickListener m_button_amount_lv_Listener;
    public View.OnClickListener m_button_trade_price_minus_Listener;
    public View.OnClickListener m_button_trade_price_plus_Listener;
    public View.OnClickListener m_button_trade_amount_minus_Listener;
    public View.OnClickListener m_button_trade_amount_plus_Listener;
    
    public View.OnClickListener m_button_commit_Listener;
    public View.OnClickListener m_button_reset_Listener;
    public View.OnClickListener m_button_more_no_Listener;
    public View.OnClickListener m_btn_query_Listener;
    
    public TextWatcher m_edit_code_watcher;
    public TextWatcher m_edit_trade_price_watcher;
    public TextWatcher m_edit_trade_amount_watcher;
	
    /**
     * Creates every listener that initCtrls, setTradeType and resetCtrls attach. Each listener
     * reads and writes the shared form fields, so this has to run before those methods.
     */
    protected void initCtrlsListener(){
    	m_spinner_trade_qz_type_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				if (position == 0)
				{
					mTradeType_QZ = TRADE_QZ_TYPE_RECYCLE;
				}
				else if (position == 1)
				{
					mTradeType_QZ = TRADE_QZ_TYPE_TURNSTOCK;
				}
				L.d(TAG, "mTradeType_QZ = " + mTradeType_QZ + ", " + position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
    	
    	// Used only after a stock reply has loaded the market-specific array. The position is
    	// mapped according to m_MarketType as it stands when the item is picked.
    	m_spinner_trade_type_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				mTradeTypeValue = getTradeTypeValueByMarket(position, m_MarketType);
				L.d(TAG, "mTradeTypeValue = " + mTradeTypeValue + ", " + position);
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
		
		// Attached with the placeholder array, so any pick keeps mTradeTypeValue at 0.
		// validateInput then blocks a market-price order until a stock is loaded.
		m_spinner_trade_type_none_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent, View view, int position, long id) {
				mTradeTypeValue = 0;
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
    	
    	m_OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {	
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			// Every progress change, from the user or from code, rewrites the amount as progress
			// times 100. For example, progress 7 gives 700.
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				m_edit_trade_amount.setText(String.valueOf(progress*BUYSELL_AMOUNT_UNIT));				
			}
		};

		// Picks a quarter, half, three quarters or all of the maximum on the label. The first
		// three are rounded up to a whole lot. With a maximum of 1050, a quarter is 262, which
		// becomes 300, and three quarters is 787, which becomes 800. The choice is applied through
		// the seek bar, so the amount field is set by its listener.
		m_button_amount_lv_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				int num;
				
				try {
					num = Integer.parseInt(m_txt_amount_max.getText().toString());
				} 
				catch(Exception e){//数字太大时会报错
					// The integer parse fails for values like "1200.00", so the text is read as a
					// double and truncated.
					num = (int)Double.parseDouble(m_txt_amount_max.getText().toString());
				}
				
				if(num <= 0){	
					L.e(TAG, "button_amount_lv_Listener->num<0!");
					m_seek.setProgress(0);
					return;
				}
				
				int ret=0;
				if (v == m_button_amount_lv1)
				{
					ret = num/4;
					if (ret % 100 > 0)
						ret = (ret/100 + 1) * 100;
				}
				else if (v == m_button_amount_lv2)
				{
					ret = num/2;
					if (ret % 100 > 0)
						ret = (ret/100 + 1) * 100;
				}
				else if (v == m_button_amount_lv3)
				{
					ret = num*3/4;
					if (ret % 100 > 0)
						ret = (ret/100 + 1) * 100;
				}
				else if (v == m_button_amount_lv4)
				{
					ret = num;
				}
				
				L.d(TAG, "num = " + num + ", ret = " + ret);
				
				// Only the last pressed lot button keeps the checked background.
				if (m_button_amount_lv_last != null)
					m_button_amount_lv_last.setBackgroundResource(R.drawable.sh_trade_check_n);
				v.setBackgroundResource(R.drawable.sh_trade_check_d);
				m_button_amount_lv_last = (Button) v;
				
				m_seek.setProgress(ret/BUYSELL_AMOUNT_UNIT);
			}
		};		
		
		m_button_trade_price_minus_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				if (str.length() > 0)
				{
					// The step is 10^(5 − decimals) in units of 1e-5. With two decimals that is
					// 1000, which is 0.01. For example, 10.50 becomes (1050000 − 1000)/100000 =
					// 10.49. The cast to int truncates toward zero, and results below zero are
					// clamped to 0.
					double jw = (int)(Double.parseDouble(str)*100000.0
					 - Math.pow(10, 5-m_price_dotLen)) / 100000.0;
					String temp = new String();
					if(m_price_dotLen == 2)
						temp = "0.00"; 
					else if(m_price_dotLen == 3)
						temp = "0.000";
					else if(m_price_dotLen == 4)
						temp = "0.0000";
					
					if(jw < 0.0)
						jw = 0.0;
					
					DecimalFormat df= new DecimalFormat(temp);
					str = df.format(jw);
					setPrice(str);
				}
			}
		};    	
    	
		m_button_trade_price_plus_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				L.d("price", "onClick str = " + str);
				if (str.length() > 0)
				{
					// Same stepping as the minus button in the other direction. For example, with
					// three decimals 1.234 becomes 1.235. The pattern keeps the same number of
					// decimals so setPrice records an unchanged decimal count.
					double jw = (int)(Double.parseDouble(str)*100000.0
					 + Math.pow(10, 5-m_price_dotLen)) / 100000.0;
					String temp = new String();
					if(m_price_dotLen == 2)
						temp = "0.00"; 
					else if(m_price_dotLen == 3)
						temp = "0.000";
					else if(m_price_dotLen == 4)
						temp = "0.0000";
					
					DecimalFormat df= new DecimalFormat(temp);
					str = df.format(jw);
					
					setPrice(str);
				}
			}
		}; 
		
		m_button_trade_amount_minus_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length() > 0)
				{
					int num;
					try {
						num = Integer.parseInt(str);
					} 
					catch(Exception e){//数字太大时会报错
						num = (int)Double.parseDouble(str);
					}
					
					// A negative amount is reset to 0. Otherwise one step is taken away and the
					// result is held at 0 or above.
					if(num < 0){
						m_edit_trade_amount.setText("0");
					}
					else{		
						num -= m_amount_change_num;
						
						if(num < 0){
							num = 0;
						}
						m_edit_trade_amount.setText(String.valueOf(num));
					}
				}
			}
		};
		
		m_button_trade_amount_plus_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length() > 0)
				{
					int num, max;
					try {
						num = Integer.parseInt(str);
						max = Integer.parseInt(m_txt_amount_max.getText().toString());
					} 
					catch(Exception e){//数字太大时会报错
						num = (int)Double.parseDouble(str);
						max = (int)Double.parseDouble(m_txt_amount_max.getText().toString());
					}

					num += m_amount_change_num;
					m_edit_trade_amount.setText(String.valueOf(num));
				}
			}
		};

		m_button_commit_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				// The confirmation dialog appears only after all input checks pass; a failed check
				// has already shown its own toast.
				if (validateInput())
					doEntrust();
			}
		}; 
		
		m_button_reset_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				resetCtrls();
				// A form that was not filled from a holding returns to the disabled state it had
				// after inflation.
				if(!mIsSellFromStock){
					disableCtrls();
				}
			}
		};
		
		m_button_more_no_Listener = new Button.OnClickListener() {	
			public void onClick(View v) {
				// The selection screen is opened through whichever host is present, with the
				// buy-sell activity tried first.
				if (mMyApp.mRR_TradeBuySellActivity != null)
				{
					L.d(TAG, "m_button_more_no_Listener--->mMyApp.mRR_TradeBuySellActivity");
					mMyApp.mRR_TradeBuySellActivity.changeToSelectRZMX(2);
				}
				else if (mMyApp.mTradeTabHost_RZRQ != null)
				{
					L.d(TAG, "m_button_more_no_Listener--->mMyApp.mTradeTabHost_RZRQ");
					mMyApp.mTradeTabHost_RZRQ.changeToSelectRZMX(2);
				}
			}
		};
		
		m_btn_query_Listener = new Button.OnClickListener() {
			public void onClick(View v) {
				// Does nothing unless the margin tab host exists and setFunctionID has loaded a
				// query config for the current function id.
				if (mMyApp.mTradeTabHost_RZRQ != null && m_tag_RZRQ_Query != null)
				{
					L.d(TAG, "m_btn_query_Listener--->type = " + m_function_id + ", query_id = " + m_tag_RZRQ_Query.query_id);
					mMyApp.mTradeTabHost_RZRQ.changeToQuery(m_function_id, m_tag_RZRQ_Query.query_id);
				}
			}
		};
		
		m_edit_code_watcher = new TextWatcher() {
			private CharSequence temp;
			private int bef_count = 0;
			private int chg_count = 0;
			private int selectionStart;
	        private int selectionEnd;
			
			// selectionStart and selectionEnd are read after the edit. When the text is longer
			// than six characters and was exactly six before, the character in front of the cursor
			// is removed and the cursor is put back. This cancels typing into a full code.
			public void afterTextChanged(Editable s) {
				selectionStart = m_edit_code.getSelectionStart();
	            selectionEnd = m_edit_code.getSelectionEnd();
	            
				if(temp.length() > MAX_STOCK_CODE_LENGTH && bef_count == MAX_STOCK_CODE_LENGTH){	
					s.delete(selectionStart-1, selectionEnd);
	                int tempSelection = selectionStart;
	                m_edit_code.setText(s);
					m_edit_code.setSelection(tempSelection);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				bef_count = s.length();
				temp = s;
			}
			
			// The query fires only on the edit that takes the length from below six to exactly
			// six. Editing a code that is already full does not query again.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				L.d("TAG", "[TextWatcher][onTextChanged] bef_count = " + bef_count + ", before=" + before);
				if (bef_count < MAX_STOCK_CODE_LENGTH)
				{
					chg_count = s.length();
					if (chg_count == MAX_STOCK_CODE_LENGTH)
					{
						String str = s.toString();
						autoRequestStock(str);
					}
				}
			}			
		};
		
		m_edit_trade_price_watcher = new TextWatcher() {	
			// posDot of 0 or less covers both no dot and a leading dot, and neither is trimmed.
			// Otherwise the first extra decimal is deleted. For example, with two decimals
			// "10.505" loses index 5 and becomes "10.50". That delete triggers this watcher again,
			// so the early return stops the max-quantity query from being scheduled twice.
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if(posDot <= 0){
					
				}
				else{
					L.d("dot", "afterTextChanged:posDot="+posDot+", m_price_dotLen = " + m_price_dotLen);
					if (temp.length() - posDot - 1 > m_price_dotLen)
					{
						L.d("dot", "afterTextChanged:delete");
						s.delete(m_price_dotLen + posDot + 1, m_price_dotLen + posDot + 2);
						return;
					}
				}
				// Each accepted price change restarts the one-second wait before the
				// maximum-quantity query.
				procAutoQueryMaxNum();
				L.d("price", "[TextWatcher][afterTextChanged]" + s);
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		
		m_edit_trade_amount_watcher = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				L.d("amount", "[TextWatcher][onTextChanged]" + s);
			}
		};
    }

    /**
     * These hooks are empty here, yet the reply handlers and resetCtrls call them at set points.
     * An override therefore decides which controls change state at those points.
     */
    public void enableCtrls(){};
    public void disableCtrls(){};
    public void enableCtrlsFromOtherPage(){}
    
    public void resetCtrls(){
    	// A price of "0" is treated by sendQueryMaxNumRequest as no price and skipped, so the text
    	// watcher's scheduled query sends nothing after a reset.
    	m_edit_trade_price.setText("0");
    	m_edit_trade_amount.setText("0");
    	// Emptying the code sets the watcher's before-length to 0, so the next six-character entry
    	// queries again.
    	m_edit_code.setText("");
    	m_txt_name.setText("");
    	m_edit_no.setText("");
    	m_txt_amount_min.setText("0");
    	m_txt_amount_max.setText("0");
    	m_seek.setProgress(0);
    	
    	m_txt_quantity_num.setText("0");
    	
    	if (m_button_amount_lv_last != null)
			m_button_amount_lv_last.setBackgroundResource(R.drawable.sh_trade_check_n);
    	m_button_amount_lv_last = null;
    	
    	// A market-price form goes back to the placeholder choices with the no-op listener. This
    	// drops mTradeTypeValue's source until the next stock reply installs the market-specific
    	// array.
    	if (mTradeType == TRADE_TYPE_SPECIAL && m_spinner_trade_type != null)
		{
			m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
					(mContext,	R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_none_Listener);
			m_spinner_trade_type.setSelection(0);
		}

		if ((mTradeBSType == 64 || mTradeBSType == 9) && m_spinner_trade_qz_type != null)
		{
			m_spinner_trade_qz_type.setSelection(0);
		}
		
    	if(mStockBoard != null)
    		mStockBoard.resetCtrls();
    }

    /**
     * m_MarketType is cleared before the query so the request asks without a market. The reply
     * then sets the real market. Progress is shown here and cleared by refreshUI in the reply
     * branches.
     */
    protected void autoRequestStock(String str){
		if(str.length()<=0)			
			L.e("TAG","autoRequestStock");
		else{
			L.d("TAG","autoRequestStock code="+str);
			mLoading = true;
			showProgress();
			m_MarketType = 0;
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryStock(str, m_MarketType);
		}
    }
    
    /**
     * Reads the code, price and market from the form. mmlb is 1 for buy and 2 for sell, and any
     * positive mTradeBSType replaces it. Market-price requests add the type value as two digits,
     * so 4 is sent as "04".
     */
    void sendQueryMaxNumRequest(){
		L.d(TAG, "sendQueryMaxNumRequest");
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
		int market = m_MarketType;
		int money = m_MoneyType;
		String zqdm = m_edit_code.getText().toString();
		String wtjg = m_edit_trade_price.getText().toString();
		
		if (wtjg != null && wtjg.equals("0"))
		{
			L.e(TAG, "sendQueryMaxNumRequest--->wtjg = 0!");
			return;
		}
		
		int mmlb = 1;
		if(mViewType==2)
			mmlb = 2;
		if (mTradeBSType > 0)
			mmlb = mTradeBSType;
				
		mMyApp.mTradeNet.setMainHandler(mHandler);
		L.i(TAG, "sendQueryMaxNumRequest--->gdzh = " + gdzh + ", market = " + market + ", zqdm = " + zqdm
				+ ", wtjg = " + wtjg + ", mmlb = " + mmlb + ", money = " + money);
		
		if (mTradeType == TRADE_TYPE_SPECIAL)
		{
			DecimalFormat df=new DecimalFormat("00");
			String sjlb = df.format(mTradeTypeValue);
			mMyApp.mTradeNet.Request_QueryMaxNum_SJWT(gdzh, market, zqdm, 
					wtjg, mmlb, money, m_StockType, -1, sjlb);
		}
		else
		{
			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, market, zqdm, 
					wtjg, mmlb, money, m_StockType, -1);
		}
	}
    
    /**
     * Runs only on the buy form. Unlike sendQueryMaxNumRequest, only the margin types 48 to 51
     * replace mmlb here, and every other type queries as a plain buy.
     */
    protected void autoRequestMoney(String zqdm) {
    	L.d(TAG, "autoRequestMoney--->mViewType = " + mViewType);
		if(mViewType==1){
			int mmlb = 1;
			if (mTradeBSType == 48 || mTradeBSType == 49 
			 || mTradeBSType == 50 || mTradeBSType == 51)
			{
				mmlb = mTradeBSType;
			}
			
			String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
			String price_now = m_edit_trade_price.getText().toString();
			L.i(TAG, "autoRequestMoney--->gdzh = " + gdzh + ", market = " + m_MarketType + ", zqdm = " + zqdm
					+ ", wtjg = " + price_now + ", mmlb = " + mmlb + ", money = " + m_MoneyType);
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			if (mTradeType == TRADE_TYPE_SPECIAL)
			{
				DecimalFormat df = new DecimalFormat("00");
				String sjlb = df.format(mTradeTypeValue);
				mMyApp.mTradeNet.Request_QueryMaxNum_SJWT(gdzh, m_MarketType, zqdm,
						price_now, mmlb, m_MoneyType, m_StockType, -1, sjlb);
			}
			else
			{
				mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, m_MarketType, zqdm, 
						price_now, mmlb, m_MoneyType, m_StockType, -1);
			}
		}
	}
    
	/**
	 * The amount field must hold an integer, since it is parsed before anything is sent.
	 * validateInput is the check on that path.
	 */
	protected void sendRequest(int flag){
		L.d(TAG, "SendRequest");
		
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
		int market = m_MarketType;
		String zqdm = m_edit_code.getText().toString();
		String wtjg = m_edit_trade_price.getText().toString();
		int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
		int mmlb = 1;
		if(mViewType == 2)
			mmlb = 2;
		
		mLoading = true;
		showProgress();
		
		if (mTradeBSType > 0)
			mmlb = mTradeBSType;
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		// Normal orders choose between three requests. Type 51 sends the serial number from
		// m_edit_no. A non-zero tsbz from the prompt reply sends the prompt-flag variant. Anything
		// else sends the plain order.
		if (mTradeType == TRADE_TYPE_NORMAL)
		{
			if (mmlb == 51)
			{
				String wtbh = m_edit_no.getText().toString();
				mMyApp.mTradeNet.Request_Entrust_MQHK(gdzh, market, zqdm, wtjg, wtsl, mmlb, wtbh);
			}
			else 
			{
				if (m_tagTrade_TS_19 != null && m_tagTrade_TS_19.tsbz != 0)
				{
					mMyApp.mTradeNet.Request_Entrust_TS(gdzh, market, zqdm, wtjg, wtsl, mmlb, m_tagTrade_TS_19.tsbz);
				}
				else
				{
					mMyApp.mTradeNet.Request_Entrust(gdzh, market, zqdm, wtjg, wtsl, mmlb);
				}
			}
		}
		else if (mTradeType == TRADE_TYPE_SPECIAL)
		{
			DecimalFormat df = new DecimalFormat("00");
			String sjlb = df.format(mTradeTypeValue);
			mMyApp.mTradeNet.Request_Entrust(gdzh, market, zqdm, wtjg, wtsl, mmlb, sjlb);
		}
	}
	
	public void SendRZMXRequest()
	{
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_RZDetail("", "", 0, 0, 0, 500);
	}
	
	/**
	 * The stored prompt information is cleared before each query, so a stale tsbz from an earlier
	 * stock is not used if no reply 19 comes back.
	 */
	public void sendRequest_TS_19()
	{
		int market = m_MarketType;
		String zqdm = m_edit_code.getText().toString();
		
		m_tagTrade_TS_19.reset();
		
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_TS_Query_19(zqdm, market);
	}
	
    public Button m_btn_Back;
    public Button m_btn_Test;
    
	/**
	 * Looks up, wires and shows the back button only on the first call.
	 */
	public void showBtnBack(){
		if (m_btn_Back == null)
		{
			m_btn_Back = (Button) findViewById(R.id.button_back);
			m_btn_Back.setOnClickListener(mBtnBackListener);
			m_btn_Back.setVisibility(View.VISIBLE);
		}
	}
	
    public View.OnClickListener mBtnBackListener;
    
    public View.OnClickListener mBtnTestListener;
	
	/**
	 * The checks run in order: a code of at least five characters, a price above zero, an amount
	 * above zero, then a chosen market-price type for special orders. Only the first failure is
	 * reported, with a toast and focus moved to the field concerned.
	 */
	protected boolean validateInput(){
		boolean isRight = false;
		
		String zqdm = m_edit_code.getText().toString();
		if(zqdm.length()<5){
			L.e(TAG, "SendRequest->zqdm<5");
			CustomToast.show(mContext, "证券代码不正确！");
			m_edit_code.requestFocusFromTouch();
		}
		else{
			String wtjg = m_edit_trade_price.getText().toString();
			if(wtjg.length()<=0 || Float.valueOf(wtjg)<=0){
				L.e(TAG, "SendRequest->wtjg<=0");
				CustomToast.show(mContext, "价格不正确！");
				m_edit_trade_price.requestFocusFromTouch();
			}
			else{
				String wtsl = m_edit_trade_amount.getText().toString();
				if(wtsl.length()<=0 || Integer.valueOf(wtsl)<=0){
					L.e(TAG, "SendRequest->wtsl<=0");
					CustomToast.show(mContext, "数量不正确！");
					m_edit_trade_amount.requestFocusFromTouch();
				}
				else{
					if (mTradeType == TRADE_TYPE_SPECIAL && mTradeTypeValue == 0)
					{
						L.e(TAG, "SendRequest->mTradeTypeValue=0");
						CustomToast.show(mContext, "请选市价类型！");
					}
					else
						isRight = true;
				}
			}
		}
		return isRight;
	}
	
    /**
     * Only warns and never changes the price. "0" and empty input are ignored, and each bound is
     * checked only once it has been loaded above zero.
     */
    protected void validatePrice(String price){
    	if (price != null && price.length() > 0)
    	{
    		if (price.compareToIgnoreCase("0") == 0)
    			return;

    		double dprice = Double.parseDouble(price);
    		if(dprice > m_price_up && m_price_up>0 && dprice > 0)
        		CustomToast.show(mContext, "委托价格已超过涨停价");
        	else if(dprice < m_price_down && m_price_down>0 && dprice > 0)
        		CustomToast.show(mContext, "委托价格已低于跌停价");
    	}
    }
    
    /**
     * Compares against the maximum label. The label must hold an integer here, unlike the lot
     * buttons, which fall back to a double parse.
     */
    protected void validateAmount(String value){
    	if (value != null && value.length() > 0)
    	{
    		int amount = Integer.parseInt(value);
    		int max = Integer.parseInt(m_txt_amount_max.getText().toString());
    		if(amount>max)
        		CustomToast.show(mContext, "下单数量已超过最大值");
    	}
    }
	
	/**
	 * Pre-fills a sell from a chosen holding row. The column names come from the config table by
	 * id: 7 for the market in mListExtendData, and 8 for the code and 22 for the available
	 * quantity in mListDetailData. For example, an available quantity of "1500" gives a maximum
	 * label of 1500 and a seek bar of 15 lots.
	 */
	public void initFromKeepStock(){
		L.d(TAG, "initFromKeepStock");
		if(mListDetailData != null && mListDetailData.size()>0){
			mIsSellFromStock = true;
			String str, str1, str2;
			// A missing or non-numeric market value makes the parse throw NumberFormatException,
			// and market 1 is used instead.
			str = mListExtendData.get(mMyApp.tradeHV_cfg_table_IdName.get(7)); //市场代码
			int scdm;
			try {
				scdm = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				scdm = 1;
			}

			str = mMyApp.m_AccountInfo.getAccount(scdm);
			if(str.length()>0)
				m_txt_account.setText(str);
			
			str1 = mListDetailData.get(mMyApp.tradeHV_cfg_table_IdName.get(8)); //证券代码
			// Setting a six-character code here also starts the stock query through the code
			// watcher.
			m_edit_code.setText(str1);
			
			str2 = mListDetailData.get(mMyApp.tradeHV_cfg_table_IdName.get(22));
			str = "0";
			m_edit_trade_amount.setText(str);

			m_txt_amount_min.setText("0");
			m_txt_amount_max.setText(str2 == null ? "0" : str2);
			m_seek.setMax(Integer.parseInt(str2 == null ? "0" : str2)/BUYSELL_AMOUNT_UNIT);
			m_seek.setProgress(0);
			
			enableCtrlsFromOtherPage();
		}
		else
			L.e(TAG, "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
	}
	
	public void setStockBoard(SH_TradeBuySell_StockBoard view){
		if (view == null) {
			L.e(TAG, "StockBoard==null!");
		}
		mStockBoard = view;
	}
	
	String mPriceSell1;
	/**
	 * An empty price from the board restores the default picked in the last stock reply.
	 */
	void updatePriceFromStockBoard(String str){
		if (str == null || str.length() <= 0)
			str = mPriceSell1;
		
		m_edit_trade_price.setText(str);
	}
	
	private Timer mTimer_QueryMaxNum;
	// 价格输入停止一秒后再查询最大可委托数量
	private int procAutoQueryMaxNum() {
		L.w(TAG, "procAutoQueryMaxNum");
		if (mTimer_QueryMaxNum != null)
			mTimer_QueryMaxNum.cancel();
		mTimer_QueryMaxNum = new Timer();
		mTimer_QueryMaxNum.schedule(new TimerTask() {
			public void run() {
				cancel();
				String str = null;
				str = m_edit_code.getText().toString();
				if ( str.length() == 6 )
				{
					sendQueryMaxNumRequest();
				}
			}
		}, 1000L, 1000L);
		return 0;
	}
    
    /**
     * The decimal count is taken from the string's own formatting. For example, "10.50" sets 2 and
     * "10" sets 0. setText then fires the price watcher, which schedules the maximum-quantity
     * query.
     */
    protected void setPrice(String str)
    {
    	L.d("dot", "setPrice");
    	int len = str.length();
    	int posDot = str.indexOf(".");
    	L.d("dot", "setPrice:posDot = " + posDot);
    	if(posDot > 0){
			m_price_dotLen = len - posDot - 1;
			L.d("dot", "1setPrice:m_price_dotLen = " + m_price_dotLen);
			m_edit_trade_price.setText(str);
		}
		else{
			m_price_dotLen = 0;
			L.d("dot", "2setPrice:m_price_dotLen = " + m_price_dotLen);
			m_edit_trade_price.setText(str);
		}
    }
    
    /**
     * Relabels the form for the given type and shows or hides extra rows. It must run after
     * initCtrls, because m_txt_quantity and m_button_commit are used directly.
     */
    public void setTradeBSType(int type)
    {
    	mTradeBSType = type;
    	
    	if (mTradeBSType == 187)
        {
        	View view_line = findViewById(R.id.line_7);
        	view_line.setVisibility(View.GONE);
        }
        else if (mTradeBSType == 48)
        {
        	m_txt_quantity.setText("可融额度：");
        }
        else if (mTradeBSType == 49)
        {
        	m_txt_quantity.setText("可融额度：");
        	View view_line = findViewById(R.id.line_7);
        	view_line.setVisibility(View.VISIBLE);
        }
        else if (mTradeBSType == 50)
        {
        	m_txt_quantity.setText("股票负债：");
        }
        else if (mTradeBSType == 51)
        {
        	m_txt_quantity.setText("资金负债：");
        	View view_line_1 = findViewById(R.id.line_33);
        	View view_line_2 = findViewById(R.id.line_7);
        	// For type 51, the row holding the serial-number field is hidden for function ids 2022
        	// and 2018 and shown otherwise.
        	if (m_function_id == 2022 || m_function_id == 2018)
        	{
        		view_line_1.setVisibility(View.GONE);
        	}
        	else
        	{
	        	view_line_1.setVisibility(View.VISIBLE);
        	}
        	view_line_2.setVisibility(View.VISIBLE);
        	
        }
        else if (mTradeBSType == 39)
        {
        	View view_line = findViewById(R.id.line_7);
        	view_line.setVisibility(View.GONE);
        	
        	TextView txt = (TextView) findViewById(R.id.txt_usable);
			txt.setText("最大行权数：");
			txt = (TextView) findViewById(R.id.txt_code);
			txt.setText("行权代码：");
			txt = (TextView) findViewById(R.id.txt_trade_price);
			txt.setText("行权价格：");
			txt = (TextView) findViewById(R.id.txt_trade_amount);
			txt.setText("行权数量：");
			m_button_commit.setText("行  权");
        }
        else if (mTradeBSType == 9)
        {
        	View view_line = findViewById(R.id.line_7);
        	view_line.setVisibility(View.GONE);
        	
        	TextView txt = (TextView) findViewById(R.id.txt_usable);
			txt.setText("可委托数量：");
			txt = (TextView) findViewById(R.id.txt_trade_price);
			txt.setText("委托价格：");
			txt = (TextView) findViewById(R.id.txt_trade_amount);
			txt.setText("委托数量：");
			m_button_commit.setText("可转债转股");
			// The longer commit label needs the button to size to its text.
			RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)m_button_commit.getLayoutParams();
			param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			m_button_commit.setLayoutParams(param);
        }
        else if (mTradeBSType == 64)
        {
        	View view_line = findViewById(R.id.line_7);
        	view_line.setVisibility(View.GONE);
        	
        	TextView txt = (TextView) findViewById(R.id.txt_usable);
			txt.setText("可委托数量：");
			txt = (TextView) findViewById(R.id.txt_trade_price);
			txt.setText("委托价格：");
			txt = (TextView) findViewById(R.id.txt_trade_amount);
			txt.setText("委托数量：");
			m_button_commit.setText("可转债回售");
			RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams)m_button_commit.getLayoutParams();
			param.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			m_button_commit.setLayoutParams(param);
        }
    }
    
    /**
     * Swaps the normal price row for the market-price type row. The type spinner is created once
     * with placeholder choices, which keeps mTradeTypeValue at 0 until a stock reply loads real
     * ones.
     */
    public void setTradeType(int type)
    {
    	mTradeType = type;
    	
    	View view_normal = findViewById(R.id.line_5);
    	View view_special = findViewById(R.id.line_trade_type);
    	if (type == TRADE_TYPE_NORMAL)
    	{
    		view_normal.setVisibility(View.VISIBLE);
    		view_special.setVisibility(View.GONE);
    	}
    	else if (type == TRADE_TYPE_SPECIAL)
    	{
    		view_normal.setVisibility(View.GONE);
    		view_special.setVisibility(View.VISIBLE);
    		
    		if (m_spinner_trade_type == null)
    		{
    			m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
    			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
    					(mContext,	R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
    			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			m_spinner_trade_type.setAdapter(adapter);
    			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_none_Listener);
    			m_spinner_trade_type.setSelection(0);
    		}
    	}
    }
    
    /**
     * Maps a spinner position to the type value sent as sjlb. For markets 2 and 4, positions 0 to
     * 4 give 1 to 5. For other markets, position 0 gives 4 and position 1 gives 6. Any position
     * with no row in the table returns 0.
     */
    public int getTradeTypeValueByMarket(int selected, int market)
    {
    	int ret_val = 0;
    	
    	if (market == 2 || market == 4)
    	{
	    	int[][] val_table = {{1, 1},
	    						 {2, 2},
	    						 {3, 3},
	    						 {4, 4},
	    						 {5, 5}};
	    	
	    	for (int i=0; i<val_table.length; i++)
	    	{
	    		if (val_table[i][0] == selected+1)
	    		{
	    			ret_val = val_table[i][1];
	    			break;
	    		}
	    	}
    	}
    	else
    	{
	    	int[][] val_table = {{1, 4},
	    						 {2, 6}};
	    	
	    	for (int i=0; i<val_table.length; i++)
	    	{
	    		if (val_table[i][0] == selected+1)
	    		{
	    			ret_val = val_table[i][1];
	    			break;
	    		}
	    	}
    	}
    	
    	return ret_val;
    }
    
    /**
     * Sends nothing when the code field is empty.
     */
    public void SendQueryStockFuZhaiRequest()
    {
    	L.d(TAG, "SendQuery_StockFuZhaiRequest");
    	String zqdm = m_edit_code.getText().toString();
    	if (zqdm == null || zqdm.length() <= 0)
    	{
    		L.e(TAG, "SendQuery_StockFuZhaiRequest--->zqdm==null!");
    		return;
    	}
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
		int market = m_MarketType;
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_RZRQ_Query_StockFuZhai(gdzh, zqdm, market, 179);
    }
    
    /**
     * Fills the serial-number field from the selection screen and runs the detail query at once,
     * as Enter does.
     */
    public void setCodeFromRZMX(String str)
    {
    	if (str != null && str.length() > 0)
    	{
    		L.d(TAG, "setCodeFromRZMX--->str = " + str);
    		
    		m_edit_no.setText(str);
    		SendRZMXRequest();
    	}
    }
    
    /**
     * Clears the form first, so the new code starts from an empty field. Setting a six-character
     * code then triggers the stock query through the code watcher.
     */
    public void initFromQuery(String str)
    {
    	L.d(TAG, "initFromQuery--->str = " + str);
    	if(str == null || str.length() <= 0)
    	{
    		L.e(TAG, "initFromQuery--->val==null");
    		return;
    	}
    	
    	resetCtrls();
    	
    	String gdzh = mMyApp.m_AccountInfo.getAccount(1);
		if(gdzh.length()>0)
			m_txt_account.setText(gdzh);
    	
    	m_edit_code.setText(str);
    }
    
    /**
     * The function id chooses whether line_33 is shown and which config entries load. initConfig
     * runs after the id is stored because both lookups are keyed on it.
     */
    public void setFunctionID(int id)
    {
    	m_function_id = id;
    	
    	View view_line = findViewById(R.id.line_33);
    	View view_7 = findViewById(R.id.line_7);
    	if (m_function_id == 2003 || m_function_id == 2024)
    	{
    		view_line.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		view_line.setVisibility(View.GONE);
    	}
    	
    	initConfig();
    }
    
    private void initConfig()
    {
    	initConfig_RZRQ();
    	initConfig_Trade();
    }
    
    private void initConfig_Trade()
    {
    	m_tag_Trade_TS_Item = mMyApp.m_TradeCfgMgr.initTS_Item(m_function_id);
    	if (m_tag_Trade_TS_Item == null)
    	{
    		L.e(TAG, "initConfig_Trade--->m_tag_Trade_TS_Item==null");
    	}
    }
    
    private void initConfig_RZRQ()
    {
    	// The config key is "f_" followed by the id, for example "f_2003". The query button is
    	// hidden when the entry's query_id is 0 or below. The button is left alone when there is
    	// no entry or initCtrls has not yet found the button.
    	m_tag_RZRQ_Query = mMyApp.m_TradeCfgMgr.initRZRQ_Query("f_" + m_function_id);
    	if (m_tag_RZRQ_Query == null)
    	{
    		L.e(TAG, "initConfig_RZRQ--->m_tag_RZRQ_Query==null");
    	}
    	else if (m_btn_query == null)
    	{
    		L.e(TAG, "initConfig_RZRQ--->m_btn_query==null");
    	}
    	else
    	{
    		L.e(TAG, "initConfig_RZRQ--->query_id = " + m_tag_RZRQ_Query.query_id);
    		m_btn_query.setVisibility(m_tag_RZRQ_Query.query_id <= 0 ? View.GONE : View.VISIBLE);
    	}
    }
    
    /**
     * Builds the confirmation text from the current form and closes any earlier confirmation
     * first. On confirm, a configured prompt item sends the order through doTS; otherwise the
     * order is sent directly.
     */
    protected void doEntrust(){
		closeDlg(m_dlg_5);
		
		String strMsg =  new String();
		strMsg += "资金账号：" + mMyApp.m_AccountInfo.ZJZH + "\n";
		strMsg += "股东账号：" + mMyApp.m_AccountInfo.getAccount(m_MarketType) + "\n";		
		strMsg += "证券代码：" + m_edit_code.getText().toString() + " (" + m_txt_name.getText().toString() + ")" + "\n";
		if (mTradeBSType == 51)
		{
			String wtbh = m_edit_no.getText().toString();
			if (wtbh.length() > 0)
			{
				strMsg += "还款方式：按笔还" + "\n";
				strMsg += "流水编号：" + wtbh + "\n";
			}
			else
			{
				strMsg += "还款方式：按金额还" + "\n";
			}
		}
		if (mTradeBSType == 48)
			strMsg += "交易类别：" + "融资买入" + "\n";
		else if (mTradeBSType == 49)
			strMsg += "交易类别：" + "融券卖出" + "\n";
		else if (mTradeBSType == 50)
			strMsg += "交易类别：" + "买券还券" + "\n";
		else if (mTradeBSType == 51)
			strMsg += "交易类别：" + "卖券还款" + "\n";
		else if (mTradeBSType == 186)
			strMsg += "交易类别：" + "担保品买入" + "\n";
		else if (mTradeBSType == 187)
			strMsg += "交易类别：" + "担保品卖出" + "\n";
		else if (mTradeBSType == 39)
			strMsg += "交易类别：" + "行权" + "\n";
		else if (mTradeBSType == 9)
			strMsg += "交易类别：" + "转股" + "\n";
		else if (mTradeBSType == 64)
			strMsg += "交易类别：" + "回售" + "\n";
		else if (mViewType == 2)
			strMsg += "交易类别：" + "卖出" + "\n";
		else
			strMsg += "交易类别：" + "买入" + "\n";
		
		if (mTradeType == TRADE_TYPE_SPECIAL)
		{
			String type_Array[] = getResources().getStringArray(R.array.sh_trade_style_all);
			// mTradeTypeValue is used as a 1-based index into the combined array, so the value 4
			// reads entry 3.
			strMsg += "市价类别：" + type_Array[mTradeTypeValue-1] + "\n";
		}
		
		if (mTradeBSType == 39)
		{
			if (mTradeType != TRADE_TYPE_SPECIAL)
				strMsg += "行权价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "行权数量：" + m_edit_trade_amount.getText().toString() + "\n";
		}
		else if (mTradeBSType == 9)
		{
			if (mTradeType != TRADE_TYPE_SPECIAL)
				strMsg += "转股价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "转股数量：" + m_edit_trade_amount.getText().toString() + "\n";
		}
		else if (mTradeBSType == 64)
		{
			if (mTradeType != TRADE_TYPE_SPECIAL)
				strMsg += "回售价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "回售数量：" + m_edit_trade_amount.getText().toString() + "\n";
		}
		else if (mViewType == 2)
		{
			if (mTradeType != TRADE_TYPE_SPECIAL)
				strMsg += "卖出价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "卖出数量：" + m_edit_trade_amount.getText().toString() + " 股" + "\n";
		}
		else
		{
			if (mTradeType != TRADE_TYPE_SPECIAL)
				strMsg += "买入价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "买入数量：" + m_edit_trade_amount.getText().toString() + " 股"+ "\n";
		}
		strMsg += "\n您确认要委托吗？";
		m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost)
			.setTitle("委托确认")
			.setMessage(strMsg)
			.setPositiveButton("确定",
	     			new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int whichButton) 
	     		{
	     			if (m_tag_Trade_TS_Item != null && m_tag_Trade_TS_Item.change_index_1 >= 0 && m_tag_Trade_TS_Item.change_index_2 >= 0)
	     				doTS();
	     			else
	     				sendRequest(0);
	     		}
	     	})
	     	.setNegativeButton("取消",
	     			new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int whichButton) {
	     		}
	     	})
	     	.create();
		m_dlg_5.show();
	}
	
	/**
	 * Acts only when xysy is 0, 4 or 6. For any other value, confirming the order sends nothing
	 * and shows nothing.
	 */
	protected void doTS(){
		closeDlg(m_dlg_ts);
		if (m_tagTrade_TS_19 == null)
		{
			L.e(TAG, "doTS--->m_tagTrade_TS_19==null!");
			return;
		}
		
		L.d(TAG, "doTS--->" + 
				"zqdm = " + m_tagTrade_TS_19.zqdm +
				", market = " + m_tagTrade_TS_19.market +
				", tsbz = " + m_tagTrade_TS_19.tsbz +
				", xysy = " + m_tagTrade_TS_19.xysy +
				", czlb = " + m_tagTrade_TS_19.czlb +
				", msg = " + m_tagTrade_TS_19.msg);
		
		switch(m_tagTrade_TS_19.xysy)
		{
			case 0:
			case 4:
			case 6:
				showTSDlg(m_tagTrade_TS_19.xysy);
				break;
			default:
				break;
		}
	}
	
	/**
	 * With no prompt text, xysy 4 or 6 together with czlb 1 opens the prompt activity, and every
	 * other case sends the order straight away. With prompt text, a dialog is shown first. Under
	 * czlb 1, confirming opens the activity for 4 or 6 and otherwise sends. Any other czlb always
	 * sends on confirm.
	 */
	protected void showTSDlg(int xysy)
	{
		if (m_tagTrade_TS_19 == null)
		{
			L.e(TAG, "showTSDlg--->m_tagTrade_TS_19==null!");
			return;
		}
		if (m_tagTrade_TS_19.msg == null || m_tagTrade_TS_19.msg.length() <= 0)
		{
			L.e(TAG, "showTSDlg--->m_tagTrade_TS_19.msg==null!");
			if ((m_tagTrade_TS_19.xysy == 4 || m_tagTrade_TS_19.xysy == 6) && m_tagTrade_TS_19.czlb == 1)
			{
				mMyApp.mTabHost.popupTSActivity(m_tagTrade_TS_19.xysy);
			}
			else
			{
				sendRequest(0);
			}
			return;
		}
		
		L.d(TAG, "showTSDlg");
		if (m_tagTrade_TS_19.czlb == 1)
		{
			m_dlg_ts = new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle("提示")
				.setMessage(m_tagTrade_TS_19.msg)
				.setPositiveButton("确定",
		     			new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) 
		     		{
		     			if (m_tagTrade_TS_19.xysy == 4 || m_tagTrade_TS_19.xysy == 6)
		     			{
		     				mMyApp.mTabHost.popupTSActivity(m_tagTrade_TS_19.xysy);
		     			}
		     			else
		     			{
		     				sendRequest(0);
		     			}
		     		}
		     	})
		     	.setNegativeButton("取消",
		     			new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) {
		     		}
		     	})
		     	.create();
			m_dlg_ts.show();
		}
		else
		{
			m_dlg_ts = new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle("提示")
				.setMessage(m_tagTrade_TS_19.msg)
				.setPositiveButton("确定",
		     			new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) 
		     		{
		     			sendRequest(0);
		     		}
		     	})
		     	.setNegativeButton("取消",
		     			new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) {
		     		}
		     	})
		     	.create();
			m_dlg_ts.show();
		}
	}
}
