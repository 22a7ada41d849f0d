/*
 * Base activity for the bank-securities transfer and query screens. onCreate sets mViewType and
 * the layout from the concrete subclass: 2, 3, 4 and 6 share sh_trade_transfer_base, 5 and 7 use
 * their own layouts, and 5 is the default. Subclasses call initCtrlsListener before initCtrls and
 * initSpinnersListener before initSpinners, because the init methods attach whatever listener
 * fields hold at that moment. Spinner choices drive prepBankinfoForCtrls and prepPasswordCtrls,
 * which decide which password rows validateInput checks. Requests register mHandler with
 * mMyApp.mTradeNet, and replies come back through the proc_ methods, which refresh the list or
 * show result dialogs.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * Its empty hooks (initConfig, SendRequest, SendGuijiRequest, loadListData) do nothing here, so
 * the transfer, list-loading and guiji paths only act through overrides.
 */
public class SH_TradeTransfer_HVList_Base extends Activity 
{	
	public static final String TAG = "SH_TradeTransfer_HVList_Base";
	
	/**
	 * Public and set from outside, so callers can reach the parent transfer activity.
	 */
	public SH_TradeTransferActivity			mParent;
	
	protected Dialog						mProgress;
	
	/**
	 * Keeps 5 unless onCreate matches one of the listed subclasses; it is read across the class to
	 * choose labels, request paths and validation.
	 */
	public int								mViewType = 5;
	
	protected QLMobile						mMyApp;
	protected Context						mContext;
	protected TextView						mTitleText;
	protected HVListView					mListView;
	protected TradeListAdapter				mListAdapter;
	/**
	 * mListDatas and mListDetailDatas are created together in initCtrls and cleared together, so a
	 * row position also indexes its detail map.
	 */
	protected ArrayList<TradeListItemView.ListData> mListDatas;
	protected ArrayList<Map<String, String>>mListDetailDatas;
	/**
	 * Passed to TradeDetailActivity through mMyApp.mDetailTag as the labels for a detail record.
	 */
	public CharSequence[]					names;
	protected boolean						mLoading;
	/**
	 * Header captions: the first one fills the fixed left column and the rest fill the scrolling
	 * data area built in initHeader.
	 */
	public CharSequence[]					heads;
	public int[]							ids;	
	protected Button						m_btn_Back;
	protected Button						m_btn_Query;
	/**
	 * mShowNum and mVisiblePos are copied from onScroll and read when scrolling stops to size and
	 * place the next page request.
	 */
	protected int							mShowNum = 0;
	protected int							mVisiblePos = 0;
	protected int							mTotalNum;
	protected int							mCount = 0;
	/**
	 * Starts at 50; the scroll listener replaces it with twice the visible row count before each
	 * paging request.
	 */
	protected int							mRequestNum = 50;
	protected int							mStartPos = 0;
	protected RelativeLayout				m_search_layout;
	
	/**
	 * Holds the most recent reply record; proc_MSG_UPDATE_DATA replaces it with msg.obj before
	 * reading fields.
	 */
	protected MDBF							mdbf = new MDBF();
	protected int							mMSGID;
	protected int							mmlb;
	
	protected View.OnClickListener			mBtnBackListener;
	protected View.OnClickListener			mBtnQueryListener;
	protected AbsListView.OnScrollListener	mListScrollListener;
	protected AdapterView.OnItemClickListener 	mListItemClickListener;
	
	/**
	 * Set only when prepBankinfoForCtrls finds an entry matching both the selected bank and the
	 * selected currency; otherwise it keeps its old value.
	 */
	public AccountInfo.BankInfo m_cur_BankInfo;
	
	public Spinner				m_spinner_money;
	public Spinner				m_spinner_bank;
	public ArrayAdapter<String>	m_adapter_bank;
	public ArrayAdapter<String>	m_adapter_money;
	public ArrayList<String>	m_ary_bank 	= new ArrayList<String>();
	public ArrayList<String>	m_ary_money = new ArrayList<String>();
	
	/**
	 * Spinner positions saved by the listeners; the money index is used to read m_ary_money in
	 * prepBankinfoForCtrls.
	 */
	public int					m_spinner_index_bank;
	public int					m_spinner_index_money;
	
	public AdapterView.OnItemSelectedListener			m_spinner_bank_Listener;
	public AdapterView.OnItemSelectedListener			m_spinner_money_Listener;
	
	public EditText				m_edit_money;
	public EditText				m_edit_bank_password;
	public EditText				m_edit_money_password;
	
	public View.OnClickListener		m_button_commit_Listener;
	public View.OnClickListener		m_button_reset_Listener;
	public View.OnClickListener		m_button_guiji_Listener;
	
	public Button				m_button_commit;
	public Button				m_button_reset;
	public Button				m_button_guiji;
	
	/**
	 * Runs on the main thread and routes reply codes 200 to 204 and 210 to their proc_ methods;
	 * any other code reaches only the superclass handler.
	 */
	protected Handler mHandler = new Handler() 
    {
    	public void handleMessage(Message msg) 
    	{	    		
    		switch(msg.what)
    		{
    			case 200:
    				proc_MSG_UPDATE_DATA( msg );
    				break;
    			case 201:
    				proc_MSG_RET_ERROR( msg );
    				break;
    			case 202:
    				proc_MSG_LOCK( msg );
    				break;
    			case 203:
    				proc_MSG_TIMEOUT( msg );
    				break;
    			case 204:
            		proc_MSG_DISCONNECT(msg);
            		break;
            	case 210:
            		proc_MSG_ADAPTER_BUTTON_CLICK(msg);
            		break;
    		}
        	// Called after dispatch for every message, including handled ones.
        	super.handleMessage(msg);
    	}
    };	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These instanceof tests run in order and the first match wins, so the order matters when
		// one subclass extends another.
		if( this instanceof SH_TradeTransfer_BanktoStock )
		{
			mViewType = 2;
			setContentView(R.layout.sh_trade_transfer_base);
		}
		else if( this instanceof SH_TradeTransfer_StocktoBank )
		{
			mViewType = 3;
			setContentView(R.layout.sh_trade_transfer_base);
		}
		else if( this instanceof SH_TradeTransfer_QueryBank )
		{
			mViewType = 4;
			setContentView(R.layout.sh_trade_transfer_base);
		}
		else if( this instanceof SH_TradeTransfer_SFCG_Transfer )
		{
			mViewType = 6;
			setContentView(R.layout.sh_trade_transfer_base);
			
			// At this point mViewType is 6, so only the branch that shows the SFCG tab and the
			// guiji row runs.
			initSFCGCtrls();
		}
		else if( this instanceof SH_TradeTransfer_QueryTransfer )
		{
			mViewType = 5;
			setContentView(R.layout.sh_trade_transfer_querytransfer);
		}
		else if( this instanceof SH_TradeTransfer_SFCG_QueryDetail )
		{
			mViewType = 7;
			setContentView(R.layout.sh_trade_sfcg_querydetail);
		}
				
	    // mMyApp is set after the layout is chosen; none of the branches above read it.
	    mMyApp = (QLMobile)getApplication(); 
	    
	    mContext = this;   	    
	}
	
	@Override
    protected void onDestroy() 
    {		
		super.onDestroy();
    }
	
	/**
	 * Builds the list header from heads. Each caption gets a 100-px cell, and the data area is
	 * (heads.length - 1) * 100 px wide: 5 captions give a 100-px left column and a 400-px data
	 * area. That data width is then passed to mListView.
	 */
	protected void initHeader()
	{		
		LinearLayout layout_listheader = (LinearLayout) findViewById(R.id.listHeader);
		// Clears earlier header rows so a second call does not stack headers.
		layout_listheader.removeAllViews();
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.tradehv_list_item, null);		
		
		LinearLayout layout_item = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout_data = (LinearLayout) layout.findViewById(R.id.head);
		
		layout.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_data.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams params = layout_item.getLayoutParams();
		params.width = 100;
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params);		
		layout_item.setPadding(0, 0, 0, 0);
		
		params  = layout_data.getLayoutParams();
		params.width = (heads.length - 1) * 100;
		layout_data.setLayoutParams(params);
		
		if( heads != null )
		{	
			TextView field = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			field.setGravity(Gravity.CENTER);
			// Captions of 8 or more characters use font_small so they fit the 100-px cell; shorter
			// ones use font_xmid.
			if(heads[0].length() >= 8)
				field.setTextSize(
					(int)getResources().getDimension(R.dimen.font_small));
			else
				field.setTextSize(
					(int)getResources().getDimension(R.dimen.font_xmid));
			field.setText(heads[0]);
			layout_item.addView(field, lp);
			
			for(int i = 1; i < heads.length; i++) 
			{				
				field = new TextView(mContext);
				lp = new LinearLayout.LayoutParams(100, 
						LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				field.setGravity(Gravity.CENTER);
				if(heads[i].length() >= 8)
					field.setTextSize(
						(int)getResources().getDimension(R.dimen.font_small));
				else
					field.setTextSize(
						(int)getResources().getDimension(R.dimen.font_xmid));
				field.setText(heads[i]);
				layout_data.addView(field, lp);
			}
		}
		else
		{
			L.e(TAG, "heads==null!");
		}
		layout_listheader.addView(layout);
		
		// Hands the data header to the list view so it can scroll horizontally with the rows.
		mListView.mListHead = layout_data;
		// params now holds the data area's layout params, so the width passed is the (heads.length
		// - 1) * 100 value, not the 100-px left column.
		mListView.setWidth(params.width);
	}

	/**
	 * Each view is looked up only while its field is still null, so calling this again does not
	 * rebind listeners. The listener fields must already be set, since they are attached as they
	 * stand.
	 */
	protected void initCtrls()
	{
		if( mTitleText == null )
			mTitleText = (TextView) findViewById(R.id.title);
		if( m_btn_Back == null )
		{
			m_btn_Back = (Button) findViewById(R.id.btn_back);
			m_btn_Back.setOnClickListener(mBtnBackListener);
		}
		if( m_btn_Query == null )
		{
			m_btn_Query = (Button) findViewById(R.id.btn_query);
			m_btn_Query.setOnClickListener(mBtnQueryListener);
		}
		// The three edit boxes are looked up together and only when all three are null.
		if( m_edit_money==null && m_edit_bank_password==null && m_edit_money_password==null )
		{
			m_edit_money = (EditText) findViewById(R.id.edit_money);
			m_edit_bank_password = (EditText) findViewById(R.id.edit_bank_password);
			m_edit_money_password = (EditText) findViewById(R.id.edit_money_password);
		}
		if( m_button_commit==null && m_button_reset == null )
		{
			m_button_commit = (Button) findViewById(R.id.button_commit);
			// Screens whose layout has no commit button get null here and skip the relabelling
			// below.
			if( m_button_commit != null )
			{
				m_button_commit.setOnClickListener(m_button_commit_Listener);
				
				TextView tv = (TextView) findViewById(R.id.txt_3);
				// Sets the button color, the button text and the amount label from the view type;
				// type 4 also makes the amount box read-only and hides its row, because the
				// balance query takes no amount input.
				if(mViewType == 2)
				{
					m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
					m_button_commit.setText("确  定");
					tv.setText("转入金额");
				}
				else if(mViewType == 3)
				{
					m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_green);
					m_button_commit.setText("确  定");
					tv.setText("转出金额");
				}
				else if(mViewType == 4)
				{
					m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
					m_button_commit.setText("查  询");
					tv.setText("资金余额");
					
					m_edit_money.setEnabled(false);
					m_edit_money.setFocusable(false); 
					m_edit_money.setFocusableInTouchMode(false);
					
					findViewById(R.id.table_row_money).setVisibility(View.GONE);
				}	
				else if(mViewType == 6)
				{
					m_button_commit.setBackgroundResource(R.drawable.trade_imgbutton_red);
					m_button_commit.setText("确  定");
					tv.setText("转出金额");
				}
			}
			m_button_reset = (Button) findViewById(R.id.button_reset);
			if( m_button_reset != null )
			{
				m_button_reset.setOnClickListener(m_button_reset_Listener);
			} 
			m_button_guiji = (Button) findViewById(R.id.button_guiji);
			if( m_button_guiji != null )
			{
				m_button_guiji.setOnClickListener(m_button_guiji_Listener);
			}
		}		
		if( mListView == null )
		{
			mListView = (HVListView) findViewById(R.id.listview);

			// The row data lists are created here together with the list view, so methods that
			// clear them run after initCtrls. mListAdapter is not created here.
			mListDatas = new ArrayList<TradeListItemView.ListData>();
			mListDetailDatas = new ArrayList<Map<String, String>>();
			
			mListView.setOnScrollListener(mListScrollListener);	
		}
	}
	/**
	 * Switches between the yzzz tab and the SFCG tab plus guiji row by view type; types 5 and 7
	 * match neither branch and leave visibility unchanged.
	 */
	protected void initSFCGCtrls()
	{
		View view_yzzz = findViewById(R.id.layout_tab_yzzz);
		View view_sfcg = findViewById(R.id.layout_tab_sfcg);
		View view_sfcg_guiji = findViewById(R.id.layout_guiji);
		
		if( mViewType == 2
		 || mViewType == 3
		 || mViewType == 4 )
		{
			view_yzzz.setVisibility(View.VISIBLE);
			view_sfcg.setVisibility(View.GONE);
			view_sfcg_guiji.setVisibility(View.GONE);
		}
		else if( mViewType == 6 )
		{
			view_yzzz.setVisibility(View.GONE);
			view_sfcg.setVisibility(View.VISIBLE);
			view_sfcg_guiji.setVisibility(View.VISIBLE);
		}
	}
	protected void initCtrlsListener()
	{
		mBtnBackListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				SH_TradeTransfer_HVList_Base.this.finish();
			}
		};
		// Types 5 and 7 are list-query screens and send SendRequest; the others ask for fund data
		// through SendQueryFundRequest. Flag 1 starts from scratch.
		mBtnQueryListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				initConfig();
				if( mViewType != 5 && mViewType != 7 )
					SendQueryFundRequest(1);
				else
					SendRequest(1);
			}
		};
		
		mListScrollListener = new AbsListView.OnScrollListener() 
		{
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				mShowNum = visibleItemCount;
				mVisiblePos = firstVisibleItem;
			}

			// Paging happens only when scrolling stops and the adapter has fewer rows than
			// mTotalNum. With 8 rows visible and the first at 20, it asks for 16 rows starting at
			// 20, using flag 0 so existing rows are kept.
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				if (scrollState == SCROLL_STATE_IDLE) 
				{
					mCount = mListAdapter.getCount();
					if( mCount < mTotalNum) 
					{
						// The loading row is shown only when the view has not moved above the
						// previous start position.
						if( mStartPos <= mVisiblePos )
						{
							mLoading = true;
							mListAdapter.showLoading(mLoading);
						}
						
						mRequestNum = 2 * mShowNum;
						mStartPos = mVisiblePos;
						
						if( mViewType != 5 && mViewType != 7 )
							SendQueryFundRequest(0);
						else
							SendRequest(0);
					}
				}
			}
		};
		
		mListItemClickListener = new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The row position indexes mListDetailDatas directly, so both lists must stay in
				// step with the adapter.
				mMyApp.mDetailDatas = mListDetailDatas.get(position);
				mMyApp.mDetailTag = names;
				Intent stockIntent = new Intent(SH_TradeTransfer_HVList_Base.this, 
						TradeDetailActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putString("Title", "转账详细");
    			stockIntent.putExtras(bundle);
    			startActivity(stockIntent);
			}
		};
		
		m_button_commit_Listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// validateInput shows its own toast on failure, so nothing is sent then.
				if( validateInput())
				{
					// Types 2 and 3 need a confirmation dialog listing bank, currency and amount,
					// and SendRequest(1) runs only from its positive button. Types 4 and 6 send at
					// once.
					if(mViewType != 4 && mViewType != 6)
					{
						String strMsg = new String();
						strMsg = "银行："+m_spinner_bank.getSelectedItem().toString()+"\n";
						strMsg += "币种："+m_spinner_money.getSelectedItem().toString()+"\n";
						strMsg += "金额："+m_edit_money.getText().toString()+"\n";
						if(mViewType == 2)
							strMsg += "交易类别："+"转入"+"\n";
						else if(mViewType == 3)
							strMsg += "交易类别："+"转出"+"\n";
						strMsg += "\n您确认要转账吗？";
						new AlertDialog.Builder(mContext).setTitle("转账确认")
							.setMessage(strMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog,
												int whichButton) 
										{
											SendRequest(1);
										}
									})
							.setNegativeButton("取消", 
									new DialogInterface.OnClickListener() 
							{
								// The negative button has an empty handler; the dialog just
								// closes.
								public void onClick(DialogInterface dialog,int whichButton)
								{
								}
							}).create().show();
					}
					else
					{
						SendRequest(1);
					}
				}
			}
		};
		
		m_button_reset_Listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				resetCtrls();
			}
		};
		m_button_guiji_Listener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// validateInputGuiji returns false in this class, so this dialog appears only when
				// an override returns true.
				if( validateInputGuiji() )
				{					
					new AlertDialog.Builder(mContext).setTitle("资金归集")
					.setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog,
										int whichButton) 
								{
									SendGuijiRequest(1);
								}
							})
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int whichButton)
						{
						}
					}).create().show();
				}
			}
		};
	}
	
	/**
	 * Fills the bank spinner with the keys of mapBankMoney in the map's iteration order and
	 * selects entry 0. The currency spinner is only looked up here; the bank listener fills it on
	 * selection.
	 */
	public void initSpinners()
	{
		m_spinner_bank = (Spinner) findViewById(R.id.spinner_bank);
		if( m_spinner_bank != null )
		{		
			m_ary_bank.clear();
			Set<Entry<String, ArrayList<String>>> set = mMyApp.m_AccountInfo.mapBankMoney.entrySet();  
			Iterator<Entry<String, ArrayList<String>>> it = set.iterator(); 
	        while(it.hasNext())  
	        {  
	        	Entry<String, ArrayList<String>> entry = it.next();
	            Object key = entry.getKey();  
	            m_ary_bank.add((String)key);
	        }
			
			m_adapter_bank = new ArrayAdapter<String>(mContext, 
					android.R.layout.simple_spinner_item, m_ary_bank);
			m_adapter_bank.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			
			m_spinner_bank.setAdapter(m_adapter_bank);
			m_spinner_bank.setOnItemSelectedListener(
					m_spinner_bank_Listener);
			m_spinner_bank.setSelection(0);
		}
		m_spinner_money = (Spinner) findViewById(R.id.spinner_money);
	}
	/**
	 * The money listener records the index and reloads the password rows. The bank listener
	 * rebuilds the currency list for the chosen bank and selects entry 0, which in turn leads to
	 * the money listener.
	 */
	public void initSpinnersListener()
	{	
		m_spinner_money_Listener = new AdapterView.OnItemSelectedListener()
		{
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	m_spinner_index_money = position;	        	
	        	
	        	prepBankinfoForCtrls();
	        }
	        
	        public void onNothingSelected(AdapterView<?> parent) 
	        {	 
        		L.d(TAG, "money->onNothingSelected");
	        }
	    };
	    m_spinner_bank_Listener = new AdapterView.OnItemSelectedListener()
		{
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
	        	m_spinner_index_bank 	= position;
	        	String bank = m_ary_bank.get(m_spinner_index_bank);
	        	
	        	L.d(TAG, "bank select = "+position+", name = "+bank);
	        	
				// Clears the list held by the previous currency adapter before switching to a new
				// list.
				m_ary_money.clear();	
				// A clone is used so later clear() calls on m_ary_money do not empty the list
				// stored in mapBankMoney.
				m_ary_money = (ArrayList<String>) 
						mMyApp.m_AccountInfo.mapBankMoney.get(bank).clone();
									
				m_adapter_money = new ArrayAdapter<String>(mContext, 
						android.R.layout.simple_spinner_item, m_ary_money);
				m_adapter_money.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);					
				m_spinner_money.setAdapter(m_adapter_money);
				m_spinner_money.setOnItemSelectedListener(
						m_spinner_money_Listener);
				m_spinner_money.setSelection(0);	  
	        }
	        
	        public void onNothingSelected(AdapterView<?> parent) 
	        {	 
        		L.d(TAG, "bank->onNothingSelected");
	        }
	    };
	}
	
	/**
	 * Clears all three inputs and returns both spinners to entry 0, then reapplies the password
	 * rows for the selected bank and currency.
	 */
	public void resetCtrls()
	{
		m_edit_money.setText("");
		m_edit_bank_password.setText("");
		m_edit_money_password.setText("");
		
		m_spinner_bank.setSelection(0);
		m_spinner_money.setSelection(0);
		
		prepBankinfoForCtrls();
	}
	
	/**
	 * Finds the BankInfo matching the selected bank and currency, stores it in m_cur_BankInfo and
	 * lays out the password rows for it. It returns early when no bank is selected or the currency
	 * list is empty.
	 */
	protected void prepBankinfoForCtrls()
	{
		Object bankname = m_spinner_bank.getSelectedItem();
		if( bankname == null )
		{
			L.e(TAG, "bank is null!");
			return;
		}
    	String bank = m_spinner_bank.getSelectedItem().toString();
    	
    	if( m_ary_money.size() <= 0 )
    	{
    		L.e(TAG, "money is null!");
			return;
    	}
    	String money = m_ary_money.get(m_spinner_index_money);
    	L.d(TAG, "bank = "+bank+", money = "+money);
    	
    	// find the bank info matching the selected bank and currency
    	for (int i=0; i < mMyApp.m_AccountInfo.BankNum; i++)
		{
    		AccountInfo.BankInfo bi = mMyApp.m_AccountInfo.bankInfo.get(i);
    		// Entries with an empty hbmc or yhmc are skipped instead of compared.
    		if( bi.hbmc.length()<=0 || bi.yhmc.length()<=0 )
    		{
    			L.e(TAG, "bi.hbmc || bi.yhmc is null!");
    			continue;
    		}
    		// Both names are compared ignoring case, and the first of BankNum entries to match
    		// wins.
    		if( bi.hbmc.compareToIgnoreCase(money) == 0
    		 && bi.yhmc.compareToIgnoreCase(bank) == 0 )
    		{
    			m_cur_BankInfo = bi;
    			
    			prepPasswordCtrls(bi);
    			
    			return;
    		}
    	}
	}
	/**
	 * Clears the inputs and shows or hides the bank and broker password rows from the flags for
	 * the current view type: 0 hides a row, 1 and 2 show it with a different label, and any other
	 * value shows it with the label unchanged. Type 4 also treats 3 as hidden with a toast. Other
	 * view types only get the inputs cleared.
	 */
	protected void prepPasswordCtrls(AccountInfo.BankInfo bi)
	{
		if(bi==null)
			return;
		
		L.d(TAG, "prepPasswordCtrls, cxmm_flag="+bi.cxmm_flag+
				", qsmm_flag="+bi.qsmm_flag+
				", yzq_yhmm_flag="+bi.yzq_yhmm_flag+
				", yzq_zjmm_flag="+bi.yzq_zjmm_flag+
				", qzy_yhmm_flag="+bi.qzy_yhmm_flag+
				", qzy_zjmm_flag="+bi.qzy_zjmm_flag);
		
		View view_table_row_money_password = findViewById(R.id.table_row_money_password);
		View view_table_row_bank_password = findViewById(R.id.table_row_bank_password);
		TextView view_txt_4 = (TextView) findViewById(R.id.txt_4);
		TextView view_txt_5 = (TextView) findViewById(R.id.txt_5);
    	
		// Cleared on every bank or currency change so a password typed for one account is not sent
		// with another.
		m_edit_money.setText("");
		m_edit_bank_password.setText("");
		m_edit_money_password.setText("");
		
    	if( mViewType == 2 )
		{
    		if(bi.yzq_yhmm_flag==0)
    		{
    			view_table_row_bank_password.setVisibility(View.GONE);    			
    		}
    		else
    		{
    			view_table_row_bank_password.setVisibility(View.VISIBLE);
    			if(bi.yzq_yhmm_flag==1)
    			{
    				view_txt_4.setText("银行查询密码");
    			}
    			else if(bi.yzq_yhmm_flag==2)
    			{
    				view_txt_4.setText("银行资金密码");
    			}
    		}
    		
    		if(bi.yzq_zjmm_flag==0)
    		{
    			view_table_row_money_password.setVisibility(View.GONE);    			
    		}
    		else
    		{
    			view_table_row_money_password.setVisibility(View.VISIBLE);
    			if(bi.yzq_zjmm_flag==1)
    			{
    				view_txt_5.setText("券商资金密码");
    			}
    			else if(bi.yzq_zjmm_flag==2)
    			{
    				view_txt_5.setText("券商交易密码");
    			}
    		}
    	}
    	else if( mViewType == 3 )
    	{
    		if(bi.qzy_yhmm_flag==0)
    		{
    			view_table_row_bank_password.setVisibility(View.GONE);    			
    		}
    		else
    		{
    			view_table_row_bank_password.setVisibility(View.VISIBLE);
    			if(bi.qzy_yhmm_flag==1)
    			{
    				view_txt_4.setText("银行查询密码");
    			}
    			else if(bi.qzy_yhmm_flag==2)
    			{
    				view_txt_4.setText("银行资金密码");
    			}
    		}
    		
    		if(bi.qzy_zjmm_flag==0)
    		{
    			view_table_row_money_password.setVisibility(View.GONE);    			
    		}
    		else
    		{
    			view_table_row_money_password.setVisibility(View.VISIBLE);
    			if(bi.qzy_zjmm_flag==1)
    			{
    				view_txt_5.setText("券商资金密码");
    			}
    			else if(bi.qzy_zjmm_flag==2)
    			{
    				view_txt_5.setText("券商交易密码");
    			}
    		}
    	}
    	else if( mViewType == 4 )
    	{
    		if(bi.cxmm_flag==0)
    		{
    			view_table_row_bank_password.setVisibility(View.GONE);    			
    		}
    		else if(bi.cxmm_flag==3)
    		{
    			view_table_row_bank_password.setVisibility(View.GONE);
    			CustomToast.show(mContext, "银行资金余额不可查！");
    		}
    		else
    		{
    			view_table_row_bank_password.setVisibility(View.VISIBLE);
    			if(bi.cxmm_flag==1)
    			{
    				view_txt_4.setText("银行查询密码");
    			}
    			else if(bi.cxmm_flag==2)
    			{
    				view_txt_4.setText("银行资金密码");
    			}
    		}
    		
    		if(bi.qsmm_flag==0)
    		{
    			view_table_row_money_password.setVisibility(View.GONE);    			
    		}
    		else if(bi.qsmm_flag==3)
    		{
    			view_table_row_money_password.setVisibility(View.GONE);
    			CustomToast.show(mContext, "银行资金余额不可查！");
    		}
    		else
    		{
    			view_table_row_money_password.setVisibility(View.VISIBLE);
    			if(bi.qsmm_flag==1)
    			{
    				view_txt_5.setText("券商资金密码");
    			}
    			else if(bi.qsmm_flag==2)
    			{
    				view_txt_5.setText("券商交易密码");
    			}
    		}			
    		
    		// On the query screen, if either flag is 3 the commit button is disabled: cxmm_flag=1
    		// with qsmm_flag=3 shows the bank row but disables commit.
    		m_button_commit.setEnabled(
    				(bi.cxmm_flag==3 || bi.qsmm_flag==3) ? false : true);	
    	}
	}
	
	/**
	 * Returns false here, which stops the guiji listener before its dialog.
	 */
	protected boolean validateInputGuiji()
	{		
		return false;
	}
	
	/**
	 * Checks run in order and the first failure shows a toast, moves focus where an edit box is
	 * involved and returns false. A password is required only for rows that prepPasswordCtrls left
	 * visible, so validation follows the selected bank's flags.
	 */
	protected boolean validateInput()
	{
		boolean bRet = false;
		String str;
		
		str = m_spinner_bank.getSelectedItem().toString();
		if( str.length() <= 0 )
		{
			L.e(TAG, "m_spinner_bank is null!");
			CustomToast.show(mContext, "请选择银行！");
			return bRet;
		}
    	str = m_spinner_money.getSelectedItem().toString();
		if( str.length() <= 0 )
		{
			L.e(TAG, "m_spinner_money is null!");
			CustomToast.show(mContext, "请选择币种！");
			return bRet;
		}		
		// The balance query (type 4) has no amount input, so the amount check is skipped there.
		if( mViewType != 4 )
		{
			str = m_edit_money.getText().toString();
			if( str.length() <= 0 )
			{
				L.e(TAG, "m_edit_money is null!");
				CustomToast.show(mContext, "请输入价格！");
				m_edit_money.requestFocusFromTouch();
				return bRet;
			}
		}
		
		View view_table_row_bank_password = findViewById(R.id.table_row_bank_password);
		if(view_table_row_bank_password.getVisibility()==View.VISIBLE)
		{
	    	str = m_edit_bank_password.getText().toString();
			if( str.length() <= 0 )
			{
				L.e(TAG, "m_edit_bank_password is null!");
				CustomToast.show(mContext, "请输入密码！");
				m_edit_bank_password.requestFocusFromTouch();
				return bRet;
			}
		}
		View view_table_row_money_password = findViewById(R.id.table_row_money_password);
		if(view_table_row_money_password.getVisibility()==View.VISIBLE)
		{
			str = m_edit_money_password.getText().toString();
			if( str.length() <= 0 )
			{
				L.e(TAG, "m_edit_money_password is null!");
				CustomToast.show(mContext, "请输入密码！");
				m_edit_money_password.requestFocusFromTouch();
				return bRet;
			}
		}
		
		bRet = true;
		return bRet;
	}
	
	protected void loadListData()	
	{
	}	
	
	protected void initConfig()	
	{		
	}	
	
	protected void SendRequest(int flag)	
	{		
	}
	
	protected void SendGuijiRequest(int flag)
	{
	}
	
	/**
	 * When mTradeNotRequestFlag is set, the flag is reset and this one call sends nothing, so only
	 * the next call goes through. A nonzero flag clears both row lists and resets the paging
	 * start; flag 0 keeps them for paging.
	 */
	protected void SendQueryFundRequest(int flag)
	{	
		if(mMyApp.mTradeNotRequestFlag)
		{
			mMyApp.mTradeNotRequestFlag = false;
			return;
		}
		
		L.d(TAG, "SendQueryFundRequest");
		
		initConfig();
		
		if( flag != 0 )
		{
			mListDetailDatas.clear();
			mListDatas.clear();
			mStartPos = 0;
		}
		
		// Shows the loading row only if it is not already showing.
		if( !mLoading )
		{
			mLoading = true;
			mListAdapter.showLoading(mLoading);
		}
		
		// Registers this activity's handler so the reply reaches proc_MSG_UPDATE_DATA or
		// proc_MSG_RET_ERROR here.
		mMyApp.mTradeNet.setMainHandler(mHandler);
        
        // mSFCG_Flag chooses between the DFCG bank account query and the money query.
        if( mMyApp.mSFCG_Flag )
        	mMyApp.mTradeNet.Request_DFCG_QueryBankAccount();
        else
        	mMyApp.mTradeNet.Request_QueryMoney();
	}
	/**
	 * A dialog already showing is closed first, and a new one is created only when mProgress is
	 * null; a dialog that exists but is not showing blocks a new one.
	 */
	protected void showProgress()
	{
		if (mProgress != null && mProgress.isShowing())
			closeProgress();
		
		if (mProgress == null) 
		{
			mProgress = new Dialog(mContext, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}
	/**
	 * Sets mProgress to null after closing it so the next showProgress builds a new dialog.
	 */
	protected void closeProgress() {
		if (mProgress != null) {
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	/**
	 * Only false does anything: it clears mLoading, closes the progress dialog and hides the
	 * adapter's loading row. true leaves the UI as it is.
	 */
	protected void refreshUI(boolean isReady) 
	{
		if (!isReady) 
		{
			if (mLoading)
				mLoading = false;
			closeProgress();
			if (mListAdapter != null)
				mListAdapter.showLoading(false);
		}
	}
	
	/**
	 * msg.arg1 carries the row index into mListDetailDatas; this path opens the same detail screen
	 * as a row click with a different title.
	 */
	protected void proc_MSG_ADAPTER_BUTTON_CLICK(Message msg)
	{
		mMyApp.mDetailDatas = mListDetailDatas.get(msg.arg1);
		mMyApp.mDetailTag = names;
		Intent stockIntent = new Intent(SH_TradeTransfer_HVList_Base.this, 
				TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "资金详细");
		stockIntent.putExtras(bundle);
		startActivity(stockIntent);
	}
	/**
	 * The chain for 41 and 43 is separate from the if for 91, and the list-code branch (2, 44, 90,
	 * 93) is an else of the if for 92. Any other arg1 value only runs the refreshUI call below.
	 */
	protected void proc_MSG_UPDATE_DATA( Message msg )
	{	
		L.d(TAG, "proc_MSG_UPDATE_DATA");
		
		refreshUI(false);
		
		// The reply record is rewound to its first row before field 35 is read for the dialog;
		// pressing OK clears the inputs and re-runs the fund query with a reset.
		if (msg.arg1 == 41)
	    {
			mdbf = (MDBF) msg.obj;
			mdbf.GotoFirst();
			
			String strMsg = new String();
			strMsg = "流水号："+mdbf.GetFieldValueString(35);
			
			new AlertDialog.Builder(mContext).setTitle("转账成功")
			.setMessage(strMsg)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,
								int whichButton) 
						{
							m_edit_money.setText("");
							m_edit_bank_password.setText("");
							m_edit_money_password.setText("");
							SendQueryFundRequest(1);
						}
					}).create().show();	
	    }
		else if (msg.arg1 == 43)//资金余额
	    {
			// The amount box is cleared and then filled with field 40 of the reply, so for type 4
			// the read-only amount box shows the returned value.
			refreshUI(false);
			
			m_edit_money.setText("");
			m_edit_bank_password.setText("");
			m_edit_money_password.setText("");
			
			mdbf = (MDBF) msg.obj;
			String str = mdbf.GetFieldValueString(40);
			
			m_edit_money.setText(str);
	    }
		if (msg.arg1 == 91)//资金台账间互转
	    {
			mdbf = (MDBF) msg.obj;
			mdbf.GotoFirst();
			
			String strMsg = new String();
			strMsg = "资金台账间互转成功，转出流水号为："+mdbf.GetFieldValueString(51);
			strMsg += "  转入流水号为："+mdbf.GetFieldValueString(52)+"\n";
			strMsg += "可对应到资金流水查询页面查询相关记录！";
					
			new AlertDialog.Builder(mContext).setTitle("资金台账间互转")
			.setMessage(strMsg)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,
								int whichButton) 
						{
							SendQueryFundRequest(1);
						}
					}).create().show();	
	    }
		if (msg.arg1 == 92)//归集
	    {
			mdbf = (MDBF) msg.obj;
			mdbf.GotoFirst();
			
			String strMsg = new String();
			// Field 53 is shown when it is not empty; otherwise a message is built from ZJZH and
			// field 33.
			strMsg = mdbf.GetFieldValueString(53);
			
			if(strMsg.length()<=0)
			{
				strMsg = mMyApp.m_AccountInfo.ZJZH+" 人民币 "+"归集成功！\n";
				strMsg += "归集金额："+mdbf.GetFieldValueString(33);
			}
			
			new AlertDialog.Builder(mContext).setTitle("资金归集")
			.setMessage(strMsg)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,
								int whichButton) 
						{
							SendQueryFundRequest(1);
						}
					}).create().show();	
	    }
		
    	else if (msg.arg1 == 2
    	     ||  msg.arg1 == 44
    	     ||  msg.arg1 == 90
    	     ||  msg.arg1 == 93)
	    {	
    		refreshUI(false);
    		
    		mdbf = (MDBF) msg.obj;
    		
			// The rows are parsed from mdbf by loadListData, which is empty here.
			loadListData();			
	    }
	}
	/**
	 * Hides loading first, then clears rows for code 44, or clears the passwords and re-queries
	 * funds for codes 41, 2 and 43. msg.obj is read as the error text and shown only when it is
	 * not empty.
	 */
	protected void proc_MSG_RET_ERROR( Message msg )
	{		
		L.e(TAG, "proc_MSG_RET_ERROR msg="+msg.arg1);
		
		refreshUI(false);
		
		if (msg.arg1 == 44)
		{			
			mListDetailDatas.clear();
			mListDatas.clear();			
		}
		else if (msg.arg1 == 41
			  || msg.arg1 == 2)
		{
			m_edit_bank_password.setText("");
			m_edit_money_password.setText("");
			SendQueryFundRequest(1);
		}		
		else if (msg.arg1 == 43)
		{
			m_edit_bank_password.setText("");
			m_edit_money_password.setText("");
			SendQueryFundRequest(1);
		}	
		String err = (String)msg.obj;
		if (err.length() > 0)
			MsgPrompt.showMsg(mContext, "提示", err);
	}
	/**
	 * Acts only while mTradeLoginFlag is set: it closes this screen and passes the same message to
	 * the app's transfer activity, which handles the timeout. proc_MSG_LOCK and
	 * proc_MSG_DISCONNECT follow the same pattern.
	 */
	protected void proc_MSG_TIMEOUT( Message msg )
	{
		L.d(TAG, "proc_MSG_TIMEOUT");
		if(mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			
			if(mMyApp.mSH_TradeTransferActivity != null)
			{
				// finish() is called before forwarding, so this screen is already closing while
				// the parent handles the message.
				finish();
				mMyApp.mSH_TradeTransferActivity.proc_MSG_TIMEOUT( msg );
			}
		}
	}
	protected void proc_MSG_LOCK( Message msg )
	{
		L.d(TAG, "proc_MSG_LOCK");
		if(mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);			
			
			if(mMyApp.mSH_TradeTransferActivity != null)
			{
				finish();
				mMyApp.mSH_TradeTransferActivity.proc_MSG_LOCK( msg );
			}
		}
	}
	protected void proc_MSG_DISCONNECT(Message msg)
	{
		L.d(TAG, "proc_MSG_DISCONNECT");
		if(mMyApp.mTradeLoginFlag)
		{
			refreshUI(false);
			
			if(mMyApp.mSH_TradeTransferActivity != null)
			{
				finish();
				mMyApp.mSH_TradeTransferActivity.proc_MSG_DISCONNECT( msg );
			}
		}
	}
	
	/**
	 * Installs a single input filter that either freezes or frees the text; a null editText is
	 * ignored.
	 */
	private void lockUnlock( EditText editText , boolean value )
	{
	    if( editText != null )
	    {
	    	if( value ) 
	    	{
	    		// lock: reject new input, keep existing text when deleting
	    		editText.setFilters(new InputFilter[]{new InputFilter()
	    		{  
	    			public CharSequence filter(CharSequence source,  
	    					int start, int end, Spanned dest, int dstart, int dend)  
	    			{  
	    				// Insertions have a non-empty source and are replaced by "", so typing "5"
	    				// adds nothing. A deletion has an empty source and gets back the deleted
	    				// span dest[dstart, dend], so the text stays as it was.
	    				return source.length() < 1 ? dest.subSequence(dstart, dend) : "";  
	    			}  
	    		}});  
	    	}
	    	else
	    	{
	    		// unlock 
	    		editText.setFilters(new InputFilter[]{new InputFilter()
	    		{  
	    			public CharSequence filter(CharSequence source,  
	    					int start, int end, Spanned dest, int dstart, int dend)  
	    			{  
	    				// Returning null keeps the proposed change as is, so this filter lets
	    				// every edit through.
	    				return null;
	    			}  
	    		}});
	    	}
	    }
	}
}
