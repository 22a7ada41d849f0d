/*
 * Runs a Hong Kong stock buy or sell order form. It looks up a typed code, fills in the name,
 * last, bid and ask prices, lot size and currency, and then sends a new order or a change to an
 * existing one. A five-character code starts a trade-side stock query. Its reply (mHandler, what
 * 200, arg1 20) sets the default price and asks for quote data. The quote reply (mHqHandler, what
 * 100) fills whatever the trade reply left empty and asks for the maximum buy or sell quantity,
 * whose reply (arg1 26) fills the quantity labels. Committing validates the input, can fetch fee
 * estimates with a five-second timer as fallback, shows a confirmation dialog and then sends the
 * order, possibly after a password dialog. Before each request the shared client is pointed at
 * mHandler (trade calls) or mHqHandler (quotes), so the reply comes back to the matching handler.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_General;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagTaxData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.ui.MsgPrompt;

public class TradeBuySell_SendOrder_Base extends TradeBuySell_Base {
	// 港股价位表：价格上限（万分之一元）及对应的最小价位
	public final int[] j = { 0, 2500, 5000, 100000, 200000, 1000000,
			2000000, 5000000, 10000000, 20000000, 50000000, 99950000 };
	/**
	 * Tick sizes, index-aligned with j and in the same ten-thousandths unit. A price takes w[i]
	 * for the first i with price < j[i]. For example, 5001 (0.5001) is first below j[3]=100000, so
	 * its tick is w[3]=100, which is 0.01. Only negative prices fall below j[0]=0, so they get a
	 * zero tick. At or above 99950000 no band matches.
	 */
	public final int[] w = { 0, 10, 50, 100, 200, 500, 1000, 2000, 5000,
			10000, 20000, 50000 };
	public static final String TAG = "TradeBuySell_SendOrder_Base";
	/**
	 * Static, so one value is shared by every instance; initConfig overwrites it from
	 * QLMobile.HK_Price_Game. PRICE_FROM_XJ fills the order price with the last price. Any other
	 * value fills it with the opposite best price.
	 */
	static public int PRICE_MODE = 0x00;
	public static final int MAX_STOCK_CODE_LENGTH = 5;//港股代码最大长度是5
	public static final int SPINNER_XJP = 0;
	public static final int SPINNER_JJP = 1;
	public static final int SPINNER_JJXJP = 2;
	public static final int SPINNER_ZQXJP = 3;
	public static final int SPINNER_TBXJP = 4;
	
	public View m_group1;
	public View m_group2;
	public EditText m_edit_code;
	public TextView m_txt_name;
	public TextView m_btn_code_cancle; // 清空输入框

	public Button m_btn_Test; // 测试按钮
	public Button m_btn_Back; // 返回交易页
	public View.OnClickListener mBtnBackListener;
	public View.OnClickListener mBtnTestListener;
	public TextView m_txt_trade_1; // 买1/卖1
	public TextView m_txt_trade_1_num;
	public TextView m_txt_trade_2; // 卖1/买1
	public TextView m_txt_trade_2_num;
	public TextView m_txt_price_num; // 最新
	public TextView m_txt_quantity_num; // 最大可买数量
	public TextView m_txt_usable_num; // 可用/可卖
	public TextView m_txt_money_type; // 货币种类
	public TextView m_txt_price_diff_num; // 价格梯度
	public TextView m_txt_amount_change_num; // 数量变化
	public TextView m_txt_right; // 权限，延迟/实时
	public Spinner m_spinner_trade_type;
	public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
	public Button m_button_help;
	public View.OnClickListener m_button_help_Listener;
	public Button m_button_commit;
	public View.OnClickListener m_button_commit_Listener;
	public Button m_button_reset;
	public View.OnClickListener m_button_reset_Listener;

	/**
	 * Lot size. The amount plus and minus buttons step by it, and the maximum-buy calculation
	 * receives it. It is set from trade field 35 and is replaced by the quote's unit when the
	 * quote supplies the prices. It stays 0 until a stock is loaded, so the buttons then add or
	 * subtract nothing.
	 */
	public int m_amount_change_num;
	public double m_price_diff_num;

	public Button m_button_trade_price_minus;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public Button m_button_trade_price_plus;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public Button m_button_trade_amount_minus;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public Button m_button_trade_amount_plus;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public TextView m_txt_trade_price;
	public EditText m_edit_trade_price;
	public TextWatcher m_edit_trade_price_watcher;
	public TextView m_txt_trade_amount;
	public EditText m_edit_trade_amount;
	public TextWatcher m_edit_trade_amount_watcher;
	public TextWatcher m_edit_code_watcher;

	public int mViewType = 0x01; // 1=买入;2=卖出
	public int mParentViewType = -1; // 父视图类型
	public int m_BuySell_FromWhere_flag = -1; // 交易买卖页面被哪些页面init
	public boolean mIsSellFromStock = false; // 是否由交易持股-卖出来init
	/**
	 * When true, the stock-info reply keeps the loaded price and amount, resetCtrls keeps the
	 * stock fields, and sendRequest sends a change request instead of a new order.
	 */
	public boolean mIsinitFromModifyOrder = false; // 是否由交易撤改-改单来init

	// HK-TradeType Data
	public int m_iSel_TradeType = 0; // 选择的交易盘别
	/**
	 * Loaded by initConfig. It supplies the spinner's trade-type list, the help text, and the
	 * flags that switch the fee, available-amount and turnover tips. It must be set before
	 * initCtrls builds the spinner adapter.
	 */
	tag_Trade_General m_tag_Trade_General;

	// Strings
	public Map<String, String> mListDetailData = new HashMap<String, String>();
	/**
	 * Both maps are filled by the caller with column title to value for an order or a holding.
	 * initFromModifyOrder, initFromKeepStock and sendChangeRequest read them by their Chinese
	 * column titles.
	 */
	public Map<String, String> mListExtendData = new HashMap<String, String>();

	public int m_iMoneyType = 0;
	public int m_MarketType = 0;
	public int m_StockType = 0;

	/**
	 * Cleared by procAutoQueryTax at the start of each fee query. It is set when message 1145 is
	 * handled, so whichever of the tax reply or the five-second timer comes first asks for the
	 * dialog, and the later one usually does not.
	 */
	public boolean mIsTaxReturned = false;
	public boolean mIsEntrustInfoPopuped = false;
	protected ArrayList<tagTaxData> mListTaxDatas = new ArrayList<tagTaxData>();
	/**
	 * Per-instance flag, true when the trade reply supplied any of last, bid or ask. While it is
	 * true the quote handler leaves the price labels, the default order price and the lot size as
	 * they are.
	 */
	boolean m_bPriceFromTrade = false;
	/**
	 * Raw strings from the last stock-info reply. In last-price mode m_strNow is written into the
	 * order price box as is, even when it is empty.
	 */
	String m_strNow = new String();
	String m_str_B1 = new String();
	String m_str_S1 = new String();
	/**
	 * These flags are static, so buy and sell views share them. autoRequestStock clears all four
	 * before each lookup, and the stock-info reply sets each one from its own field.
	 */
	public static boolean m_bNameFromTrade = false;
	public static boolean m_bNowPriceFromTrade = false;
	public static boolean m_bB1PriceFromTrade = false;
	public static boolean m_bS1PriceFromTrade = false;
	public static final int PRICE_FROM_BS = 0x00;
	public static final int PRICE_FROM_XJ = 0x01;

	/**
	 * 交易接口返回数据的处理
	 */
	Handler mHandler = new Handler() {
		// Handles trade-server replies on the thread whose looper the Handler was built on.
		// Message 200 carries a result set whose kind is in arg1. Messages 201 to 204 are errors,
		// lock, timeout and disconnect, and go to the base class's handlers. Message 1145 is
		// posted locally to open the confirmation dialog.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// Fee estimate reply. Name/value pairs from fields 25 and 26 replace the previous
				// mListTaxDatas contents, and rows with an empty name are dropped.
				if (msg.arg1 == 36) { // 税费数据
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					mListTaxDatas.clear();

					for (int i = 0; i < mdbf.GetRecNum(); i++) {
						mdbf.Goto(i);

						String name = mdbf.GetFieldValueString(25);
						String value = mdbf.GetFieldValueString(26);
						L.d(TAG, name + ", " + value);
						if (name != null && name.length() > 0) {
							tagTaxData obj = new tagTaxData(name, value);
							mListTaxDatas.add(obj);
						}
					}

					// Requests the dialog only if the timer has not already done so.
					// popupEntrustInfoDlg also ignores a second request while its dialog is open,
					// which covers the case where both messages are queued before either is
					// handled.
					if (!mIsTaxReturned) {
						Message msg_show = new Message();
						msg_show.what = 1145;
						mHandler.sendMessage(msg_show);
					}
				} else if (msg.arg1 == 26) { // 最大可买/可卖数量
					// Maximum quantity reply, the last step of a lookup, so it closes the progress
					// shown by autoRequestStock or sendRequest. For a buy, field 31 is shown raw
					// and the usable amount is recomputed locally. For a sell, field 23 becomes
					// the usable amount directly.
					if (mLoading) {
						mLoading = false;
						closeProgress();
					}
					enableCtrls();

					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					if (mViewType == 1) {// Buy
						String str = mdbf.GetFieldValueString(31); // GML 股票最大可买
						if (str == null || str.length() <= 0)
							str = "0";
						m_txt_quantity_num.setText(str);
						L.d(TAG, "Buy->Func_QueryMaxNum GML = " + str);

						String strNowPirce = m_edit_trade_price.getText()
								.toString();
						// Skipped while the lot size is 0 or the price box is empty, in which case
						// the usable label keeps its previous text.
						if (str.length() > 0 && m_amount_change_num > 0
								&& strNowPirce != null
								&& strNowPirce.length() > 0) {
							try {
								// The calculation gets the raw maximum, the currency, the entered
								// price and the lot size. A negative result shows as 0. A price
								// box holding "-" (trade type id 1) makes Double.valueOf throw,
								// and the label becomes 0.
								int iValidAmount = (int) mMyApp.mTestFee
										.GetCalcMaxBuyResult(9L,
												Double.parseDouble(str),
												m_iMoneyType,
												Double.valueOf(strNowPirce),
												m_amount_change_num);
								m_txt_usable_num
										.setText(String
												.valueOf(iValidAmount < 0 ? 0
														: iValidAmount));
							} catch (NumberFormatException e) {
								L.e(TAG, "230");
								m_txt_usable_num.setText("0");
							}
							L.d(TAG,
									"Buy->Func_QueryMaxNum amout = "
											+ m_txt_usable_num.getText()
													.toString());
						}

					} else if (mViewType == 2) {// Sell
						// WTSL 卖出
						int num = mdbf.GetFieldValueINT(23);
						m_txt_usable_num.setText(String.valueOf(num));
						L.w(TAG, "Sell->Func_QueryMaxNum WTSL = " + num);
					}
				} else if (msg.arg1 == 20) { // 证券信息
					// Stock info reply. Name (9), market type (7), stock type (31), currency (6,
					// 15) and lot size (35) come from here. Last (25), bid (40) and ask (50) fill
					// their labels, or "----" when empty. Any non-empty price marks the prices as
					// coming from trade, and each label is coloured against the previous close
					// (21).
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					String str = mdbf.GetFieldValueString(9);
					if (str.length() > 0) {
						m_bNameFromTrade = true;
						m_txt_name.setText(str);
					} else {
						m_bNameFromTrade = false;
					}

					m_MarketType = mdbf.GetFieldValueINT(7);
					m_StockType = mdbf.GetFieldValueINT(31);
					L.d(TAG, "msg.arg1==20--->m_StockType = "
							+ m_StockType);

					String yest = mdbf.GetFieldValueString(21);
					str = mdbf.GetFieldValueString(25); // 交易返回的现在价格
					m_strNow = "";
					m_strNow = str;
					if (m_strNow.length() > 0) {
						m_bPriceFromTrade = true;
						m_bNowPriceFromTrade = true;
					} else {
						m_bNowPriceFromTrade = false;
						str = "----";
					}
					m_txt_price_num.setText(str);
					m_txt_price_num.setTextColor(ViewTools.getTradeColor(str,
							yest));
					L.d(TAG, "Trade   stockprice = " + str);

					str = mdbf.GetFieldValueString(40); // Buy1
					m_str_B1 = "";
					m_str_B1 = str;
					if (m_str_B1.length() > 0) {
						m_bPriceFromTrade = true;
						m_bB1PriceFromTrade = true;
					} else {
						m_bB1PriceFromTrade = false;
						str = "----";
					}
					m_txt_trade_1_num.setText(str);
					m_txt_trade_1_num.setTextColor(ViewTools.getTradeColor(str,
							yest));
					L.d(TAG, "Trade   buy1 = " + str);

					str = mdbf.GetFieldValueString(50); // Sell1
					m_str_S1 = "";
					m_str_S1 = str;
					if (m_str_S1.length() > 0) {
						m_bPriceFromTrade = true;
						m_bS1PriceFromTrade = true;
					} else {
						m_bS1PriceFromTrade = false;
						str = "----";
					}
					m_txt_trade_2_num.setText(str);
					m_txt_trade_2_num.setTextColor(ViewTools.getTradeColor(str,
							yest));
					L.d(TAG, "Trade   sell1 = " + str);

					// 2:	表示港股权限为延时行情
					L.d(TAG, "m_hkrights = " + mMyApp.m_hkrights);
					// With delayed HK rights (value 2), every price-source flag is cleared. The
					// default-price block below is then skipped, and the coming quote reply
					// refills the labels, the default price and the lot size.
					if (mMyApp.m_hkrights == 2) {
						// 延时行情时，从交易取到的数据，不获取
						L.d(TAG, "1111");
						m_bPriceFromTrade = false;
						m_bNowPriceFromTrade = false;
						m_bB1PriceFromTrade = false;
						m_bS1PriceFromTrade = false;
					}

					// 委托价默认取对手价（卖出取买一，买入取卖一），为空时依次取最新价、昨收
					if (m_bPriceFromTrade) {
						// Trade-type id of the selected spinner row. Id 1 leaves the price box as
						// is (it shows "-"), and so does editing an existing order, whose price
						// was loaded from that order.
						final int ind = m_tag_Trade_General.ary_hktradetype
								.get(m_spinner_trade_type
										.getSelectedItemPosition()).id;
						if (ind != 1) {// 配股/增发不填写价格
							if (!mIsinitFromModifyOrder) {
								if (mViewType == 2) {// 卖出
									// Default price: a sell takes the bid and a buy takes the ask.
									// If that value is empty or starts with "--" or "0.000", the
									// last price is used, then the previous close. For example, a
									// buy with an empty ask and last 12.340 fills in 12.340.
									str = mdbf.GetFieldValueString(40);
								} else if (mViewType == 1) {// 买入
									str = mdbf.GetFieldValueString(50);
								}
								L.d(TAG, "sell1 = " + str);
								if (str.length() <= 0 || str.startsWith("--")
										|| str.startsWith("0.000")) {
									str = mdbf.GetFieldValueString(25);
									L.d(TAG,
											"now = "
													+ mdbf.GetFieldValueString(25));
									if (str.length() <= 0
											|| str.startsWith("--")
											|| str.startsWith("0.000")) {
										str = mdbf.GetFieldValueString(21);
										L.d(
												TAG,
												"yest = "
														+ mdbf.GetFieldValueString(21));
									}
								}
								// Last-price mode ignores the fallback chain above and uses
								// m_strNow directly.
								if (PRICE_MODE == PRICE_FROM_XJ)
									m_edit_trade_price.setText(m_strNow);
								else
									m_edit_trade_price.setText(str);
							}

							// 价格梯度
							String strPrice_num = m_edit_trade_price.getText()
									.toString();
							// Shows the tick for the price now in the box. For example, "0.500"
							// gives (int)(0.5*10000)+1 = 5001, tick 100, shown as 0.01. Adding one
							// after truncation lifts a product such as 2499.9999 to 2500, which
							// lands in the next band. Unparsable text shows 0.
							if (strPrice_num.length() >= 0
									&& strPrice_num.compareTo("-") != 0) {
								try {
									int price = (int) (Double
											.parseDouble(strPrice_num) * 10000) + 1;
									double jw = getHKPriceUnit(price) / 10000.0;
									strPrice_num = String.valueOf(jw);
								} catch (NumberFormatException e) {
									L.e(TAG, "486");
									strPrice_num = "0";
								}
								m_txt_price_diff_num.setText(strPrice_num);
								L.d(TAG,
										"Trade   stockprice_diff = "
												+ strPrice_num);
							} else {
								m_txt_price_diff_num.setText("0");
							}
						}
					}

					L.d(TAG,
							"m_hkrights = " + mMyApp.m_hkrights
									+ ", m_bPriceFromTrade = "
									+ m_bPriceFromTrade + ", m_strNow="
									+ m_strNow + ", m_str_B1=" + m_str_B1
									+ ", m_str_S1=" + m_str_S1);

					m_iMoneyType = mdbf.GetFieldValueINT(6);
					str = mdbf.GetFieldValueString(15);
					m_txt_money_type.setText(str);

					// The lot size from trade field 35 drives the amount buttons until a quote
					// reply, if it fills the prices, replaces it.
					m_amount_change_num = mdbf.GetFieldValueINT(35);
					m_txt_amount_change_num.setText(String
							.valueOf(m_amount_change_num));
					// For a fresh order the amount goes back to 0. The watcher is detached during
					// the reset so the change does not run the available-amount tip or the
					// turnover calculation.
					if (!mIsinitFromModifyOrder && false == mIsSellFromStock) {
						L.d(TAG,
								"msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
						m_edit_trade_amount
								.removeTextChangedListener(m_edit_trade_amount_watcher);
						m_edit_trade_amount.setText("0");
						m_edit_trade_amount
								.addTextChangedListener(m_edit_trade_amount_watcher);
					}
					// 行情
					mMyApp.setMainHandler(mHqHandler);
					PublicData.STOCKINFO[] stocklist = new PublicData.STOCKINFO[1];
					stocklist[0] = new PublicData.STOCKINFO();
					stocklist[0].market = 3; // 港股
					stocklist[0].code = m_edit_code.getText().toString();
					globalNetProcess.RequestStockData(mMyApp.mNetClass,
							stocklist, 1);
				} else if (msg.arg1 == 32) { // 委托成功
					// Order accepted. The order number from field 10 is shown, then resetCtrls
					// clears the form for the next order.
					if (mLoading) {
						mLoading = false;
						closeProgress();
					}

					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();

					final String strNumber = "委托编号：\n"
							+ mdbf.GetFieldValueString(10);
					final String strMsg = strNumber;

					m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
							.setTitle("委托已发送")
							.setMessage(strMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					m_dlg_1.show();

					// 委托已发送
					resetCtrls();
				} else if (msg.arg1 == 31) { // 改单成功结果
					// Order change accepted. The order number is shown and the form is left as it
					// is.
					if (mLoading) {
						mLoading = false;
						closeProgress();
					}
					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();
					final String strMsg = "委托编号：\n"
							+ mdbf.GetFieldValueString(10);

					m_dlg_2 = new AlertDialog.Builder(mMyApp.mTabHost)
							.setTitle("改单成功")
							.setMessage(strMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					m_dlg_2.show();
				} else if (msg.arg1 == 28) { // 撤单结果
					// Cancel result. Only a title dialog is shown; no field of the reply is read.
					if (mLoading) {
						mLoading = false;
						closeProgress();
					}
					m_dlg_3 = new AlertDialog.Builder(mMyApp.mTabHost)
							.setTitle("撤单成功")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					m_dlg_3.show();
				}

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
			case 1145: // 弹出委托信息对话框
				mIsTaxReturned = true;
				popupEntrustInfoDlg();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 行情返回处理
	 */
	Handler mHqHandler = new Handler() {
		// Handles quote replies. Case 100 reads the app-wide mMyApp.mTradeStockList. Case 102
		// shows a text prompt when the string is not empty.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// With no quote at all, the form is unlocked and the maximum quantity is queried
				// for the typed code. The user then sees only whatever prices the trade reply
				// gave.
				if (mMyApp.mTradeStockList.size() < 1) { // 未取到行情时直接查询可买卖数量
					if (mLoading) {
						mLoading = false;
						closeProgress();
					}
					enableCtrls();
					
					String zqdm_tmp = m_edit_code.getText().toString();
					sendRequestQueryMaxNum(zqdm_tmp);
				} else {
					tagLocalStockData stock = null;
					// After the loop, stock is the last entry. A list holding one index entry ends
					// handling here, with no maximum-quantity query, so the progress indicator
					// that the arg1 26 reply would close stays up.
					for (int i = 0; i < mMyApp.mTradeStockList.size(); i++) {
						stock = mMyApp.mTradeStockList.get(i);
						if (stock.IsIndex() && mMyApp.mTradeStockList.size() == 1)
							return;
					}

					if (m_bNameFromTrade == false) {
						m_txt_name.setText(stock.name_w);
						m_txt_name.setTextColor(Color.rgb(0, 73, 164));
						L.d(TAG, "Hq   stockname = " + stock.name_w);
					}
					// Only when the trade reply gave no price. Quote prices are formatted with the
					// stock's decimal places, and empty values show as "----".
					if (m_bPriceFromTrade == false) {
						String str = ViewTools.getStringByPrice(stock.now,
								0, stock.pricedot);
						if (str.length() <= 0)	str = "----";
						m_txt_price_num.setText(str);
						m_txt_price_num.setTextColor(ViewTools
								.getTradeColor(stock.now, stock.yesterday));
						L.d(TAG, "Hq   stockprice = " + str);

						str = ViewTools.getStringByPrice(stock.buyprice[0],
								0, stock.pricedot);
						if (str.length() <= 0) str = "----";
						m_txt_trade_1_num.setText(str);
						m_txt_trade_1_num.setTextColor(ViewTools
								.getTradeColor(stock.sellprice[0],
										stock.yesterday));
						L.d(TAG, "Hq   buy1 = " + str);

						str = ViewTools.getStringByPrice(stock.sellprice[0],
								0, stock.pricedot);
						if (str.length() <= 0) str = "----";
						m_txt_trade_2_num.setText(str);
						m_txt_trade_2_num.setTextColor(ViewTools
								.getTradeColor(stock.buyprice[0],
										stock.yesterday));
						L.d(TAG, "Hq   sell1 = " + str);

						// 委托价默认取对手价（卖出取买一，买入取卖一），为空时依次取最新价、昨收
						final int ind = m_tag_Trade_General.ary_hktradetype
								.get(m_spinner_trade_type
										.getSelectedItemPosition()).id;
						// Same default-price rule as the trade reply, except it reads the labels
						// just written. An empty quote shows as "----", which the startsWith("--")
						// test sends on to the last price and then the previous close.
						if (ind != 1) { // 配股/增发不填写价格
							if (!mIsinitFromModifyOrder) {
								String str_price = new String();
								if (mViewType == 2) { // 卖出
									str_price = m_txt_trade_1_num.getText()
											.toString();
								} else if (mViewType == 1) { // 买入
									str_price = m_txt_trade_2_num.getText()
											.toString();
								}
								L.d(TAG, "sell1 = " + str_price);
								if (str_price.length() <= 0
										|| str_price.startsWith("--")
										|| str_price.startsWith("0.000")) {
									str_price = ViewTools
											.getStringByPrice(stock.now, 0,
													stock.pricedot);
									L.d(TAG, "now = " + str_price);
									if (str_price.length() <= 0
											|| str_price.startsWith("--")
											|| str_price
													.startsWith("0.000")) {
										str_price = ViewTools
												.getStringByPrice(
														stock.yesterday, 0,
														stock.pricedot);
										L.d(TAG, "yest = "
												+ str_price);
									}
								}
								
								// Last-price mode copies the last-price label, which may be
								// "----".
								if(PRICE_MODE == PRICE_FROM_XJ)
									m_edit_trade_price.setText(m_txt_price_num.getText().toString());
								else
									m_edit_trade_price.setText(str_price);
							}

							// 价格梯度
							String strPrice_num = m_edit_trade_price.getText()
									.toString();
							if (strPrice_num.length() >= 0
									&& strPrice_num.compareTo("-") != 0) {
								try {
									int price = (int) (Double
											.parseDouble(strPrice_num) * 10000) + 1;
									double jw = getHKPriceUnit(price) / 10000.0;
									strPrice_num = String.valueOf(jw);
								} catch (NumberFormatException e) {
									L.e(TAG, "486");
									strPrice_num = "0";
								}
								m_txt_price_diff_num
										.setText(strPrice_num);
								L.d(TAG, "Hq   stockprice_diff = "
										+ strPrice_num);
							} else {
								m_txt_price_diff_num.setText("0");
							}
						}

						// The lot size from the quote replaces trade field 35. This only happens
						// in this branch, where the quote supplied the prices.
						m_amount_change_num = stock.unit;
						m_txt_amount_change_num.setText(String
								.valueOf(m_amount_change_num));

						// 权限
						if (m_bPriceFromTrade == false
								&& mMyApp.m_hkrights <= 1) {
							// Shown when the prices came from the quote and the HK rights value is
							// 1 or less.
							m_txt_right.setVisibility(View.VISIBLE);
						} else {
							m_txt_right.setVisibility(View.INVISIBLE);
						}
					}
					// Queries the maximum quantity for the last list entry's code, not the typed
					// text.
					sendRequestQueryMaxNum(stock.code);
				}
				break;
			case 102:
				String strResult = (String) msg.obj;
				if (strResult.length() > 0)
					MsgPrompt.showMsg(mContext, "提示", strResult);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Asks the trade server for the maximum quantity, and the reply arrives as mHandler arg1 26.
	 * The account and market are fixed at 9 here. A buy sends the entered price and direction 1. A
	 * sell sends price "0" and direction 2. Any other mViewType sends nothing.
	 */
	private void sendRequestQueryMaxNum(final String code)
	{
		// Broker id 108 forces currency 4 and stores it in m_iMoneyType, so later requests also
		// use it.
		if (mMyApp.mTradeQSDM == 108)
		{
			m_iMoneyType = 4;
		}
		if (mViewType == 1)
		{ // 买入：最大可买股票数量
			String gdzh = mMyApp.m_AccountInfo.getAccount(9);
			final String zqdm = code;
			String price_now = m_edit_trade_price.getText().toString();
			L.d(
							TAG,
							"zqdm = " + zqdm + ", gdzh = " + gdzh
									+ ", price = " + price_now
									+ ", moneytype = " + m_iMoneyType);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, 9, zqdm,
					price_now, 1, m_iMoneyType, m_StockType,
					m_tag_Trade_General.ary_hktradetype.get(
							m_spinner_trade_type.getSelectedItemPosition()).id);
		} else if (mViewType == 2) { // 卖出：最大可卖股数量
			String gdzh = mMyApp.m_AccountInfo.getAccount(9);
			String zqdm = code;
			L.d(TAG,
					"zqdm = " + zqdm + ", gdzh = " + gdzh
							+ ", moneytype = " + m_iMoneyType);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, 9, zqdm,
					"0", 2, m_iMoneyType, m_StockType,
					m_tag_Trade_General.ary_hktradetype.get(
							m_spinner_trade_type.getSelectedItemPosition()).id);
		}
	}
	
	/**
	 * 回车时补齐证券代码
	 */
	View.OnKeyListener m_CodeListener = new View.OnKeyListener()
	{
		// 响应键盘的点击事件
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			// Acts only on Enter release. It returns true, consuming the key, only when the code
			// was padded.
			boolean result = false;
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_UP))
			{
				result = doAutoFillCode();
			}
			return result;
		}
	};

	/**
	 * 失去焦点触发事件
	 */
	View.OnFocusChangeListener m_CodeFocusListener = new View.OnFocusChangeListener() {
		// Leaving the code box pads a short code just as Enter does.
		public void onFocusChange(View arg0, boolean hasFocus) {
			if (!hasFocus) {
				doAutoFillCode();
			}
		}
		
	};

	public TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		// mThis starts as the app's buy/sell activity. popupEntrustInfoDlg switches it to the tab
		// host before showing the password dialog.
		mThis = mMyApp.mTradeBuySellActivity;
	}

	public TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThis = mMyApp.mTradeBuySellActivity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");

		// Only the TradeBuySell_BuyOrder subclass gets the buy layout and requests; every other
		// instance is treated as a sell.
		if (this instanceof TradeBuySell_BuyOrder) {
			mViewType = 1;
		} else {
			mViewType = 2;
		}

		// initConfig must come first, because initCtrls builds the spinner adapter from
		// m_tag_Trade_General. initCtrls also attaches whatever listener objects the fields hold
		// at that moment, so initCtrlsListener must already have run for the controls to respond.
		initConfig();

		initCtrls();

		// A fresh order starts locked. enableCtrls and disableCtrls have empty bodies in this
		// class, so any visible effect comes from an override.
		if (!mIsinitFromModifyOrder && false == mIsSellFromStock) {
			disableCtrls(); // 暂时先禁用自控件
		}
	}

	protected void initCtrls() {
		// Each block looks up its views only while its fields are still null. Calling initCtrls
		// again therefore neither repeats lookups nor adds a watcher twice.
		if (m_group1 == null && m_group2 == null) {
			m_group1 = findViewById(R.id.layout_group_1);
			if (mViewType == 2) {
				m_group1.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
			}
		}

		if (m_edit_code == null && m_txt_name == null) {
			m_edit_code = (EditText) findViewById(R.id.edit_code);
			m_btn_code_cancle = (TextView) findViewById(R.id.trade_order_cancle);
			m_edit_code.addTextChangedListener(m_edit_code_watcher);
			m_edit_code.setOnKeyListener(m_CodeListener);
			m_btn_code_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(m_edit_code != null && m_edit_code.getText() != null && m_edit_code.getText().toString() != null && !"".equals(m_edit_code.getText().toString()) ){
						m_edit_code.setText("");
					}
					
				}
			});

			m_txt_name = (TextView) findViewById(R.id.txt_name);
		}

		if (m_txt_trade_1 == null && m_txt_trade_1_num == null
				&& m_txt_trade_2 == null && m_txt_trade_2_num == null
				&& m_txt_price_num == null) {
			m_txt_trade_1 = (TextView) findViewById(R.id.txt_trade_1);
			m_txt_trade_1_num = (TextView) findViewById(R.id.txt_trade_1_num);
			m_txt_trade_2 = (TextView) findViewById(R.id.txt_trade_2);
			m_txt_trade_2_num = (TextView) findViewById(R.id.txt_trade_2_num);
			m_txt_price_num = (TextView) findViewById(R.id.txt_price_num);
		}

		if (m_txt_quantity_num == null) {
			m_txt_quantity_num = (TextView) findViewById(R.id.txt_quantity_num);
			// A sell has no maximum-buy figure, so that label pair is hidden, and the usable label
			// is retitled for selling.
			if (mViewType == 2) {// Sell
				TextView tempview = (TextView) findViewById(R.id.txt_quantity);
				tempview.setVisibility(View.GONE);
				m_txt_quantity_num.setVisibility(View.GONE);
			}
		}

		if (m_txt_right == null) {
			m_txt_right = (TextView) findViewById(R.id.txt_hkright);
			m_txt_right.setVisibility(View.INVISIBLE);
		}

		if (m_txt_usable_num == null) {
			m_txt_usable_num = (TextView) findViewById(R.id.txt_usable_num);
			TextView tempview = (TextView) findViewById(R.id.txt_usable);
			if (mViewType == 2) {// Sell
				tempview.setText("可卖数量：");
			}
		}

		if (m_txt_money_type == null) {
			m_txt_money_type = (TextView) findViewById(R.id.txt_money_type);
		}

		if (m_txt_trade_price == null && m_button_trade_price_minus == null
				&& m_edit_trade_price == null
				&& m_button_trade_price_plus == null
				&& m_txt_price_diff_num == null) {
			m_txt_trade_price = (TextView) findViewById(R.id.txt_trade_price);
			if (mViewType == 2)
				m_txt_trade_price.setText("卖出价格：");

			m_button_trade_price_minus = (Button) findViewById(R.id.button_trade_price_minus);
			m_button_trade_price_minus
					.setOnClickListener(m_button_trade_price_minus_Listener);
			m_edit_trade_price = (EditText) findViewById(R.id.edit_trade_price);
			m_edit_trade_price.addTextChangedListener(m_edit_trade_price_watcher);
			m_button_trade_price_plus = (Button) findViewById(R.id.button_trade_price_plus);
			m_button_trade_price_plus
					.setOnClickListener(m_button_trade_price_plus_Listener);
			m_txt_price_diff_num = (TextView) findViewById(R.id.txt_price_diff_num);
		}

		if (m_txt_trade_amount == null && m_button_trade_amount_minus == null
				&& m_edit_trade_amount == null
				&& m_button_trade_amount_plus == null
				&& m_txt_amount_change_num == null) {
			m_txt_trade_amount = (TextView) findViewById(R.id.txt_trade_amount);
			if (mViewType == 2)
				m_txt_trade_amount.setText("卖出数量：");

			m_button_trade_amount_minus = (Button) findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus
					.setOnClickListener(m_button_trade_amount_minus_Listener);
			m_edit_trade_amount = (EditText) findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount
					.addTextChangedListener(m_edit_trade_amount_watcher);
			m_button_trade_amount_plus = (Button) findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus
					.setOnClickListener(m_button_trade_amount_plus_Listener);
			m_txt_amount_change_num = (TextView) findViewById(R.id.txt_amount_change_num);
		}

		if (m_spinner_trade_type == null && m_button_help == null) {
			m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<tag_Trade_General.tag_HK_Trade_Type> adapter = new ArrayAdapter<tag_Trade_General.tag_HK_Trade_Type>(
					mContext, R.layout.trade_buysell_spinier,
					m_tag_Trade_General.ary_hktradetype);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type
					.setOnItemSelectedListener(m_spinner_trade_type_Listener);
			// Selecting row 0 with the listener already attached may run the selection logic
			// before any stock is loaded.
			m_spinner_trade_type.setSelection(0);

			m_button_help = (Button) findViewById(R.id.button_help);
			m_button_help.setOnClickListener(m_button_help_Listener);
		}

		if (m_button_commit == null && m_button_reset == null) {
			m_button_commit = (Button) findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			if (mViewType == 1) {// Buy
				m_button_commit
						.setBackgroundResource(R.drawable.selector_trade_order_btn_buy);
				m_button_commit.setText("买  入");
			} else if (mViewType == 2) {// Sell
				m_button_commit
						.setBackgroundResource(R.drawable.selector_trade_order_btn_sell);
				m_button_commit.setText("卖  出");
			}

			m_button_reset = (Button) findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}
	}

	protected void initCtrlsListener() {
		// Maps the chosen row to its trade-type id. Id 1 shows "-" for the price and the usable
		// amount and locks price entry. Any other id unlocks it and, for a full code, refreshes
		// the sell quantity and refills a price that was "-".
		m_spinner_trade_type_Listener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				m_iSel_TradeType = m_tag_Trade_General.ary_hktradetype
						.get(arg2).id;
				L.d(TAG,
						"m_spinner_trade_type_Listener--->index = " + arg2
								+ ", m_iSel_TradeType = " + m_iSel_TradeType);
				if (m_iSel_TradeType == 1) {// 增发配股
					m_txt_usable_num.setText("-");
					m_edit_trade_price.setText("-");
					m_edit_trade_price.setEnabled(false); // 不可用
					m_edit_trade_price.setFocusable(false);
					m_edit_trade_price.setFocusableInTouchMode(false);
					m_edit_trade_price.clearFocus(); // 如果当前被选中，那么会将其取消选中
					m_button_trade_price_minus.setEnabled(false);
					m_button_trade_price_plus.setEnabled(false);

				} else {
					m_edit_trade_price.setEnabled(true); // 可用
					m_edit_trade_price.setFocusable(true);
					m_edit_trade_price.setFocusableInTouchMode(true);
					m_button_trade_price_minus.setEnabled(true);
					m_button_trade_price_plus.setEnabled(true);

					// str_price is read before the box is reset to "0". The later startsWith("-")
					// check therefore still sees the old "-" and refills the price from the labels
					// when switching back from type 1.
					String str_price = m_edit_trade_price.getText()
							.toString();
					if (str_price.startsWith("-")) {
						m_edit_trade_price.setText("0");
						m_txt_price_diff_num.setText("0");
					}

					// 证券代码不足5位时，不查可卖数量也不填写价格
					String str = m_edit_code.getText().toString();
					// With fewer than five code characters, nothing is queried or filled in.
					if (str != null && str.length() >= 5 ) {
						if (mViewType == 2) {// Sell
							// 最大可卖股数量
							String gdzh = mMyApp.m_AccountInfo
									.getAccount(9);
							String zqdm = str;
							L.d(TAG, "zqdm = " + zqdm
									+ ", gdzh = " + gdzh + ", moneytype = " + m_iMoneyType);
							mMyApp.mTradeNet.setMainHandler(mHandler);
							mMyApp.mTradeNet.Request_QueryMaxNum(gdzh,
									9, zqdm, "0", 2, m_iMoneyType, m_StockType,
									m_tag_Trade_General.ary_hktradetype.get(
											m_spinner_trade_type
													.getSelectedItemPosition()).id);
						}

						// The refill happens only when leaving type 1 on a fresh order. Last-price
						// mode copies the last-price label. Otherwise a sell copies the bid label
						// and a buy copies the ask label.
						if (!mIsinitFromModifyOrder
								&& str_price.startsWith("-")) { // 改单时不默认填写价格
							if(PRICE_MODE == PRICE_FROM_XJ)
								m_edit_trade_price.setText(m_txt_price_num.getText()
										.toString());
							else
							{
								if (mViewType == 2) { // 卖出
									str = m_txt_trade_1_num.getText().toString();
								} else if (mViewType == 1) { // 买入
									str = m_txt_trade_2_num.getText().toString();
								}
								m_edit_trade_price.setText(str);
							}
						}
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};

		// Steps the price down one tick. For example, "0.500" gives 5001; the first limit not
		// below it is 100000 with tick 100, giving 4901, which is floored to 4900 and shown as
		// 0.490. Unparsable text leaves price 0, which stays 0.
		m_button_trade_price_minus_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				if (str.length() > 0) {
					int price = 0;
					try {
						price = (int) (Double.parseDouble(str) * 10000) + 1;
					} catch (NumberFormatException e) {
						L.e(TAG, "857");
					}
					double jw = getHKPriceByStep(price, false) / 10000.0;
					if (jw < 0)
						jw = 0;
					str = String.valueOf(jw);
					str = new DecimalFormat("0.000").format(jw);
					m_edit_trade_price.setText(str);
				}
			}
		};

		// Steps the price up one tick. For example, "0.500" gives 5001, tick 100, giving 5101,
		// which is floored to 5100 and shown as 0.510. A price at or above the last limit comes
		// back unchanged.
		m_button_trade_price_plus_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = m_edit_trade_price.getText().toString();
				if (str.length() > 0) {
					int price = 0;
					try {
						price = (int) (Double.parseDouble(str) * 10000) + 1;
					} catch (NumberFormatException e) {
						L.e(TAG, "897");
					}

					double jw = getHKPriceByStep(price, true) / 10000.0;
					str = String.valueOf(jw);
					str = new DecimalFormat("0.000").format(jw);
					m_edit_trade_price.setText(str);
				}
			}
		};

		// Subtracts one lot and floors the result at 0. For example, 2000 with lot 1000 gives
		// 1000, and 500 gives 0. Text that is not a whole number makes Long.parseLong throw.
		m_button_trade_amount_minus_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();

				if (str.length() > 0) {
					long value_long = Long.parseLong(str);
					if (value_long < 0) {
						m_edit_trade_amount.setText("0");
					} else {
						value_long -= m_amount_change_num;
						if (value_long < 0)
							value_long = 0;
						m_edit_trade_amount.setText(String.valueOf(value_long));
					}
				}
			}
		};

		m_button_trade_amount_plus_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length() > 0) {
					long value_long = Long.parseLong(str);
					value_long += m_amount_change_num;
					m_edit_trade_amount.setText(String.valueOf(value_long));
				}
			}
		};

		m_button_help_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				m_dlg_4 = new AlertDialog.Builder(mMyApp.mTabHost)
						.setTitle("交易盘别")
						.setMessage(m_tag_Trade_General.str_hktradetypetip)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				m_dlg_4.show();
			}
		};

		// Opens the confirmation only after validateInput passes.
		m_button_commit_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					// With fees enabled, the dialog opens after the fee reply or after the
					// five-second fallback. Otherwise it opens at once.
					if (m_tag_Trade_General.bShowTax_HK) {
						sendTaxRequest();
					} else {
						popupEntrustInfoDlg();
					}
				}
			}
		};

		// After clearing, a fresh-order form is locked again, while a form loaded from another
		// page stays usable.
		m_button_reset_Listener = new View.OnClickListener() {
			public void onClick(View v) {
				resetCtrls();
				if (!mIsinitFromModifyOrder && false == mIsSellFromStock) {
					disableCtrls(); // 暂时先禁用自控件
				}
			}
		};

		// bef_count holds the length before each edit. A lookup starts only on the edit that takes
		// the code from under five characters to exactly five, so editing inside an already full
		// code does not query again.
		m_edit_code_watcher = new TextWatcher() {
			int bef_count = 0;
			int chg_count = 0;
			private CharSequence temp;//监听前的文本
			private int selectionStart;//光标开始位置
			private int selectionEnd;//光标结束位置
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = m_edit_code.getSelectionStart();
		        selectionEnd = m_edit_code.getSelectionEnd();
		        // When the text goes past five characters from exactly five, the character just
		        // before the cursor is removed. The text is then written back with the cursor at
		        // its former position.
		        if (temp.length() > MAX_STOCK_CODE_LENGTH && bef_count == MAX_STOCK_CODE_LENGTH) { //删除多余输入的字（不会显示出来）
		            s.delete(selectionStart-1, selectionEnd);
		            int tempSelection = selectionStart;
		            m_edit_code.setText(s);
		            m_edit_code.setSelection(tempSelection);//设置光标位置
		        }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				bef_count = s.length();
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				L.d(
						"TAG",
						"[TextWatcher][onTextChanged]1 bef_count = "
								+ bef_count + ", before=" + before);
				// Example: typing the fifth digit of "0070" gives bef_count 4 and a new length of
				// 5, so autoRequestStock("00700") runs.
				if (bef_count < MAX_STOCK_CODE_LENGTH)
				{
					chg_count = s.length();
					if (chg_count == MAX_STOCK_CODE_LENGTH)
					{
						String str = s.toString();
						L.d("TAG", "[TextWatcher][onTextChanged]" + str);
						autoRequestStock(str);
					} 
				}
			}
		};

		// Trims the price to three decimals. For example, "1.2345" has its point at index 1 and
		// four decimals, so index 5 is deleted to give "1.234". The deletion re-enters this
		// watcher, which then takes the else branch. A leading "." (point at index 0) is not
		// trimmed.
		m_edit_trade_price_watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// 过滤输入的小数位数不能超过3
				String str = s.toString();
				int posi = str.indexOf(".");
				// Only one character is removed per pass, and each deletion fires the watcher
				// again until three decimals remain.
				if (posi > 0 && str.length() - posi - 1 > 3) {
					s.delete(posi + 3 + 1, posi + 3 + 2);
				} else {
					str = s.toString();
					// 价格梯度
					if (str.length() > 0) {
						if (str.compareTo("-") == 0) {
							m_txt_price_diff_num.setText("0");
						} else {
							try {
								int price = (int) (Double.parseDouble(str) * 10000) + 1;
								double jw = getHKPriceUnit(price) / 10000.0;
								str = String.valueOf(jw);
								m_txt_price_diff_num.setText(str);
							} catch (Exception e) {
								e.printStackTrace();
								L.e("trade", "connect... " + e.getMessage());
							}

							// Each price change restarts a one-second timer before the maximum-buy
							// query, so typing several digits sends one request.
							procAutoQueryMaxNum();
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				L.d("price", "[TextWatcher][onTextChanged]" + s);
				showCJJE();
			}
		};

		// Fires on every change, including setText calls from code. Callers that must not prompt
		// detach this watcher first, as the stock-info reply and initFromKeepStock do.
		m_edit_trade_amount_watcher = new TextWatcher() {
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
				L.d("amount", "[TextWatcher][onTextChanged]" + s);
				showAvailNumTip();
				showCJJE();
			}
		};	
	}

	/**
	 * Empty hooks; the handlers and reset listeners call them at the points where the form unlocks
	 * or locks.
	 */
	public void enableCtrls()
	{
	}

	public void disableCtrls()
	{
	}

	public void enableCtrlsFromOtherPage()
	{
	}

	/**
	 * 买卖交互之后重置控件
	 */
	public void resetCtrls() {
		// Price and amount are always zeroed. During an order change, the locked code, name and
		// price labels are kept. Zeroing the price fires its watcher, which schedules a
		// maximum-buy query that only runs for a five-character code.
		m_edit_trade_price.setText("0");
		m_edit_trade_amount.setText("0");

		if (false == mIsinitFromModifyOrder) {
			m_txt_price_diff_num.setText("0");
			m_txt_amount_change_num.setText("0");
			m_edit_code.setText("");
			m_txt_name.setText("");
			m_txt_trade_1_num.setText("0");
			m_txt_trade_1_num.setTextColor(Color.BLACK); // 黑色
			m_txt_trade_2_num.setText("0");
			m_txt_trade_2_num.setTextColor(Color.BLACK);
			m_txt_price_num.setText("0");
			m_txt_price_num.setTextColor(Color.BLACK);
			m_txt_usable_num.setText("0");
			m_txt_quantity_num.setText("0");
			m_txt_money_type.setText("");

			m_spinner_trade_type.setSelection(0);
			m_txt_right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Clears every field regardless of mode. initFromModifyOrder and initFromKeepStock call it
	 * before loading their data.
	 */
	public void resetAllCtrls() {
		m_edit_trade_price.setText("0");
		m_edit_trade_amount.setText("0");

		m_txt_price_diff_num.setText("0");
		m_txt_amount_change_num.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_trade_1_num.setText("0");
		m_txt_trade_1_num.setTextColor(Color.BLACK); // 黑色
		m_txt_trade_2_num.setText("0");
		m_txt_trade_2_num.setTextColor(Color.BLACK);
		m_txt_price_num.setText("0");
		m_txt_price_num.setTextColor(Color.BLACK);
		m_txt_usable_num.setText("0");
		m_txt_quantity_num.setText("0");
		m_txt_money_type.setText("");

		m_spinner_trade_type.setSelection(0);
		m_txt_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * 根据输入的代码，自动获取买一、卖一、最新、名称
	 */
	protected void autoRequestStock(String str) {
		// An empty code does nothing. Otherwise every price-source flag is cleared so the coming
		// replies decide afresh, progress is shown, and stock info is requested; the reply arrives
		// as mHandler arg1 20.
		if (str.length() <= 0) {
			L.e("TAG", "autoRequestStock");
			return;
		}
		L.d("TAG", "autoRequestStock code=" + str);

		// Loading
		mLoading = true;
		showProgress();
		this.m_bPriceFromTrade = false;
		m_bNameFromTrade = false;
		m_bNowPriceFromTrade = false;
		m_bB1PriceFromTrade = false;
		m_bS1PriceFromTrade = false;

		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryStock(str, 9);
	}

	/**
	 * 查询最大可买数量
	 */
	protected void autoRequestMoney(String zqdm) {
		// Buy only. Unlike sendRequestQueryMaxNum, it uses m_MarketType from the stock-info reply
		// for both the account and the market, which is 0 before any reply.
		L.d("TAG", "autoRequestMoney");
		if (mViewType == 1) { // 买入：最大可买股票数量
			String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
			String price_now = m_edit_trade_price.getText().toString();
			L.d(TAG, "zqdm = " + zqdm + ", gdzh = "
					+ gdzh + ", price = " + price_now);
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, m_MarketType,
					zqdm, price_now, 1, m_iMoneyType, m_StockType,
					m_tag_Trade_General.ary_hktradetype.get(
							m_spinner_trade_type.getSelectedItemPosition()).id);
		}
	}

	/**
	 * Runs after confirmation, either from the dialog or from procConfirmPassword. When nothing
	 * was received, the market defaults to 9 and the currency to 4, and both defaults are stored
	 * back into the fields. The reply arrives as mHandler arg1 32.
	 */
	protected void sendRequest() {
		if (mIsinitFromModifyOrder) {
			sendChangeRequest();
		} else {
			L.d(TAG, "SendRequest");
			final String zqdm = m_edit_code.getText().toString(); // (证券代码)
			int mmlb = 1;
			if (mViewType == 2)
				mmlb = 2; // （1买  2卖）
			String wtjg = m_edit_trade_price.getText().toString();
			if (m_iSel_TradeType == 1) // 配股/增发
				wtjg = "0";
			int wtsl = Integer.parseInt(m_edit_trade_amount.getText()
					.toString()); // (委托数量)
			if (m_MarketType == 0) // 未取到市场类型时默认为 9
				m_MarketType = 9;
			final int market = m_MarketType; // 市场类型
			final int jypb = m_iSel_TradeType; // 交易盘别
			final int unit = m_amount_change_num; // 最小单位
			if (m_iMoneyType == 0)
				m_iMoneyType = 4;
			final int hbdm = m_iMoneyType; // hbdm

			mLoading = true;
			showProgress();
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_Entrust_HK(mmlb, zqdm, wtjg, wtsl,
					market, jypb, unit, hbdm);
		}
	}
	
	/**
	 * Holds the latest fee fallback timer so a new commit can cancel the previous one.
	 */
	protected Timer mTimer_QueryTax;

	/**
	 * Restarts a single five-second fallback. The task cancels itself on its first run, so the
	 * period never repeats. It posts 1145 only if no tax reply has done so.
	 */
	private int procAutoQueryTax() {
		L.i(TAG, "procAutoQueryTax");

		mIsTaxReturned = false;

		if (mTimer_QueryTax != null) {
			mTimer_QueryTax.cancel();
		}
		mTimer_QueryTax = new Timer();
		mTimer_QueryTax.schedule(new TimerTask() {
			public void run() {
				this.cancel();

				// 税费未返回时，直接弹出委托信息对话框
				if (!mIsTaxReturned) {
					Message msg_show = new Message();
					msg_show.what = 1145; // 弹出委托信息对话框
					mHandler.sendMessage(msg_show);
				} 
			}
		}, 5 * 1000, 5 * 1000);

		return 0;
	}

	protected void sendTaxRequest() {
		// The timer starts before the code check. With an empty code no fee request is sent, but
		// the confirmation still appears after five seconds.
		procAutoQueryTax();

		String zqdm = m_edit_code.getText().toString();
		if (zqdm == null || zqdm.length() <= 0) {
			L.e(TAG, "zqdm==null");
			return;
		}
		int mmlb = 1;
		if (mViewType == 2)
			mmlb = 2;
		String wtjg = m_edit_trade_price.getText().toString();
		int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
		int market = m_MarketType;
		int jypb = m_iSel_TradeType;

		// Today's date on the device clock as eight digits, year first, is sent with the fee
		// query.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String date = sdf.format(new Date());

		mLoading = true;
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_QueryTax(mmlb, zqdm, wtjg,
				wtsl, market, m_iMoneyType, jypb, date);
	}

	/**
	 * Sends a change for an existing order. The order number is taken from the "委托编号" entry of
	 * mListDetailData, and the reply arrives as mHandler arg1 31.
	 */
	protected void sendChangeRequest() {
		L.d(TAG, "sendChangeRequest");
		String zqdm = m_edit_code.getText().toString(); // (证券代码)
		String wtbh = new String();

		Iterator<Map.Entry<String, String>> i = mListDetailData.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, String> me = i.next();
			String key = me.getKey().toString();
			String val = me.getValue().toString();

			// HashMap iteration order is unspecified, so an entry with an empty key aborts only if
			// it is reached before "委托编号". If that key is absent, the request goes out with an
			// empty number.
			if (key.length() <= 0) {
				L.e(TAG, "wtbh is null!");
				CustomToast.show(mContext, "委托编号不正确！");
				return;
			}
			if (key.compareTo("委托编号") == 0) {
				L.d(TAG, "wtbh = " + val);
				wtbh = val;
				break;
			}
		}

		int mmlb = 1;
		if (mViewType == 2)
			mmlb = 2;
		String wtjg = m_edit_trade_price.getText().toString();
		if (m_iSel_TradeType == 1) {// 配股/增发
			wtjg = "0";
		}
		int wtsl = Integer.parseInt(m_edit_trade_amount.getText().toString());
		L.d(TAG,
				"price: " + wtjg + " qty: "
						+ m_edit_trade_amount.getText().toString());

		mLoading = true;
		showProgress();
		mMyApp.mTradeNet.setMainHandler(mHandler);
		L.d(TAG, "Chanege---- ZJZH = "
				+ mMyApp.m_AccountInfo.ZJZH);
		mMyApp.mTradeNet.Request_ChangeEntrust(wtbh, zqdm, wtjg,
				wtsl, mmlb);
	}

	// 显示返回过去的按钮
	public void showBtnBack() {
		// Only parent views 3, 4 and 11 get the back button, and only on the first call.
		if (m_btn_Back == null) {
			if (mParentViewType == 3 || mParentViewType == 4 || mParentViewType == 11) {
				m_btn_Back = (Button) findViewById(R.id.button_back);
				m_btn_Back.setOnClickListener(mBtnBackListener);
				m_btn_Back.setVisibility(View.VISIBLE);
			}
		}
	}

	// 改单时改委托按钮的文字
	public void changeBtnCommitText() {
		if (m_button_commit == null)
			m_button_commit = (Button) findViewById(R.id.button_commit);
		m_button_commit.setText("改  单");
	}

	/**
	 * Stores the typed password in both the app and the account info, then sends the order or
	 * change.
	 */
	@Override
	protected boolean procConfirmPassword(View view) {
		EditText edit = (EditText) view.findViewById(R.id.edit_password);
		mMyApp.mTradePassword = edit.getText().toString();
		mMyApp.m_AccountInfo.PassWord = edit.getText().toString();
		sendRequest();
		return true;
	}

	/**
	 * Checks the code length, then the price (skipped for trade type id 1), then the amount,
	 * focusing the first bad field. A parse failure leaves the value at 0, so the finally block
	 * rejects it; for example, a price of "abc" or an amount of "" fails.
	 */
	protected boolean validateInput() {
		String zqdm = m_edit_code.getText().toString();
		if (zqdm.length() < MAX_STOCK_CODE_LENGTH) {
			L.e(TAG, "SendRequest->zqdm<5");
			CustomToast.show(mContext, "证券代码不正确！");
			m_edit_code.requestFocusFromTouch();
			return false;
		}

		String wtjg = m_edit_trade_price.getText().toString();
		final int ind = m_tag_Trade_General.ary_hktradetype.get(
				m_spinner_trade_type.getSelectedItemPosition()).id;
		if (ind != 1) { // 港股特有 配股/增发
			float fWtjg = 0;
			try {
				fWtjg = Float.valueOf(wtjg);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				// The return inside finally decides the result whether or not parsing threw.
				if (wtjg.length() <= 0 || fWtjg <= 0) {
					L.e(TAG, "SendRequest->wtjg<=0");
					CustomToast.show(mContext, "价格不正确！");
					m_edit_trade_price.requestFocusFromTouch();
					return false;
				}
			}
		}

		String wtsl = m_edit_trade_amount.getText().toString();
		long iWtsl = 0;
		try
		{
		
			iWtsl = Long.valueOf(wtsl);
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(wtsl.length() <=0 || iWtsl <=0)
			{
				L.e(TAG, "SendRequest->wtsl<=0");
				CustomToast.show(mContext, "数量不正确！");
				m_edit_trade_amount.requestFocusFromTouch();
				return false;
			}
		}
		
		return true;
	}

	// 加载改单数据
	public void initFromModifyOrder() {
		// Both maps must be non-empty; otherwise nothing changes.
		L.d(TAG, "initFromModifyOrder");
		if (mListDetailData == null || mListDetailData.size() <= 0) {
			L.e(
					TAG,
					"initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}
		if (mListExtendData == null || mListExtendData.size() <= 0) {
			L.e(
					TAG,
					"initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
			return;
		}
		
		// Set before resetAllCtrls and autoRequestStock, so the coming stock-info reply keeps the
		// loaded price and amount instead of resetting them.
		mIsinitFromModifyOrder = true;

		resetAllCtrls();
		changeBtnCommitText();

		String str = mListDetailData.get("证券代码");
		m_edit_code.setText(str);
		m_edit_code.setEnabled(false);
		m_edit_code.setFocusable(false);
		m_edit_code.setFocusableInTouchMode(false);
		m_edit_code.clearFocus(); // 如果当前被选中，那么会将其取消选中
		if(str.length() == MAX_STOCK_CODE_LENGTH)
			autoRequestStock(str);

		// The price column is found by its configured title at index 39. For non-type-1 orders it
		// is replaced below by the "委托价格" value.
		str = mListDetailData.get(mMyApp.tradeHV_cfg_table_IdName.get(39));
		m_edit_trade_price.setText(str);

		str = mListDetailData.get("委托数量");
		m_edit_trade_amount.setText(str);

		// ind becomes the spinner position whose id equals the stored trade type. When no entry
		// matches, it keeps the parsed id itself, and that value is used as the position and in
		// the ind == 1 test below.
		int ind = 0;
		str = mListExtendData.get("交易盘别");
		if (str != null && str.length() > 0) {
			ind = Integer.parseInt(str);
			L.d(TAG, "jypb = " + str);
			for (int i = 0; i < m_tag_Trade_General.ary_hktradetype.size(); i++) {
				if (str.compareTo(new String(
						m_tag_Trade_General.ary_hktradetype.get(i).id + "")) == 0) {
					ind = i;
					break;
				}
			}
			m_spinner_trade_type.setSelection(ind);
		} else {
			L.e(TAG, "no jypb!");
			m_spinner_trade_type.setSelection(0);
		}
		m_spinner_trade_type.setEnabled(false);
		m_button_help.setEnabled(false);

		enableCtrlsFromOtherPage();

		// Position 1 locks the price at "-"; any other position loads the order's price and
		// unlocks editing.
		if (ind == 1) {
			m_edit_trade_price.setText("-");
			m_edit_trade_price.setEnabled(false); // 不可用
			m_edit_trade_price.clearFocus(); // 如果当前被选中，那么会将其取消选中
			m_edit_trade_price.setFocusable(false); 
			m_edit_trade_price.setFocusableInTouchMode(false);
			
			m_button_trade_price_minus.setEnabled(false);
			m_button_trade_price_plus.setEnabled(false);
		} else {
			String str_price = mListDetailData.get("委托价格");
			m_edit_trade_price.setText(str_price);
			m_edit_trade_price.setEnabled(true); // 可用
			m_edit_trade_price.setFocusable(true);
			m_edit_trade_price.setFocusableInTouchMode(true);
			
			m_button_trade_price_minus.setEnabled(true);
			m_button_trade_price_plus.setEnabled(true);
		}
		return;
	}

	// 加载持股卖出数据
	public void initFromKeepStock() {
		// Fills in the held stock's code and starts its lookup. It then pre-fills the amount with
		// the available quantity, with the watcher detached so no tip pops up. The trade type
		// stays selectable.
		L.d(TAG, "initFromKeepStock");
		if (mListDetailData == null || mListDetailData.size() <= 0) {
			L.e(
					TAG,
					"initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}

		mIsSellFromStock = true;

		resetAllCtrls();

		String str = mListDetailData.get("证券代码");
		m_edit_code.setText(str);
		if(str.length() == MAX_STOCK_CODE_LENGTH)
			autoRequestStock(str);

		str = mListDetailData.get("可用数量");
		m_edit_trade_amount.removeTextChangedListener(m_edit_trade_amount_watcher);
		m_edit_trade_amount.setText(str);
		m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);

		enableCtrlsFromOtherPage();
		m_spinner_trade_type.setEnabled(true);
		m_button_help.setEnabled(true);

		return;
	}
	
	private Timer mTimer_QueryMaxNum;
	
	/**
	 * One-second debounce for price edits. Only a buy form with a five-character code queries, and
	 * the task cancels itself after one run.
	 */
	private int procAutoQueryMaxNum() {
		L.w(TAG, "procAutoQueryMaxNum");

		if (mTimer_QueryMaxNum != null) {
			mTimer_QueryMaxNum.cancel();
		}
		mTimer_QueryMaxNum = new Timer();
		mTimer_QueryMaxNum.schedule(new TimerTask() {
			public void run() {
				this.cancel();

				String str = m_edit_code.getText().toString();
				if (str.length() == MAX_STOCK_CODE_LENGTH && mViewType == 1) {
					autoRequestMoney(str);
				}
			}
		}, 1000, 1000);

		return 0;
	}

	/**
	 * Returns the tick for a price in ten-thousandths. For example, 3001 gives 50 (0.005) and 5001
	 * gives 100 (0.01). Prices at or above 99950000 give 0.
	 */
	int getHKPriceUnit(int price) {
		for (int i = 0; i < j.length; i++) {
			if (price < j[i])
				return w[i];
		}
		return 0;
	}

	/**
	 * Moves the price one tick and floors it to a multiple of the tick used. Upward uses the band
	 * with price < j[i]; downward uses price <= j[i]. So 5000 going down uses tick 50 and gives
	 * 4950, while 5001 uses tick 100 and gives 4900.
	 */
	int getHKPriceByStep(int price, boolean up) {
		int step = 0;
		if (up) {
			for (int i = 0; i < w.length; i++) {
				if (price < j[i]) {
					step = w[i];
					price += step;
					break;
				}
			}
		} else {
			for (int i = 0; i < j.length; i++) {
				if (price <= j[i]) {
					step = w[i];
					price -= step;
					break;
				}
			}
		}

		// A zero step (a price of 0 going down, or no band matched) skips the rounding and returns
		// the price unchanged.
		if (step > 0)
			price = price / step * step;

		return price;
	}

	/**
	 * Left-pads a one-to-four character code with zeros; for example, "700" becomes "00700". The
	 * new five-character text passes the code watcher's under-five-to-five test and starts the
	 * stock lookup. Non-digit text makes parseInt throw.
	 */
	private boolean doAutoFillCode()
	{
		boolean result = false;
		String str = m_edit_code.getText().toString();
		L.d(TAG, "OnKeyListener 1, code = enter, str = " + str);

		if (str.length() < MAX_STOCK_CODE_LENGTH && str.length() > 0) {
			int val = Integer.parseInt(str);
			str = String.valueOf(val);
			str = new DecimalFormat("00000").format(val);
			m_edit_code.setText(str);
			L.d(TAG, "OnKeyListener 2, code = enter, str = " + str);
			result = true;
		}

		return result;
	}

	/**
	 * 读取券商的默认配置
	 */
	public void initConfig() {
		// Loads the broker's general settings and copies the app-wide price mode into the shared
		// static PRICE_MODE.
		m_tag_Trade_General = mMyApp.m_TradeCfgMgr.initGeneral();
		PRICE_MODE = QLMobile.HK_Price_Game;
		L.d(TAG, "initConfig--->PRICE_MODE = " + PRICE_MODE);
	}

	/**
	 * Compares the entered amount with the usable label, counting text that is not a whole number
	 * as 0. So while the label shows "-", any positive amount prompts.
	 */
	private void showAvailNumTip() {
		if (m_tag_Trade_General.bShowTip_AvailNum == false) {
			L.d(TAG, "showAvailNumTip--->return 1");
			return;
		}

		long lSale_zj = 0;
		try {
			lSale_zj = Long.parseLong(m_txt_usable_num.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		long lAmount_zj = 0;
		try {
			lAmount_zj = Long.parseLong(m_edit_trade_amount.getText()
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For example, with 3000 usable, 2000 passes silently and 4000 opens the warning.
		if (lAmount_zj <= lSale_zj) {
			// 可买数量>=委托数量
			L.d(TAG, "showAvailNumTip--->return 3");
		} else {
			String msg = new String();
			msg += "您的委托订单可能存在如下问题\n";
			msg += "委托数量：" + lAmount_zj + "\n";
			if (mViewType == 1) {
				msg += "可买数量：" + lSale_zj + "\n";
				msg += "您的委托数量可能大于您的可买数量\n是否继续委托？";
			} else if (mViewType == 2) {
				msg += "可卖数量：" + lSale_zj + "\n";
				msg += "您的委托数量可能大于您的可卖数量\n是否继续委托？";
			}

			new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("提示")
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Setting the amount to 0 fires the watcher again, and 0
									// always passes the check, so no second dialog follows.
									m_edit_trade_amount.setText("0");
								}

							}).show();
		}
	}

	/**
	 * Reads price and amount, counting unparsable text as 0, and multiplies them. The product is
	 * formatted only when it is not below 1.
	 */
	private void showCJJE() {
		if (m_tag_Trade_General.bShowTip_Amount == false) {
			L.d(TAG, "showCJJE--->return 1");
			return;
		}

		double amount = 0;
		try {
			amount = Double.parseDouble(m_edit_trade_price.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		double num = 0;
		try {
			num = Double.parseDouble(m_edit_trade_amount.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		double value = amount * num;
		if (!(value < 1)) {
			DecimalFormat df = new DecimalFormat("#.000");
			df.format(value);
		}
	}

	// 弹出委托信息对话框
	private void popupEntrustInfoDlg() {
		// Guards against a second dialog when the tax reply and the timeout both arrive. The flag
		// is cleared by the dialog's buttons or when the dialog is cancelled.
		if (mIsEntrustInfoPopuped) {
			L.e(TAG, "popupEntrustInfoDlg--->EntrustInfo Popuped");
			return;
		}
		mIsEntrustInfoPopuped = true;

		// The summary lists the account user, code, name, direction, trade type, price and amount
		// in shares, then any fee lines.
		String strTitle = new String();
		String strMsg = new String();

		// 资金账号、证券代码、证券名称、交易类别、交易盘别、委托价格、委托数量、预估费用项目
		int index;

		strMsg = "资金帐号：" + mMyApp.mTradeUser + "\n";
		strMsg += "证券代码：" + m_edit_code.getText().toString() + "\n";
		strMsg += "证券名称：" + m_txt_name.getText().toString() + "\n";
		if (mViewType == 2) { // 卖出
			strMsg += "交易类别：" + "卖出" + "\n";
		} else {
			strMsg += "交易类别：" + "买入" + "\n";
		}
		// The trade type name is matched by id, not by spinner position. If no id matches, that
		// line is left out.
		for (index = 0; index < m_tag_Trade_General.ary_hktradetype.size(); index++) {
			if (m_iSel_TradeType == m_tag_Trade_General.ary_hktradetype
					.get(index).id) {
				String str_jypb = m_tag_Trade_General.ary_hktradetype
						.get(index).name;
				strMsg += "交易盘别：" + str_jypb + "\n";
				break;
			}
		}
		if (mViewType == 2) { // 卖出
			strMsg += "卖出价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "卖出数量：" + m_edit_trade_amount.getText().toString()
					+ " 股" + "\n";
		} else {
			strMsg += "买入价格：" + m_edit_trade_price.getText().toString() + "\n";
			strMsg += "买入数量：" + m_edit_trade_amount.getText().toString()
					+ " 股" + "\n";
		}

		// Fee lines are added only when fees are enabled and the trade type id is not 1. A note
		// follows them when at least one fee is listed.
		if (m_tag_Trade_General.bShowTax_HK) {
			int ind = m_tag_Trade_General.ary_hktradetype.get(
					m_spinner_trade_type.getSelectedItemPosition()).id;
			if (ind != 1) { // 港股 配股/增发 不显示费用
				for (tagTaxData obj : mListTaxDatas) {
					strMsg += obj.name + ": ";
					strMsg += obj.value + "\n";
				}

				if (mListTaxDatas.size() > 0)
					strMsg += "(费用仅供参考)\n";
			}
		}

		if (mIsinitFromModifyOrder) {
			strTitle = "改单确认";
			strMsg += "\n您确认要改单吗？";
		} else {
			strTitle = "委托确认";
			strMsg += "\n您确认要委托吗？";
		}

		m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost)
				.setTitle(strTitle)
				.setMessage(strMsg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								L.d(
										TAG,
										"NeedPasswordConfirm = "
												+ mMyApp.mTradeNeedPasswordConfirm
												+ " PasswordFirstPopup = "
												+ mMyApp.mTradePasswordFirstPopup);
								// With NeedTradePassword 0 the request goes out at once. Otherwise
								// a password dialog appears when confirmation is required or it is
								// the first prompt, and procConfirmPassword sends after it. In all
								// other cases the request is sent directly.
								if (mMyApp.m_AccountInfo.NeedTradePassword == 0) {
									sendRequest();
								} else if (mMyApp.mTradeNeedPasswordConfirm
										|| mMyApp.mTradePasswordFirstPopup) { // 是否提示输入密码
									mThis = mMyApp.mTabHost;
									showTradeConfirmDlg();
								} else {
									sendRequest();
								}

								mIsEntrustInfoPopuped = false;
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Closes the progress indicator a fee request may have left
								// showing.
								mIsEntrustInfoPopuped = false;

								// 取消警告框，并隐藏LOADING进度
								closeProgress();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								mIsEntrustInfoPopuped = false;
								closeProgress();
							}
						}).create();
		m_dlg_5.show();
	}
}
