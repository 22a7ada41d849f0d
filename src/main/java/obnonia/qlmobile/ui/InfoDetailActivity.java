/*
 * Shows one news article from a title list held by the application and lets the user step to the
 * previous or next one. onCreate reads the title, request id and starting position from the intent
 * extras, stores this activity on the application and builds the controls. onResume takes the
 * application's title list and requests the article at the current position. Each request shows
 * progress, updates the Prev and Next buttons and sets this activity's handler as the main
 * handler. A reply of message 100 or 101 with arg1 87 fills in the date, title and body, and
 * message 102 shows a no-content dialog that goes back.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class InfoDetailActivity extends BaseActivity {
    public final static String TAG = InfoDetailActivity.class.getSimpleName();
    
    private Context mContext;
    private int mReq_id;
    /**
     * mCurPos indexes both mTitleList and the application's mNewContentTitle. The Prev and Next
     * handlers keep it within 0 to size - 1.
     */
    private int mCurPos;
    
    private TextView m_txt_Title;
    private TextView m_txt_Date;
    private TextView m_txt_Content;
    
    private ImageButton btnPrev;
    private ImageButton btnNext;
    /**
     * This is the application's own list object, assigned by reference on every resume.
     */
    ArrayList<PublicData.NEWTITLE> mTitleList;
    
    private Dialog mProgress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);     
        
        //取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);            

        setContentView(R.layout.info_detail);
        mContext = this;
                
        //设置标题
        TextView Title = (TextView) findViewById(R.id.title);
        
        // The extras are used without a null check. A missing req_id or CurrentPosition reads as 0
        // through getInt.
        Bundle bundle = this.getIntent().getExtras();
        String titleName = bundle.getString("Title");
        Title.setText(titleName);
        
        mReq_id = bundle.getInt("req_id");
        mCurPos = bundle.getInt("CurrentPosition");
        L.i(TAG, "onCreate--->mReq_id = " + mReq_id + ", mCurPos = " + mCurPos);      
        
        mMyApp = (QLMobile)getApplication();
        mContext = this;
        // Stores this instance on the application, so that the public setters and resetCtrls below
        // can be called on it from elsewhere.
        mMyApp.mInfoDetailActivity = this;
        initValues();
        initHandler();
        initCtrlsListener();
        // initCtrls assigns btnPrev, btnNext and the three text views, which RequestNewsContent
        // and the handler use. The first request comes later, from onResume.
        initCtrls();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(mMyApp.if_talkingdata)
        {
        	TCAgent.onResume(this);
        }//if_talkingdata
        
        // The list is picked up again and the current article re-requested each time the activity
        // returns to the foreground.
        mTitleList = mMyApp.mNewsTitleListForDetail;
        L.d(TAG, "onResume--->mCurPos = " + mCurPos + ", " + "addition = " + mTitleList.get(mCurPos).addition);
        RequestNewsContent(mReq_id, mTitleList.get(mCurPos).addition);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		if(mMyApp.if_talkingdata)
		{
			TCAgent.onPause(this);
		}//if_talkingdata
	}

	public void initHandler(){
           mHandler = new MyHandler(this) {
    		    public void handleMessage(Message msg) {
                    switch (msg.what){
                       case 100:
                       case 101:
                       {
                    	   // Only arg1 87 is handled. The date and time are formatted by
                    	   // ViewTools, the title comes from mNewContentTitle at mCurPos, and the
                    	   // body is trimmed and given a trailing line break.
                    	   switch(msg.arg1) 
                    	   {
                    	       case 87:
                    	       {
                    	           PublicData.NEWSCONTENT newscontent = mMyApp.getNewsContent();
                    	           m_txt_Date.setText(ViewTools.formatDate(String.valueOf(newscontent.date)) + " " + ViewTools.formatTime(String.valueOf(newscontent.time)));
                    	           m_txt_Title.setText(mMyApp.mNewContentTitle.get(mCurPos));
                    	           m_txt_Content.setText(newscontent.content.trim() + "\r\n");                    	
                    	           closeProgress();
                    	           break;
                    	       }
                    	   }
                       }
                       break;
                        
                       case 102:
                       {
                    	   closeProgress();
	                       new AlertDialog.Builder(mContext)
	                               .setTitle("没有内容")
	                               .setCancelable(true)
	                               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                                   public void onClick(DialogInterface dialog, int whichButton) {
	                                	   // Confirming the dialog goes back through the tab host
	                                	   // rather than finishing this activity.
	                                	   mMyApp.mTabHost.Back();
	                                   }
	                               })
	                               .show();
	                       // Returning here skips MyHandler's handling for message 102, unlike the
	                       // other messages.
	                       return;
                        }
                          
                    }//switch(msg.what)
    		    	super.handleMessage(msg);
    	    }
        };
     }
    
    public void initValues(){
    	
	}
    public void initCtrls(){    	
    	// 没有输入框时屏蔽
        View view_null = findViewById(R.id.null_input);
        view_null.requestFocusFromTouch();
        
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setVisibility(Button.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		mMyApp.mTabHost.Back();
            }
        });
        
        btnPrev = (ImageButton) findViewById(R.id.btn_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The position is decremented first and then checked. From position 0 it becomes
            	// -1 and is reset to 0, so only the button state is refreshed and no request is
            	// sent.
            	mCurPos--;
            	if(mCurPos < 0)
            	{
            		mCurPos = 0;
            		setPrevNextBtnStatus();
            	}
            	else
            	{
            		RequestNewsContent(mReq_id, mTitleList.get(mCurPos).addition);
            	}                	
            }
        });

        btnNext = (ImageButton) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With 5 titles at position 4, the increment gives 5, which is greater than 4, so
            	// the position is clamped back to 4 and no request is sent.
            	mCurPos++;
            	if(mCurPos > mTitleList.size() - 1)
            	{
            		mCurPos = mTitleList.size() - 1;
            		setPrevNextBtnStatus();
            	}
            	else
            	{
            		RequestNewsContent(mReq_id, mTitleList.get(mCurPos).addition);
            	}            	
            }
        });
        
        m_txt_Title = (TextView)findViewById(R.id.txt_title);
        m_txt_Date = (TextView)findViewById(R.id.txt_date);
        m_txt_Content = (TextView)findViewById(R.id.txt_content);
    }    
    
    public void initCtrlsListener(){
    	
    }
    
    /**
     * The handler is set again before each request because other screens, such as
     * HomePageActivity, also replace the main handler.
     */
    public void RequestNewsContent(int req_id, String addition)
    {    	
    	showProgress();
    	// The buttons reflect the new position straight away, before the reply arrives.
    	setPrevNextBtnStatus();
    	
    	mMyApp.setMainHandler(mHandler);
    	globalNetProcess.RequestNewsContent(mMyApp.mNetClass, req_id, addition);  	    	
    }
    
    /**
     * Changes only the position; nothing is requested until RequestNewsContent or onResume runs.
     */
    public void setCurPos(int val)
    {
    	mCurPos = val;
    	L.d(TAG, "mCurPos = " + mCurPos);
    }
    
    public void setReqID(int val)
    {
    	mReq_id = val;
    }
    
    public void setTitle(String val)
    {
    	TextView Title = (TextView) findViewById(R.id.title);
    	Title.setText(val);
    }
    
    /**
     * The text views must already have been assigned by initCtrls.
     */
    public void resetCtrls()
    {    	
    	m_txt_Title.setText("");
    	m_txt_Date.setText("");
    	m_txt_Content.setText("");
    }
    
    /**
     * An empty list disables both buttons. Otherwise Prev is disabled at the first position, Next
     * is disabled at the last, and both are enabled in between. A one-item list takes the
     * first-position branch, so Next stays enabled and a tap on it is clamped by the Next handler.
     */
    private void setPrevNextBtnStatus()
    {
    	if(mTitleList.size() > 0)
    	{
    		if(mCurPos == 0)//第一条
    		{
    			btnPrev.setEnabled(false);
    			btnNext.setEnabled(true);
    		}
    		else if(mCurPos == mTitleList.size() - 1)//最后一条
    		{
    			btnPrev.setEnabled(true);
    			btnNext.setEnabled(false);
    		}
    		else
    		{
    			btnPrev.setEnabled(true);
    			btnNext.setEnabled(true);
    		}
    	}
    	else
    	{
    		btnPrev.setEnabled(false);
			btnNext.setEnabled(false);
    	}    	
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {    	
        L.d(TAG, "onKeyDown--->keyCode = " + keyCode);
        // Back is consumed by returning true and routed to the tab host's Back, while every other
        // key goes to the superclass.
        boolean result = true;
        switch (keyCode)
        {
        	case KeyEvent.KEYCODE_BACK:
        	{
        		mMyApp.mTabHost.Back();
        		break;
        	}
			default:
			{		
	            result = super.onKeyDown(keyCode, event);
				break;
			}
        }
        
        return result;
    }//public boolean onKeyDown(int keyCode, KeyEvent event) 
}
