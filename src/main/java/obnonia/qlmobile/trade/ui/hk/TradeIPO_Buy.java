/*
 * Runs the IPO subscription form: it binds the inflated widgets, keeps the quantity, amount and
 * financing fields in step through text watchers, and sends buy or change requests through
 * mMyApp.mTradeNet. Either initFromAppliableList (new subscription) or initFromAppliedList (edit
 * of an entry identified by mWTH) starts the flow with a detail query. Its reply, handled in
 * proc_MSG_UPDATE_DATA, fills the form and chains a money query. That reply, success or error,
 * creates mListWnd. Commit validates the input, may show a risk dialog, then shows a confirmation
 * that sends either sendRequest or sendRequestChangeEntrust. Every request installs mHandler with
 * setMainHandler, so all replies return here, and mLoading and the progress dialog are shared
 * across the whole chain.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeScrollView_Base;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Holds the form's widget references, its listener objects, the selected subscription type, and
 * the values cached from the last detail reply.
 */
public class TradeIPO_Buy extends TradeScrollView_Base
{
    
    public static final String TAG = TradeIPO_Buy.class.getSimpleName();
    
    /**
     * Widget references start null and are filled once by initCtrls; the null guards there let
     * initCtrls run again without rebinding views or attaching listeners a second time.
     */
    public EditText m_txt_code = null;
    public EditText m_txt_name = null;
    public Button m_button_more_name = null;
    public ImageButton m_button_more_sgsl = null;
    public EditText m_txt_jybz = null;
    public EditText m_txt_rzzs = null;   
    public EditText m_txt_rzbl = null;
    public EditText m_txt_sgfy = null;
    public EditText m_txt_sgjg = null;
    public EditText m_txt_sgsl = null;
    public EditText m_txt_sgje = null;
    public EditText m_txt_zjye = null;
    public EditText m_txt_zdks = null;
    public EditText m_txt_yxbs = null;
    public EditText m_txt_yjke = null;
    
    public Spinner m_spinner_trade_type = null;
    public Button m_button_commit = null;
    public Button m_button_reset = null;
    
    /**
     * These listener objects are created by initCtrlsListener and only attached in initCtrls, so
     * they must exist before initCtrls runs.
     */
    public View.OnClickListener m_button_more_name_Listener;
    public View.OnClickListener m_button_more_sgsl_Listener;
    public AdapterView.OnItemSelectedListener m_spinner_trade_type_Listener;
    public View.OnClickListener m_button_commit_Listener;
    public View.OnClickListener m_button_reset_Listener;
    /**
     * On every edit, each watcher hands the field's whole text to its matching setValue_ method,
     * which recomputes the linked fields while the watchers are detached.
     */
    public TextWatcher m_txt_sgsl_watcher;
    public TextWatcher m_txt_rzzs_watcher;
    public TextWatcher m_txt_rzbl_watcher;
    
    /**
     * 标志位，表示是否是在已申购的基础上初始化。
     */
    public boolean bInitFromAppliedList = false; 
    /**
     * 在初始化list时使用
     */
    private TradeIPO_Buy mWndParent;
    /**
     * 合同序号
     */
    public String mWTH;
    
    private TradeIPO_Buy_Gallery mHost;  
    public static final int PRICE_DOT = 3;	//价格小数点位数
    /**
     * Positions in R.array.trade_ipo_buy_style. Requests send 1 for SPINNER_XJSG and 2 for any
     * other position, and initFromAppliedList maps back with sglb-1, so sglb 1 gives position 0
     * and sglb 2 gives position 1.
     */
    public static final int SPINNER_XJSG = 0;
    public static final int SPINNER_RZSG = 1;
    /**
     * Current spinner position, updated by the spinner listener and preset by initFromAppliedList;
     * it chooses the fee, the financing behaviour and the request type code.
     */
    public int m_iSel_TradeType = 0;
    
    /**
     * Set only after the money query replies, on either the success or the error path; until then
     * setValue_SGSL and setValue_YJKE do nothing and the quantity button opens nothing.
     */
    private TradeIPO_ListWindow mListWnd;
    
    /**
     * True while a request that showed the progress dialog is pending; the reply and error
     * handlers close the progress only when this is set.
     */
    protected boolean mLoading = false;
    /**
     * Taken from the detail reply and used as the key that picks which balance entry fills
     * m_txt_zjye.
     */
    public int mHBDM = 0;
    
    /**
     * Cached from the detail reply so a change of spinner type can refill m_txt_rzbl and
     * m_txt_sgfy without a new query.
     */
    public String mRZBL;
    public String mRZSGFY;
    public String mXJSGFY;
    
    public TradeIPO_Buy(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    public TradeIPO_Buy(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        L.i(TAG, "onFinishInflate");
        
        // initCtrlsListener must run first because initCtrls attaches the listener fields it
        // creates; in the other order, null listeners would be attached.
        initCtrlsListener();
        initCtrls();
    }
    
    public void initConfig()
    {
        
    }

    public void initCtrls()
    {
        // Kept so the anonymous listeners and the handler can pass this view to
        // TradeIPO_ListWindow.
        mWndParent = this;
        
        if(m_txt_code == null && m_txt_name == null) {
            m_txt_code = (EditText)findViewById(R.id.txt_code);
            m_txt_name = (EditText)findViewById(R.id.txt_name);
        }
        
        if(m_button_more_name == null && m_button_more_sgsl == null) {
            m_button_more_name = (Button)findViewById(R.id.btn_more_name);
            m_button_more_name.setOnClickListener(m_button_more_name_Listener);
            
            m_button_more_sgsl = (ImageButton)findViewById(R.id.btn_more_sgsl);
            m_button_more_sgsl.setOnClickListener(m_button_more_sgsl_Listener);
        }
        
        if(m_txt_jybz == null) {
            m_txt_jybz = (EditText)findViewById(R.id.txt_jybz);
        }
        
        if(m_txt_rzzs == null) {
            m_txt_rzzs = (EditText)findViewById(R.id.txt_rzzs);
            // With mTradeIPORZEnable off, both financing fields stay disabled, because the spinner
            // listener only calls enableRZCtrls when that flag is true.
            if(mMyApp.mTradeIPORZEnable == false) {
                m_txt_rzzs.setEnabled(false);
            }
            m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
        }
        
		if(m_txt_rzbl == null) {
			m_txt_rzbl = (EditText) findViewById(R.id.txt_rzbl);
			if(mMyApp.mTradeIPORZEnable == false) {
				m_txt_rzbl.setEnabled(false);
			}
			m_txt_rzbl.addTextChangedListener(m_txt_rzbl_watcher);
		}
        
		if(m_txt_sgfy == null) {
			m_txt_sgfy = (EditText) findViewById(R.id.txt_sgfy);
		}
        
		if(m_txt_sgjg == null) {
			m_txt_sgjg = (EditText) findViewById(R.id.txt_sgjg);
		}
        
		if(m_txt_sgsl == null) {
			m_txt_sgsl = (EditText) findViewById(R.id.txt_sgsl);
			// With mTradeIPOSGSLEnable off, the user cannot type a quantity, but setValue_SGSL can
			// still write one.
			if(mMyApp.mTradeIPOSGSLEnable == false) {
				m_txt_sgsl.setEnabled(false);
			}
			m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
		}
        
		if(m_txt_sgje == null) {
			m_txt_sgje = (EditText) findViewById(R.id.txt_sgje);
		}
        
		if(m_txt_zjye == null) {
			m_txt_zjye = (EditText) findViewById(R.id.txt_zjye);
		}
        
        if(m_txt_zdks == null) {
            m_txt_zdks = (EditText)findViewById(R.id.txt_zdks);
        }
        
        if(m_txt_yxbs == null) {
            m_txt_yxbs = (EditText)findViewById(R.id.txt_yxbs);
        }
        
        // The m_txt_yjke row is made visible only for this mTradeQSDM value; the field itself is
        // still bound here and cleared by resetCtrls in every case.
        if(mMyApp.mTradeQSDM == 106) {
            View temp_view = findViewById(R.id.row_yjke);
            temp_view.setVisibility(View.VISIBLE);
        }
        
        if(m_txt_yjke == null) {
            m_txt_yjke = (EditText)findViewById(R.id.txt_yjke);
        }

		if (m_spinner_trade_type == null) {
			m_spinner_trade_type = (Spinner) findViewById(R.id.spn_style);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(mContext,
							R.array.trade_ipo_buy_style,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			m_spinner_trade_type.setAdapter(adapter);
			m_spinner_trade_type.setOnItemSelectedListener(m_spinner_trade_type_Listener);
			// Starting at position 0 makes SPINNER_XJSG the initial type.
			m_spinner_trade_type.setSelection(0);
		}

		if (m_button_commit == null && m_button_reset == null) {
			m_button_commit = (Button) findViewById(R.id.btn_commit);
			m_button_commit.setOnClickListener(m_button_commit_Listener);
            m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
			m_button_reset = (Button) findViewById(R.id.btn_reset);
			m_button_reset.setOnClickListener(m_button_reset_Listener);
		}

    }

    public void initCtrlsListener()
    {
        m_button_more_name_Listener = new OnClickListener() {
            public void onClick(View v) {
                // Shows the name field's full text as a toast; an empty name shows nothing.
                String msg = m_txt_name.getText().toString();
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        m_button_more_sgsl_Listener = new OnClickListener() {
            public void onClick(View v) {
                String zqdm = m_txt_code.getText().toString();
                if(zqdm != null && zqdm.length() > 0) {
                    if(mListWnd != null)
                    {
                        // The list window is opened only once a code is typed and mListWnd exists,
                        // and it first receives this view and the current type.
                        mListWnd.setParentWnd(mWndParent);
                        mListWnd.setParentBuyType(m_iSel_TradeType);
                        mListWnd.show();
                    }
                }
            }
        };
        
        m_spinner_trade_type_Listener = new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                L.w(TAG, "m_iSel_TradeType = " + pos);
                
                // 从已申购列表设置类别时，保留订单已填的数据
                boolean keepFields = bInitFromAppliedList && pos == m_iSel_TradeType;
                // keepFields holds only in applied-list mode, when the spinner reports the very
                // position initFromAppliedList already stored. A type change made by the user
                // reports a different position, so the entered fields are cleared.
                m_iSel_TradeType = pos;
				if(mListWnd != null) {
					// Keeps the list window's type in step; when the window does not exist yet the
					// change is only logged.
					mListWnd.setParentBuyType(m_iSel_TradeType);
				}
				else {
					L.e(TAG, "onItemSelected--->mListWnd==null");
				}
                
                if(m_iSel_TradeType == SPINNER_RZSG) {
                    // 从已申购列表进入时，不替换融资比例
                	if(!bInitFromAppliedList)
                	{
                		// In applied-list mode m_txt_rzbl keeps the value from the row instead of
                		// the cached mRZBL.
                		m_txt_rzbl.setText(mRZBL);
                	}

                    m_txt_sgfy.setText(mRZSGFY);
                }
                else if(m_iSel_TradeType == SPINNER_XJSG) {
                    // Switching to SPINNER_XJSG clears both financing fields unless keepFields
                    // holds, so no old financing values are sent with a plain subscription.
                    if(!keepFields) {
                        m_txt_rzzs.setText("");
                        m_txt_rzbl.setText("");
                    }
                    m_txt_sgfy.setText(mXJSGFY);
                }

                if(!keepFields) {
                    // The quantity is cleared because m_txt_sgje and m_txt_rzzs were derived from
                    // it under the old type.
                    m_txt_sgsl.setText("");
                    m_txt_yjke.setText("");
                }
                
                if(mMyApp.mTradeIPORZEnable == true) {
                    // The financing fields are editable only for SPINNER_RZSG, and only when the
                    // feature flag allows them at all.
                    enableRZCtrls(m_iSel_TradeType == SPINNER_RZSG);
                }
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        
        m_button_commit_Listener = new OnClickListener() {
            public void onClick(View v) {
            	if (validateInput()) {
                    // The risk dialog appears only for new subscriptions when mTradeIPORiskDlg is
                    // nonzero; changes to an existing entry go straight to the confirmation. Its
                    // single button leads on to showIPOConfirmDlg.
                    if(mMyApp.mTradeIPORiskDlg != 0 && bInitFromAppliedList == false)
                    {
                        m_dlg_6 = new AlertDialog.Builder(mMyApp.mTabHost)
                        .setTitle("IPO风险揭示")
                        .setMessage(R.string.ipo_risk)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								
								showIPOConfirmDlg();
							}
						}).create();
                        
                        m_dlg_6.show();
                    }
                    else
                    {
                        showIPOConfirmDlg(); 
                    }
                }
            }
        };
        
        m_button_reset_Listener = new OnClickListener() {
            public void onClick(View v) {
                // Clears the form and returns the spinner to type 0.
                resetCtrls();
            }
        };
        
        m_txt_sgsl_watcher = new TextWatcher() {
            private boolean isChanged = false;
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               
               L.d("TAG", "[sgsl][onTextChanged]---> " + s.toString());
               String str = s.toString();
               isChanged = true;
               // Any edit of the quantity, typed or set by code, recomputes the amount and, for
               // SPINNER_RZSG, the financing total.
               setValue_SGSL(str);
              
               isChanged = false;
           }
           
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               if (isChanged) {
               }
           }
           
           @Override
           public void afterTextChanged(Editable s) {
           }
       };
       
       m_txt_rzzs_watcher = new TextWatcher() {
           private boolean isChanged = false;
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   L.d("TAG", "[rzzs][onTextChanged]---> " + s.toString());
               String str = s.toString();
               isChanged = true;
               // An edit of m_txt_rzzs recomputes m_txt_rzbl from it; setValue_RZZS does nothing
               // unless the type is SPINNER_RZSG.
               setValue_RZZS(str);
              
               isChanged = false;
           }
           
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               if(isChanged) {
               }
           }
           
           @Override
           public void afterTextChanged(Editable s)
           {
               // 限制小数点后最多3位
               String temp = s.toString();
               // Trims to three decimals. Typing "1.2345" gives posDot 1 and 6-1-1 = 4 digits
               // after the dot, so delete(5, 6) drops the fourth decimal and leaves "1.234".
               int posDot = temp.indexOf(".");
               // A leading dot such as ".1234" gives posDot 0, so that text is not trimmed.
               if (posDot > 0) {
                   if (temp.length() - posDot - 1 > 3) {
                       s.delete(posDot + 3 + 1, posDot + 3 + 2);
                   }
               }
           }
       };
       
       m_txt_rzbl_watcher = new TextWatcher() {
           private boolean isChanged = false;
           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
               
               L.d("TAG", "[rzbl][onTextChanged]---> " + s.toString());
               String str = s.toString();
               isChanged = true;
               // An edit of m_txt_rzbl recomputes m_txt_rzzs from the current amount.
               setValue_RZBL(str);
              
               isChanged = false;
           }
           
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
           }
           
           @Override
           public void afterTextChanged(Editable s) {
               String temp = s.toString();
               int posDot = temp.indexOf(".");
               // Same three-decimal trim as the m_txt_rzzs watcher.
               if (posDot > 0) {
                   if (temp.length() - posDot - 1 > 3) {
                       s.delete(posDot + 3 + 1, posDot + 3 + 2);
                   }
               }
           }
       };
       
    }
    
    protected void enableRZCtrls(boolean status)
    {
        // This is a no-op before initCtrls has bound both fields.
        if(m_txt_rzzs == null || m_txt_rzbl == null) {
            return;
        }
        
        // Enabled state and focusability are switched together, so disabled fields also cannot
        // take focus by touch.
        m_txt_rzzs.setEnabled(status);
        m_txt_rzzs.setFocusable(status);
        m_txt_rzzs.setFocusableInTouchMode(status);
        
        m_txt_rzbl.setEnabled(status);
        m_txt_rzbl.setFocusable(status);
        m_txt_rzbl.setFocusableInTouchMode(status);
    }
    
    protected void resetCtrls()
    {
        // Clearing m_txt_sgsl after m_txt_sgje fires the quantity watcher. When the list window
        // exists and its rate is nonzero, parsing "" fails and m_txt_sgje is set to "0".
        m_txt_code.setText("");
        m_txt_name.setText("");
        m_txt_jybz.setText("");
        m_txt_rzzs.setText("");
        m_txt_rzbl.setText("");
        m_txt_sgfy.setText("");
        m_txt_sgjg.setText("");
        m_txt_sgje.setText("");
        m_txt_sgsl.setText("");
        m_txt_zjye.setText("");
        m_txt_zdks.setText("");
        m_txt_yxbs.setText("");
        m_txt_yjke.setText("");
		
        // Selecting position 0 also lets the spinner listener reset the fee to mXJSGFY.
        m_spinner_trade_type.setSelection(0);
        
        // Financing stays disabled until the spinner selects SPINNER_RZSG again.
        enableRZCtrls(false);
    }
    
    protected boolean validateInput() {

        boolean valid = false;

        // A code shorter than five characters is rejected and gets focus; the quantity is checked
        // only once the code passes.
        if ((m_txt_code.getText().toString()).length() < 5) {
            L.e(TAG, "SendRequest->zqdm<5");
            CustomToast.show(mContext, "证券代码不正确！");
            m_txt_code.requestFocusFromTouch();
        } else {
            String val = m_txt_sgsl.getText().toString();
            
            try {
                // An empty quantity, "0", or a negative value fails here. Non-numeric text such as
                // "12a" throws and gets the same message, and only a positive whole number sets
                // valid.
                if ((val.length()) <= 0 || Long.valueOf(val) <= 0) {
                    L.e(TAG, "validateInput->val<=0");
                    CustomToast.show(mContext, "数量不正确！");
                    m_txt_sgsl.requestFocusFromTouch();
                } else {
                    valid = true;
                }
            } catch (NumberFormatException e) {
                L.e(TAG, "validateInput->NumberFormatException");
                e.printStackTrace();

                CustomToast.show(mContext, "数量不正确！");
                m_txt_sgsl.requestFocusFromTouch();
            }
        }

        return valid;
    }
    
    public void sendRequest()
    {
        L.d(TAG, "SendRequest");
        
        // Sets mLoading so the reply or error handler closes the progress dialog.
        mLoading = true;
        showProgress();
        
        mMyApp.mTradeNet.setMainHandler(mHandler);
        // Every field is sent as raw text; the type becomes 1 for SPINNER_XJSG and 2 otherwise.
        mMyApp.mTradeNet.Request_IPO_Buy_NewStock(
                m_txt_code.getText().toString(), 
                m_iSel_TradeType == SPINNER_XJSG ? 1 : 2,
                m_txt_rzzs.getText().toString(),
                m_txt_rzbl.getText().toString(),
                m_txt_sgsl.getText().toString(),
                m_txt_sgje.getText().toString(),
                m_txt_sgfy.getText().toString(),
                m_txt_yjke.getText().toString());
    }
    
    public void sendRequestChangeEntrust()
    {
        L.d(TAG, "SendRequest");
        
        // Same as sendRequest, but it also sends mWTH, which is set by initFromAppliedList, so the
        // server edits that existing entry.
        mLoading = true;
        showProgress();
        
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_IPO_ChangeEntrust(
        		mWTH, 
                m_txt_code.getText().toString(),
                m_iSel_TradeType == SPINNER_XJSG ? 1 : 2,
                m_txt_rzzs.getText().toString(),
                m_txt_rzbl.getText().toString(),
                m_txt_sgsl.getText().toString(),
                m_txt_sgje.getText().toString(),
                m_txt_sgfy.getText().toString(),
                m_txt_yjke.getText().toString());
    }
    
    /**
     * 发送查询特定证券信息请求
     */
    public void sendRequestDetail(String zqdm) {
        L.d(TAG, "sendRequestDetail--->zqdm = " + zqdm);

        // The progress stays open through the chained money query; proc_MSG_UPDATE_DATA keeps
        // mLoading set for the detail reply and closes the progress on the money reply.
        mLoading = true;
        showProgress();

        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_IPO_Query_DetailInfo(zqdm);
    }
    
    public void sendRequestMoney() {
        L.d(TAG, "sendRequestMoney");

        // Shows no progress and leaves mLoading unset, relying on the state left by
        // sendRequestDetail.
        mMyApp.mTradeNet.setMainHandler(mHandler);
        mMyApp.mTradeNet.Request_QueryMoney();
    }
    
    
    /**
     * 从可申购列表中初始化。
     * @param zqdm
     */
    public void initFromAppliableList(String zqdm)
    {
    	// A null or empty code does nothing.
    	if(zqdm != null && zqdm.length() > 0)
    	{
            L.d(TAG, "initFromAppliableList");

    		// The flag is cleared first so that the reset and the detail reply treat this as a new
    		// subscription, and the reply fills m_txt_code, m_txt_rzzs and m_txt_rzbl.
    		bInitFromAppliedList = false;
    		m_button_commit.setText("申  购");
    		resetCtrls();
    		
    		/*发送更新特定信息请求*/
            sendRequestDetail(zqdm);
    	}
    }
    
    /**
     * 从已申购列表中初始化
     * @param zqdm
     */
    public void initFromAppliedList(String wth, String zqdm, int sglb, String rzzs, String rzbl, String sqsl, String sqje)
    {
    	// A null or empty code does nothing; otherwise the form switches to change mode, with mWTH
    	// identifying the entry.
    	if(zqdm != null && zqdm.length() > 0)
    	{
            L.d(TAG, "initFromAppliableList");

    		// The flag is set before the detail request so that its reply leaves the code and
    		// financing fields taken from the row.
    		bInitFromAppliedList = true;
    		m_button_commit.setText("改  单");
    		/*发送更新特定信息请求*/
            sendRequestDetail(zqdm);
    		
    		//保存申购类别和合同序号
            m_iSel_TradeType = sglb-1;
            // m_iSel_TradeType is stored before setSelection so that the spinner listener sees the
            // same position and keeps the fields written below.
            m_spinner_trade_type.setSelection(sglb-1);
            mWTH = wth;
            
            L.d(TAG, "initFromAppliedList--->1 rzbl = " + rzbl + ", ui = " + m_txt_rzbl.getText().toString());
            
    		// Each setText fires that field's watcher, so later lines can overwrite values derived
    		// by earlier ones. m_txt_sgje is written after m_txt_sgsl so the row's amount wins
    		// over any recomputed one.
    		m_txt_code.setText(zqdm);
    		m_txt_rzzs.setText(rzzs);
            L.d(TAG, "initFromAppliedList--->2 rzbl = " + rzbl + ", ui = " + m_txt_rzbl.getText().toString());
    		m_txt_rzbl.setText(rzbl);
            L.d(TAG, "initFromAppliedList--->3 rzbl = " + rzbl + ", ui = " + m_txt_rzbl.getText().toString());
    		m_txt_sgsl.setText(sqsl);
    		m_txt_sgje.setText(sqje);
            L.d(TAG, "initFromAppliedList--->4 rzbl = " + rzbl + ", ui = " + m_txt_rzbl.getText().toString());
    	}
    }
    
    /**
     * Replies are sorted by msg.what into the proc_ handlers; any other value is passed to the
     * base handler only.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 202:
                proc_MSG_LOCK(msg);
                break;
            case 203:
                proc_MSG_TIMEOUT(msg);
                break;
            case 201:
                proc_MSG_RET_ERROR(msg);
                break;
            case 204:
                proc_MSG_DISCONNECT(msg);
                break;
            case 200:
                proc_MSG_UPDATE_DATA(msg);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    protected void proc_MSG_UPDATE_DATA(Message msg)
    {
        L.d(TAG, "proc_MSG_UPDATE_DATA");
        
        // The detail reply keeps mLoading set because it chains to sendRequestMoney, and the
        // progress closes in the money branch.
        if(mLoading == true && msg.arg1 != 161) {
            mLoading = false;
        }
        
        String temp;
        // Buy or change success: field 10 of the first record is shown in a dialog, and the form
        // is reset.
        if(msg.arg1 == 165) {
            L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Buy_NewStock");
            
            closeProgress();

            MDBF m_dbf = (MDBF)msg.obj;
            m_dbf.GotoFirst();
            
            String str = "合同序号：" + "\n"
                    + m_dbf.GetFieldValueString(10);
                    
            
            m_dlg_1 = new AlertDialog.Builder(mMyApp.mTabHost)
            .setTitle("申购成功")
            .setMessage(str)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
            m_dlg_1.show();
            
            // A reset after success clears the order so that it cannot be submitted twice by
            // accident.
            resetCtrls();
        }
        else if(msg.arg1 == 161) {
            // Detail reply: it fills the security fields and caches the fee and ratio values for
            // both types.
            L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo");

            MDBF m_dbf = (MDBF)msg.obj;
            m_dbf.GotoFirst();
            
            L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->1 ui = " + m_txt_rzbl.getText().toString());
            
            String m_rzzs = new String(); // 融资总数
            // In applied-list mode the code and financing fields keep the values from the row.
            if(!bInitFromAppliedList)
            {
                temp = m_dbf.GetFieldValueString(8);
                m_txt_code.setText(temp);
                
                temp = m_dbf.GetFieldValueString(41);
                m_txt_rzzs.setText(temp);
                mRZBL = m_dbf.GetFieldValueString(30);
                // m_txt_rzbl is filled only when SPINNER_RZSG is selected; mRZBL stays cached for
                // a later switch.
                m_txt_rzbl.setText(m_iSel_TradeType == SPINNER_RZSG?mRZBL:"");
            }
            
            temp = m_dbf.GetFieldValueString(9);
            m_txt_name.setText(temp);
            
            temp = m_dbf.GetFieldValueString(15);
            m_txt_jybz.setText(temp);
            
            
            temp = m_dbf.GetFieldValueString(39);
            m_txt_zdks.setText(temp);
            
            temp = m_dbf.GetFieldValueString(53);
            m_txt_yxbs.setText(temp);

            temp = m_dbf.GetFieldValueString(23);
            m_txt_sgjg.setText(temp);
            
            
            mRZSGFY = m_dbf.GetFieldValueString(24);
            mXJSGFY = m_dbf.GetFieldValueString(26);
            // Shows the fee for the current type, with the other fee kept for a spinner change.
            m_txt_sgfy.setText(m_iSel_TradeType == SPINNER_RZSG?mRZSGFY:mXJSGFY);
            
            L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->2 ui = " + m_txt_rzbl.getText().toString());

            mHBDM = m_dbf.GetFieldValueINT(6);
            // The money query is chained here; its reply closes the progress and creates mListWnd.
            sendRequestMoney();
        }
        else if (msg.arg1 == 2) {
            L.d(TAG, "proc_MSG_UPDATE_DATA--->Func_QueryMoney");

            closeProgress();

            MDBF m_dbf = (MDBF) msg.obj;
            m_dbf.GotoFirst();

            // When there is no balance entry for mHBDM, the entry for 4 is used instead; if both
            // are null, m_txt_zjye stays unchanged.
            AccountInfo.MoneyInfo mi = mMyApp.m_AccountInfo.getMoneyInfo(mHBDM);
            if (mi == null) {
                mi = mMyApp.m_AccountInfo.getMoneyInfo(4);
            }
            if (mi != null) {
                m_txt_zjye.setText(mi.zjye);
            }
            
            // Built from the current code, so the list window matches the security just loaded.
            mListWnd = TradeIPO_ListWindow.getInstance(mMyApp, mContext,
                    null, mWndParent, m_txt_code.getText().toString());
		}
    }

    protected void proc_MSG_RET_ERROR(Message msg)
    {
        L.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String)msg.obj);
        // Closes the progress only if a request that showed it is still pending.
        if(mLoading == true) {
            mLoading = false;
            closeProgress();
        }
        
        
        String err = (String) msg.obj;
        // msg.obj is treated as the error text; an empty text only logs.
        if((err.length()) > 0) {
            MsgPrompt.showMsg(mContext, "提示", err);
        } else {
            L.e(TAG, "err.length()==" + err.length());
        }

        // A failed money query still creates mListWnd, so the quantity tools work even without a
        // balance.
        if (msg.arg1 == 2) {
            mListWnd = TradeIPO_ListWindow.getInstance(mMyApp, mContext, null,
                    mWndParent, m_txt_code.getText().toString());
        }
    }
    
    protected void proc_MSG_TIMEOUT(Message msg)
    {
        L.d(TAG, "proc_MSG_TIMEOUT");
        
        // The progress is closed and every open dialog is dismissed before the prompt, so no order
        // dialog stays usable.
        if(mLoading == true) {
            mLoading = false;
            closeProgress();
        }
        
        closeAllDlg();
        
        // The prompt appears only when the trade tab is showing, and its button returns to the
        // login view. The lock and disconnect handlers follow the same pattern.
        if(mMyApp.mTabHost.IsInOtherTabNotTrade() == false) {
            new AlertDialog.Builder(mMyApp.mTabHost).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    mMyApp.mTabHost.changeToLoginView();
                }
            }).create().show();
        }
    }
    
    protected void proc_MSG_LOCK(Message msg)
    {
        L.d(TAG, "proc_MSG_LOCK");
        
        if(mLoading == true) {
            mLoading = false;
            closeProgress();
        }
        
        closeAllDlg();
        
        if(mMyApp.mTabHost.IsInOtherTabNotTrade() == false) {
            new AlertDialog.Builder(mMyApp.mTabHost).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    mMyApp.mTabHost.changeToLoginView();
                }
            }).create().show();
        }
    }
    
    protected void proc_MSG_DISCONNECT(Message msg)
    {
        L.d(TAG, "proc_MSG_DISCONNECT");
        
        if(mLoading == true) {
            mLoading = false;
            closeProgress();
        }
        
        closeAllDlg();
        
        if(mMyApp.mTabHost.IsInOtherTabNotTrade() == false) {
            // The disconnect prompt cannot be cancelled, so the only way out is to log in again.
            new AlertDialog.Builder(mMyApp.mTabHost).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    mMyApp.mTabHost.changeToLoginView();
                } 
            }).create().show();
        }
        }
    
    public void setHost(TradeIPO_Buy_Gallery host) {
        mHost = host;
    }
    
    public void setValue_YJKE(String val) {
        // Has no effect until the list window and its m_layout_list exist.
        if(mListWnd != null && mListWnd.m_layout_list != null) {
            m_txt_yjke.setText(val);
        }
    }
    
    public void setValue_SGSL(String val) {
        // Does nothing until the list window exists. When called from the quantity watcher, val
        // equals the field's text, so the text is not set again.
        if(mListWnd != null && mListWnd.m_layout_list != null) {
            // The watchers are detached so that the setText calls below do not call back into
            // setValue_SGSL or setValue_RZZS. Every exit path below reattaches them.
            m_txt_sgsl.removeTextChangedListener(m_txt_sgsl_watcher);
            if (m_iSel_TradeType == SPINNER_RZSG) {
                m_txt_rzzs.removeTextChangedListener(m_txt_rzzs_watcher);
            }
            float rate  = mListWnd.m_layout_list.m_layout_List_1.mSGRate;
            L.d(TAG, "setValue_SGSL--->sl = " + val + ", rate = " + rate);
    
            if(!m_txt_sgsl.getText().toString().equals(val)) {
                m_txt_sgsl.setText(val);
            }
            // With a zero rate, m_txt_sgje is left as it was and only the watchers are restored.
            if(rate == 0) {
                L.e(TAG, "setValue_SGSL--->rate==0");
                m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                if(m_iSel_TradeType == SPINNER_RZSG) {
                    m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                }
                return;
            }
            int sgsl = 0;
            float sgje = 0;
            try {
                // For example, val "1000" with rate 2.5 gives sgje 2500, shown as "2500.000".
                // Empty or decimal text such as "1.5" fails to parse and sets m_txt_sgje to "0".
                sgsl = Integer.parseInt(val);
                sgje = sgsl*rate;
                L.d("TAG", " --- sgje = " + String.format("%.3f", sgje));
                L.d("TAG", " --- sgje = " + sgje);
                m_txt_sgje.setText(String.format("%.3f", sgje));
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "setValue_SGSL");
                     
                
                m_txt_sgje.setText("0");
                m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                if(m_iSel_TradeType == SPINNER_RZSG) {
                    m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                }
                return;
            }
            
    
            // Only for SPINNER_RZSG is the financing total derived; an empty ratio leaves
            // m_txt_rzzs unchanged.
            if(m_iSel_TradeType == SPINNER_RZSG) {
                String str_rzbl = m_txt_rzbl.getText().toString();
                if(str_rzbl.length() <= 0) {
                    m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                    m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                    return;
                }
                
                L.d(TAG, "setValue_SGSL--->rzbl = " + str_rzbl);
                
                float rzbl = 0;
                try {
                    rzbl = Float.parseFloat(str_rzbl);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(TAG, "setValue_SGSL 2");
                    
                    m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                    m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                    return;
                }
            
                // The ratio is a percentage, so "90" with sgje 2500 gives 0.9 × 2500 = 2250,
                // formatted as "2250.000".
                float rzzs = rzbl/100*sgje;
                String temp = FormatString(String.valueOf(rzzs));
                m_txt_rzzs.setText(temp);
            }
            m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
            if(m_iSel_TradeType == SPINNER_RZSG) {
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
            }
        }
    }
    
    public void setValue_RZBL(String val) {
        // For SPINNER_XJSG this does nothing. It also returns early, with the watchers untouched,
        // when the ratio or the amount is empty.
        if (m_iSel_TradeType == SPINNER_RZSG) {
            String str_rzbl = val;
            if (str_rzbl.length() <= 0) {
                return;
            }

            String str_sgje = m_txt_sgje.getText().toString();
            if (str_sgje.length() <= 0) {
                return;
            }

            // Both watchers are detached so that writing m_txt_rzzs does not run setValue_RZZS and
            // rewrite the ratio being typed.
            m_txt_rzbl.removeTextChangedListener(m_txt_rzbl_watcher);
            m_txt_rzzs.removeTextChangedListener(m_txt_rzzs_watcher);
            L.d(TAG, "setValue_RZBL--->rzbl = " + str_rzbl + ", sgje = "
                    + str_sgje);

            float rzbl = 0, sgje = 0;
            try {
                rzbl = Float.parseFloat(str_rzbl) / 100;
                sgje = Float.parseFloat(str_sgje);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "setValue_RZBL");

                m_txt_rzbl.addTextChangedListener(m_txt_rzbl_watcher);
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                return;
            }

            // For example, ratio "50" with amount "2500.000" gives 0.5 × 2500 = 1250, shown as
            // "1250.000".
            float rzzs = rzbl * sgje;
            String temp = FormatString(String.valueOf(rzzs));
            m_txt_rzzs.setText(temp);

            m_txt_rzbl.addTextChangedListener(m_txt_rzbl_watcher);
            m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
        }
    }
    
    public void setValue_RZZS(String val) {
        // This is the inverse of setValue_RZBL: it derives the ratio from the total, for
        // SPINNER_RZSG only.
        if (m_iSel_TradeType == SPINNER_RZSG) {

            String str_rzzs = val;
            if (str_rzzs.length() <= 0) {
                return;
            }

            String str_sgje = m_txt_sgje.getText().toString();
            if (str_sgje.length() <= 0) {
                return;
            }

            m_txt_rzbl.removeTextChangedListener(m_txt_rzbl_watcher);
            m_txt_rzzs.removeTextChangedListener(m_txt_rzzs_watcher);

            L.d(TAG, "setValue_RZZS--->rzzs = " + str_rzzs + ", sgje = "
                    + str_sgje);

            float rzzs = 0, sgje = 0;
            try {
                rzzs = Float.parseFloat(str_rzzs);
                sgje = Float.parseFloat(str_sgje);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "setValue_RZZS");

                m_txt_rzbl.addTextChangedListener(m_txt_rzbl_watcher);
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                return;
            }

            // For example, total "1250" with amount "2500.000" gives 1250 / 2500 × 100 = 50,
            // written as "50.000".
            float rzbl = rzzs / sgje * 100;
            String temp = FormatString(String.valueOf(rzbl));
            m_txt_rzbl.setText(temp);

            m_txt_rzbl.addTextChangedListener(m_txt_rzbl_watcher);
            m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
        }
    }
    
    // 申购金额变化时，按融资比例更新融资总数
    public void setValue_SGJE(String val) {

        // Requires mListWnd and its m_layout_list to exist; the rate read below is used only in
        // the log line.
        m_txt_sgsl.removeTextChangedListener(m_txt_sgsl_watcher);
        if (m_iSel_TradeType == SPINNER_RZSG) {
            m_txt_rzzs.removeTextChangedListener(m_txt_rzzs_watcher);
        }
        float rate = mListWnd.m_layout_list.m_layout_List_1.mSGRate;
        L.d(TAG, "setValue_SGSL--->sl = " + val + ", rate = " + rate);
        float sgje = 0;
        try {
            // Valid text is copied into m_txt_sgje as given, with no formatting; unparsable text
            // writes "0" and restores the watchers.
            sgje = Float.parseFloat(val);
            m_txt_sgje.setText(val);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "setValue_SGJE");

            m_txt_sgje.setText("0");
            m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
            if (m_iSel_TradeType == SPINNER_RZSG) {
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
            }
            return;
        }

        if (m_iSel_TradeType == SPINNER_RZSG) {
            String str_rzbl = m_txt_rzbl.getText().toString();
            if (str_rzbl.length() <= 0) {
                m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                return;
            }

            L.d(TAG, "setValue_SGJE--->rzbl = " + str_rzbl);

            float rzbl = 0;
            try {
                rzbl = Float.parseFloat(str_rzbl);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "setValue_SGJE 2");

                m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
                m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
                return;
            }

            // For example, amount "3000" with ratio "50" gives 1500, shown as "1500.000".
            float rzzs = rzbl / 100 * sgje;
            String temp = FormatString(String.valueOf(rzzs));
            m_txt_rzzs.setText(temp);
        }
        m_txt_sgsl.addTextChangedListener(m_txt_sgsl_watcher);
        if (m_iSel_TradeType == SPINNER_RZSG) {
            m_txt_rzzs.addTextChangedListener(m_txt_rzzs_watcher);
        }
    }
    
    public String FormatString(String str) {
        L.d(TAG, "FormatString--->str = " + str);

        // DecimalFormat "0.000" always gives three decimals, so 2250 becomes "2250.000". Null or
        // empty input returns null, and unparsable input returns "0.000".
        DecimalFormat df = new DecimalFormat("0.000");
        float res = 0;
        String s = null;
        if (str != null && str.length() > 0) {
            try {
                res = Float.parseFloat(str);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(TAG, "FormatString");

                return "0.000";
            }
            s = df.format(res);
        }
        return s;
    }
    
    protected void showIPOConfirmDlg()
    {
        String strMsg = "";
        strMsg = new String();
        strMsg += "证券代码：" + m_txt_code.getText().toString() + "\n";
        strMsg += "证券名称：" + m_txt_name.getText().toString() + "\n";
        strMsg += "申购数量：" + m_txt_sgsl.getText().toString() + "\n";
        
        // The label comes from the same array the spinner uses, so m_iSel_TradeType indexes the
        // shown type directly.
        String[] items = getResources().getStringArray(R.array.trade_ipo_buy_style);
        strMsg += "申购类别：" + items[m_iSel_TradeType] + "\n";
        
        new String();
        String strTitle; 
        // The title and the request sent by the positive button both follow bInitFromAppliedList.
        if(bInitFromAppliedList) {
            strTitle = "改单确认";
        } else {
            strTitle = "申购确认";
        }
        
        m_dlg_5 = new AlertDialog.Builder(mMyApp.mTabHost)
        .setTitle(strTitle)
        .setMessage(strMsg)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
        	  // Change mode sends mWTH with the edit; otherwise a new subscription is sent. Cancel
        	  // only closes the dialog.
        	  if(bInitFromAppliedList)
              {
              	sendRequestChangeEntrust();
              }
              else
              {
              	sendRequest();
              }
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
