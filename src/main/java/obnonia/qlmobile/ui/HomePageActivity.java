/*
 * Builds the news home screen. It has a grid of six market indices, a grid of eleven news section
 * tabs, and a WebView that shows the chosen section's page. onCreate fills both grids and loads
 * the first section. onResume sets this screen's handler as the application's main handler and
 * requests index quotes for mStockList. On message 100 or 101 the handler sets the login flag and
 * rebuilds the index grid from the application's index list. Tapping an index copies its identity
 * into the application's current stock record and calls changeToStockInfoView(12) on the tab host.
 * Tapping a section loads its URL into the WebView behind a progress dialog.
 */
package obnonia.qlmobile.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.ViewTools;

public class HomePageActivity extends BaseActivity {
	private Dialog mProgress;
	private GridView mMenuMarket;	
	private GridView mMenuWebNav;
	private MyListAdapter mMenuMarketAdapter;
	private MyListAdapter mMenuWebNavAdapter;
	/**
	 * This fixed list of six indices is built in onCreate. It supplies the placeholder names
	 * before quotes exist, the list sent in the index request, and the fallback for taps past the
	 * end of the live index list.
	 */
	private ArrayList<PublicData.STOCKINFO> mStockList;
	private ArrayList<MyListItemView.ListData> mMarketDatas;	
	private ArrayList<MyListItemView.ListData> mWebNavDatas;
	/**
	 * Holds one map per section with the keys "title" and "url". It is in the same order as
	 * mWebNavDatas, so a grid position indexes both lists.
	 */
	private List<Map<String, String>> mWebUrlList; 
    private WebView mWebView;
    protected ListView mListView;
    /**
     * Holds the last tapped cell, whose background is reset to 0 (transparent) on the next tap.
     */
    private View mLastMarketSel;
    private View mLastWebNavSel;
    
    /**
     * loadWebNavData indexes webTitles and urlPaths up to this count, so it must not exceed their
     * length of 11.
     */
    private int mWebNums = 11;

    /**
     * webTitles and urlPaths are parallel: entry i of each describes the same section.
     */
    private final static CharSequence[] webTitles = {"证券头条", "早盘必读", "大盘综述", "个股点评", "公司要闻", "国内财经", "行业信息", "龙讯视点", "特别关注", "国际财经", "股民学堂"};
    private final static CharSequence[] urlPaths = {"zqtt.aspx", "zpbd.aspx", "dpzs.aspx", "ggdp.aspx", "gsyw.aspx", "glcj.aspx", "hyxx.aspx", "lxsd.aspx", "tbgz.aspx", "gjcj.aspx", "gmxt.aspx"};   
    /**
     * Each section URL is this prefix followed by a page name from urlPaths; for example, index 0
     * appends zqtt.aspx.
     */
    private static final String weburl = "http://m.newsinfo.example/hpf10/xlzx/iphone/content/";
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.homepage);
        
        TextView Title = (TextView) findViewById(R.id.title);
        Title.setText("资讯中心");
     
        mMyApp = (QLMobile)getApplication();
        mContext = this;
      
        // The order of these six entries sets the cell order for the placeholders and for the
        // fallback in OnMarketClick.
        mStockList = new ArrayList<PublicData.STOCKINFO>();
        
        PublicData.STOCKINFO StockCode = new PublicData.STOCKINFO();
        StockCode.market = 1;
        StockCode.zqlb = 1;
        StockCode.code = "000001";
        StockCode.name = "上证指数";
        mStockList.add(StockCode);
        
        StockCode = new PublicData.STOCKINFO();
        StockCode.market = 2;
        StockCode.zqlb = 1;
        StockCode.code = "399001";
        StockCode.name = "深证成指";
        mStockList.add(StockCode);
        
        StockCode = new PublicData.STOCKINFO();
        StockCode.market = 2;
        StockCode.zqlb = 1;
        StockCode.code = "399006";
        StockCode.name = "创业板指";
        mStockList.add(StockCode);
        
        StockCode = new PublicData.STOCKINFO();
        StockCode.market = 2;
        StockCode.zqlb = 1;
        StockCode.code = "399005";
        StockCode.name = "中小板指";
        mStockList.add(StockCode);
        
        StockCode = new PublicData.STOCKINFO();
        StockCode.market = 3;
        StockCode.zqlb = 1;
        StockCode.code = "999999";
        StockCode.name = "恒生指数";
        mStockList.add(StockCode);
        
        StockCode = new PublicData.STOCKINFO();
        StockCode.market = 3;
        StockCode.zqlb = 1;
        StockCode.code = "999998";
        StockCode.name = "国企指数";
        mStockList.add(StockCode);
      
        DisplayMetrics dm = mMyApp.mScreenSize;

        // Three columns, each (width - 16) / 3 wide; for example, a 1080 px screen gives 1064 / 3
        // = 354 px per cell.
        int itemW = (dm.widthPixels - 16) / 3;
        mMenuMarket = (GridView)findViewById(R.id.gallery_market);
        mMenuMarket.setColumnWidth(itemW);
        mMarketDatas = new ArrayList<MyListItemView.ListData>();
        loadMenuMarketData();
        mMenuMarketAdapter = new MyListAdapter(mMyApp, this, mMarketDatas, 5);
        mMenuMarketAdapter.setItemSize(itemW, LinearLayout.LayoutParams.WRAP_CONTENT);
        mMenuMarket.setAdapter(mMenuMarketAdapter);
        mMenuMarket.setOnItemClickListener(OnMarketClick);
        
        LinearLayout layout_market = (LinearLayout)findViewById(R.id.layout_market);
        int ncount = mStockList.size();
        // The container width is the cell count times the cell width, for example 6 × 354 = 2124
        // px. This makes it wide enough to hold every index cell side by side.
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(ncount * itemW, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParam.gravity = Gravity.CENTER;
        layout_market.setLayoutParams(mParam);
        
        // Section tabs use four columns of (width - 16) / 4, for example 266 px on a 1080 px
        // screen.
        itemW = (dm.widthPixels - 16) / 4;
        mMenuWebNav = (GridView)findViewById(R.id.gallery_webnav);
        mMenuWebNav.setColumnWidth(itemW);
        mWebNavDatas = new ArrayList<MyListItemView.ListData>();
        mWebUrlList = new ArrayList<Map<String,String>>();
        loadWebNavData();      
        mMenuWebNavAdapter = new MyListAdapter(mMyApp, this, mWebNavDatas, 6);
        // The row height is 30 dp, converted to pixels for the current display density.
        mMenuWebNavAdapter.setItemSize(itemW, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics()));
        mMenuWebNav.setAdapter(mMenuWebNavAdapter);
        mMenuWebNav.setOnItemClickListener(OnWebNavClick);
        
        LinearLayout layout_webnav = (LinearLayout)findViewById(R.id.layout_webnav);
        // Sized for all mWebNums tabs in a row, for example 11 × 266 = 2926 px.
        mParam = new LinearLayout.LayoutParams(mWebNums * itemW, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParam.gravity = Gravity.CENTER;
        layout_webnav.setLayoutParams(mParam);
        
        mMenuWebNav.setSelection(0);
        
        // The list view is looked up only when it is not already set, and it is kept hidden
        // because this screen shows content in the WebView.
        if(mListView == null)
        {
        	mListView = (ListView)findViewById(R.id.listview);
        	mListView.setVisibility(View.GONE);
        }
        
        mWebView = (WebView)findViewById(R.id.webview);        
        // A background of 0 is transparent, so the layout behind the WebView shows through.
        mWebView.setBackgroundColor(0);   
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); 
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        // The progress dialog opened here is closed by onPageFinished once the first section
        // (index 0) has loaded.
        showProgress();
        String url = weburl + urlPaths[0].toString();
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        	
 			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				closeProgress();
				mWebView.requestFocus();				
			}
        });
        mWebView.requestFocus();
        
        mHandler = new MyHandler(this){
			@Override
			public void handleMessage(Message msg) {
				// Messages 100 and 101 set the login flag and rebuild the index grid, and the
				// adapter is notified so the new rows show. Every message, handled or not, is then
				// passed on to MyHandler's own handling.
				switch(msg.what)
				{
				case 100:
				case 101:
				{
					mMyApp.mLoginFlag = true;
                    loadMenuMarketData();
                    mMenuMarketAdapter.notifyDataSetChanged();                 
                    break;
				}
				}//switch(msg.what)
				
				super.handleMessage(msg);
			}
        };
    }    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are not handled here
        return false;
    }
    
    /**
     * Rebuilds mMarketDatas with one two-line cell per index. While the application's index list
     * is empty, each mStockList name is shown with a "--  --" placeholder. Otherwise each cell
     * shows the name and a line made of the price, a space and the change text, both from
     * ViewTools. That line is coloured by ViewTools.getColor when zd is nonzero and black when it
     * is zero.
     */
    private void loadMenuMarketData()
    {
    	// The list is cleared first, so repeated calls from the handler replace the rows rather
    	// than append to them.
    	mMarketDatas.clear();   

        ArrayList<tagLocalStockData> stocklist = mMyApp.getIndexDataList();
        if(stocklist.size() == 0)
        {
            for (int i = 0; i < mStockList.size(); ++i)
            {
                MyListItemView.ListData menu_data = new MyListItemView.ListData();                                
                menu_data.addListField(mStockList.get(i).name, 80, Color.BLACK);
                menu_data.addListField("--  --", 80, Color.BLACK);
              
                mMarketDatas.add(menu_data);
            }
        }
        else
        {
            for (int i = 0; i < stocklist.size(); ++i)
            {
                MyListItemView.ListData menu_data = new MyListItemView.ListData();               
                tagLocalStockData stockdata = stocklist.get(i);
              
                menu_data.addListField(stockdata.name, 80, Color.BLACK);
                String tmpString;
                tmpString = ViewTools.getStringByPrice(stockdata.now, stockdata.now, stockdata.pricedot);
                tmpString += " ";
                tmpString += ViewTools.getZDF(stockdata.zd, stockdata.yesterday, stockdata.now, true, true);
                int color  = Color.BLACK;
                if (stockdata.zd != 0)
                {
                	color = ViewTools.getColor(stockdata.zd);
                }
                menu_data.addListField(tmpString, 80, color);
              
                mMarketDatas.add(menu_data);
            }
        }
    }
    
    /**
     * Appends one entry per section to both mWebUrlList and mWebNavDatas, which keeps them
     * index-aligned. It does not clear them first, and the shown code calls it only once, from
     * onCreate.
     */
    private void loadWebNavData()
    {       
    	for (int i = 0; i < mWebNums; ++i)
        {
    		String title = webTitles[i].toString();
    		String url = weburl + urlPaths[i].toString();
    		
    		Map<String, String> map = new HashMap<String, String>();
    		map.put("title", title);
    		map.put("url", url);
    		mWebUrlList.add(map);
    		
    		MyListItemView.ListData menu_data = new MyListItemView.ListData();
            menu_data.addListField(title, 80, Color.WHITE);            
            mWebNavDatas.add(menu_data);
        }     
    }
	
	/**
	 * A position inside the live index list uses that entry. A position past its end, which covers
	 * every position while the list is empty, falls back to the mStockList entry at the same
	 * position. For example, tapping the third cell with no quotes copies code 399006 with market
	 * 2. The current stock record is cleared before name, code, market and zqlb are copied in.
	 */
	public AdapterView.OnItemClickListener OnMarketClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(mLastMarketSel != null)
			{
				mLastMarketSel.setBackgroundColor(0);
			}
			// The tapped cell is remembered so that the next tap can reset its background.
			mLastMarketSel = v;
			
			ArrayList<tagLocalStockData> indexlist = mMyApp.getIndexDataList();
            tagLocalStockData stockdata = mMyApp.getCurrStockData();
            if (position < indexlist.size())
            {
                tagLocalStockData indexdata = indexlist.get(position);
                stockdata.clear();
                stockdata.name = indexdata.name;
                stockdata.code = indexdata.code;
                stockdata.market = indexdata.market;
                stockdata.zqlb = indexdata.zqlb;
            }
            else
            {
                PublicData.STOCKINFO stockcode = mStockList.get(position);
                stockdata.clear();
                stockdata.name = stockcode.name;
                stockdata.code = stockcode.code;
                stockdata.market = stockcode.market;
                stockdata.zqlb = stockcode.zqlb;
            }
            mMyApp.mTabHost.changeToStockInfoView(12);
		}
	};
	
	/**
	 * Clears the previously highlighted tab and gives the tapped tab's name view the news_title_bg
	 * background. It then loads the URL stored at the same position in mWebUrlList, with progress
	 * shown until onPageFinished closes it.
	 */
	public AdapterView.OnItemClickListener OnWebNavClick = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(mLastWebNavSel != null)
			{
				mLastWebNavSel.setBackgroundColor(0);
			}		
			//v是第一层的view，所以这里要取子view才行
			View navView = v.findViewById(R.id.menu_item_webnav_name);
			navView.setBackgroundResource(R.drawable.news_title_bg);
			// The inner name view is stored rather than the cell, so the next tap clears the same
			// view that was highlighted.
			mLastWebNavSel = navView;
			
			//更新webView
			String url = mWebUrlList.get(position).get("url");
			
			showProgress();
			mWebView.loadUrl(url);
		}
	};
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closing the dialog here stops a progress dialog for a page still loading from being left
		// showing after the activity is destroyed.
		closeProgress();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so this screen takes back the main handler from other screens
        // such as InfoDetailActivity, and the index quotes are requested again.
        mMyApp.setMainHandler(mHandler);
        
        globalNetProcess.RequestIndex(mMyApp.mNetClass, mStockList);
    }
}
