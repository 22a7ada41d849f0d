/*
 * Shows a 5-by-4 grid of broker-queue cells and answers presses on them. updateData stores a stock
 * snapshot, the cell values and the side, and updateCtrls turns each value into a broker code, a
 * spread label such as "+3S" or an empty cell. Pressing a code cell installs this view's handler
 * as the app's main handler and calls globalNetProcess.RequestBrokerCompany with that code. The
 * reply arrives as MSG_UPDATE_DATA with arg1 8, shows the short and full broker name in a popup,
 * and hands routing back to the handler given by setHandler. Pressing a spread label shows a
 * computed price popup instead, with no request; setApp must be called before any code cell is
 * pressed.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagBrokerCompany;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class Ctrl_HK10_Table extends LinearLayout{
	public static final String TAG = Ctrl_HK10_Table.class.getSimpleName();

	
    protected Context mContext;
    protected View mView;
    /**
     * The one popup shown at a time; alertPop dismisses it before building a new one, and a move
     * gesture or dimissPopupInfo closes it.
     */
    protected PopupWindow pop_info;
    /**
     * Non-null only while a dialog built by showProgress is up; closeProgress resets it to null.
     */
    protected Dialog mProgress;
    
    protected QLMobile mMyApp;
    /**
     * Handler handed back to the app as main handler once a broker reply has been handled; set
     * through setHandler.
     */
    protected Handler mStockInfoActivityHandler;
    
    /**
     * Cell pressed last; the asynchronous broker popup is anchored to it, so a later press before
     * the reply arrives moves that popup to the newer cell.
     */
    private TextView m_cur_btn;
    /**
     * Side of the table: true makes spread labels read "-nS", false "+nS".
     */
    private boolean m_bBuy;
    
    /**
     * Cell values in the same order as btn_ids: positive is a broker code, negative a spread in
     * ticks, zero an empty cell.
     */
    private ArrayList<Integer> mTableData;
    private tagLocalStockData mStockData;
    
    private ArrayList<TextView> m_ary_btn= new ArrayList<TextView>();
    
    public Ctrl_HK10_Table(Context context) { 
		super(context);
		mContext=context;
		initView();
	}

	public Ctrl_HK10_Table(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;	

		initView();
	}
		protected Handler mHandler;
	public void initHandler()
	{
		// Only MSG_UPDATE_DATA is acted on; every other message just passes to the base class.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case MSG_UPDATE_DATA:
					proc_MSG_UPDATE_DATA(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
   public View getView() {
		return mView;
	}
	
	public void initView() {      
		L.i(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The guard keeps a repeated call from inflating and adding the layout a second time.
		if (mView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mView = inflater.inflate(R.layout.stockinfo_broker_table, null);
			addView(mView);
			// addView has given the inflated root default layout params, so they exist here and
			// can be widened to fill this view.
			ViewGroup.LayoutParams l = mView.getLayoutParams();
			l.width = LayoutParams.FILL_PARENT;
			l.height = LayoutParams.FILL_PARENT;
			mView.setLayoutParams(l);
		}
		// Order matters: initCtrlsListener must create mTouchListener before initCtrls attaches it
		// to the cells.
		initHandler();
		initCtrlsListener();
		initCtrls();
   }
	
	/**
	 * Twenty cell ids, five rows of four, matched by index to the values in mTableData.
	 */
	private static final int btn_ids[] = {
		R.id.btn_1_1,R.id.btn_1_2,R.id.btn_1_3,R.id.btn_1_4,
		R.id.btn_2_1,R.id.btn_2_2,R.id.btn_2_3,R.id.btn_2_4,
		R.id.btn_3_1,R.id.btn_3_2,R.id.btn_3_3,R.id.btn_3_4,
		R.id.btn_4_1,R.id.btn_4_2,R.id.btn_4_3,R.id.btn_4_4,
		R.id.btn_5_1,R.id.btn_5_2,R.id.btn_5_3,R.id.btn_5_4,
	};
	
	public void initCtrls()
	{
		// Cleared first so a repeated call does not append a second set of twenty cells.
		m_ary_btn.clear();
		for(int i = 0; i < 20; i++)
		{
			TextView tv = (TextView) findViewById(btn_ids[i]);
			tv.setOnTouchListener(mTouchListener);
			m_ary_btn.add(tv);
		}
		resetCtrls();
	}
	 
	public void initCtrlsListener() {
		mTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A move gesture only closes an open popup; a press treats the cell as tapped.
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(pop_info != null){
						if(pop_info.isShowing()){
							pop_info.dismiss();
						}
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) {
				// Remembered on every press, even for an empty cell, because the reply handler
				// needs an anchor.
				m_cur_btn = (TextView) v;
				String txt = ((TextView) v).getText().toString();
				if( txt != null && txt.length() > 0){
					L.d(TAG, "onTouch--->txt = " + txt);
					try {
						// Codes of zero or less start no request.
						if( Integer.parseInt(txt) <= 0){
							return false;
						}
					} catch (Exception e) {
						// Not a broker code: the cell holds a spread label such as "+3S"
						e.printStackTrace();
						// Label cells get a plain white price popup and no network request.
						String ret = procPrice(txt);
						L.d(TAG, "price = " + ret);
						alertPop(v, ret, null, null, true);
						return false;
					}
					requestBrokerCompany(txt);
				}else{
					L.e(TAG, "mClickListener--->txt==null!");
				}
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		};
		
		
	}
	
	/**
	 * tableData must hold at most twenty values; cells past its end keep whatever they showed
	 * before.
	 */
	public void updateData(tagLocalStockData stockData, ArrayList<Integer> tableData, boolean bBuy) 
	{
		mStockData = stockData;
		mTableData = tableData;
		m_bBuy = bBuy;
		updateCtrls();
	}
	
	public void updateCtrls()
	{
		if(mTableData != null)
		{
			String txt = new String();
			int idata;
			
			for(int i = 0; i < mTableData.size(); i++)
			{
				txt = "";
				TextView tv = m_ary_btn.get(i);
				if(tv == null){
					L.e(TAG, "updateCtrls--->tv==null!");
					return;
				}
				idata = mTableData.get(i);
				// Example: -2 with m_bBuy true becomes "-2S", with m_bBuy false "+2S", drawn in
				// COLOR.PRICE_UP either way.
				if(idata < 0)
				{
					txt += m_bBuy ? "-" : "+";
					txt +=	Math.abs(idata);
					txt += "S";
					tv.setTextColor(COLOR.PRICE_UP);
				}
				else if(idata == 0)
				{
					// Zero clears the text but keeps the cell's previous color.
					txt = "";
				}
				else
				{
					txt =  String.valueOf(idata);
					tv.setTextColor(getResources().getColor(R.color.hk10_broker));
				}			
				tv.setText(txt);	
			} 
		}
		else{
			L.e(TAG, "updateCtrls--->mTableData == null");
		}
	}
	
	// Turns a "+nS" / "-nS" label into the price n HK ticks away from the best ask / bid
	private String procPrice(String str ){
		if(str == null || str.length() <= 0){
			L.e(TAG, "procPrice--->str==null");
			return null;
		}
			
		int price = 0;
		int aNum = 0;
		if( str.startsWith("+")){		
			// Example: "+3S" gives aNum 3, so the best ask at index 0 is stepped up three times by
			// ViewTools.getHKPriceByStep.
			aNum = Integer.parseInt( str.substring(1, str.indexOf("S")));
			price = mStockData.sellprice10[0];
			for(int i = 0; i < aNum; i++){
				price = ViewTools.getHKPriceByStep(price, true);
			}
		}else if(str.startsWith("-")){
			aNum = Integer.parseInt( str.substring(1, str.indexOf("S")));
			price = mStockData.buyprice10[0];
			for(int i = 0; i < aNum; i++){
				price = ViewTools.getHKPriceByStep(price, false);
			}
		}
		// The integer price is divided by 10000 and shown with three decimals, so 12340 gives
		// "1.234".
		double jw = (double) price/10000;
		DecimalFormat df = new DecimalFormat("0.000"); 
		String my_price = df.format(jw);
		return my_price;
	}
	
	public void resetCtrls()
	{
		TextView tv;
		
		// Before initCtrls has run the list is empty and only a log line is written.
		if(m_ary_btn.size() <= 0){
			L.e(TAG, "");
		}else{
			for(int i = 0; i < m_ary_btn.size(); i++)
			{			
				tv = m_ary_btn.get(i);
				tv.setText("");
				tv.setTextColor(getResources().getColor(R.color.hk10_broker));
			}
		}	
	}
	
	protected void showProgress()
	{
		// Closing first means a showing dialog is replaced rather than stacked.
		closeProgress();
		if(mProgress == null)
		{
			// The dialog is built on the app's mTabHost, so setApp must have been called.
			mProgress = new Dialog(mMyApp.mTabHost, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);  
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}
	protected void closeProgress()
	{
		if(mProgress != null && mProgress.isShowing())
		{
			mProgress.cancel();
			// Set to null so the next showProgress builds a fresh dialog.
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	public void setHandler(Handler handler)
	{
		mStockInfoActivityHandler = handler;
	}
	
	public void setApp(QLMobile app)
	{
		mMyApp = app;
	}
	private void requestBrokerCompany(String code )
	{
		if(code != null && code.length() > 0){
			// The dialog stays up until proc_MSG_UPDATE_DATA closes it on the reply.
			showProgress();
			// Routes the app's next messages to this view's mHandler; proc_MSG_UPDATE_DATA points
			// them back at mStockInfoActivityHandler.
			mMyApp.setMainHandler(mHandler);
			
			globalNetProcess.RequestBrokerCompany(mMyApp.mNetClass, code);
		}
	}
	
	private View.OnTouchListener mTouchListener;

	protected void proc_MSG_UPDATE_DATA( Message msg)
	{
		
		switch(msg.arg1)
		{
		case 8:
			{
				closeProgress();
				
				// Works on a copy of the app's shared broker record.
				tagBrokerCompany obj = mMyApp.m_tagBrokerCompany.clone();
				
				L.d(TAG,"MSG_UPDATE_DATA--->8, obj start = " + obj.start + ", end = " + obj.end
						+ ", name_short = "+ obj.name_short + ", name = " + obj.name
						+ ", code = " + obj.code
						);
				// The popup needs a pressed cell to anchor to.
				if(m_cur_btn == null){
					L.e(TAG, "proc_MSG_UPDATE_DATA--->m_cur_btn==null");
					break;
				}
				alertPop(m_cur_btn, null, obj.name_short, obj.name, false);
				
				mMyApp.setMainHandler(mStockInfoActivityHandler);
			}
			break;
		}
	}
	

	/**
	 * bPrice picks the layout: true shows only price, false stacks codeStr over nameStr, so the
	 * unused arguments may be null.
	 */
	private void alertPop(View v, String price ,String codeStr , String nameStr ,  boolean bPrice){
		if(pop_info != null){
			if(pop_info.isShowing()) 
				pop_info.dismiss();
		}
		
		View v_text = null;
		TextView text_code = null; 
		TextView text_name = null; 
		
		
		if(bPrice){
			text_code = new TextView(mContext);
			text_code.setTextColor(Color.BLACK);
			text_code.setBackgroundColor(0xFFFFFFFF);
			text_code.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text_code.setPadding(5, 0, 5, 0);
			text_code.setText(price);
			v_text = text_code;
		}else{
				LinearLayout ll = new LinearLayout(mContext);
				ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
				text_code = new TextView(mContext);
				text_code.setTextColor(Color.BLACK);
				text_code.setBackgroundColor(0xFF38BBFF);
				text_code.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				text_code.setGravity(Gravity.CENTER);
				text_code.setPadding(5, 0, 5, 0);
				text_code.setText(codeStr);
				ll.addView(text_code);
	
	
				text_name = new TextView(mContext);
				text_name.setTextColor(Color.BLACK);
				text_name.setBackgroundColor(0xFFFFFFFF);
				text_name.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				text_name.setText(nameStr);
				text_name.setGravity(Gravity.CENTER);
				text_name.setPadding(5, 0, 5, 0);
				ll.addView(text_name);
				v_text = ll;
		}
		pop_info = new PopupWindow(v_text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable lets a touch outside the popup
		// close it.
		pop_info.setBackgroundDrawable(new BitmapDrawable());
		pop_info.setOutsideTouchable(true);
		
		// Drops the popup directly below the pressed cell with no offset.
		pop_info.showAsDropDown(v, 0, 0);
	}

	/**
	 * Closes the popup if one is showing; does nothing otherwise.
	 */
	public void dimissPopupInfo(){
		if(pop_info != null){
			if(pop_info.isShowing()) 
				pop_info.dismiss();
			return;
		}
	}

	
	/**
	 * Message code mHandler acts on; arg1 then selects the reply kind, and only 8 is handled.
	 */
	protected static final int MSG_UPDATE_DATA		= 100;
}
