/*
 * Screen for viewing and changing the account's reserved information. On creation it sends request
 * 210 to load the current value into the "old" field. Modify sends request 211 with the new text
 * once the input passes validation. Before each request it points mTradeNet's main handler at this
 * activity, so replies come back to initHandler as what 200, with arg1 naming the request. A 211
 * reply shows a confirmation and then re-sends 210, so the old field shows the updated value.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.MyHandler;

/*
*   预留信息修改
*/

public class TradeYLXXXGActivity extends BaseActivity 
{
	public static final String TAG = TradeYLXXXGActivity.class.getSimpleName();  //LOG打印TAG
	
	private Button btn_back;				// 返回
	private Button btn_reset;				// 重置
	private Button btn_modify;				// 修改
	private EditText edt_old;				// 原预留信息
	private EditText edt_new;				// 新预留信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_login_ylxx);

        TextView title = (TextView)findViewById(R.id.title);
        title.setText("预留信息修改");
        
        //初始化
        initConfig();
        initHandler();
        initCtrls();
        initCtrlListeners();
        
        sendRequest_210();
    }
	
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    }
    protected void initHandler()
    {
	    mHandler = new MyHandler(this)
        {
            @Override  
            public void handleMessage(Message msg) 
            {
            	// Only what 200 is handled; super.handleMessage runs for every message afterwards.
            	switch(msg.what)
            	{
                	case 200:						//收到消息
                	{
                		if(msg.arg1 == 210)//查询预留信息
                		{
                			MDBF mdbf = (MDBF)msg.obj;
                			// The cursor moves to the first record before any field is read.
                			mdbf.GotoFirst();
                			doRequest_210(mdbf);
                			closeProgress();
                		}
                		else if(msg.arg1 == 211)//修改预留信息
                		{
                			MDBF mdbf = (MDBF)msg.obj;
                			mdbf.GotoFirst();
                			doRequest_211(mdbf);
                			// The query is sent again right after a change so the old field
                			// reflects the value just saved.
                			sendRequest_210();
                			closeProgress();
                		}
                		break;
                	}
                	default:
                		break;
            	}	
            	super.handleMessage(msg);
            }
        };
	}
    
    protected void initConfig()
    {
    }
    
    protected void initCtrls()
    {
    	edt_old = (EditText)findViewById(R.id.simple_text_old);
    	edt_new = (EditText)findViewById(R.id.simple_text_new);
    	btn_reset = (Button)findViewById(R.id.btn_reset);
    	btn_modify = (Button)findViewById(R.id.btn_modify);
    	btn_back = (Button)findViewById(R.id.btn_back);
    }
  
    protected void initCtrlListeners()
    {
    	btn_back.setOnClickListener(new View.OnClickListener()
        {
    		@Override
    		public void onClick(View v)
    		{
    			finish();
    		}
        });
    	
    	btn_reset.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				resetCtrls();
			}	
        });
    	
    	btn_modify.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// The raw text is passed on; sendRequest_211 decides whether it is sent.
				sendRequest_211(edt_new.getText().toString());
			}
        });
    }
    
	private void sendRequest_210()
	{
		showProgress();
		
		// The handler is set again before every request, in case the shared mTradeNet has been
		// pointed at another screen's handler.
		mMyApp.mTradeNet.setMainHandler(mHandler);
		mMyApp.mTradeNet.Request_210();
	}
	
	private void sendRequest_211(String ylxx)
	{
		// When validation fails, no progress is shown and nothing is sent.
		if( validateInput() != false )
		{			
			showProgress();
			
			mMyApp.mTradeNet.setMainHandler(mHandler);
			mMyApp.mTradeNet.Request_211(ylxx);
		}
	}
	
	private void doRequest_210(MDBF mdbf)
	{
		if( mdbf == null )
		{
			L.e(TAG , "doRequest_210--->mdbf == null");
		}
		else
		{
			// Reads field 60 of the current record as the stored reserved text.
			String old_ylxx = mdbf.GetFieldValueString(60);
			updateData(old_ylxx);
		}
	}
	
	private void doRequest_211(MDBF mdbf)
	{
		if( mdbf == null )
		{
			L.e(TAG , "doRequest_211--->mdbf == null");
		}
		else
		{
			// A non-null reply is treated as success here; the record's fields are not read.
			String retmsg = "修改预留信息成功！";
			AlertDialog mNoticeDlg;
			mNoticeDlg = new AlertDialog.Builder(mContext)
	         .setTitle("提示")
	         .setMessage(retmsg)
	         .setCancelable(false)
	         .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	         {		
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) 
		    	{
		    		// The new input is cleared only after the user confirms the notice.
		    		edt_new.setText("");
		    	}
	         }).create();
	         mNoticeDlg.show();
		}
	}

	private boolean validateInput()
	{
		boolean ret = true;
		String temp = edt_new.getText().toString();
		
		// Only empty text is rejected; a single space has length 1 and passes.
		if( temp.length() <= 0 )
		{		
			CustomToast.show(mContext, "新预留信息不正确！");
			edt_new.requestFocusFromTouch();
			ret = false;		
		}
		
		return ret;
	}
	
	private void updateData(String obj)
	{
		// A null value leaves the old field as it was.
		if( obj == null )
		{
			L.e(TAG , "updateData--->obj == null");
		}
		else
		{
			edt_old.setText(obj);
		}
	}
	
	private void resetCtrls()
	{
		edt_new.setText("");
		edt_old.setText("");
		// After both fields are cleared, the query is re-sent so the old field refills from the
		// server.
		sendRequest_210();
	}
}
