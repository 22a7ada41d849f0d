/*
 * Hosts a ScrollLayout that pages between a detail view, a five-level quote view and a per-trade
 * view, with three indicator images marking the current page. The constructors inflate
 * stockinfo_rightpanel and look up the child views once. updateData then stores the stock and
 * trade data and forwards it to each child. For stocks where IsIndex or IsBZ is true, the quote
 * and per-trade panels and the page indicator are hidden and the layout is sent to the first page.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalDealData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ScrollLayout;

public class Ctrl_Trend_RightPanel extends RelativeLayout {
	public static final String	TAG	= Ctrl_Trend_RightPanel.class.getSimpleName();
	
	protected Context			mContext;
	protected View 				mView;
	//视图对象
	private Ctrl_Trend_SimpleDetail mSimpleDetailView;			//详情视图
	private Ctrl_Trend_FivePrice mFivePriceView;				//五档买卖视图
	private Ctrl_Trend_ZhubiDetail mZhubiView;				//逐笔明细视图
	private ScrollLayout mScrollLayout;						//左右滚动条
	//回传数据
	private tagLocalStockData	mStockData;
	private ArrayList<tagLocalDealData> mDealData = null;						//实时成交明细数据
	
	public Ctrl_Trend_RightPanel(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public Ctrl_Trend_RightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public View getView()
	{
		return mView;
	}
	
	public void initView() {
		L.i(TAG, "initView");

		// 设置焦点
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		if (mView == null) {
			// Inflated without a parent, so its params are replaced after addView to fill this
			// layout in both directions.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_rightpanel, null);
			this.addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			mView.setLayoutParams(params);
		}
		
		initCtrlsListener();
		initCtrls();
	}
	
	public void initCtrls()
	{
		// Child panels are looked up only once; the quote and per-trade views sit inside their
		// panel containers, so each is found within its container.
		if(mSimpleDetailView == null) mSimpleDetailView = (Ctrl_Trend_SimpleDetail) findViewById(R.id.detail_panel); 
		if(mFivePriceView == null) mFivePriceView = (Ctrl_Trend_FivePrice) findViewById(R.id.fiveprice_panel).findViewById(R.id.layout_fiveprice);
		if(mZhubiView == null) mZhubiView  = (Ctrl_Trend_ZhubiDetail) findViewById(R.id.zhubidetail_panel).findViewById(R.id.layout_zhubidetail);

		final ImageView page0 = (ImageView)findViewById(R.id.page0);       
		final ImageView page1 = (ImageView)findViewById(R.id.page1);   
		final ImageView page2 = (ImageView)findViewById(R.id.page2);  
		
		mScrollLayout = (ScrollLayout)findViewById(R.id.scrollLayout); 		
		// Keeps the indicator in step with the page: ids 0 to 2 turn exactly one of page0 to page2
		// on, and any other id leaves the images unchanged.
		mScrollLayout.onChangeListener = new ScrollLayout.onScrollChangedListener(){  
            public void onChangeEvent(int viewid) {
				// Index stocks only allow the first page; swiping elsewhere snaps back. Before any
				// stock data arrives, no page is restricted.
				if(mStockData != null && mStockData.IsIndex() && viewid != 0) 
				{
					mScrollLayout.snapToScreen(0);
				}
				if (viewid == 0) {
					page0.setImageResource(R.drawable.on);
					page1.setImageResource(R.drawable.off);
					page2.setImageResource(R.drawable.off);
				} else if (viewid == 1) {
					page0.setImageResource(R.drawable.off);
					page1.setImageResource(R.drawable.on);
					page2.setImageResource(R.drawable.off);
				} else if (viewid == 2) {
					page0.setImageResource(R.drawable.off);
					page1.setImageResource(R.drawable.off);
					page2.setImageResource(R.drawable.on);
				}
            }  
        }; 
	}

	public void initCtrlsListener() {
	}
	
	/**
	 * DealData is passed unchanged to the per-trade view, which receives it together with the
	 * stock record.
	 */
	public void updateData(tagLocalStockData StockData, ArrayList<tagLocalDealData> DealData) {
		mStockData = StockData;
		mDealData = DealData;
		updateCtrls();
	}

	/**
	 * With no stock record nothing is redrawn; otherwise page visibility is settled before the
	 * children redraw.
	 */
	public void updateCtrls() {
		if (mStockData == null) {
            L.e(TAG, "updateCtrls--->mStockData == null");
        }
		else
		{
			ShowOrHide_StockPages();
			
			if(mSimpleDetailView != null)
				mSimpleDetailView.updateData(mStockData);
			if(mFivePriceView != null)
			mFivePriceView.updateData(mStockData);
			if(mZhubiView != null)
				mZhubiView.updateData(mStockData,mDealData);
		}
	}
	
	/**
	 * Posts to a Handler on the calling thread's looper, so sizes are read after pending work. The
	 * offset is inner's measured height minus scroll's height, floored at zero: 1200 and 400 give
	 * 800, while 300 and 400 give 0.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {
		Handler handler = new Handler();  
		handler.post(new Runnable() {  
            @Override  
            public void run() {  
                if (scroll == null || inner == null) {  
                    return;  
                }
                int offset = inner.getMeasuredHeight() - scroll.getHeight();  
                if (offset < 0) {  
                    offset = 0;  
                }   
                scroll.scrollTo(0, offset);  
            }  
        });  
	}
	
	/**
	 * Requires mStockData to be non-null and initCtrls to have run, since it calls IsIndex and
	 * uses mScrollLayout; updateCtrls calls it only after its null check.
	 */
	public void ShowOrHide_StockPages()
	{
		boolean bShow = true;  
		if(mStockData.IsIndex() || mStockData.IsBZ())
			bShow = false;
		findViewById(R.id.fiveprice_panel).setVisibility(bShow ? View.VISIBLE : View.GONE);
		findViewById(R.id.zhubidetail_panel).setVisibility(bShow ? View.VISIBLE :  View.GONE);
		View v = findViewById(R.id.pagecontrol);
		v.setVisibility(bShow ? View.VISIBLE :  View.GONE);
		// When the pages are hidden, the layout snaps to the first page and the indicator is reset
		// to match it.
		if(!bShow)
		{
			mScrollLayout.snapToScreen(0);
			final ImageView page0 = (ImageView)findViewById(R.id.page0);       
			final ImageView page1 = (ImageView)findViewById(R.id.page1);   
			final ImageView page2 = (ImageView)findViewById(R.id.page2);  
			page0.setImageResource(R.drawable.on);
			page1.setImageResource(R.drawable.off);
			page2.setImageResource(R.drawable.off);
		}
	}
}
