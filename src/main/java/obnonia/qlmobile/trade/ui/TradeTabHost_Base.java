/*
 * Hosts the tabbed trade screens: it builds a two-level menu from the trade configuration and
 * turns each chosen function id into either a separate activity or a view placed in the content
 * area. onCreate picks the menu family from the runtime subclass, finds the views, creates the
 * listeners and fills the first tab bar. A first-level tab leads to its child section, whose
 * configured style shows either a second tab bar or a full menu list. Every leaf choice ends in
 * setContentViewByFuncID. The content views come from the getContentView_* methods, which
 * subclasses override. m_MenuID_1 and m_MenuID_2 hold the current selection on each bar, and
 * m_function_id holds the last id dispatched.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.configmgr.tag_Trade_MenuItem;
import obnonia.qlmobile.configmgr.tag_Trade_MenuStyle;
import obnonia.qlmobile.data.tagSubject;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.FundFXCPActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;

public class TradeTabHost_Base extends Activity{
	
	public static final String TAG = TradeTabHost_Base.class.getSimpleName();
	
	public QLMobile mMyApp;
	public Context mContext=null;
	public static final int STYLE_TRADE = 0;
	public static final int STYLE_FUND = 1;
	public static final int STYLE_RZRQ = 2;
	public static final int STYLE_FINANCE = 3;
	/**
	 * Set in onCreate from the runtime subclass and used by updateSubtitle_1 to pick the config
	 * menu; it stays STYLE_TRADE when the instance matches none of the four subclasses.
	 */
	public int mActivtyStyle = STYLE_TRADE;
	/**
	 * Used both as a label and as a prefix for the keys handed to the bars and the list, for
	 * example "股票_1", "股票_2" and "股票_List".
	 */
	public String mActivtyName;
	/**
	 * The last id passed to setContentViewByFuncID, whether it opened an activity or not; onResume
	 * logs it.
	 */
	public int m_function_id = 0;

	public String m_zqdm;
	public String m_wth;
	public int m_sglb;
	public String m_sqsl;
	public String m_sqje;
	public String m_rzbl;
	public String m_rzzs;
	
	//定义组件
	LinearLayout m_Content=null;
	/**
	 * Both sizes are filled in onCreate, from the screen width and the trade_title_height
	 * dimension, and are passed to each bar's updateView.
	 */
	int m_subtitle_width=0;
	int m_subtitle_height=0;
    public Ctrl_Trade_SubTitle m_subTitle_1=null;
    public Ctrl_Trade_SubTitle m_subTitle_2=null;
    Ctrl_Trade_MenuList m_Content_List=null;
    ArrayList<tagSubject> m_list_subTitle_1 = new ArrayList<tagSubject>();	
    ArrayList<tagSubject> m_list_subTitle_2 = new ArrayList<tagSubject>();
    
    /**
     * 0 means nothing is selected yet. Because the first-level listener ignores an id equal to
     * this one, the first real tap always counts as a change unless a menu item has id 0.
     */
    int m_MenuID_1=0;
    int m_MenuID_2=0;
    ArrayList<tagSubject> m_list_ContentList = new ArrayList<tagSubject>();

	/**
	 * These hold clones of the lists returned by the config manager, so rebuilding the bars never
	 * changes the manager's own lists.
	 */
	ArrayList<tag_Trade_MenuItem> m_list_tag_Trade_MenuItem_1=null;
	ArrayList<tag_Trade_MenuItem> m_list_tag_Trade_MenuItem_2=null;
	
	ArrayList<tag_Trade_MenuItem> m_list_tag_Trade_MenuItem_ContentList=null;		
	//listener
    Ctrl_Trade_SubTitle.OnButtonChangedListener mOnButtonChangedListener_1;
    Ctrl_Trade_SubTitle.OnButtonChangedListener mOnButtonChangedListener_2;
    Ctrl_Trade_MenuList.OnButtonChangedListener mOnButtonChangedListener_ContentList;
    
    public boolean mIsSellFromStock = false; //是否是从持仓界面卖出
    
    public Map<String,String> mListDetailData = new HashMap<String, String>();
    public Map<String,String> mListExtendData = new HashMap<String, String>();
    
    public boolean mIsinitFromModifyOrder = false;    
    public boolean mbInitFromAppliableList = false;
    public boolean mbInitFromAppliedList = false;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must stay in this order: requestWindowFeature must come before setContentView,
        // and updateSubtitle_1 needs m_Content, both bars and mOnButtonChangedListener_1 to exist
        // already.
        super.onCreate(savedInstanceState);
        mMyApp = (QLMobile)this.getApplication();
        mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.tradetabhost_base);
       
        if(this instanceof TradeTabHost_Trade)
        {
        	mActivtyStyle = STYLE_TRADE;
        	mActivtyName = "股票";
        }
        else if(this instanceof TradeTabHost_Fund)
        {
        	mActivtyStyle = STYLE_FUND;
        	mActivtyName = "基金";
        }
        else if(this instanceof TradeTabHost_RZRQ)
        {
        	mActivtyStyle = STYLE_RZRQ;
        	mActivtyName = "融资融券";
        }
        else if(this instanceof TradeTabHost_Finance)
        {
        	mActivtyStyle = STYLE_FINANCE;
        	mActivtyName = "理财";
        }
        
		// The bars span the full screen width read from the application object.
		m_subtitle_width  = mMyApp.mScreenSize.widthPixels;
		m_subtitle_height = (int)(this.getResources().getDimension(R.dimen.trade_title_height));
		
    	initCtrls();
    	initCtrlListeners();

    	initSubTitle();
    	updateSubtitle_1();
    }
	
	protected void onDestroy() { 
		super.onDestroy();  
	}
	
	protected void onResume() {  
		super.onResume();  
		L.d(TAG, "onResume--->m_function_id = " + m_function_id);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never goes back. It asks for confirmation, and on confirm it closes the
        // trade connection if there is one, finishes and ends the whole process. Returning true
        // stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {            	
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.prompt_exit)
            .setIcon(android.R.drawable.ic_menu_help)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener(){ 
                public void onClick(DialogInterface dialog, int i) { 
                	if(mMyApp.mTradeNet != null)
            		{
                		mMyApp.mTradeNet.closeConnect();
            		}
                	finish();
                	System.exit(0);
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					
                }
            })
            .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	void initCtrls()
	{
		// The null check lets repeated calls reuse the view that was found first.
		if(m_Content==null)
		{	
			m_Content = (LinearLayout)findViewById(R.id.view_content);
		}
		
	}
	
	void initCtrlListeners()
	{
		mOnButtonChangedListener_1 = new Ctrl_Trade_SubTitle.OnButtonChangedListener()
		{
            public void onButtonChanged(View v, int nIndex, int nFunctionID, String TextName)
            {      
            	// Tapping the tab that is already selected does nothing, so the content is not
            	// rebuilt.
            	if( m_MenuID_1!=nFunctionID )
            	{
            		//收起软键盘
            		hideSoftInput();
            		
            		String sub_section = getSubSectionName(nFunctionID);
            		// Id 30000 opens the settings screen without becoming the selection.
            		// Re-selecting m_MenuID_1 moves the highlight back to the previous tab.
            		if( nFunctionID == 30000 )
            		{
            			Intent intent =new Intent();
            			intent.setClass(TradeTabHost_Base.this,TradeSettingPreference.class);
            			startActivity(intent);
            			
            			m_subTitle_1.setSelectedButtonById(m_MenuID_1);
            		}
            		else
            		{
            			// For these two sections the bank account queries are sent before any
            			// sub-menu is shown.
            			if( "s_银证转帐".equals(sub_section) || "s_融资融券转帐".equals(sub_section) )
                		{
                			// 查询银行账户
                    		mMyApp.mTradeNet.Request_YZZZ_QueryBankAccount(null);
                    		mMyApp.mTradeNet.Request_DFCG_QueryBankAccount();
                		}
            			
            			// The id is recorded before the style lookup, so it counts as selected
            			// even when the style is missing and nothing is shown.
            			m_MenuID_1 = nFunctionID;
            			
            			if(sub_section!=null && sub_section.length()>0)
    					{
            				tag_Trade_MenuStyle style = mMyApp.m_TradeCfgMgr.initMenuStyle(sub_section);
            				if(style==null)
    						{
            					L.e(TAG, "m_subTitle_1.onButtonChanged--->style==null");
    						}
            				else if( style.style == 1 )
        					{
        						m_subTitle_2.setVisibility(View.GONE);
        						updateContentList(sub_section);
        						setContentViewByView(m_Content_List);
        					}
        					else
        					{
        						m_subTitle_2.setVisibility(View.VISIBLE);
        						updateSubtitle_2(sub_section);
        					}
    					}
    					else
    					{
    						// With no child section (null or empty), the tab is a leaf and its id
    						// is dispatched directly.
    						m_subTitle_2.setVisibility(View.GONE);
    						
    						//按功能号设置内容
        					setContentViewByFuncID(nFunctionID);
    					}
            		}   
            	}
            }
		};
		mOnButtonChangedListener_2 = new Ctrl_Trade_SubTitle.OnButtonChangedListener()
		{
            public void onButtonChanged(View v, int nIndex, int nFunctionID, String TextName)
            {      
            	//收起软键盘
        		hideSoftInput();
        		
            	// For example, 11106 falls in the 11000–11999 range, so it opens
            	// TradeQueryActivity_Base; the highlight then returns to m_MenuID_2, which is not
            	// updated, so the earlier tab stays selected.
            	if( nFunctionID == 11106 )
            	{
            		setContentViewByFuncID(nFunctionID);
            		m_subTitle_2.setSelectedButtonById(m_MenuID_2);
            	}
            	else
            	{
            		m_MenuID_2 = nFunctionID;
            		setContentViewByFuncID(nFunctionID);
            	}
            }
		};
		// List items are dispatched as they are, with no selection tracking and no keyboard
		// hiding.
		mOnButtonChangedListener_ContentList = new Ctrl_Trade_MenuList.OnButtonChangedListener()
		{
            public void onButtonChanged(View v, int nIndex, int nFunctionID, String TextName)
            {      
            	setContentViewByFuncID(nFunctionID);
            }
		};
	}

    /**
     * Both bars start hidden and only appear once a menu with items is loaded. The menu list is
     * built in code rather than found in the layout, and it is only attached to m_Content for
     * style-1 sections.
     */
    protected void initSubTitle()
    {
    	if(m_subTitle_1==null)
    	{
    		m_subTitle_1 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_1);
    	}
    	if(m_subTitle_2==null)
    	{
    		m_subTitle_2 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_2);
    	}
    	
		m_subTitle_1.setVisibility(View.GONE);
		m_subTitle_2.setVisibility(View.GONE);
    	
		if(m_Content_List==null)
    	{
    		m_Content_List = new Ctrl_Trade_MenuList(mContext);
    	}
		
    }
    
    void setContentViewByFuncID(int function_id)
    {
    	// This is recorded before dispatch, so it also holds ids that opened another activity.
    	m_function_id = function_id;

    	// When an activity was started, the current inline content is left in place.
    	if( procFunctionID_FullScreen(function_id) )
    	{
    		L.d(TAG, "setContentViewByFuncID--->procFunctionID_FullScreen function_id = " +function_id);
    	}
    	else
    	{
    		View view = procFunctionID_Normal(function_id);
    		// A null view leaves the old content on screen, whereas setContentViewByView clears
    		// first.
    		if(view==null)
        	{
    			L.e(TAG, "setContentViewByFuncID--->view==null");
        	}
    		else
    		{
    			L.d(TAG, "setContentViewByFuncID--->procFunctionID_Normal function_id = " +function_id);
    			m_Content.removeAllViews();
    			m_Content.addView(view);
    		}
    	}
    	
    }
    
    void setContentViewByView(View view)
    {
		m_Content.removeAllViews();
		
		if(view==null)
    	{
			L.e(TAG, "setContentViewByView--->view==null");
    	}
		else
		{
			m_Content.addView(view);
		}
    }
    
    /**
     * Returns true only when it has started another activity, passing the id as the "function_id"
     * extra. The 13103 check must come before the 13000–13999 range, or 13103 would open a query
     * screen too. Examples: 12050 opens TradeQueryActivity_Base, 1010 opens FundFXCPActivity,
     * 14002 opens the finance contract screen, 301 opens the transfer screen, and 200 returns
     * false.
     */
    protected boolean procFunctionID_FullScreen(int function_id)
    {
    	boolean ret = true;
    	
    //单独处理的全屏功能
    	if( function_id == 13103 )//不作全屏处理
		{
    		ret = false;
		}
	    else if( function_id >= 10000 && function_id <= 10999  ||
	    		 function_id >= 11000 && function_id <= 11999  ||
	    		 function_id >= 12000 && function_id <= 12999  ||
	    		 function_id >= 13000 && function_id <= 13999 )
		{
			Bundle bundle = new Bundle();
			Intent stockIntent=new Intent(this,TradeQueryActivity_Base.class);
			bundle.putInt("function_id", function_id);
			stockIntent.putExtras(bundle);
			this.startActivity(stockIntent);
		}
		else if( function_id == 1010 ) //基金发行
		{
			Bundle bundle = new Bundle();
			Intent stockIntent=new Intent(this,FundFXCPActivity.class);
			bundle.putInt("function_id", function_id);
			stockIntent.putExtras(bundle);
			this.startActivity(stockIntent);
		}
		else if( function_id >= 14000 && function_id <= 14999 )
		{
			Bundle bundle = new Bundle();
			Intent stockIntent = new Intent(this, TradeQueryActivity_Finance_Contract.class);
			bundle.putInt("function_id", function_id);
			stockIntent.putExtras(bundle);
			this.startActivity(stockIntent);
		}
		//转账功能
		else if (function_id >= 300 && function_id <= 306 )
		{
			Bundle bundle = new Bundle();
			Intent stockIntent=new Intent(this,TradeTransferActivity_Base.class);
			bundle.putInt("function_id", function_id);
			stockIntent.putExtras(bundle);
			this.startActivity(stockIntent);
		}
		else
    	{
			ret = false;
    	}
		
		return ret;
    }
    
    protected View procFunctionID_Normal(int function_id)
    {
    	View view;
		// Ids are sent by range: 100–999 and 3000–3999 to the trade view, 1000–1999 to fund,
		// 2000–2999 to RZRQ and 4000–4999 to finance. 13103 reaches the trade view through the
		// explicit check, and anything else, such as 0 or 5000, goes to getContentView_Other.
		if( function_id >= 100 && function_id <= 999 )
		{
			//股票的功能号范围
			view = getContentView_Trade(function_id);
		}
		else if( function_id >= 1000 && function_id <= 1999 )
		{
//			基金
			view = getContentView_Fund(function_id);
		}
	    else if( function_id >= 2000 && function_id <= 2999 )
	    {
//			融资融券
			view = getContentView_RZRQ(function_id);
	    }
	    else if( function_id >= 3000 && function_id <= 3999 )
	    {
			view = getContentView_Trade(function_id);
	    }
	    else if( function_id >= 4000 && function_id <= 4999 )
	    {
//			理财服务
			view = getContentView_Finance(function_id);
	    }
	    else if( function_id == 108 || function_id == 13103 )
	    {
	    	view = getContentView_Trade(function_id);
	    }
	    else
	    {
	    	view = getContentView_Other(function_id);
	    }
		
		return view;
    }
    
    //这些是空界面，由子类实现填充UI
    View getContentView_Other(int function_id)
	{
		// A null result here makes setContentViewByFuncID log an error and keep the old content.
		return null;
	}
	
    View getContentView_Trade(int function_id)
	{
		return null;
	}
    
    protected View getContentView_Fund(int function_id)
	{
		return null;
	}
    
    View getContentView_Finance(int function_id)
	{
		return null;
	}  
    
    protected View getContentView_RZRQ(int function_id)
	{
		return null;
	}
    
    /**
     * The limits passed to updateView for the first and the second bar.
     */
    public static final int MAX_NUM_SUBTITLE_1 = 5;
    public static final int MAX_NUM_SUBTITLE_2 = 4;
    
    void updateSubtitle_1()
    {
		// The content is cleared first, so nothing from an earlier menu stays on screen while the
		// bar is rebuilt.
		m_Content.removeAllViews();
    	
    	if( mActivtyStyle == STYLE_TRADE )
		{
    		m_list_tag_Trade_MenuItem_1 = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu_Stock().clone();
		}
        else if( mActivtyStyle == STYLE_FUND )
        {
        	m_list_tag_Trade_MenuItem_1 = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu_Fund().clone();
        }
        else if( mActivtyStyle == STYLE_RZRQ )
        {
        	m_list_tag_Trade_MenuItem_1 = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu_RZRQ().clone();
        }
        else if( mActivtyStyle == STYLE_FINANCE )
        {
        	m_list_tag_Trade_MenuItem_1 = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu_Finance().clone();
        }
    		    
		if(m_list_tag_Trade_MenuItem_1.size() > 0)
		{
			m_subTitle_1.setVisibility(View.VISIBLE);
			
			// Clearing first stops reset() from adding the items twice.
			m_list_subTitle_1.clear();
			for(int i = 0; i < m_list_tag_Trade_MenuItem_1.size(); i++)
		  	{
				tag_Trade_MenuItem item = m_list_tag_Trade_MenuItem_1.get(i);
				tagSubject obj;
				obj = new tagSubject(item.function_id, item.caption);
				m_list_subTitle_1.add(obj);			  	
		  	}
			
			// The id of the first menu item and the "<name>_1" key are passed with the item list,
			// and then index 0 is selected.
			m_subTitle_1.updateView(1, m_subtitle_width,m_subtitle_height,MAX_NUM_SUBTITLE_1,
	  			m_list_tag_Trade_MenuItem_1.get(0).function_id,mActivtyName+"_1",m_list_subTitle_1);
			m_subTitle_1.setOnButtonChangedListener(mOnButtonChangedListener_1);
			m_subTitle_1.setSelectedButtonByIndex(0);
		}
		else
		{
			// With an empty menu the bar's visibility is left as it was and the listener is not
			// attached.
			L.e(TAG, "updateSubtitle_1--->m_list_tag_Trade_MenuItem_1.size()<=0");
		}
    }
    
    void updateSubtitle_2(String section)
    {
		m_Content.removeAllViews();
		// Loads the child section named by the first-level item, with the same clone, rebuild and
		// select-first steps as the first bar but the second bar's limit and listener.
		m_list_tag_Trade_MenuItem_2 = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu(section).clone();
		if(m_list_tag_Trade_MenuItem_2.size() > 0)
		{
			m_subTitle_2.setVisibility(View.VISIBLE);
			
			m_list_subTitle_2.clear();
			for(int i = 0; i < m_list_tag_Trade_MenuItem_2.size(); i++)
		  	{
				tag_Trade_MenuItem item = m_list_tag_Trade_MenuItem_2.get(i);
				tagSubject obj;
				obj = new tagSubject(item.function_id, item.caption);
				m_list_subTitle_2.add(obj);			  	
		  	}
			
			m_subTitle_2.updateView(2, m_subtitle_width,m_subtitle_height,MAX_NUM_SUBTITLE_2,
					m_list_tag_Trade_MenuItem_2.get(0).function_id,mActivtyName+"_2",m_list_subTitle_2);
			m_subTitle_2.setOnButtonChangedListener(mOnButtonChangedListener_2);
			m_subTitle_2.setSelectedButtonByIndex(0);
		}
		else
		{
			L.e(TAG, "updateSubtitle_2--->m_list_tag_Trade_MenuItem_1.size()<=0");
		}
    }
    
    
    void updateContentList(String section)
    {
    	// Items with function_id 4 are left out of the shown list, but the first argument to
    	// updateView comes from the unfiltered list. So if the first config item has id 4, that id
    	// is passed even though it is not shown.
    	m_list_tag_Trade_MenuItem_ContentList = (ArrayList)mMyApp.m_TradeCfgMgr.initMenu(section).clone();
		if(m_list_tag_Trade_MenuItem_ContentList.size() > 0)
		{
			m_list_ContentList.clear();
			for(int i = 0; i < m_list_tag_Trade_MenuItem_ContentList.size(); i++)
		  	{
				tag_Trade_MenuItem item = m_list_tag_Trade_MenuItem_ContentList.get(i);
				if(item.function_id!=4)
				{
					tagSubject obj;
					obj = new tagSubject(item.function_id, item.caption);
					m_list_ContentList.add(obj);
				}					  	
		  	}
			
			m_Content_List.updateView(m_list_tag_Trade_MenuItem_ContentList.get(0).function_id,mActivtyName+"_List",m_list_ContentList);
			m_Content_List.setOnButtonChangedListener(mOnButtonChangedListener_ContentList);
		}
		else
		{
			L.e(TAG, "updateContentList--->m_list_tag_Trade_MenuItem_ContentList.size()<=0");
		}
    }
    
    String getSubSectionName(int function_id)
    {
    	String ret = null;
		// A linear search over the first-level items in which the first match wins. A null result,
		// for an id not in the menu, is treated by the listener as a leaf.
		for(int i = 0; i < m_list_tag_Trade_MenuItem_1.size(); i++)
	  	{
	  		tag_Trade_MenuItem item = m_list_tag_Trade_MenuItem_1.get(i);
	  		if( function_id == item.function_id )
	  		{
	  			ret = item.section_child;
	  			break;
	  		}
	  	}
		
		return ret;
    }
    
    
    public void reset()
    {
    	// Zeroing both ids makes the next tap on any tab count as a change.
    	m_MenuID_1 = 0;
	    m_MenuID_2 = 0;
	    
    	updateSubtitle_1();
    	
		// Only a bar that is visible is reset to its first button. The second bar keeps whatever
		// visibility it had before the reset.
		if( m_subTitle_1.getVisibility() == View.VISIBLE )
		{
			m_subTitle_1.setSelectedButtonByIndex(0);
		}
		if( m_subTitle_2.getVisibility() == View.VISIBLE )
		{
			m_subTitle_2.setSelectedButtonByIndex(0);
		}
    }
    
    private void hideSoftInput()
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
        // Hides the keyboard only when the input method is active and some view has focus;
        // otherwise nothing happens.
        boolean isOpen = imm.isActive();     
        if(isOpen)
        {
            View view = getCurrentFocus();         
            if (view != null) {
            	imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }            
        }
    }
    
}
