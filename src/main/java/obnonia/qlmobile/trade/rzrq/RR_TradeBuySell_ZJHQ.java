/*
 * A form view for placing one kind of margin-trading order against a security code: the user types
 * a code, picks a quantity and confirms, and the view sends the order to the trade server. When a
 * sixth digit is typed into the code box, the view queries the stock. The stock reply fills the
 * name, market, limit prices and current price, then chains a maximum-quantity query whose reply
 * sets the quantity slider's range and the fund and debt labels. The quantity box can be set by
 * the slider, by four fraction buttons (quarter, half, three-quarters, all) or by plus/minus steps
 * of 100. Commit shows a confirmation dialog and only its positive button sends the order. All
 * server replies arrive on mHandler, which dispatches on msg.what and msg.arg1.
 */
package obnonia.qlmobile.trade.rzrq;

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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_RZRQ_Query;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.MsgPrompt;

public class RR_TradeBuySell_ZJHQ  extends SH_TradeBuySell_Base
{
	public final static String TAG = "RR_TradeBuySell_ZJHQ";
	
	public RR_TradeBuySell_ZJHQ(Context context, AttributeSet attrs) { 
		super(context, attrs);
	}

	public RR_TradeBuySell_ZJHQ(Context context) {
		super(context);
	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");
		
		initCtrlsListener();
		
		initCtrls();
	}
	
	/**
	 * Each widget group is looked up only while its fields are still null, so calling this again
	 * does not bind a group twice. The account label starts from the market-1 account, which
	 * matches the initial m_MarketType of 1.
	 */
	protected void initCtrls() {
		if (m_txt_account == null)// 股东帐号
		{
			m_txt_account = (TextView) findViewById(R.id.txt_account);
			String str = mMyApp.m_AccountInfo.getAccount(1);
			if (str.length() > 0) {
				m_txt_account.setText(str);
			}
		}
		if (m_edit_code == null && m_txt_name == null)// 证券代码+名称
		{
			m_edit_code = (EditText) findViewById(R.id.edit_code);
			m_edit_code.addTextChangedListener(m_edit_code_watcher);
			m_edit_code.setOnKeyListener(m_CodeListener);

			m_txt_name = (TextView) findViewById(R.id.txt_name);

			m_btn_more_code = (ImageButton) findViewById(R.id.btn_more_code);
			m_btn_more_code.setOnClickListener(m_btn_more_code_Listener);

			// 查询
			m_btn_query = (ImageButton) findViewById(R.id.btn_query);
			m_btn_query.setOnClickListener(m_btn_query_Listener);
		}

		if (m_txt_trade_1 == null && m_txt_trade_1_num == null && m_txt_trade_2 == null && m_txt_trade_2_num == null) {
			m_txt_trade_1 = (TextView) findViewById(R.id.txt_trade_1);
			m_txt_trade_1_num = (TextView) findViewById(R.id.txt_trade_1_num);
			m_txt_trade_2 = (TextView) findViewById(R.id.txt_trade_2);
			m_txt_trade_2_num = (TextView) findViewById(R.id.txt_trade_2_num);
		}
		if (m_txt_trade_price == null && m_button_trade_price_minus == null && m_edit_trade_price == null
				&& m_button_trade_price_plus == null)// 价格
		{
			m_txt_trade_price = (TextView) findViewById(R.id.txt_trade_price);
			m_button_trade_price_minus = (Button) findViewById(R.id.button_trade_price_minus);
			m_edit_trade_price = (EditText) findViewById(R.id.edit_trade_price);
			m_button_trade_price_plus = (Button) findViewById(R.id.button_trade_price_plus);
		}
		
		if (m_txt_trade_amount == null && m_button_trade_amount_minus == null && m_edit_trade_amount == null
				&& m_button_trade_amount_plus == null)// 数量
		{
			m_txt_trade_amount = (TextView) findViewById(R.id.txt_trade_amount);
			m_button_trade_amount_minus = (Button) findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
			m_edit_trade_amount = (EditText) findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
			m_button_trade_amount_plus = (Button) findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);
		}
		if (m_txt_amount_min == null && m_txt_amount_max == null && m_seek == null)// 滑动条
		{
			m_txt_amount_min = (TextView) findViewById(R.id.txt_amount_min);
			m_txt_amount_max = (TextView) findViewById(R.id.txt_amount_max);
			m_seek = (SeekBar) findViewById(R.id.seek);
			// The slider has no range until the maximum-quantity reply calls setMax, so it cannot
			// produce a quantity before a stock is chosen.
			m_seek.setMax(0);
			m_seek.setProgress(0);
			m_seek.setOnSeekBarChangeListener(m_OnSeekBarChangeListener);

			m_button_amount_lv1 = (Button) findViewById(R.id.button_amount_lv1);
			m_button_amount_lv2 = (Button) findViewById(R.id.button_amount_lv2);
			m_button_amount_lv3 = (Button) findViewById(R.id.button_amount_lv3);
			m_button_amount_lv4 = (Button) findViewById(R.id.button_amount_lv4);

			m_button_amount_lv1.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv2.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv3.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv4.setOnClickListener(m_button_amount_lv_Listener);
		}
		if (m_spinner_trade_type == null) {
			m_spinner_trade_type = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.rr_trade_dbphz_direct,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);

			// Position 0 maps to mTradeTypeValue 1 in the selection listener, which matches the
			// field's default of TRADE_TYPE_NORMAL.
			m_spinner_trade_type.setSelection(0);
		}
		if (m_button_commit == null && m_button_reset == null) {
			m_button_commit = (Button) findViewById(R.id.button_commit);

			m_button_commit.setOnClickListener(m_button_commit_Listener);

			m_button_reset = (Button) findViewById(R.id.button_reset);

			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}
		if (m_txt_kyzj_num == null && m_txt_fzsl_num == null)// 可用资金 负债数量
		{
			m_txt_kyzj_num = (TextView) findViewById(R.id.txt_kyzj_num);
			m_txt_fzsl_num = (TextView) findViewById(R.id.txt_fzsl_num);
		}
	}

	/**
	 * Optional quote board supplied through setStockBoard; it can stay null, so resetCtrls and the
	 * stock-reply branch check it before use.
	 */
	SH_TradeBuySell_StockBoard mStockBoard = null;

	protected void initCtrlsListener()
	{
		m_spinner_trade_type_Listener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Converts the zero-based spinner position to the one-based type value: position 0
				// gives 1 (TRADE_TYPE_NORMAL) and position 1 gives 2 (TRADE_TYPE_SPECIAL).
				mTradeTypeValue = arg2 + 1;
				
				L.d(TAG, "mTradeTypeValue = " + mTradeTypeValue + ", " + arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

		// Hands the code picker to whichever host is present, preferring the activity over the tab
		// host; if neither exists, the click does nothing.
		m_btn_more_code_Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMyApp.mRR_TradeBuySellActivity != null) {
					L.d(TAG, "m_button_more_code_Listener--->mMyApp.mRR_TradeBuySellActivity");
					mMyApp.mRR_TradeBuySellActivity.changeToSelectRQFZ(1);
				} else if (mMyApp.mTradeTabHost_RZRQ != null)
				{
					L.d(TAG, "m_button_more_no_Listener--->mMyApp.mTradeTabHost_RZRQ");
					mMyApp.mTradeTabHost_RZRQ.changeToSelectRQFZ(1);
				}
			}
		};

		m_OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Slider progress counts lots of 100 shares, so progress 7 writes "700". This also
				// runs on programmatic setProgress calls, such as the fraction buttons and
				// resetCtrls.
				m_edit_trade_amount.setText(String.valueOf(progress * 100));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};

		// Reads the maximum from its label, takes a fraction of it, rounds partial lots up to the
		// next 100 and moves the slider, which then writes the quantity. Example with a maximum of
		// 1050: quarter gives 262, rounded up to 300, so progress is 3 and the quantity is 300.
		// Half gives 525, rounded up to 600. Full gives 1050, but progress 1050/100 = 10 yields
		// 1000.
		m_button_amount_lv_Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = 0;

				try {
					num = Integer.parseInt(m_txt_amount_max.getText().toString());
				} catch (Exception e) {
					// The maximum label can hold a decimal string such as "1000.00", which
					// Integer.parseInt rejects; this falls back to parsing a double and truncating
					// it.
					num = (int) Double.parseDouble(m_txt_amount_max.getText().toString());
				}

				// Before any maximum has arrived, the label is "0", so the slider is just reset
				// and no button is highlighted.
				if (num <= 0) {
					L.e(TAG, "button_amount_lv_Listener->num<0!");
					m_seek.setProgress(0);
				} else {
					int ret = 0;

					if (v == m_button_amount_lv1) {
						ret = num / 4;

						if (ret % 100 > 0)
							ret = (ret / 100 + 1) * 100;
					} else if (v == m_button_amount_lv2) {
						ret = num / 2;

						if (ret % 100 > 0)
							ret = (ret / 100 + 1) * 100;
					} else if (v == m_button_amount_lv3) {
						ret = num * 3 / 4;

						if (ret % 100 > 0)
							ret = (ret / 100 + 1) * 100;
					} else if (v == m_button_amount_lv4) {
						ret = num;
					}

					L.d(TAG, "num = " + num + ", ret = " + ret);
					// Only the last pressed fraction button stays highlighted; the previous one is
					// restored to its normal background.
					if (m_button_amount_lv_last != null)
						m_button_amount_lv_last.setBackgroundResource(R.drawable.sh_trade_check_n);

					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					m_button_amount_lv_last = (Button) v;

					m_seek.setProgress(ret / 100);
				}

			}
		};
		
		// Lowers the quantity by one step and clamps it at zero: 150 becomes 50, and 50 becomes 0.
		// An empty box is left unchanged, and a decimal string is truncated before the
		// subtraction.
		m_button_trade_amount_minus_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				
				if (str.length() > 0)
				{
					int value = 0;
					
					try
					{
						value = Integer.parseInt(str);
					}
					catch (Exception e)
					{
						value = (int)Double.parseDouble(str);
					}
					
					if (value < 0)
					{
						m_edit_trade_amount.setText("0");
					}
					else
					{
						value -= m_amount_change_num;
						
						if (value < 0)
							value = 0;
						
						m_edit_trade_amount.setText(String.valueOf(value));
					}
				}
			}
		};
		
		// Raises the quantity by m_amount_change_num, for example 300 to 400; an empty box is left
		// unchanged.
		m_button_trade_amount_plus_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				
				if (str.length() > 0)
				{
					int value = 0;
					
					try
					{
						value = Integer.parseInt(str);
						
						int nMax = Integer.parseInt(m_txt_amount_max.getText().toString());
					}
					catch (Exception e)
					{
						value = (int)Double.parseDouble(str);
						
						int nMax = (int)Double.parseDouble(m_txt_amount_max.getText().toString());
					}
					
					value += m_amount_change_num;
					
					m_edit_trade_amount.setText(String.valueOf(value));
				}
			}
		};
		
		m_button_commit_Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops before the dialog if the code or the quantity fails validateInput, which
				// has already shown a toast and moved focus.
				if (validateInput() == false)
					return;

				new String();
				String strMsg = "资金帐号：" + mMyApp.m_AccountInfo.ZJZH + "\n";
				// The shareholder account shown is the one for the market type taken from the last
				// stock reply, the same one sendRequest will use.
				strMsg += "股东帐号：" + mMyApp.m_AccountInfo.getAccount(m_MarketType) + "\n";
				strMsg += "证券代码：" + m_edit_code.getText().toString() + " (" + m_txt_name.getText().toString() + ")\n";
				strMsg += "还券数量：" + m_edit_trade_amount.getText().toString() + " 股" + "\n";
				strMsg += "\n您确认要委托吗？";

				m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("委托确认").setMessage(strMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only this button sends the order; the reply comes back to
								// mHandler as what 200 with arg1 132.
								sendRequest(0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();

				m_dlg_5.show();// 让弹出框显示
			}
		};

		m_button_reset_Listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCtrls();
			}
		};
		
		m_btn_query_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the query page only when both the tab host and the config loaded by
				// setFunctionID exist; otherwise the click is ignored.
				if (mMyApp.mTradeTabHost_RZRQ != null && m_tag_RZRQ_Query != null) {
					L.d(TAG, "m_btn_query_Listener--->type = " + m_function_id + ", query_id = "
							+ m_tag_RZRQ_Query.query_id);
	
					mMyApp.mTradeTabHost_RZRQ.changeToQuery(m_function_id, m_tag_RZRQ_Query.query_id);
				}
			}
		};

		m_edit_code_watcher = new TextWatcher() {
			private CharSequence temp;

			private int selectionStart;
			private int selectionEnd;

			// Length of the code text before the current edit; onTextChanged uses it to detect the
			// step that first reaches six characters.
			private int bef_count = 0;// 操作前输入框字符数

			private int chg_count = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				bef_count = s.length();

				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				L.d("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + bef_count + ", before=" + before);
				// The auto-query fires only on an edit that moves the length from below six to
				// exactly six. For example, typing the sixth digit after "60000" fires it once,
				// and so does pasting six digits into an empty box. Edits that start at six
				// characters never re-query.
				if (bef_count < 6) {
					chg_count = s.length();

					if (chg_count == 6) {
						String str = s.toString();

						autoRequestStock(str);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = m_edit_code.getSelectionStart();
				selectionEnd = m_edit_code.getSelectionEnd();

				// 超过6位时删掉刚输入的字符
				if (temp.length() > 6 && bef_count == 6) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					m_edit_code.setText(s);
					m_edit_code.setSelection(tempSelection);
				}
			}
		};

		// The quantity watcher only logs; range checks are left to validateAmount and
		// validateInput.
		m_edit_trade_amount_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				L.d("amount", "[TextWatcher][onTextChanged]" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	public static final int TRADE_TYPE_NORMAL = 1;
	public static final int TRADE_TYPE_SPECIAL = 2;
	public static final int BUYSELL_AMOUNT_UNIT = 100;
	public static final int MAX_STOCK_CODE_LENGTH = 6;

	public Button m_btn_Back;

	public EditText m_edit_code;
	public TextWatcher m_edit_code_watcher;
	public TextView m_txt_name;

	public TextView m_txt_trade_price;
	public Button m_button_trade_price_minus;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public EditText m_edit_trade_price;
	public TextWatcher m_edit_trade_price_watcher;
	public Button m_button_trade_price_plus;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public TextView m_txt_trade_1;
	public TextView m_txt_trade_1_num;
	public TextView m_txt_trade_2;
	public TextView m_txt_trade_2_num;
	public TextView m_txt_trade_amount;
	public Button m_button_trade_amount_minus;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public EditText m_edit_trade_amount;
	public TextWatcher m_edit_trade_amount_watcher;
	public Button m_button_trade_amount_plus;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public TextView m_txt_amount_min;
	public TextView m_txt_amount_max;
	public SeekBar m_seek;
	public SeekBar.OnSeekBarChangeListener m_OnSeekBarChangeListener;

	public Spinner m_spinner_trade_type;
	public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
	/**
	 * Kept current by the spinner listener: 1 for the first entry, 2 for the second.
	 */
	public int mTradeTypeValue = TRADE_TYPE_NORMAL;

	public TextView m_txt_usable_num;
	public TextView m_txt_account;

	public Button m_button_amount_lv1;
	public Button m_button_amount_lv2;
	public Button m_button_amount_lv3;
	public Button m_button_amount_lv4;

	public Button m_button_commit;
	public OnClickListener m_button_commit_Listener;

	public Button m_button_reset;
	public OnClickListener m_button_reset_Listener;

	public TextView m_txt_kyzj_num;
	public TextView m_txt_fzsl_num;

	public ImageButton m_btn_more_code;
	public ImageButton m_btn_query;
	public Button m_btn_Test;

	public View.OnClickListener mBtnBackListener;
	public View.OnClickListener mBtnTestListener;

	/**
	 * Market of the current security: it starts at 1 and is replaced by the stock reply. It
	 * selects the shareholder account and is passed with every request.
	 */
	public int m_MarketType = 1;
	public int m_MoneyType = 0;
	public int m_StockType = 0;

	public double m_price_diff_num = 0.01;

	/**
	 * Step used by the plus and minus buttons, one lot of 100.
	 */
	public int m_amount_change_num = 100;

	/**
	 * Fraction button currently highlighted, kept so the next press can restore its background.
	 */
	public Button m_button_amount_lv_last;
	public View.OnClickListener m_button_amount_lv_Listener;// 仓位级别
	public View.OnClickListener m_btn_more_code_Listener;
	public View.OnClickListener m_btn_query_Listener;// 查询

	public Map<String, String> mListDetailData = new HashMap<String, String>();
	public Map<String, String> mListExtendData = new HashMap<String, String>();

	/**
	 * Limit prices from the stock reply; a value of 0 means unknown, and validatePrice then skips
	 * that bound.
	 */
	public Double m_price_up = 0.0;
	public Double m_price_down = 0.0;

	int m_price_dotLen = 0;

	int m_function_id = 0;
	tag_RZRQ_Query m_tag_RZRQ_Query;

	public void enableCtrls() {
	}

	public void disableCtrls() {
	}

	public void enableCtrlsFromOtherPage() {
	}

	/**
	 * Clears the form back to its empty state; it also runs after a successful order. Clearing the
	 * code cannot trigger the auto-query because the length becomes 0, not 6, and setting the
	 * slider to 0 writes "0" into the quantity again.
	 */
	public void resetCtrls() {
		m_edit_trade_amount.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_amount_min.setText("0");
		m_txt_amount_max.setText("0");
		m_seek.setProgress(0);

		m_txt_kyzj_num.setText("0");
		m_txt_fzsl_num.setText("0");

		if (m_spinner_trade_type != null)
			m_spinner_trade_type.setSelection(0);

		if (mStockBoard != null) {
			mStockBoard.resetCtrls();
		}
	}

	/**
	 * Accepts the form only when the code has at least five characters and the quantity is a
	 * positive integer string; on failure it shows a toast, focuses the faulty box and returns
	 * false.
	 */
	protected boolean validateInput() {
		boolean bRet = false;

		String zqdm = m_edit_code.getText().toString();

		if (zqdm.length() < 5) {
			L.e(TAG, "SendRequest->zqdm<5");

			CustomToast.show(mContext, "证券代码不正确！");

			m_edit_code.requestFocusFromTouch();
		} else {
			String wtsl = m_edit_trade_amount.getText().toString();

			if (!(wtsl.length() > 0 && Integer.valueOf(wtsl) > 0)) {
				L.e(TAG, "SendRequest->wtsl<=0");

				CustomToast.show(mContext, "数量不正确！");

				m_edit_trade_amount.requestFocusFromTouch();
			} else {
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Only warns with a toast and never blocks the order. The upper bound is checked first: with a
	 * limit-up of 10.50, a price of 11 warns "above limit-up". A price of "0" or a zero limit is
	 * not checked.
	 */
	protected void validatePrice(String price) {
		if (price != null && price.length() > 0) {
			if (price.compareToIgnoreCase("0") != 0) {
				double dprice = Double.parseDouble(price);

				if (dprice > m_price_up && m_price_up > 0 && dprice > 0) {
					CustomToast.show(mContext, "委托价格已超过涨停价");
				} else if (dprice < m_price_down && m_price_down > 0 && dprice > 0) {
					CustomToast.show(mContext, "委托价格已低于跌停价");
				}
			}
		}
	}

	/**
	 * Warns when the entered quantity is above the maximum label, for example 1200 against 1050;
	 * the order itself is not blocked.
	 */
	protected void validateAmount(String value) {
		if (value != null && value.length() > 0) {
			int amount = Integer.parseInt(value);
			int max = Integer.parseInt(m_txt_amount_max.getText().toString());

			if (amount > max)
				CustomToast.show(mContext, "下单数量已超过最大值");
		}
	}

	protected void autoRequestStock(String str) // 自动查询股票名称
	{
		if (str.length() <= 0) {
			L.e(TAG, "autoRequestStock");

			return;
		}
		L.d(TAG, "autoRequestStock code=" + str);

		// Marks a request in flight and registers mHandler as the receiver before sending, so the
		// stock reply (what 200, arg1 20) reaches this view.
		mLoading = true;

		showProgress();

		mMyApp.mTradeNet.setMainHandler(mHandler);

		mMyApp.mTradeNet.Request_QueryStock(str, 0);
	}

	/**
	 * Sends the code and quantity under the shareholder account for the current market, with an
	 * empty second argument; nActionType does not affect the request.
	 */
	protected void sendRequest(int nActionType) // 一次委托
	{
		L.d(TAG, "SendRequest");

		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);

		int market = m_MarketType;

		String zqdm = m_edit_code.getText().toString();
		String hqsl = m_edit_trade_amount.getText().toString();

		mLoading = true;

		showProgress();

		mMyApp.mTradeNet.setMainHandler(mHandler);

		L.e(TAG, "sendRequest-->gdzh = " + gdzh + ", zqdm = " + zqdm + ", market = " + market + ", hqsl = " + hqsl);
		
		mMyApp.mTradeNet.Request_RZRQ_ZJHQ(gdzh, "", zqdm, market, hqsl);
	}

	/**
	 * Needs the market type and the price box filled by the stock reply, which is why the
	 * stock-reply branch calls it only after setting both; with an empty code it only logs.
	 */
	public void SendQueryMaxNumRequest() {
		L.d(TAG, "SendQueryMaxNumRequest");

		String zqdm = m_edit_code.getText().toString();

		if (zqdm == null || zqdm.length() <= 0) {
			L.e(TAG, "SendQueryMaxNumRequest--->zqdm==null!");
		} else {
			int market = m_MarketType;

			mMyApp.mTradeNet.setMainHandler(mHandler);

			String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
			String price = m_edit_trade_price.getText().toString();

			L.d(TAG, "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = " + price);
			
			mMyApp.mTradeNet.setMainHandler(mHandler);

			mMyApp.mTradeNet.Request_QueryMaxNum(gdzh, market, zqdm, price, 53, m_MoneyType, m_StockType, -1);
		}
	}

	/**
	 * Requests the debt figure for the entered code under the current market's account; with an
	 * empty code it only logs and sends nothing.
	 */
	public void SendQueryStockFuZhaiRequest() {
		L.d(TAG, "SendQuery_StockFuZhaiRequest");

		String zqdm = m_edit_code.getText().toString();

		if (zqdm == null || zqdm.length() <= 0) {
			L.e(TAG, "SendQuery_StockFuZhaiRequest--->zqdm==null!");
		} else {
			String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);
			int market = m_MarketType;

			mMyApp.mTradeNet.setMainHandler(mHandler);

			mMyApp.mTradeNet.Request_RZRQ_Query_StockFuZhai(gdzh, zqdm, market, 179);
		}
	}

	/**
	 * Binds the back button only once and captures mBtnBackListener at that moment, so the
	 * listener must be assigned before the first call.
	 */
	public void showBtnBack() {
		if (m_btn_Back == null) {
			m_btn_Back = (Button) findViewById(R.id.button_back);
			m_btn_Back.setOnClickListener(mBtnBackListener);
			m_btn_Back.setVisibility(View.VISIBLE);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 200 is success, with arg1 naming the request type; 201 to 204 (error, lock, timeout,
			// disconnect) are passed to the base-class handlers.
			switch (msg.what) {
			case 200:
				if (msg.arg1 == 26)// 查询最大可买
				{
					refreshUI(false);

					enableCtrls();

					MDBF mdbf = (MDBF) msg.obj;

					mdbf.GotoFirst();

					// The label shows the exact maximum, but the slider range counts whole lots: a
					// maximum of 1050 gives setMax(10), so the slider tops out at 1000.
					int nMaxBuyNum = mdbf.GetFieldValueINT(23);

					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText(String.valueOf(nMaxBuyNum));

					m_seek.setMax(nMaxBuyNum / 100);
					m_seek.setProgress(0);

					L.d(TAG, "seek max = " + nMaxBuyNum + ", internal = " + m_amount_change_num);

					String str = "";

					str = mdbf.GetFieldValueString(31);
					m_txt_kyzj_num.setText(str);

					str = mdbf.GetFieldValueString(26);
					m_txt_fzsl_num.setText(str);
				} else if (msg.arg1 == 134) // 查询负债
				{
					refreshUI(false);

					enableCtrls();

					MDBF mdbf = (MDBF) msg.obj;

					mdbf.GotoFirst();

					String str = "";

					str = mdbf.GetFieldValueString(22);
					m_txt_fzsl_num.setText(str);
				} else if (msg.arg1 == 20)// 查询股票名称
				{
					refreshUI(false);

					enableCtrls();

					MDBF mdbf = (MDBF) msg.obj;
					mdbf.GotoFirst();

					// The stock reply sets the display name, market, stock type and currency type;
					// the account label then switches to the account for the returned market when
					// one exists.
					String str = mdbf.GetFieldValueString(9);

					m_txt_name.setText(str);
					m_MarketType = mdbf.GetFieldValueINT(7);
					m_StockType = mdbf.GetFieldValueINT(31);
					L.d(TAG, "msg.arg1==20--->m_StockType = " + m_StockType);
					m_MoneyType = mdbf.GetFieldValueINT(6);

					str = mMyApp.m_AccountInfo.getAccount(m_MarketType);

					if (str.length() > 0) {
						m_txt_account.setText(str);
					}

					str = mdbf.GetFieldValueString(29);// 涨停价
					m_price_up = STD.StringToDouble(str);

					str = mdbf.GetFieldValueString(30);// 跌停价
					m_price_down = STD.StringToDouble(str);
					
					// The current price goes into the price box, where SendQueryMaxNumRequest
					// reads it a few lines later.
					str = mdbf.GetFieldValueString(25);// 当前价

					m_edit_trade_price.setText(str);
					L.d(TAG, "TFI_20_NOW = " + str);

					if (mStockBoard != null)
						mStockBoard.updateCtrls(mdbf);

					SendQueryMaxNumRequest();
				} else if (msg.arg1 == 132) {
					refreshUI(false);

					MDBF mdbf = (MDBF) msg.obj;

					mdbf.GotoFirst();

					String strMsg = "";

					// The success dialog shows the order number from the reply, and the form is
					// cleared right after it opens.
					strMsg = "委托编号：\n" + mdbf.GetFieldValueString(10);

					m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("委托成功").setMessage(strMsg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}

							}).create();

					m_dlg_1.show();// 让弹出框显示

					resetCtrls();
				}
				break;
			case 201:
				proc_MSG_RET_ERROR(msg);
				// Treats msg.obj as the error text; an exact match on the wrong-password message
				// sets the app flag mTradePasswordFirstPopup.
				if(((String)msg.obj).compareTo("委托密码有误")==0)
				{
					L.d(TAG, " PasswordFirstPopup = true");
					mMyApp.mTradePasswordFirstPopup = true;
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
	 * Handles quote-list results: an empty list shows a "code not found" prompt. The loop ends
	 * with hqtmpdata on the last entry; only a single entry that is an index returns early, which
	 * also skips super.handleMessage.
	 */
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (mMyApp.mTradeStockList.size() < 1) {
					refreshUI(false);

					enableCtrls();
					MsgPrompt.showMsg(mContext, "提示", "代码不存在！");

					break;
				} else {
					tagLocalStockData hqtmpdata = null;

					for (int i = 0; i < mMyApp.mTradeStockList.size(); i++) {
						hqtmpdata = mMyApp.mTradeStockList.get(i);

						if (hqtmpdata.IsIndex() == false)// 非指数
						{
						} else if (mMyApp.mTradeStockList.size() == 1) // 唯一一只且是指数
						{
							return;
						}
					}

					m_txt_name.setText(hqtmpdata.name_w);
					m_txt_name.setTextColor(Color.rgb(0, 73, 164));

					L.d(TAG, "Hq   stockname = " + hqtmpdata.name_w);

					mStockBoard.updateCtrls(hqtmpdata);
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
	 * Accepts null with only a log entry, leaving the board unset.
	 */
	public void setStockBoard(SH_TradeBuySell_StockBoard view) {
		if (view == null)
			L.e(TAG, "StockBoard==null!");

		mStockBoard = view;
	}

	View.OnKeyListener m_CodeListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// On Enter, codes of one to five characters are zero-padded to six, for example "600"
			// becomes "000600". Setting that text makes the code watcher see a change from under
			// six to six characters, so the stock query follows automatically.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = m_edit_code.getText().toString();

				L.d(TAG, "OnKeyListener 1, code = enter, str = " + str);

				if ((str.length() < 6) && (str.length() > 0)) {
					int val = Integer.parseInt(str);
					String valpre = String.valueOf(val);

					DecimalFormat codeDec = new DecimalFormat("000000");
					str = codeDec.format(val);

					m_edit_code.setText(str);

					L.d(TAG, "OnKeyListener 2, code = enter, str = " + str);

					return true;
				}
			}

			return false;
		}
	};

	/**
	 * Setting a six-character code here from a shorter one fires the code watcher's auto-query;
	 * null or empty input is ignored.
	 */
	public void setCodeFromRQFZ(String str) {
		if (str != null && str.length() > 0) {
			L.d(TAG, "setCodeFromRQFZ--->str = " + str);
			m_edit_code.setText(str);
		}
	}

	/**
	 * Resets the account label to the market-1 account, then sets the code, which triggers the
	 * auto-query under the same rule as typing.
	 */
	public void initFromQuery(String str) {
		L.d(TAG, "initFromQuery--->str = " + str);

		if (str == null || str.length() <= 0) {
			L.e(TAG, "initFromQuery--->val==null");

			return;
		}

		String strAccount = mMyApp.m_AccountInfo.getAccount(1);

		if (strAccount.length() > 0)
			m_txt_account.setText(strAccount);

		m_edit_code.setText(str);
	}

	/**
	 * The function id must be stored before initConfig, which builds the config key from it.
	 */
	public void setFunctionID(int nVal) {
		m_function_id = nVal;

		initConfig();
	}

	private void initConfig() {
		// The config key is "f_" plus the id, so id 5 looks up "f_5".
		m_tag_RZRQ_Query = mMyApp.m_TradeCfgMgr.initRZRQ_Query("f_" + m_function_id);

		if (m_tag_RZRQ_Query == null) {
			L.e(TAG, "initConfig--->m_tag_RZRQ_Query==null");

			return;
		}

		// Needs initCtrls to have bound the query button; if this runs before inflation, the
		// visibility is left unchanged.
		if (m_btn_query == null) {
			L.e(TAG, "initConfig--->m_btn_query==null");

			return;
		}

		// The query button is shown only when the config names a positive query id, which the
		// button's click handler then opens.
		m_btn_query.setVisibility(m_tag_RZRQ_Query.query_id > 0 ? View.VISIBLE : View.GONE);
	}
}
