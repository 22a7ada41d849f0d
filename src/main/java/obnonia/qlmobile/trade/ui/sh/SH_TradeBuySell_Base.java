/*
 * Base RelativeLayout for the trade screens. It keeps the app object and context, one progress
 * dialog, and several dialogs that closeAllDlg can close together. The error, timeout, lock and
 * disconnect handlers each end any wait state with refreshUI(false) and close those dialogs before
 * showing their own prompt; the last three send the user to the login view on OK.
 * showTradeConfirmDlg collects a trade password and leaves the check to procConfirmPassword, which
 * subclasses provide.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.MsgPrompt;

public class SH_TradeBuySell_Base extends RelativeLayout
{
	public static final String TAG = "SH_TradeBuySell_Base"; 
	
    public static final String ERR_TRADE_PASSWORD_UNCORRECT = "委托密码有误";
    
    //提示对话框
    protected Dialog m_dlg_1; 			
    protected Dialog m_dlg_2; 			
    protected Dialog m_dlg_3; 			
    protected Dialog m_dlg_4; 			
    protected Dialog m_dlg_5; 			
    protected Dialog m_dlg_confirm; 	//交易密码确认对话框	
    protected Dialog m_dlg_ts;
    
    /**
     * Only one progress dialog is kept: showProgress replaces it, and closeProgress sets it back
     * to null.
     */
    ProgressDialog mProgress;	
    
    protected Context mContext;
    protected TradeListAdapter mListAdapter;
    
    protected boolean mLoading;					//等待数据
    /**
     * Set by the confirm dialog's OK button and read once by its dismiss listener, which resets
     * it. It stays false on Cancel, so that dismissal does nothing.
     */
    protected boolean mSubmit = false;			//标志为当前已经按下提交按钮,默认为false
    
    protected QLMobile mMyApp;
    public SH_TradeBuySell_Base(Context context,AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	// The application context is cast to QLMobile, so these views work only inside that
    	// application class.
    	mMyApp = (QLMobile) context.getApplicationContext();
    	mContext = context;
    }
    public SH_TradeBuySell_Base(Context context)
    {
    	super(context);
    	
    	mMyApp = (QLMobile) context.getApplicationContext();
    	mContext = context;
	}
    
    /************************************************************************************
    * 功能：  显示进度条
    * 返回值 : void
    * 参数：
    ************************************************************************************/
	protected void showProgress()
    {
		// A dialog that is already showing is closed first, so only one is open at a time. The new
		// one is created only when the app has a tab host; otherwise mProgress stays null. It is
		// indeterminate and the user can cancel it.
		if(mProgress != null && mProgress.isShowing())
		{
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
		
		if(mMyApp.mTabHost != null)
			mProgress = ProgressDialog.show(mMyApp.mTabHost, "","请稍侯……", true, true);
    }
    /************************************************************************************
    * 功能：  关闭进度条
    * 返回值 : void
    * 参数：
    ************************************************************************************/
    protected void closeProgress()
    {
    	// Does nothing when there is no dialog; otherwise cancels it and drops the reference so
    	// showProgress starts fresh.
    	if(mProgress != null)
		{
			mProgress.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
    }
    /************************************************************************************
     * showTradeConfirmDlg
     * 功能：显示交易确认对话框
     * 返回值: 无
     * 参数：
     ************************************************************************************/
    protected void showTradeConfirmDlg()
    {
  	    final View textEntryView = LayoutInflater.from(mMyApp.mTabHost).inflate( R.layout.trade_confirm_dlg, null);
  	    
        String szPromt = new String();
        // The prompt text includes the trade account name held by the app object.
        szPromt = "您的 " + mMyApp.mTradeUser + " 账号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
  	    TextView tvPrompt = (TextView)textEntryView.findViewById(R.id.txt_prompt);
        tvPrompt.setText(szPromt);
        
  	    m_dlg_confirm = new AlertDialog.Builder(mMyApp.mTabHost).setTitle("输入交易密码").
						        setView(
						        textEntryView
						        )
						        .setPositiveButton("确定",
						        new DialogInterface.OnClickListener() 
						        { 
						            public void onClick(DialogInterface dialog, int whichButton) 
						            {
						            	// Only marks that OK was pressed; the password is checked
						            	// in the dismiss listener, which runs after the dialog has
						            	// closed.
						            	mSubmit = true;
						            	L.d("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = false");
						            	mMyApp.mTradePasswordFirstPopup = false;
						            }
						        })
						        .setNegativeButton("取消",
						        new DialogInterface.OnClickListener() 
						        { 
						            public void onClick(DialogInterface dialog, int whichButton) 
						            {
						            }
						        }).create();
  	    
  	    m_dlg_confirm.setOnDismissListener(new DialogInterface.OnDismissListener() 
  	    {
       	     @Override
       	     public void onDismiss(DialogInterface dialog) 
       	     {
       	    	  // After OK, the flag is cleared and procConfirmPassword reads the entered view.
       	    	  // A false result shows the same dialog again, so the user retries until the
       	    	  // check passes or Cancel is pressed.
       	    	  if(mSubmit)
					  {
       	    		  mSubmit = false;
						  if(!procConfirmPassword(textEntryView))
						  {
							  ((Dialog)dialog).show();
						  }
					  }
       	     }
  	    });
  	   
  	    m_dlg_confirm.show();
    }
    /************************************************************************************
     * procConfirmPassword
     * 功能：处理交易确认对话框中的确定按钮被点击事件，由子类实现
     * 返回值: boolean 处理成功返回true，否则重新显示对话框
     * 参数：View view	交易确认对话框的Page
     ************************************************************************************/
    protected boolean procConfirmPassword(View view)
    {
  	    // This version returns false, so the confirm dialog comes back after every OK unless a
  	    // subclass overrides this method.
  	    return false;
    }
    /************************************************************************************
     * refreshUI
     * 功能：数据未就绪时结束等待状态
     * 返回值: 无
     * 参数：
     * 1) boolean isReady
     ************************************************************************************/
    protected void refreshUI(boolean isReady)
    {
    	// Only the not-ready case acts: it clears mLoading, closes the progress dialog and turns
    	// off the list's loading indicator when there is a list. refreshUI(true) does nothing
    	// here.
    	if(!isReady)
    	{
    		if(mLoading)
    			mLoading = false;
		
    		closeProgress();
			if (mListAdapter != null)
				mListAdapter.showLoading(false);
    	}
    }
    /************************************************************************************
     * proc_MSG_RET_ERROR
     * 功能：提示返回错误信息
     * 返回值: 无
     * 参数：Message msg 消息对象，obj为错误信息
     ************************************************************************************/
    protected void proc_MSG_RET_ERROR(Message msg)
    {  
  	    L.d(TAG, "proc_MSG_RET_ERROR");
        refreshUI(false);  
        closeAllDlg();
        
        // msg.obj is expected to hold the error text as a String; an empty string closes the
        // dialogs but shows no prompt.
        String err = (String)msg.obj;
        if(err.length() > 0)
        {
        	MsgPrompt.showMsg(mContext, "提示", err);
        }
    }
    /**
     * 超时处理
     * @param msg 消息对象
     */
    protected void proc_MSG_TIMEOUT(Message msg)
    {
    	L.d(TAG, "proc_MSG_TIMEOUT");
    	refreshUI(false);
    	closeAllDlg();
 	    // The prompt appears only while mSH_TradeBuySellActivity is set; otherwise the handler
 	    // just ends the wait state and closes the dialogs. OK leads to the login view, while Back
 	    // can dismiss this cancelable dialog without leaving the screen.
 	    if(mMyApp.mSH_TradeBuySellActivity != null)
 	    {
 	    	new AlertDialog.Builder(mMyApp.mTabHost)
 	    	.setTitle(R.string.trade_timeout_title)
        	.setMessage(R.string.trade_timeout_msg)
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() 
 		    {
 		    	public void onClick(DialogInterface dialog, int whichButton) 
 		    	{
 		    		mMyApp.mTabHost.changeToLoginView();
 		    	}
 		    }).create().show();			
 	    }
    }
    /**
     * 账户锁定处理
     * @param msg 消息对象
     */
    protected void proc_MSG_LOCK(Message msg)
    {
    	L.d(TAG, "proc_MSG_LOCK");
    	refreshUI(false);
    	closeAllDlg();
 	    // Same flow as the timeout handler, with the lock title and message.
 	    if(mMyApp.mSH_TradeBuySellActivity != null)
 	    {
 	    	new AlertDialog.Builder(mMyApp.mTabHost)
 	    	.setTitle(R.string.trade_lock_title)
        	.setMessage(R.string.trade_lock_msg)
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() 
 		    {
 		    	public void onClick(DialogInterface dialog, int whichButton) 
 		    	{
 		    		mMyApp.mTabHost.changeToLoginView();
 		    	}
 		    }).create().show();			
 	    }
    }
    /**
     * 断开连接处理
     * @param msg 消息对象
     */
    protected void proc_MSG_DISCONNECT(Message msg)
    {
    	L.d(TAG, "proc_MSG_DISCONNECT");
    	refreshUI(false);
    	closeAllDlg();
 	    if(mMyApp.mSH_TradeBuySellActivity != null)
 	    {
 	    	new AlertDialog.Builder(mMyApp.mTabHost)
 	    	.setTitle(R.string.trade_disconnect_title)
        	.setMessage(R.string.trade_disconnect_msg)
        	.setCancelable(false)
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() 
 		    {
 		    	public void onClick(DialogInterface dialog, int whichButton) 
 		    	{
 		    		mMyApp.mTabHost.changeToLoginView();
 		    	}
 		    }).create().show();			
 	    }
    }
    /************************************************************************************
     * closeAllDlg
     * 功能：关闭所有显示中的对话框
     * 返回值: 无
     * 参数：
     ************************************************************************************/
    protected void closeAllDlg()
    {
    	// Closes m_dlg_1 to m_dlg_5 and the confirm dialog; closeDlg skips any that are null or
    	// not showing.
    	L.d("trade", "closeAllDlg");
  	    closeDlg(m_dlg_1);
  	    closeDlg(m_dlg_2);
  	    closeDlg(m_dlg_3);
  	    closeDlg(m_dlg_4);
  	    closeDlg(m_dlg_5);
  	    closeDlg(m_dlg_confirm);
    }
    /**
     * 关闭对话框
     * @param dlg 被关闭对话框
     */
    protected void closeDlg(Dialog dlg)
    {
       // Only a showing dialog is closed. The field keeps its reference, so the same dialog can be
       // shown again later.
       if(dlg != null && dlg.isShowing())
       {
           dlg.cancel();
           dlg.dismiss();
       }
    }

}
