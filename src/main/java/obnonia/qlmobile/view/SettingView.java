/*
 * A price-alert settings panel for the current stock. It shows the stock's name, price and change,
 * and lets the user tick alerts for an upper price, a lower price and a change percentage, each
 * with its own input field. The constructor runs initView, which inflates the layout, looks up the
 * controls, attaches listeners and resets them. mStockData is re-read from the application on each
 * refresh. On save, sendRequest checks the inputs, registers mHandler (set through setHandler) as
 * the network handler and sends either an alert request or a delete request. Prices are scaled by
 * 10000 and percentages by 100.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class SettingView extends LinearLayout
{
	//子控件
	TextView	m_txt_name;
	TextView	m_txt_now;
	TextView	m_txt_zdf;
	RadioGroup	m_rp;
	RadioButton m_rd_0;
	RadioButton m_rd_1;
	RadioButton m_rd_2;
	RadioButton m_rd_3;
	RadioButton m_rd_4;
	CheckBox	m_cb_0;
	CheckBox	m_cb_1;
	CheckBox	m_cb_2;
	CheckBox	m_cb_3;
	CheckBox	m_cb_4;
	EditText	m_edit_up;
	EditText	m_edit_down;
	EditText	m_edit_zdf;
	Button		m_btn_save;
	/**
	 * Updated by the radio group listener to a value from 1 to 5, but sendRequest passes a literal
	 * 3 and never reads this field.
	 */
	private int m_iRadioValue = 3;
	
	protected View		mView;
	protected Handler 	mHandler; 
	protected QLMobile 	mMyApp;
	protected Context 	mContext;
	
	/**
	 * Snapshot of the application's current stock, replaced on each refresh rather than kept in
	 * step with it.
	 */
	tagLocalStockData	mStockData;
	
	private Dialog			mProgress;			//进度框
	
	public final static String TAG = SettingView.class.getSimpleName();
	
	public SettingView(Context context)
	{
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}

	public SettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		L.i(TAG, "onFinishInflate");
	}
	
	// 窗口可见性修改时调用
		@Override
		protected void onWindowVisibilityChanged(int visibility)
		{
			super.onWindowVisibilityChanged(visibility);
			// GONE returns before logging, and INVISIBLE only logs, so the stock data is reloaded
			// only when the window becomes VISIBLE.
			if(visibility == View.GONE)
			{
				return;
			}
			L.d(TAG, "onWindowVisibilityChanged");
			
			if( visibility == View.VISIBLE )
			{
				mStockData = mMyApp.getCurrStockData();
				updateAllData();
			}
			
		}
	
	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}
	
	//初始化界面
	public void initView()
	{
		L.i(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (mView == null)
		{
			// Inflated with a null parent, so the layout params are assigned by addView;
			// getLayoutParams is therefore non-null in the next lines.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_setting,	null);
			addView(mView);
			ViewGroup.LayoutParams param = mView.getLayoutParams();
			// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the inflated layout fills this view in
			// both directions.
			param.width = -1;
			param.height = -1;
			mView.setLayoutParams(param);
		}
		initCtrls();
		initCtrlsListener();
		// Runs after the listeners are attached, but the checkboxes start unchecked and
		// CompoundButton only notifies on a state change, so the edit fields are disabled and
		// cleared directly in resetCtrls.
		resetCtrls();
	}
	
	public void initCtrls()
	{
		m_txt_name	= (TextView) findViewById(R.id.txt_stockname);
		m_txt_now	= (TextView) findViewById(R.id.txt_now);
		m_txt_zdf	= (TextView) findViewById(R.id.txt_zdf);
		m_rp 		= (RadioGroup) findViewById(R.id.radioGroup);
		m_rd_0 		= (RadioButton) findViewById(R.id.radio_0);
		m_rd_1 		= (RadioButton) findViewById(R.id.radio_0);
		m_rd_2 		= (RadioButton) findViewById(R.id.radio_0);
		m_rd_3 		= (RadioButton) findViewById(R.id.radio_0);
		m_rd_4 		= (RadioButton) findViewById(R.id.radio_0);
		
		m_rp.setVisibility(View.GONE);
		
		m_cb_0 		= (CheckBox) findViewById(R.id.checkbox_0);
		m_cb_1 		= (CheckBox) findViewById(R.id.checkbox_1);
		m_cb_2 		= (CheckBox) findViewById(R.id.checkbox_2);
		m_cb_3 		= (CheckBox) findViewById(R.id.checkbox_3);
		m_cb_4 		= (CheckBox) findViewById(R.id.checkbox_4);
		m_edit_up	= (EditText) findViewById(R.id.edit_price_up);
		m_edit_down	= (EditText) findViewById(R.id.edit_price_down);
		m_edit_zdf	= (EditText) findViewById(R.id.edit_zdf);
		m_btn_save	= (Button) findViewById(R.id.btn_save);
	}
	
	public void initCtrlsListener()
	{
		m_rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

		    public void onCheckedChanged(RadioGroup group, int checkedId) 
		    {
		    	if (checkedId == R.id.radio_0) 
		    		m_iRadioValue = 1;
		    	else if (checkedId == R.id.radio_1) 
		    		m_iRadioValue = 2;
		    	else if (checkedId == R.id.radio_2) 
		    		m_iRadioValue = 3;
		    	else if (checkedId == R.id.radio_3) 
		    		m_iRadioValue = 4;
		    	else if (checkedId == R.id.radio_4) 
		    		m_iRadioValue = 5;
		    }
		});
		
		//恢复价格报警
		m_cb_0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				
				
			}
		});
		//股票价格上涨报警
		m_cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				// Each alert field can only be edited while its checkbox is ticked, and unticking
				// erases the text so sendRequest never reads a stale value.
				m_edit_up.setEnabled(isChecked);
				if( !isChecked )
					m_edit_up.setText("");
			}
		});
		//股票价格下跌报警
		m_cb_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				m_edit_down.setEnabled(isChecked);
				if( !isChecked )
					m_edit_down.setText("");
			}
		});
		//股票涨幅超过%报警
		m_cb_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				m_edit_zdf.setEnabled(isChecked);
				if( !isChecked )
					m_edit_zdf.setText("");
			}
		});
		m_cb_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked)
			{
				
			}
		});
		
		m_btn_save.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// TCAgent
				if (mMyApp.if_talkingdata)
				{
					// Reports the save as an analytics event only when the application flag allows
					// it; the request is sent either way.
					TCAgent.onEvent(mContext, "tg-xxtx");
				}
				sendRequest();
			}
		});
	}
	
	public void updateSettingData()
	{
		L.d(TAG, "updateSettingData");
		mStockData = mMyApp.getCurrStockData();
		
		String temp = "";
		// Each checkbox is set before its field's text, because unticking fires the listener that
		// clears the field; setting the text afterwards keeps the loaded value.
		m_cb_0.setChecked( mMyApp.m_obj_pa_3.flag_hjjttx == 1 );
		//上涨价自定义
		m_cb_1.setChecked( (mMyApp.m_obj_pa_3.price_up > 0) );
		temp = ViewTools.getStringByPrice(mMyApp.m_obj_pa_3.price_up, mStockData.now, mStockData.pricedot);
		// A result starting with "--" from getStringByPrice is shown as an empty field instead.
		if(temp.startsWith("--"))
			temp = "";
		m_edit_up.setText(temp);
		//下跌价自定义
		m_cb_2.setChecked( (mMyApp.m_obj_pa_3.price_down > 0) );
		temp = ViewTools.getStringByPrice(mMyApp.m_obj_pa_3.price_down, mStockData.now, mStockData.pricedot);
		if(temp.startsWith("--"))
			temp = "";
		m_edit_down.setText(temp);
		//涨跌幅自定义
		if( mMyApp.m_obj_pa_3.price_zdf == 10000 )
		{
			m_cb_3.setChecked( false );
			m_edit_zdf.setText("");
		}
		else
		{
			m_cb_3.setChecked( Math.abs(mMyApp.m_obj_pa_3.price_zdf) < 0 ? false : true );
			// Stored in hundredths of a percent, so 550 is shown as "5.5".
			temp = String.valueOf(mMyApp.m_obj_pa_3.price_zdf / 100.f);
			if(temp.startsWith("--"))
				temp = "";
			m_edit_zdf.setText(temp);
		}
	}
	
	//更新所有要显示的股票数据
	public void updateAllData()
	{
		L.d(TAG, "updateAllData");
		mStockData = mMyApp.getCurrStockData();
		
		m_txt_name.setText(mStockData.name_w);
		m_txt_now.setTextColor(ViewTools.getColor(mStockData.now, mStockData.yesterday));
		// The current price is passed twice, once as the value and once as the reference for
		// getStringByPrice.
		String temp = ViewTools.getStringByPrice(mStockData.now, mStockData.now, mStockData.pricedot);
		m_txt_now.setText(temp);
		
		m_txt_zdf.setTextColor(ViewTools.getColor(mStockData.zd));
		temp = ViewTools.getZDF(mStockData.zd, mStockData.yesterday, mStockData.now, true, true);
		m_txt_zdf.setText(temp);
	}
	
	public void resetCtrls()
	{
		m_txt_name.setText("");
		m_txt_now.setTextColor(10789032);
		m_txt_now.setText("0.00");
		m_txt_zdf.setTextColor(10789032);
		m_txt_zdf.setText("0.00%");
		m_rd_2.setChecked(true);
		
		m_edit_up.setText("");
		m_edit_up.setEnabled( false );
		m_edit_down.setText("");
		m_edit_down.setEnabled( false );
		m_edit_zdf.setText("");
		m_edit_zdf.setEnabled( false );
		
		m_cb_0.setChecked( false );
		m_cb_1.setChecked( false );
		m_cb_2.setChecked( false );
		m_cb_3.setChecked( false );
		m_cb_4.setChecked( false );
	}
	
	//等待数据
	public void showProgress()
	{
		// closeProgress only nulls mProgress when the dialog is showing, and a new dialog is
		// created only when mProgress is null afterwards.
		closeProgress();
		if(mProgress == null)
		{
			mProgress = new Dialog(mContext, R.style.Theme_TransparentDialog);
			mProgress.setContentView(R.layout.progress_dialog);
			mProgress.setCancelable(true);
			mProgress.show();
		}
	}
	public void closeProgress()
	{
		if(mProgress != null && mProgress.isShowing())
		{
			// The field is nulled after dismissing so that the next showProgress builds a fresh
			// dialog.
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	private void sendRequest()
	{
		int price = 0;
		// With no current price (now is 0), yesterday's price becomes the reference for the up and
		// down checks.
		if( mStockData.now == 0)
			price = mStockData.yesterday;
		else
			price = mStockData.now;
		//先判断输入内容是否合理
		String up = m_edit_up.getText().toString();
		// The checks run in order (upper price, lower price, percentage). The first failure shows
		// a toast, focuses the offending field and returns before anything is sent.
		if(up.length() <= 0 && m_cb_1.isChecked())
		{
			L.e(TAG, "sendRequest->up==null!");
			CustomToast.show(mContext, "价格不正确！");
			m_edit_up.requestFocusFromTouch();
			return;
		}
		else if( changeStringToInt(up, 10000) < price && m_cb_1.isChecked())
		{
			CustomToast.show(mContext, "设置的股价涨价低于现价！");
			m_edit_up.requestFocusFromTouch();
			return;
		}
		
		String down = m_edit_down.getText().toString();
		if(down.length() <= 0 && m_cb_2.isChecked())
		{
			L.e(TAG, "sendRequest->down==null!");
			CustomToast.show(mContext, "价格不正确！");
			m_edit_down.requestFocusFromTouch();
			return;
		}
		else if( changeStringToInt(down, 10000) > price && m_cb_2.isChecked() )
		{
			CustomToast.show(mContext, "设置的股价跌价高于现价！");
			m_edit_down.requestFocusFromTouch();
			return;
		}
		
		String zdf = m_edit_zdf.getText().toString();
		if(zdf.length() <= 0 && m_cb_3.isChecked())
		{
			L.e(TAG, "sendRequest->zdf==null!");
			CustomToast.show(mContext, "幅度不正确！");
			m_edit_zdf.requestFocusFromTouch();
			return;
		}
		else if( Math.abs(changeStringToInt(zdf, 100)) > 1000 && m_cb_3.isChecked() )
		{
			CustomToast.show(mContext, "设置的涨跌幅不能大于10%！");
			m_edit_zdf.requestFocusFromTouch();
			return;
		}
		
		//显示等待数据
    	showProgress();
    	// Registered before sending so the reply is delivered to this view's handler; setHandler
    	// must have been called first.
    	mMyApp.setMsgNetHandler(mHandler);
		//发送代码
    	
    	if( m_cb_0.isChecked() || m_cb_1.isChecked() || m_cb_2.isChecked() || m_cb_3.isChecked() )
    	{
    		// An unticked price alert is sent as 0, and an unticked percentage as 10000, the same
    		// value updateSettingData treats as none set.
    		globalNetProcess.Request_PriceAlarm_1(mMyApp.mMsgNet, 
        								  mMyApp.mUser,
        								  mMyApp.mLoginData.qsdm_4X, 
        								  mStockData.code,
        								  mStockData.name_w,
        								  m_cb_0.isChecked() ? 1 : 0,
        								  3,
        								  m_cb_1.isChecked() ? changeStringToInt(up, 10000) : 0,
        								  m_cb_2.isChecked() ? changeStringToInt(down, 10000) : 0,
        								  m_cb_3.isChecked() ? changeStringToInt(zdf, 100) : 10000,
        								  mStockData.market);
    	}
		else
		{
			//当四个项全选没选时，删除
        	globalNetProcess.Request_PriceAlarm_4(mMyApp.mMsgNet, 
					  							  mMyApp.mUser,
					  							  mMyApp.mLoginData.qsdm_4X, 
					  							  mStockData.code);
		}
    	
	}
	
	/**
	 * Parses the text as a decimal and scales it by ndot. Empty or unparsable text counts as 0,
	 * and the int cast truncates toward zero, so with ndot 100 an input of "0.005" gives 0.
	 */
	private int changeStringToInt( String str, int ndot )
	{
		double i = 0;
		try
		{
			i = Double.parseDouble(str);
		}
		catch (NumberFormatException e)
		{
			i = 0;
			e.printStackTrace();
		}
		
		
		return (int)(i*ndot);
	}
	
}
