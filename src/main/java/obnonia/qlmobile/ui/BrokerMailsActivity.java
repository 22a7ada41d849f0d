/*
 * Shows the conversation with one broker: mails received from the broker (mail table) and the
 * user's own replies (reply table) are merged, sorted by their time strings and drawn as message
 * bubbles in a scroll view. Every load also marks the broker's mails as read. The list is rebuilt
 * on creation, on each "receiveMail" broadcast and on return from the edit or send screens. The
 * reply box sends a request over the mail network with this activity's handler registered; the
 * pending reply in currentReplyMail is saved locally and the list redrawn only when the handler
 * gets the confirming message. Tapping a bubble opens a popup with reply and copy actions.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.db.ReplyMailDBUtils;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

public class BrokerMailsActivity extends BaseActivity
{

	/**
	 * Request code for both the edit screen and the send-mail screen; onActivityResult reloads the
	 * list for it whatever the result code.
	 */
	private static final int MESSAGE_EDIT_REQUEST = 1;

	private LinearLayout layout_brokerMails;

	private Button btn_back;
	private Button btn_edit;
	private EditText edit_content;
	private ScrollView scroll_brokerMails;

	private PopupWindow pop;

	private PublicData.BROKER broker;
	/**
	 * Received mails and the user's replies in one list; a reply is recognised by its receiver
	 * equal to the broker's trimmed ID.
	 */
	private List<PublicData.MAILCONTENT> brokerMails = new ArrayList<PublicData.MAILCONTENT>();

	private MailDBUtils mailDBUtils;
	private ReplyMailDBUtils replyMailDBUtils;

	private BroadcastReceiver receiver;

	/**
	 * Set as the mail network handler in the reply click, just before the request, so the send
	 * confirmation arrives here on the main thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				// Only what 100 with arg1 103 or 106 is handled here; every other message from the mail
				// network handler is ignored.
				case 100:

					switch (msg.arg1) {

						// 回复发送成功
						case 103:
						case 106:
							edit_content.setText("");
							// currentReplyMail is only set after a reply request was issued, so
							// null means no local copy is waiting to be stored.
							if(currentReplyMail != null){
								// The reply is written to the local reply table only once the
								// network reports 103 or 106, so a send that never confirms leaves
								// no bubble.
								replyMailDBUtils.addReplyMail(currentReplyMail);

			                    Map<String, Object> where = new HashMap<String, Object>();
			                    where.put("sender", broker.brokerID);
			                    brokerMails.clear();
			                    brokerMails.addAll(mailDBUtils.getMails(mMyApp.mUser, where));
			                    List<PublicData.MAILCONTENT> mails = replyMailDBUtils
			                    		.getBrokerReplyMails(mMyApp.mUser, broker.brokerID);
			                    if(mails != null)
			                        brokerMails.addAll(mails);
			                    
			                    // initOrUpdateMessage queries both tables again, sorts by time and
			                    // recreates every bubble, so the new reply shows in its place.
			                    initOrUpdateMessage();

			                    // Posted through a handler, so the scroll offset is read after the
			                    // rebuilt views have been laid out.
			                    scrollToBottom(scroll_brokerMails, layout_brokerMails);

							}

							break;
						default:
							break;
					}
					break;
				default:
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broker_mails);
		mailDBUtils = MailDBUtils.getInstance(this.mContext);
		replyMailDBUtils = new ReplyMailDBUtils(this);
		// The "broker" extra is required; without extras getExtras() returns null and the cast
		// line throws.
		broker = (PublicData.BROKER) getIntent().getExtras().getSerializable("broker");

		initViews();
		initOrUpdateMessage();

		// Registered after initViews so the layout exists when a broadcast arrives; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter("receiveMail");
		receiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				initOrUpdateMessage();
			}
		};
		 
		this.registerReceiver(receiver, filter);
	}

	private void initViews()
	{
		layout_brokerMails = (LinearLayout) this.findViewById(R.id.layout_brokerMails);

		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrokerMailsActivity.this.finish();
			}
		});

		scroll_brokerMails = (ScrollView) this.findViewById(R.id.scroll_brokerMails);
		btn_edit = (Button) this.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = brokerMails.size();
				// The edit screen is opened only when there is at least one mail to select.
				if(num>0)//有数据时点击有效
				toEditMessage();
			}
		});

		edit_content = (EditText) this.findViewById(R.id.edit_content);
		edit_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// Posts the field runnable, which scrolls only when the content is taller than
					// the viewport.
					handler.post(scrollToBottom);
				}
			}
		});

		Button btn_cancle = (Button) this.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_content.setText("");
			}
		});

		Button btn_reply = (Button) this.findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edit_content.getText().toString();
				if(!"".equals(content.trim())) {
					PublicData.MAILCONTENT lastMail = null;
					// The list is sorted oldest first, so scanning backwards finds the latest mail
					// not sent by the user; e.g. [broker mail 09:00, reply 09:05] skips index 1
					// and picks index 0.
					for(int i = brokerMails.size() - 1; i >= 0; i--) {
						if(!brokerMails.get(i).receiver.equals(broker.brokerID.trim())) {
							lastMail = brokerMails.get(i);
							break;
						}
					}
					// Prefix of the reply title; the broker mail's title is appended when one was
					// found.
					String replyTitle = "回复:";
					if(lastMail != null)
						replyTitle = replyTitle + lastMail.title;
					else
						lastMail = new PublicData.MAILCONTENT();
					//send to net
					mMyApp.setMailNetHandler(handler);
					// lastMail is the latest mail from this broker; without one, the reply carries a new mail's defaults.
					globalNetProcess.Request_Mail_106(mMyApp.getMailNet(),
							mMyApp.mUser, broker.brokerID, replyTitle,
							content,
							String.valueOf(mMyApp.mLoginData.qsdm_4X),
							String.valueOf(lastMail.typeid),
							lastMail.sourceinfo,
							lastMail.goldcode,
							lastMail.producttype,
							lastMail.ext1);

					L.e("qsdm_4X", mMyApp.mLoginData.qsdm_4X +"");
					//显示在界面的回复消息
					PublicData.ReplyMail replyMail = new PublicData.ReplyMail();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The timestamp comes from mMyApp.getServerTime() formatted by STD; bubbles
					// are later ordered by comparing these strings.
					String replyTime = STD.getStringDateyymmddhhmmss(mMyApp.getServerTime());
		 
	                replyMail.setTime(replyTime);
	                replyMail.setContent(edit_content.getText().toString());
	                replyMail.setReceiver(broker.brokerID);
	                replyMail.setSender(mMyApp.mUser);

	                // Kept until the handler confirms the send; a second tap before then replaces
	                // it.
	                currentReplyMail = replyMail;
				}
				else
				{
					// 请输入回复内容
					alert("请输入回复内容");
				}

			}
		});

		TextView txt_brokerName = (TextView) this.findViewById(R.id.txt_brokerName);
		txt_brokerName.setText(broker.brokerName);
	}
	/**
	 * Single-button dialog used for the empty-reply warning.
	 */
	private void alert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(BrokerMailsActivity.this);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void initOrUpdateMessage()
	{
		// Rebuilds from scratch on each call: clear, load both tables, sort, mark read, then
		// recreate every view.
		brokerMails.clear();
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("sender", broker.brokerID);
		brokerMails.addAll(mailDBUtils.getMails(mMyApp.mUser, where));
		List<PublicData.MAILCONTENT> mails = replyMailDBUtils.getBrokerReplyMails(mMyApp.mUser, broker.brokerID);
		if(mails != null)
			brokerMails.addAll(mails);
		sortMails();
		// Every mail from this broker is marked read each time the list is shown or refreshed.
		updateBrokerMails();

		// Views are not reused; all bubbles are removed and inflated again, so cost grows with the
		// number of mails.
		layout_brokerMails.removeAllViews();
		int len = brokerMails.size();
		for(int i=0; i<len; i++)
		{
			final PublicData.MAILCONTENT mail = brokerMails.get(i);
			View layout_mailMessage;
			 
			// Only the broker ID is trimmed; mail.receiver is compared as stored.
			if(mail.receiver.equals(broker.brokerID.trim()))
			{
				layout_mailMessage = LayoutInflater.from(this).inflate(R.layout.replymail_message, null);
			}
			else
			{
			    layout_mailMessage = LayoutInflater.from(this).inflate(R.layout.mail_message, null);
			}

			L.i("mail", "brokerMail:" + mail.content);

			TextView messageContentTxt = (TextView) layout_mailMessage.findViewById(R.id.txt_mailMessageContent);
			messageContentTxt.setText(mail.content);

			TextView messageTimeTxt = (TextView) layout_mailMessage.findViewById(R.id.txt_mailMessageTime);
			messageTimeTxt.setText(mail.time);

			layout_mailMessage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isReply hides the popup's reply button for the user's own messages.
					boolean isReply = mail.receiver.equals(broker.brokerID.trim());
					alertPop(v, mail, isReply);
				}
			});
			layout_brokerMails.addView(layout_mailMessage);
		}
	}

	/**
	 * Issues one database update per mail from the broker, including mails already read.
	 */
	private void updateBrokerMails()
	{
		Map<String, Object> where = new HashMap<String, Object>();
        where.put("sender", broker.brokerID);
        List<PublicData.MAILCONTENT> mails = mailDBUtils.getMails(mMyApp.mUser, where);
        int len = mails.size();
        for(int i=0; i<len; i++)
        {
        	PublicData.MAILCONTENT mail = mails.get(i);
        	mail.setHasRead(true);
        	mailDBUtils.updateMail(mail);
        }
	}

	private void sortMails() {
		if(brokerMails != null) {
			Collections.sort(brokerMails, new Comparator<PublicData.MAILCONTENT>() {
				public int compare(PublicData.MAILCONTENT mail1, PublicData.MAILCONTENT mail2) {
					// Plain string order: chronological only while every time has the same
					// fixed-width layout, e.g. "09:05:00" < "10:00:00". A null time throws.
					return mail1.time.compareTo(mail2.time);
				}
			});
		}
	}

	private void toEditMessage()
	{
		Intent toEditMessage = new Intent(BrokerMailsActivity.this, BrokerMailsEditActivity.class);
		toEditMessage.putExtra("broker", broker);
		BrokerMailsActivity.this.startActivityForResult(toEditMessage, MESSAGE_EDIT_REQUEST);
	}

	//Activity没有执行onCreate方法,回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is ignored, so cancel, delete and send all lead to a reload.
		switch(requestCode)
		{
			case MESSAGE_EDIT_REQUEST:
			{
				initOrUpdateMessage();
				break;
			}	
		}
	}

	/**
	 * A new PopupWindow is built on every tap and stored in pop, which the button listeners
	 * dismiss.
	 */
	public void alertPop(View v, final PublicData.MAILCONTENT mail, boolean isReply)
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_message_action, null);
		pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
		// setOutsideTouchable only dismisses on outside taps when a background drawable is set,
		// hence the empty BitmapDrawable.
		pop.setBackgroundDrawable(new BitmapDrawable());

		Button btn_reply = (Button) contentView.findViewById(R.id.btn_reply);
		btn_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent to_sendMail = new Intent(BrokerMailsActivity.this, SendMailActivity.class);
				to_sendMail.putExtra("broker", broker);
				to_sendMail.putExtra("mail", mail);
				to_sendMail.putExtra("isReply", true);
				BrokerMailsActivity.this.startActivityForResult(to_sendMail,MESSAGE_EDIT_REQUEST);
				pop.dismiss();
			}
		});

		Button btn_share = (Button) contentView.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				shareText(mail.content);
			}
		});

		Button btn_copy = (Button) contentView.findViewById(R.id.btn_copy);
		btn_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the legacy android.text.ClipboardManager, which takes plain text through
				// setText.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				if(mail != null)
				{
				    clipboard.setText(mail.content);
				}
				pop.dismiss();
			}
		});

		//隐去回复按钮
		if(isReply)
		{
			btn_reply.setVisibility(View.GONE);
		}
		
		//隐去分享按钮
		btn_share.setVisibility(View.GONE);

		if(pop.isShowing())
		{
			pop.dismiss();
		}
		else
		{
			// Places the popup above the tapped bubble: with anchor 200x80 and popup 120x60, x =
			// 100 - 120 = -20 and y = -60 - 80 - 35 = -175.
			pop.showAsDropDown(v, 
					v.getWidth()/2 - contentView.getWidth(), 
					-contentView.getHeight() - v.getHeight() - 35);
		}

	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				// Calls mMyApp.mTabHost.Back() and still passes the key on to the default handling
				// below.
				mMyApp.mTabHost.Back();
				break;  
			default:
				break;  
		}
		return super.onKeyDown(keyCode, event);
	}

	//分享
	public void shareText(String textContent) {  
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);     
        intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, textContent);
		startActivity(Intent.createChooser(intent, "Share Text"));
    }

    /**
     * Posts to a new Handler on the calling thread's looper, so heights are read after pending
     * layout; offset is inner height minus viewport, clamped at 0: 1500 - 800 = 700, but 500 - 800
     * gives 0.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override 
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                L.d("mail", "scrollToBottom--->count = " + ((LinearLayout)inner).getChildCount());
                int inner_h = inner.getHeight();
                int inner_h2 = inner.getMeasuredHeight();
                int scroll_h = scroll.getHeight();
                L.d("mail", "scrollToBottom--->inner_h = " + inner_h + ", inner_h2 = " + inner_h2 + ", scroll_h = " + scroll_h);
 				int offset = inner.getMeasuredHeight() - scroll.getHeight();
 				if (offset < 0) {
 				    offset = 0;
 				}
 				scroll.scrollTo(0, offset);
            }
        });
    }
    /**
     * Same offset as the static helper, but skips scrolling instead of clamping when the content
     * fits.
     */
    private Runnable scrollToBottom = new Runnable(){
        public void run() {
            int off = layout_brokerMails.getMeasuredHeight() - scroll_brokerMails.getHeight();
            if (off > 0) {
            	scroll_brokerMails.scrollTo(0, off);
            }
        }
    };
    
    /**
     * Reply sent but not yet confirmed; see the handler.
     */
    private PublicData.ReplyMail currentReplyMail;//当前回复的邮件

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Once the window has focus the views have been measured, so the scroll reaches the
            // newest message.
            scrollToBottom(scroll_brokerMails, layout_brokerMails);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
