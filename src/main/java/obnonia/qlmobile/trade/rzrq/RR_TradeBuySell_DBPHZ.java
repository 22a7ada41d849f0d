/*
 * A form view for transferring shares between ordinary and credit holdings: the user enters a
 * six-digit code, picks a direction, sets a quantity and confirms. Reaching six digits, by typing
 * or by Enter padding, sends a code query. Its reply fills the name, market, currency and price
 * limits, then sends a holdings query chosen by direction; that reply sets the maximum label and
 * the seek bar range. The seek bar, the level buttons and the plus and minus buttons all write the
 * quantity field, which the commit button checks before a confirmation dialog calls sendRequest.
 * Network replies arrive on mHandler, keyed by msg.what and msg.arg1, and a successful transfer
 * reply resets the form.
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
import java.util.Timer;

import obnonia.qlmobile.R;
import obnonia.qlmobile.configmgr.tag_RZRQ_Query_DBPHZ;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Control fields are found lazily by initCtrls and listener fields are built by initCtrlsListener;
 * both run from onFinishInflate, so views and listeners exist only after inflation.
 */
public class RR_TradeBuySell_DBPHZ extends SH_TradeBuySell_Base {
	
	public final static String TAG = "RR_TradeBuySell_DBPHZ";
	public final static int MAX_STOCK_CODE_LENGTH = 6; 
	/**
	 * Seek bar steps are lots of this size: progress p means quantity p*100, and the seek max is
	 * the holding divided by 100, rounded down.
	 */
	public final static int BUYSELL_AMOUNT_UNIT = 100; 	// 数量单位
	
	// 1：普通转信用，2：信用转普通
	public final static int TRADE_TYPE_NORMAL = 1;
	public final static int TRADE_TYPE_SPECIAL = 2;
	
	/**
	 * Holds the spinner position plus one, so position 0 gives TRADE_TYPE_NORMAL. It picks which
	 * holdings query runs, which query id the query button opens and the direction text in the
	 * confirmation, and it is passed to the transfer request.
	 */
	public int mTradeTypeValue = TRADE_TYPE_NORMAL;	
	private Timer mTimer_QueryMaxNum;
	/**
	 * Starts at 1 but is overwritten by each code-query reply. It picks the shareholder account
	 * for the confirmation and the request, and the market for both holdings queries.
	 */
	public int m_MarketType = 1;		//市场类型 1：上海 2：深圳
	public int m_MoneyType = 0; 		//币种
	public double m_price_diff_num = 0.01;
	/**
	 * Step used by the plus and minus quantity buttons.
	 */
	public int m_amount_change_num = 100;
	
	public Map<String,String> mListDetailData = new HashMap<String, String>();
	public Map<String,String> mListExtendData = new HashMap<String, String>();
	/**
	 * Limit prices taken from the code-query reply; validatePrice checks a limit only when it is
	 * above zero.
	 */
	public Double m_price_up = 0.0;
	public Double m_price_down = 0.0;
	int m_price_dotLen = 0;
    
    /**
     * May be null; it is set through setStockBoard.
     */
    SH_TradeBuySell_StockBoard mStockBoard;	// 行情板

    
    //////////////////////////////////////////////////////////////////////////////////////////
	// 控件定义
    //////////////////////////////////////////////////////////////////////////////////////////

	public TextView		m_txt_account;	
	public EditText		m_edit_code;	
	public ImageButton	m_btn_query;
	public TextView		m_txt_name;		
		
	public TextView		m_txt_trade_1;	
	public TextView		m_txt_trade_1_num;
	public TextView		m_txt_trade_2; 	
	public TextView		m_txt_trade_2_num;
		
	public TextView		m_txt_trade_price;
	public Button		m_button_trade_price_minus;
	public EditText		m_edit_trade_price;
	public Button		m_button_trade_price_plus;
		
	public TextView 		m_txt_trade_amount;
	public Button		m_button_trade_amount_minus;
	public EditText		m_edit_trade_amount;
	public Button		m_button_trade_amount_plus;
		
	public TextView		m_txt_amount_min;	
	public TextView		m_txt_amount_max;	
		
	public SeekBar		m_seek;	
	public Button		m_button_amount_lv1;
	public Button		m_button_amount_lv2;
	public Button		m_button_amount_lv3;
	public Button		m_button_amount_lv4;
	public Button		m_button_amount_lv_last;
	
	public Spinner 		m_spinner_trade_type;
	public Button		m_button_commit;
	public Button		m_button_reset;
		
	public Button		m_btn_Back;	
	public Button		m_btn_Test;	

	/**
	 * These listener fields stay null until initCtrlsListener builds them.
	 */
	public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
	public SeekBar.OnSeekBarChangeListener m_OnSeekBarChangeListener;
	public View.OnClickListener m_button_amount_lv_Listener;
	public View.OnClickListener m_button_trade_amount_minus_Listener;
	public View.OnClickListener m_button_trade_amount_plus_Listener;
	public View.OnClickListener m_button_trade_price_minus_Listener;
	public View.OnClickListener m_button_trade_price_plus_Listener;
	public View.OnClickListener m_button_commit_Listener;
	public View.OnClickListener m_button_reset_Listener;
	public View.OnClickListener m_btn_query_Listener;
	public TextWatcher m_edit_code_watcher;
	public TextWatcher m_edit_trade_amount_watcher;
	public TextWatcher m_edit_trade_price_watcher;

    //////////////////////////////////////////////////////////////////////////////////////////
	// 公共函数
    //////////////////////////////////////////////////////////////////////////////////////////
	
	public RR_TradeBuySell_DBPHZ(Context context) {
		super(context);
	}

	public RR_TradeBuySell_DBPHZ(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
	    super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		// 加载完该组件的布局文件后调用
		super.onFinishInflate();
		L.d(TAG, "onFinishInflate");
		
		// Listeners must be built first, because initCtrls passes these listener fields to the
		// views as it binds them; in the reverse order the views would get null listeners.
		initCtrlsListener();
		initCtrls();
	}


	/**
	 * Each group of views is looked up and bound only while its fields are still null, so a second
	 * call neither finds the views again nor adds a second text watcher. The account label first
	 * shows the market-1 account, and the code-query reply later replaces it.
	 */
	protected void initCtrls() {
		// 加载控件
		if (m_txt_account==null) {
			m_txt_account	= (TextView) 	findViewById(R.id.txt_account);
			String str = mMyApp.m_AccountInfo.getAccount(1);// 上海股东号
			if (str.length()>0) m_txt_account.setText(str);
		}
		if (m_edit_code==null && m_txt_name==null) {
			m_edit_code		= (EditText) 	findViewById(R.id.edit_code);
			m_edit_code.addTextChangedListener(m_edit_code_watcher);
			m_edit_code.setOnKeyListener(m_CodeListener);
			m_txt_name		= (TextView) 	findViewById(R.id.txt_name);
			m_btn_query	= (ImageButton) 	findViewById(R.id.btn_query);
			m_btn_query.setOnClickListener(m_btn_query_Listener);
		}

		if (m_txt_trade_1==null && m_txt_trade_1_num==null &&
			m_txt_trade_2==null && m_txt_trade_2_num==null) {
			m_txt_trade_1		= (TextView) 	findViewById(R.id.txt_trade_1);
			m_txt_trade_1_num	= (TextView) 	findViewById(R.id.txt_trade_1_num);
			m_txt_trade_2		= (TextView) 	findViewById(R.id.txt_trade_2);
			m_txt_trade_2_num	= (TextView) 	findViewById(R.id.txt_trade_2_num);
		}

		if (m_txt_trade_price==null && m_button_trade_price_minus==null &&
			m_edit_trade_price==null && m_button_trade_price_plus==null) {
			m_txt_trade_price			=(TextView)		findViewById(R.id.txt_trade_price);
			m_button_trade_price_minus	=(Button) 		findViewById(R.id.button_trade_price_minus);
			m_edit_trade_price			= (EditText) 	findViewById(R.id.edit_trade_price);
			m_button_trade_price_plus	=(Button) 		findViewById(R.id.button_trade_price_plus);
		}		
		if (m_txt_trade_amount==null && m_button_trade_amount_minus==null &&
			m_edit_trade_amount==null && m_button_trade_amount_plus==null) {
			m_txt_trade_amount=(TextView) 		findViewById(R.id.txt_trade_amount);
			m_button_trade_amount_minus=(Button)findViewById(R.id.button_trade_amount_minus);
			m_button_trade_amount_minus.setOnClickListener(m_button_trade_amount_minus_Listener);
			m_edit_trade_amount=(EditText)		findViewById(R.id.edit_trade_amount);
			m_edit_trade_amount.addTextChangedListener(m_edit_trade_amount_watcher);
			m_button_trade_amount_plus=(Button)	findViewById(R.id.button_trade_amount_plus);
			m_button_trade_amount_plus.setOnClickListener(m_button_trade_amount_plus_Listener);
		}
		if (m_txt_amount_min==null && m_txt_amount_max==null &&
			m_seek==null) {
			m_txt_amount_min=(TextView)findViewById(R.id.txt_amount_min);
			m_txt_amount_max=(TextView)findViewById(R.id.txt_amount_max);
			m_seek=(SeekBar)findViewById(R.id.seek);
			// The range stays zero until a holdings reply sets it, so the bar cannot move before a
			// code has been queried.
			m_seek.setMax(0);
			m_seek.setProgress(0);
			m_seek.setOnSeekBarChangeListener(m_OnSeekBarChangeListener);
			m_button_amount_lv1=(Button)findViewById(R.id.button_amount_lv1);
			m_button_amount_lv2=(Button)findViewById(R.id.button_amount_lv2);
			m_button_amount_lv3=(Button)findViewById(R.id.button_amount_lv3);
			m_button_amount_lv4=(Button)findViewById(R.id.button_amount_lv4);
			m_button_amount_lv1.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv2.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv3.setOnClickListener(m_button_amount_lv_Listener);
			m_button_amount_lv4.setOnClickListener(m_button_amount_lv_Listener);
		}
		
		
		if (m_spinner_trade_type==null) {
			m_spinner_trade_type	= (Spinner) 	findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					mContext, R.array.rr_trade_dbphz_direct, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);
			// Position 0 maps to TRADE_TYPE_NORMAL through the listener's plus-one mapping.
			m_spinner_trade_type.setSelection(0);
		}
		if (m_button_commit==null && m_button_reset==null) {
			m_button_commit	= (Button) 	findViewById(R.id.button_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
			m_button_reset		= (Button) 	findViewById(R.id.button_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}
	}
	protected void initCtrlsListener() {
		m_spinner_trade_type_Listener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 becomes 1 and position 1 becomes 2, matching the two type constants
				// and the index mTradeTypeValue-1 used in the confirmation text.
				mTradeTypeValue = arg2+1;
				L.d(TAG, "mTradeTypeValue = " + mTradeTypeValue + ", " + arg2);
				
				// Re-queries the holdings for the new direction so the maximum follows it; with no
				// code entered, the send methods only log.
				if (mTradeTypeValue == TRADE_TYPE_NORMAL) {
					SendXinyongHoldStockRequest();	// 查信用持仓数量
				}
				else {
					SendHoldStockRequest();	// 查普通持仓数量
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		m_OnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The quantity is always written in whole lots, so progress 3 becomes "300". Every
				// programmatic setProgress call in this view also passes through here.
				m_edit_trade_amount.setText(String.valueOf(progress*BUYSELL_AMOUNT_UNIT));
			}
		};
		m_button_amount_lv_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ret = 0;
				int num = 0;
				try {
					// The maximum label may hold a decimal string such as "1050.00"; a failed
					// integer parse then falls back to parsing a double and truncating it.
					num=Integer.parseInt(m_txt_amount_max.getText().toString());
				}
				catch (Exception e) {
					num = (int) Double.parseDouble(m_txt_amount_max.getText().toString());
				}
				// A maximum of zero or less resets the bar and leaves the button highlight
				// unchanged.
				if (num <= 0) {
					L.e(TAG, "button_amount_lv_Listener->num<0!");
					m_seek.setProgress(0);
				} else {
					// The levels take a quarter, a half or three quarters of the maximum, rounded
					// up to the next 100. With a maximum of 1050, level 1 gives 262 and then 300,
					// level 2 gives 525 and then 600, level 3 gives 787 and then 800, and level 4
					// keeps 1050.
					if (v == m_button_amount_lv1) {
						ret=num/4;
						if (ret % 100 > 0) 
							ret = (ret/100 +1) * 100;	
					} else if (v == m_button_amount_lv2) {
						ret=num/2;
						if (ret % 100 > 0) 
							ret = (ret/100 + 1) * 100;	
					} else if (v == m_button_amount_lv3) {
						ret=num*3/4;
						if (ret % 100 > 0) 
							ret = (ret/100 + 1) * 100;	
					} else if (v == m_button_amount_lv4) {
						ret=num;
					}
					L.d(TAG, "num = "+num+", ret = "+ret);
					if (m_button_amount_lv_last != null) {
						m_button_amount_lv_last.setBackgroundResource(R.drawable.sh_trade_check_n);
					}
					// Only the last pressed level button keeps the selected background; the one
					// pressed before it is switched back.
					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					m_button_amount_lv_last = (Button) v;
					// The quantity text comes from the seek bar listener, so it is truncated to
					// whole lots: level 4 with a maximum of 1050 sets progress 10 and writes 1000.
					m_seek.setProgress(ret/BUYSELL_AMOUNT_UNIT);
				}
			}
		};
		
		m_button_trade_amount_minus_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				// An empty field is left as it is. One step lowers 150 to 50, and lowering 50
				// gives -50, which is clamped to 0.
				if (str.length()>0) {
					int value = 0;
					try {
						value=Integer.parseInt(str);
					}
					catch (Exception e) {
						value = (int) Double.parseDouble(str);
					}
					if (value<0) {
						m_edit_trade_amount.setText("0");
					} else {
						value-=m_amount_change_num;
						if (value<0) value=0;
						m_edit_trade_amount.setText(String.valueOf(value));
					}
				}
			}
		};
		m_button_trade_amount_plus_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = m_edit_trade_amount.getText().toString();
				if (str.length()>0) {
					int value = 0;
					int max = 0;
					try {
						value=Integer.parseInt(str);
						max=Integer.parseInt(m_txt_amount_max.getText().toString());
					}
					catch (Exception e) {
						value = (int) Double.parseDouble(str);
						max	= (int) Double.parseDouble(m_txt_amount_max.getText().toString());
					}
					// Adds one step to the current quantity, so 300 becomes 400.
					value+=m_amount_change_num;
					m_edit_trade_amount.setText(String.valueOf(value));
				}
			}
		};
		m_button_commit_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent here; sendRequest runs only from the dialog's positive button,
				// after the user has seen the account, code, direction and quantity.
				if (validateInput()==false) return;
				{
					String strMsg = new String();
					strMsg = "资金帐号："+mMyApp.m_AccountInfo.ZJZH+"\n";
					strMsg = strMsg + "股东帐号："+mMyApp.m_AccountInfo.getAccount(m_MarketType)+"\n";
					strMsg = strMsg + "证券代码："+m_edit_code.getText().toString()+" ("+
							m_txt_name.getText().toString()+")\n";
					String[] items = getResources().getStringArray(R.array.rr_trade_dbphz_direct);
					// The direction text is read from the same array that fills the spinner, at
					// index mTradeTypeValue-1.
					strMsg = strMsg + "划转方向："+items[mTradeTypeValue-1]+"\n";
					strMsg = strMsg + "过户数量："+m_edit_trade_amount.getText().toString()+" 股"+"\n";
					strMsg = strMsg + "\n"+"您确认要委托吗？";
					m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("委托确认")
					.setMessage(strMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							sendRequest(0);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
					m_dlg_5.show();
				}
			}
		};
		
		m_button_reset_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetCtrls();
			}
		};
		m_btn_query_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until setFunctionID has loaded the config; the query id follows the
				// current direction.
				if (mMyApp.mTradeTabHost_RZRQ != null && m_tag_RZRQ_Query != null) {
					int query_id = 0;
					if (mTradeTypeValue == TRADE_TYPE_NORMAL)
						query_id = m_tag_RZRQ_Query.query_id_pt2xy;
					else
						query_id = m_tag_RZRQ_Query.query_id_xy2pt;
					L.d(TAG, "m_btn_query_Listener--->type = " + m_function_id +
							", query_id = " + query_id);
					mMyApp.mTradeTabHost_RZRQ.changeToQuery(m_function_id, query_id);
				}
			}
		};
		m_edit_code_watcher = new TextWatcher() {
			// This watcher sends a code query only on the change that brings the length from below
			// six to exactly six. It also removes a seventh character typed into a full field.
			private CharSequence temp;//监听前的文本  
			private int selectionStart ;  
			private int selectionEnd ;
			private int bef_count = 0;
			private int chg_count = 0;
			
			@Override
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
				// The length before the edit decides both the automatic query and the trimming.
				bef_count = s.length();
				temp = s;
		    }  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,  
		            int count) { 
		    	L.d("TAG", "[TextWatcher][onTextChanged]" + 
		        		"1" +
		        		" bef_count = "+bef_count+
		        		", before="+before+
		        		"");
		    	// 代码输入满6位时自动查询
		    	if (bef_count < MAX_STOCK_CODE_LENGTH) {
		    		// Typing the sixth digit of "12345" gives bef_count 5 and length 6, so a query
		    		// is sent. Pasting "123456" into an empty field sends one too, but pasting
		    		// seven characters does not.
		    		chg_count = s.length();
		    		if (chg_count == MAX_STOCK_CODE_LENGTH)
		    		{
		    			String str = s.toString();
					    autoRequestStock(str);
		    		}
		    	}			    	
		    }
		      
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    	selectionStart = m_edit_code.getSelectionStart();
				selectionEnd = m_edit_code.getSelectionEnd();
				
				// 超过6位时删除新输入的字符
				if (temp.length() > MAX_STOCK_CODE_LENGTH) {
					// With a full field "123456" and a '7' typed at the end, the cursor is at 7,
					// so delete(6, 7) removes that character. The setText that follows fires the
					// watcher again with bef_count 7 and length 6, which neither queries nor
					// trims.
					if (bef_count==MAX_STOCK_CODE_LENGTH) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionStart;
						m_edit_code.setText(s);
						m_edit_code.setSelection(tempSelection); 
					}
				}

		    }  
		};
		
		m_edit_trade_amount_watcher = new TextWatcher() {
			@Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
		    }  
		  
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,  
		            int count) {  
		        // Only logs the new text.
		        L.d("amount", "[TextWatcher][onTextChanged]" + s);  
		    }  
		      
		    @Override  
		    public void afterTextChanged(Editable s) {  
		    }  
		};
	}
	
	public void enableCtrls() {
	}
	
	public void disableCtrls() {
	}
	
	public void enableCtrlsFromOtherPage() {
	}
	
	/**
	 * Clears the form and the board. If setting the spinner back to position 0 changes the
	 * selection, its listener runs, finds the code empty and only logs.
	 */
	public void resetCtrls() {
		m_edit_trade_amount.setText("0");
		m_edit_code.setText("");
		m_txt_name.setText("");
		m_txt_amount_min.setText("0");
		m_txt_amount_max.setText("0");
		m_seek.setProgress(0);
		if (m_spinner_trade_type!=null)
			m_spinner_trade_type.setSelection(0);

		if (mStockBoard!=null) mStockBoard.resetCtrls();
	}
	
	/**
	 * Sets mLoading and shows progress before the query. mHandler is installed as the main handler
	 * before each request, so the reply tagged 20 arrives there.
	 */
	protected void autoRequestStock(String str) {
		if (str.length() <= 0) {
			L.e("TAG", "autoRequestStock");
		}
		else {
			L.d("TAG", "autoRequestStock code="+str);
			mLoading=true;
			showProgress();
	        mMyApp.mTradeNet.setMainHandler(mHandler);
	        mMyApp.mTradeNet.Request_QueryStock(str, 0);
		}
	}
		
	/**
	 * Reads the shareholder account, code and quantity from the current form. Blank strings and
	 * zeros fill the other request parameters, the direction is passed last, and the reply tagged
	 * 135 comes back to mHandler.
	 */
	protected void sendRequest(int order_style) {
		L.d(TAG, "SendRequest");
		String gdzh = mMyApp.m_AccountInfo.getAccount(m_MarketType);	// 股东帐号
		int market = m_MarketType;
		String zqdm = m_edit_code.getText().toString();
		String ghsl = m_edit_trade_amount.getText().toString();
		mLoading=true;
		showProgress();
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_RZRQ_DBPHZ(gdzh, zqdm, market, "", "", "", 
        		"", "", "", 
				ghsl, 0, mTradeTypeValue);
	}
	
	// 委托查持仓股票数
	public void SendHoldStockRequest() {
		L.d(TAG, "SendHoldStockRequest");
		String zqdm = m_edit_code.getText().toString();
		// Sends nothing when the code field is empty, so a direction change before any code is
		// typed only logs.
		if (zqdm == null || zqdm.length() <= 0) {
			L.e(TAG, "SendHoldStockRequest--->zqdm==null!");
		} 
		else {
			int market = m_MarketType;
	        mMyApp.mTradeNet.setMainHandler(mHandler);
	        mMyApp.mTradeNet.Request_QueryHoldStock(zqdm, market);
		}
	}
	
	// 查询信用持仓股票数
	public void SendXinyongHoldStockRequest() {
		L.d(TAG, "SendXinyongHoldStockRequest");
		String zqdm = m_edit_code.getText().toString();
		if (zqdm == null || zqdm.length() <= 0) {
			L.e(TAG, "SendXinyongHoldStockRequest--->zqdm==null!");
		} 
		else {
			int market = m_MarketType;
			// The currency comes from the last code-query reply and stays 0 before one arrives.
			int bz = m_MoneyType;
	        mMyApp.mTradeNet.setMainHandler(mHandler);
	        mMyApp.mTradeNet.Request_RZRQ_Query_XinYongHold_138(zqdm, market, bz, 0, 10);
		}
	}
	
	/**
	 * Binds only on the first call, so mBtnBackListener must be set before then; setting it later
	 * does not reach the button.
	 */
	public void showBtnBack() {
		if (m_btn_Back==null) {
            m_btn_Back	= (Button) 	findViewById(R.id.button_back);
            m_btn_Back.setOnClickListener(mBtnBackListener);
            m_btn_Back.setVisibility(View.VISIBLE);
		}
	}

	public View.OnClickListener mBtnBackListener;
	
	public View.OnClickListener mBtnTestListener;
	
	
    //////////////////////////////////////////////////////////////////////////////////////////
	// 交易逻辑
    //////////////////////////////////////////////////////////////////////////////////////////	
	
    
	protected boolean validateInput() {
		// Returns true only when the code has at least five characters and the quantity is a
		// positive number; otherwise it shows a toast and focuses the field at fault. "1234"
		// fails, "12345" passes, and a quantity of "0" fails.
		boolean ret = false;
		
		String zqdm = m_edit_code.getText().toString();

		if (zqdm.length()<5) {
			L.e(TAG, "SendRequest->zqdm<5");
			CustomToast.show(mContext, "证券代码不正确！");
			m_edit_code.requestFocusFromTouch();
		} else {
			
			String wtsl = m_edit_trade_amount.getText().toString();

			if (wtsl.length()<=0 || Integer.valueOf(wtsl)<=0) {
				L.e(TAG, "SendRequest->wtsl<=0");
				CustomToast.show(mContext, "数量不正确！");
				m_edit_trade_amount.requestFocusFromTouch();
			} else {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Only warns. An empty price or "0" is skipped, and a limit of zero or less is ignored; with
	 * m_price_up at 10.5, "10.6" shows the upper-limit toast.
	 */
	protected void validatePrice(String str) {
		double dprice = 0;
		if (str != null && str.length() > 0 && 
				str.compareToIgnoreCase("0") != 0) {
			dprice = Double.parseDouble(str);
			if (dprice > m_price_up && m_price_up > 0 && dprice > 0) {
				CustomToast.show(mContext, "委托价格已超过涨停价");
			} else if (dprice < m_price_down && m_price_down > 0 && dprice > 0) {
				CustomToast.show(mContext, "委托价格已低于跌停价");
			}		
		}
	}
	
	/**
	 * Only warns, when the quantity exceeds the maximum label. Both values use the
	 * integer-then-double parsing, so "1200.00" counts as 1200.
	 */
	protected void validateAmount(String str) {
		int dprice = 0;
		int imax = 0;
		if (str != null && str.length() > 0) {
			try {
				dprice = Integer.parseInt(str);
				imax = Integer.parseInt(m_txt_amount_max.getText().toString());
			}
			catch (Exception e) {
				dprice = (int) Double.parseDouble(str);
				imax = (int) Double.parseDouble(m_txt_amount_max.getText().toString());
			}

			if (dprice > imax) {
				CustomToast.show(mContext, "下单数量已超过最大值");
			}
		}
	}

	/**
	 * A null board is still stored after logging; the code-query reply skips the board when it is
	 * null.
	 */
	public void setStockBoard(SH_TradeBuySell_StockBoard obj) {
		if (obj==null) 
			L.e(TAG, "StockBoard==null!");
		mStockBoard = obj;
	}
    
    
	// 处理接收到的消息
	Handler mHandler = new Handler() {
		// Success replies (200) are told apart by msg.arg1, and each carries an MDBF result in
		// msg.obj; the other codes are passed to base-class routines.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:	// 操作成功
				// Scans every record for the one whose field 8 equals the code now in the field
				// and takes field 22 as the maximum; with no match, the range is reset to zero. A
				// value of 1050 shows "1050" and sets the seek max to 10.
				if (msg.arg1==10 ) {	// 持仓查询
					refreshUI(false);
					enableCtrls();
					MDBF m_DBF = (MDBF)msg.obj;
					int recCount = m_DBF.GetRecNum();
					String zqdm_temp = m_edit_code.getText().toString();
					for (int i=0; i<recCount;++i) {
						m_DBF.Goto(i);
						String ret_code = m_DBF.GetFieldValueString(8);
						if (ret_code.equals(zqdm_temp)) {
							int num = m_DBF.GetFieldValueINT(22);
							m_txt_amount_min.setText("0");
							m_txt_amount_max.setText(String.valueOf(num));
							m_seek.setMax(num/BUYSELL_AMOUNT_UNIT);
							m_seek.setProgress(0);
							L.d(TAG, "seek max = "+num+", internal = "+m_amount_change_num);
							return;
						}
					}
					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText("0");
					m_seek.setMax(0);
					m_seek.setProgress(0);
				}
				else if (msg.arg1==138 ) {	// 信用持仓查询
					refreshUI(false);
					enableCtrls();
					MDBF m_DBF = (MDBF)msg.obj;
					int recCount = m_DBF.GetRecNum();
					String zqdm_temp = m_edit_code.getText().toString();
					for (int i=0; i<recCount;++i) {
						m_DBF.Goto(i);
						String ret_code = m_DBF.GetFieldValueString(8);
						if (ret_code.equals(zqdm_temp)) {
							// Same scan as the arg1 10 case, but field 22 is read as text, so a
							// decimal string such as "800.00" is shown as is and parsed to 800 for
							// the seek range.
							String str = m_DBF.GetFieldValueString(22);	// 最大数量
							m_txt_amount_min.setText("0");
							// An empty value is shown and parsed as "0".
							if (str==null || str.length()<=0) str = "0";
							m_txt_amount_max.setText(str);
							int num = 0;
							try {
								num=Integer.parseInt(str);
							}
							catch (Exception e) {
								num = (int) Double.parseDouble(str);
							}
																						
							m_seek.setMax(num/BUYSELL_AMOUNT_UNIT);
							m_seek.setProgress(0);
							L.d(TAG, "seek max = "+num+", internal = "+m_amount_change_num);
							return;
						}
					}
					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText("0");
					m_seek.setMax(0);
					m_seek.setProgress(0);
				}
				else if (msg.arg1==26 ) {	// 持仓股票数查询
					refreshUI(false);
					enableCtrls();
					MDBF m_DBF = (MDBF)msg.obj;
					// Uses only the first record, with no code match.
					m_DBF.GotoFirst();
					int num = m_DBF.GetFieldValueINT(23);
					m_txt_amount_min.setText("0");
					m_txt_amount_max.setText(String.valueOf(num));
					m_seek.setMax(num/BUYSELL_AMOUNT_UNIT);
					m_seek.setProgress(0);
					L.d(TAG, "seek max = "+num+", internal = "+m_amount_change_num);
				}
				else if  (msg.arg1==20 ) {	// 证券代码查询
					refreshUI(false);
					enableCtrls();
					MDBF m_DBF = (MDBF)msg.obj;
					m_DBF.GotoFirst();
					String stockname = m_DBF.GetFieldValueString(9);
					m_txt_name.setText(stockname);
					// Market and currency from this reply drive the account label, the transfer
					// request and both holdings queries, so they are set before the holdings query
					// below.
					m_MarketType = m_DBF.GetFieldValueINT(7);
					m_MoneyType = m_DBF.GetFieldValueINT(6);
					String str = mMyApp.m_AccountInfo.getAccount(m_MarketType);
					if (str.length()>0) {
						m_txt_account.setText(str);
					}					
					
					str = m_DBF.GetFieldValueString(29);	//涨停价格
					m_price_up = STD.StringToDouble(str);
					str = m_DBF.GetFieldValueString(30);	//跌停价格
					m_price_down = STD.StringToDouble(str);

					if (mStockBoard!=null) mStockBoard.updateCtrls(m_DBF);
					
					// Chains the holdings query for the current direction, whose reply then sets
					// the maximum.
					if (mTradeTypeValue == TRADE_TYPE_NORMAL) {
						SendXinyongHoldStockRequest();	// 查信用持仓数量
					}
					else {
						SendHoldStockRequest();	// 查普通持仓数量
					}
				}
				else if (msg.arg1==135 ) {	// 划转委托返回
					refreshUI(false);
					MDBF dbf = (MDBF)msg.obj;
					dbf.GotoFirst();
					// Field 10 of the first record is shown in a dialog, then the form is reset
					// for the next transfer.
					String reInfo = "委托编号："+"\n"+dbf.GetFieldValueString(10);
					m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
					.setTitle("划转成功")
					.setMessage(reInfo)
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).create();
					m_dlg_1.show();
					resetCtrls();
				}
				break;
			case 201:	// 接口发生错误
				proc_MSG_RET_ERROR(msg);
				String str = (String)msg.obj;
				// An exact match on this error text sets the application flag
				// mTradePasswordFirstPopup.
				if (str.compareTo("委托密码有误")==0) {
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
			default:
				break;
			}
			// Reached for every reply except the matched-record returns in the arg1 10 and 138
			// cases, which skip this call.
			super.handleMessage(msg);
		};
	};
	
	// 行情通知消息
	Handler mHqHandler = new Handler() {
		public void handleMessage(Message msg) {
			tagLocalStockData ld = null;
			switch (msg.what) {
			case 100:
				// An empty trade stock list reports the code as missing. Otherwise the loop leaves
				// ld at the last entry, and a list holding one index entry returns early without
				// updating the name, the board or the base handler.
				if (mMyApp.mTradeStockList.size()<1) {	//如果个股列表为空，则提示代码不存在
					refreshUI(false);
					enableCtrls();
					MsgPrompt.showMsg(mContext, "提示", "代码不存在！");
				} 
				else {
					ld = null;
					for (int i=0; i<mMyApp.mTradeStockList.size(); ++i) {
						ld=mMyApp.mTradeStockList.get(i);
						if (ld.IsIndex() && mMyApp.mTradeStockList.size()==1) return;
					}
					m_txt_name.setText(ld.name_w);
					m_txt_name.setTextColor(Color.rgb(0, 73, 164));
					L.d(TAG, "Hq   stockname = "+ld.name_w);
					mStockBoard.updateCtrls(ld);
				}
				break;
			case 102:
				proc_MSG_RET_ERROR(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};		
	
	/**
	 * Fills the account label with the market-1 account and sets the code; a six-character value
	 * fires the code watcher and so the automatic query.
	 */
	public void initFromQuery(String val) {
		L.d(TAG, "initFromQuery--->str = "+val);
		if (val == null || val.length() <= 0) {
			L.e(TAG, "initFromQuery--->val==null");
		} 
		else {
			String str = mMyApp.m_AccountInfo.getAccount(1);// 上海股东号
			if (str.length()>0) {
				m_txt_account.setText(str);
			}
			m_edit_code.setText(val);
		}
	}
	
	int m_function_id = 0;
	/**
	 * Call this after inflation; otherwise initConfig finds m_btn_query null and only logs,
	 * leaving the button visibility unset.
	 */
	public void setFunctionID(int id) {
		m_function_id = id;
		this.initConfig();
	}
	
	tag_RZRQ_Query_DBPHZ m_tag_RZRQ_Query;
	
	private void initConfig() {
		// The config key is "f_" plus the id, so id 7 gives "f_7".
		m_tag_RZRQ_Query = mMyApp.m_TradeCfgMgr.initRZRQ_Query_DBPHZ("f_" + m_function_id);
		if (m_tag_RZRQ_Query == null) {
			L.e(TAG, "initConfig--->m_tag_RZRQ_Query==null");
		} 
		else {
			if (m_btn_query == null) {
				L.e(TAG, "initConfig--->m_btn_query==null");
			}
			else {
				// Shows the query button only when the config gives a positive query id for the
				// direction current at this call; later direction changes leave the visibility as
				// it is.
				if (this.mTradeTypeValue == TRADE_TYPE_NORMAL)
					m_btn_query.setVisibility(m_tag_RZRQ_Query.query_id_pt2xy > 0 ? View.VISIBLE:View.GONE);
				else 
					m_btn_query.setVisibility(m_tag_RZRQ_Query.query_id_xy2pt > 0 ? View.VISIBLE:View.GONE);
			}
		}
		
	}
	
	
	// 回车时将不足6位的代码补零
	View.OnKeyListener m_CodeListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean bret = false;
			// On Enter, a shorter numeric code is padded with leading zeros, so "600" becomes
			// "000600". Those six characters then fire the code watcher's automatic query, and the
			// key is consumed only when padding happened.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = m_edit_code.getText().toString();
				L.d(TAG, "OnKeyListener 1, code = enter"+", str = "+str);
				if (str.length() < MAX_STOCK_CODE_LENGTH && str.length() > 0) {
				    int val = Integer.parseInt(str);
					String.valueOf(val);
				    DecimalFormat df = new DecimalFormat("000000");
				    str = df.format(val);
				    m_edit_code.setText(str);
				    bret = true;
				    L.d(TAG, "OnKeyListener 2, code = enter"+", str = "+str);
				}
			}
			return bret;
		}
	};
	
}
