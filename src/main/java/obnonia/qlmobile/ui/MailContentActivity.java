/*
 * Shows one mail in a detail screen and lets the user step through a newest-first list of mails,
 * reply to the sender, dial them, or resend an outbox mail. onCreate takes the mail from the
 * intent, either looked up by title for a push or passed whole. It loads the list chosen by
 * noReadTag, finds the mail's position in it, and then initViews wires the buttons and calls
 * showMail, which renders each mail and marks it read in the database. For a type 7 mail, its gold
 * code becomes a stock, and a quote request is sent whose reply through mHqHandler puts the stock
 * name in front of the content. The agree and disagree buttons then either send a 120 request,
 * whose reply arrives through handler and marks the task done, or open SendMailActivity with a
 * refusal text.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * 消息内容界面 给顾问回消息
 */
public class MailContentActivity extends BaseActivity {

	private static final String TAG = MailContentActivity.class.getSimpleName();
	private PublicData.MAILCONTENT currentMail; //当前显示的信件详细内容
	private int mailIndex; //当前mail的顺序
	private PublicData.BROKER broker; //顾问
	private PublicData.STOCKINFO mStock; //用于取行情显示股票名
	/**
	 * Holds -1 until a type 7 mail is opened in onCreate; the previous and next buttons show the
	 * agree/disagree layout only on the mail whose mailID equals this value.
	 */
	private long mGoldMailID = -1; // the type 7 mail that mStock belongs to
	private TextView txt_content;
	private TextView txt_sender;
	private TextView txt_time;
	private TextView txt_title;
	private Button btn_back; //返回键
	private Button btn_mail; //发邮件键
	private Button btn_phone; //打电话键
	private Button btn_mailPrevious; //上一封信键
	private Button btn_mailNext; //下一封信键
	private Button btn_agree; //同意
	private Button btn_disagree; //拒绝
	private View m_layout_btn_agreement; //同意/拒绝按钮的layout
	private Button btn_resend;//发件箱重发键
	private MailDBUtils mailDBUtils;
	private List<PublicData.MAILCONTENT> brokerMails; //该用户的邮件列表
	private int noReadTag; //==1 未读消息，==2 标记点击的是发件箱中的短息
	/**
	 * Filled once in onCreate from the login's user type; sender lookups for reply, phone and the
	 * sender label search only this list.
	 */
	private List<PublicData.BROKER> brokers = new ArrayList<PublicData.BROKER>();  //该用户的顾问

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_content);
		// For any usertype other than 0 or 1 the list stays empty, so reply always shows the
		// cannot-reply alert and phone shows the no-number alert.
		if(mMyApp.mLoginData.usertype == 0) { //个人用户
			brokers.addAll(mMyApp.userBrokers);
		}else if(mMyApp.mLoginData.usertype == 1){ //账户经理
			brokers.addAll(mMyApp.userGroups_all);
			brokers.addAll(mMyApp.userBrokers_all);
		}

		mailDBUtils = MailDBUtils.getInstance(mContext);
		String from = getIntent().getStringExtra("from");
		noReadTag = getIntent().getIntExtra("noReadTag",0);
		// A push opens the screen with only a title, so the mail is read back from the database by
		// title for the current user.
		if(from != null && "push".equals(from.trim())){
			String title = getIntent().getStringExtra("pushMailTitle");
			currentMail = mailDBUtils.getContentMail(title,mMyApp.mUser);
		}else{
			currentMail = (PublicData.MAILCONTENT) getIntent().getSerializableExtra("mail");
		}
		// 1 browses unread mails, 2 browses the outbox, and any other value browses the user's
		// whole inbox.
		if(noReadTag == 1){
			brokerMails = mailDBUtils.getNoReadMails(mMyApp.mUser);
		}else if(noReadTag == 2){
			brokerMails = mailDBUtils.sended_getMails(mMyApp.mUser, null);
		}else{
			brokerMails = mailDBUtils.getMails(mMyApp.mUser, null);
		}

		// Sorts in descending order of the time field, so index 0 is the newest mail and
		// "previous" moves toward newer mails.
		Collections.sort(brokerMails, new Comparator<PublicData.MAILCONTENT>() {
			public int compare(PublicData.MAILCONTENT mail1, PublicData.MAILCONTENT mail2) {
				return mail2.time.compareTo(mail1.time);
			}
		});

		// If the current mail's ID is not in the list, mailIndex keeps its default of 0.
		int len = brokerMails.size();
		for(int i = 0; i < len; i++){
			PublicData.MAILCONTENT mail = brokerMails.get(i);
			if(mail.mailID == currentMail.mailID){
				mailIndex = i;
				break;
			}
		}
		initViews(); //初始化视图
		//typeid为7时取行情，用于显示股票名
		if(currentMail.typeid == 7)
		{
			mStock =  parseGoldCode(currentMail);
			mGoldMailID = currentMail.mailID;
			request_hq(mStock.code,mStock.market);
		}
	}



	/**
	 * 初始化视图
	 */
	public void initViews() {
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_sender = (TextView) findViewById(R.id.txt_sender);
		txt_time = (TextView) findViewById(R.id.txt_time);
		showMail(currentMail); //显示邮件内容

		/*返回按钮*/
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		/*电子邮件键*/
		btn_mail = (Button) findViewById(R.id.btn_mail);
		// A reply is allowed only when the sender's ID matches a brokerID in brokers; a null
		// sender never matches.
		btn_mail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PublicData.BROKER broker = null;
				List<PublicData.BROKER> list = brokers;
				for (int i = 0, len = list.size(); i < len; i++) {
					if(currentMail.sender != null && list.get(i).brokerID.equals(currentMail.sender)){
						broker = list.get(i);
						break;
					}
				}
				if (broker == null){
					alertCanNotReply();
				}else {
					toReplyMail();
				}
			}
		});
		/*电话*/
		btn_phone = (Button) findViewById(R.id.btn_phone);
		// Stores the match in the broker field rather than a local; prefers the mobile number,
		// falls back to the phone number, and treats blank strings as missing.
		btn_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				broker = null;
				List<PublicData.BROKER> list = brokers;
				for (int i = 0, len = list.size(); i < len; i++) {
					if(currentMail.sender != null && list.get(i).brokerID.equals(currentMail.sender)){
						broker = list.get(i);
						break;
					}
				}
				if(broker == null){
					simpleAlert(currentMail.sender+"没有电话号码！");
				}else{
					if(broker.mobilePhoneNum != null && broker.mobilePhoneNum.trim().length() > 0){
						phone(broker.mobilePhoneNum);
					}else if(broker.phoneNum != null && broker.phoneNum.trim().length() > 0){
						phone(broker.phoneNum);
					}else{
						simpleAlert(broker.brokerName+"没有电话号码！");
					}
				}
			}
		});
		btn_resend = (Button) findViewById(R.id.btn_resend);
		btn_resend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toResendMail();
			}
		});
		// Outbox mails (noReadTag 2) can only be resent, so the reply and phone buttons are hidden
		// for them.
		if(noReadTag == 2){
			btn_resend.setVisibility(View.VISIBLE);
			btn_phone.setVisibility(View.GONE);
			btn_mail.setVisibility(View.GONE);
		}else{
			btn_resend.setVisibility(View.GONE);
			btn_phone.setVisibility(View.VISIBLE);
			btn_mail.setVisibility(View.VISIBLE);
		}

		/*前一个邮件按钮*/
		btn_mailPrevious = (Button) findViewById(R.id.btn_mailPrevious);
		// The buttons are only restyled, never disabled, so this index check is what keeps a click
		// at either end from leaving the list.
		btn_mailPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mailIndex > 0) {
					mailIndex--;
					currentMail = brokerMails.get(mailIndex);
					showMail(currentMail);
					// The agreement layout belongs only to the gold mail opened in onCreate; any
					// other mail hides it.
					m_layout_btn_agreement.setVisibility(currentMail.mailID == mGoldMailID ? View.VISIBLE : View.GONE);
					// Example: with 3 mails at index 1, a click moves to 0, greys out Previous,
					// and restores Next because 0 < 2.
					if (mailIndex < brokerMails.size() - 1) {
						btn_mailNext.setBackgroundResource(R.drawable.imgbutton_general);
						btn_mailNext.setTextColor(Color.WHITE);
					}
					if (mailIndex <= 0) {
						btn_mailPrevious.setBackgroundResource(R.drawable.btn_unclickable);
						btn_mailPrevious.setTextColor(Color.GRAY);
					}
				}
			}
		});
		/*后一个邮件按钮*/
		btn_mailNext = (Button) findViewById(R.id.btn_mailNext);
		btn_mailNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mailIndex < brokerMails.size() - 1) {
					mailIndex++;
					currentMail = brokerMails.get(mailIndex);
					showMail(currentMail);
					m_layout_btn_agreement.setVisibility(currentMail.mailID == mGoldMailID ? View.VISIBLE : View.GONE);
					if (mailIndex > 0) {
						btn_mailPrevious.setBackgroundResource(R.drawable.imgbutton_general);
						btn_mailPrevious.setTextColor(Color.WHITE);
					}
					if (mailIndex >= brokerMails.size() - 1) {
						btn_mailNext.setBackgroundResource(R.drawable.btn_unclickable);
						btn_mailNext.setTextColor(Color.GRAY);
					}
				}
			}
		});



		// Sets the starting look at the ends of the list; a list with one mail greys out both
		// buttons.
		if(mailIndex <= 0){
			btn_mailPrevious.setBackgroundResource(R.drawable.btn_unclickable);
			btn_mailPrevious.setTextColor(Color.GRAY);
		}
		if(mailIndex >= brokerMails.size()-1){
			btn_mailNext.setBackgroundResource(R.drawable.btn_unclickable);
			btn_mailNext.setTextColor(Color.GRAY);
		}

		if(m_layout_btn_agreement == null)
		{
			m_layout_btn_agreement = findViewById(R.id.layout_btn_agreement);
		}
		//仅当为指定类型为7时增加同意与拒绝操作
		if (currentMail != null) {
			// Listeners are attached only once because of the null checks. The buttons stay
			// enabled only while taskstatus is 0, and the network handler sets it to 1 once a
			// request succeeds.
			if (currentMail.typeid == 7) {
				m_layout_btn_agreement.setVisibility(View.VISIBLE);
				if (btn_agree == null) {
					btn_agree = (Button) findViewById(R.id.btn_agree);
					btn_agree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Built at click time, so the name includes whatever the quote reply
							// has written into mStock by then.
							String title = "黄金眼主力数据赋权，代码：" + mStock.code + " " + mStock.name;
							String content = "您申请的黄金眼短期产品已经开通，请使用！\n 权限："+mStock.code+" "+mStock.name+"的黄金眼短期权限";
							request_120(title,content);
						}
					});
				}
				if (btn_agree != null) {
					btn_agree.setEnabled(currentMail.taskstatus == 0);
				}
				if (btn_disagree == null) {
					btn_disagree = (Button) findViewById(R.id.btn_disagree);
					btn_disagree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String title = mStock.code + " " + mStock.name + "黄金眼短期产品申请被拒绝，十分抱歉";
							String content = "尊敬的客户：\n\t您好！您已经多日申请了黄金眼临时权限，鉴于我们工作的精力有限，恕我们暂时不能再为您提供本项服务，请及时与我们进行沟通，以恢复本项权限申请功能！";
							// The refusal text overwrites the title and content of the mail object
							// passed to SendMailActivity as type 3, and then this screen closes.
							currentMail.title = title;
							currentMail.content = content;
							toGoldDisagreeMail(); //跳转发送拒绝消息
							finish();
						}
					});
				}
				if (btn_disagree != null) {
					btn_disagree.setEnabled(currentMail.taskstatus == 0);
				}
			}
			else{
				m_layout_btn_agreement.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示信件内容
	 *
	 * @param mail 需要显示的信件实例
	 */
	public void showMail(PublicData.MAILCONTENT mail) {
		if (mail != null) {
			txt_title.setText(mail.title);
			txt_content.setText(mail.content);
			PublicData.BROKER broker = null;
			List<PublicData.BROKER> list = brokers;
			for (int i = 0, len = list.size(); i < len; i++) {
				// The sender lookup reads currentMail, not mail; every caller here passes
				// currentMail, so the two match.
				if(currentMail.sender != null && list.get(i).brokerID.equals(currentMail.sender)){
					broker = list.get(i);
					break;
				}
			}
			// In the outbox the recipients are shown, resolved by the mail activity held by the
			// application object.
			if(noReadTag == 2){ //发件箱中显示收件人
				txt_sender.setText("收件人："+mMyApp.mMailActivity.getBrokerNamesByIDs(mail));
			}else{
				if(broker == null){
					txt_sender.setText("发件人："+mMyApp.mMailActivity.getSenderNameByID(mail));
				}else{
					txt_sender.setText("发件人："+broker.brokerName);
				}
			}
			txt_time.setText(mail.time);
			// Each display marks the mail read and writes it back, so paging through the list
			// marks every mail visited as read.
			mail.setHasRead(true);
			mailDBUtils.updateMail(mail);
		}
	}

	/**
	 * 打电话
	 *
	 * @param number
	 */
	public void phone(String number) {
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Uri uri = Uri.parse("tel:" + number);
		Intent phone = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(phone);
	}

	/**
	 * 弹框提示 普通
	 */
	public void simpleAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); //关闭 dialog
			}
		});
		builder.create().show();
	}


	/**
	 * 弹框提示，确定后关闭界面
	 */
	public void simpleAlert_120(String message) {
		// Same as simpleAlert, but confirming also closes this screen; the 120 success reply uses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss(); //关闭 dialog
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 跳转到发送消息界面
	 */
	public void toReplyMail() {
		// Type 1 opens SendMailActivity as a reply, with isReply set.
		Intent toMail = new Intent(this, SendMailActivity.class);
		toMail.putExtra("type", 1);
		toMail.putExtra("mail", currentMail);
		toMail.putExtra("isReply", true);
		this.startActivity(toMail);
	}

	/**
	 * 跳转到发送不同意消息界面
	 */
	public void toGoldDisagreeMail(){
		Intent toMail = new Intent(this, SendMailActivity.class);
		// Type 3 opens the refusal mail built by the disagree button.
		toMail.putExtra("type", 3);
		toMail.putExtra("mail", currentMail);
		toMail.putExtra("isReply", true);
		this.startActivity(toMail);
	}

	/**
	 * 跳转到重发消息界面
	 */
	private void toResendMail() {
		Intent to_sendMail = new Intent(this,SendMailActivity.class);
		// Type 2 resends an outbox mail; unlike the other two, isReply is not set.
		to_sendMail.putExtra("type", 2);
		to_sendMail.putExtra("mail", currentMail);
		this.startActivity(to_sendMail);
	}

	/**
	 * 弹出提示用户不是其顾问的框
	 */
	public void alertCanNotReply() {
		simpleAlert(currentMail.sender + "不是您的投资顾问，您不能向他发送消息。");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The tab host's Back runs before the default key handling, which also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			mMyApp.mTabHost.Back();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * 发送120邮件请求（黄金眼赋权）
	 * @param title
	 * @param content
	 */
	public void request_120(String title, String content) {
		// Needs both the mail and its parsed stock; with an empty user name it returns without
		// showing progress or sending anything.
		if (currentMail == null) {
			L.e(TAG, "request_120--->currentMail==null!");
			return;
		}
		if (mStock == null) {
			L.e(TAG, "request_120--->mStock==null!");
			return;
		}
		L.d(TAG,"request_120");
		if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
			showProgress();
			// The handler is registered before the request goes out, so the reply is delivered to
			// handler below. The mail's gold fields and task ID are sent with it.
			mMyApp.setMailNetHandler(handler);
			globalNetProcess.Request_Mail_120(mMyApp.getMailNet(), mMyApp.mUser, currentMail.sender, title , content,
					String.valueOf(mMyApp.mLoginData.qsdm_4X), currentMail.sourceinfo, currentMail.goldcode,
					currentMail.producttype, currentMail.ext1, mMyApp.mUser, currentMail.taskID);
		}
	}
	/**
	 * 发送121邮件请求
	 * @param title
	 * @param content
	 */
	public void request_121(String title,String content) {
		// Same checks and fields as request_120; handler tells the two replies apart by msg.arg1
		// being 121 instead of 120.
		if (currentMail == null) {
			L.e(TAG, "request_121--->currentMail==null!");
			return;
		}
		if (mStock == null) {
			L.e(TAG, "request_121--->mStock==null!");
			return;
		}
		L.d(TAG,"request_121");
		if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
			showProgress();
			mMyApp.setMailNetHandler(handler);
			globalNetProcess.Request_Mail_121(mMyApp.getMailNet(), mMyApp.mUser, currentMail.sender, title , content,
					String.valueOf(mMyApp.mLoginData.qsdm_4X), currentMail.sourceinfo, currentMail.goldcode,
					currentMail.producttype, currentMail.ext1, mMyApp.mUser, currentMail.taskID);
		}
	}

	/***
	 * 取行情数据【用于替换股票代码 与股票名称显示】
	 * @param code
	 */
	private void request_hq(String code, int market) {
		// An empty code ends the request here, so the stock name is never filled in.
		if (code == null || code.length() <= 0) {
			L.e(TAG, "request_hq--->code==null!");
			return;
		}
		// Quote replies go to the main handler, so it is pointed at mHqHandler before a one-stock
		// request is built.
		mMyApp.setMainHandler(mHqHandler);
		PublicData.STOCKINFO[] stocklist = new  PublicData.STOCKINFO[1];
		stocklist[0] = new  PublicData.STOCKINFO();
		stocklist[0].market = (byte) market;
		stocklist[0].code = code;

		globalNetProcess.RequestStockData(mMyApp.mNetClass, stocklist, stocklist.length);
	}

	/*********************************************************取行情数据***************************************************************************/
	Handler mHqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 100:
					// The loop leaves stock on the last entry of the list. A list with exactly one
					// entry that is an index returns without adding a name.
					if (mMyApp.mTradeStockList.size() < 1) {
						MsgPrompt.showMsg(mContext, "提示", "代码不存在！");
						break;
					}
					tagLocalStockData stock = null;
					for(int i = 0;i < mMyApp.mTradeStockList.size();i++){
						stock = mMyApp.mTradeStockList.get(i);
						if(stock.IsIndex() && mMyApp.mTradeStockList.size() == 1){
							return;
						}
					}
					mStock.name = stock.name;
					L.d(TAG,"Hq   stockname = "+stock.name);
					// The header goes in front of whatever text the content view shows when the
					// reply arrives.
					String header = "索取代码：" + mStock.code + " " + mStock.name + "\n正文：";
					if(txt_content != null) {
						txt_content.setText(header + txt_content.getText().toString());
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 网络消息处理
	 */
	private Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Code 100 with arg1 120 shows an alert that closes the screen on confirm. With arg1
			// 121 it shows a plain alert. Both set taskstatus to 1 and save it.
			super.handleMessage(msg);
			L.i(TAG, "handleMessage--->msg.what = " + msg.what);
			switch (msg.what) {
				case 100:
					if(msg.arg1 == 120){
						simpleAlert_120(msg.obj.toString());
						currentMail.setTaskStatus(1);
						mailDBUtils.updateMail(currentMail);
						closeProgress();
						break;
					}
					if(msg.arg1 == 121){
						simpleAlert(msg.obj.toString());
						currentMail.setTaskStatus(1);
						mailDBUtils.updateMail(currentMail);
						closeProgress();
						break;
					}
					//其他 arg1 按 102 处理
				case 102:
				{
					String lastValue = (String) msg.obj;
					// Field 1 of the '|' separated reply is read as a return code; only 99 counts
					// as handled, and any other value goes to procError.
					int nTmp = STD.GetValueInt(lastValue, 1, '|');
					if (99 == nTmp) { //返回码99：标记任务已处理并提示返回文本
						lastValue = STD.GetValue(lastValue, 2, '|');
						// Field 2 becomes the message. The task is marked done and both buttons
						// disabled only when arg1 is positive and the message is not empty.
						if(msg.arg1 > 0 && lastValue.length() > 0){
							currentMail.setTaskStatus(1);
							mailDBUtils.updateMail(currentMail);
							btn_agree.setEnabled(false);
							btn_disagree.setEnabled(false);
							CustomToast.show(mContext, lastValue);
						}
					}
					else
					{
						procError(msg);
					}
					break;
				}
				default:
					break;
			}
		}
	};


	/***
	 * 解析黄金眼编码
	 * @param data
	 * @return
	 */
	private PublicData.STOCKINFO parseGoldCode(PublicData.MAILCONTENT data) {
		PublicData.STOCKINFO stock = null;
		if (data == null) {
			L.e(TAG, "parseGoldCode--->data==null!");
			return stock;
		}
		if (data.typeid != 7) {
			L.e(TAG, "parseGoldCode--->data.typeid!=4 && data.typeid!=7!");
			return stock;
		}
		if (data.goldcode == null || data.goldcode.length() <= 0) {
			L.e(TAG, "parseGoldCode--->data.goldcode==null!");
			return stock;
		}
		String txti_stockcode = STD.GetValue(data.goldcode, 1, '|');
		stock = new PublicData.STOCKINFO();
		String m = STD.GetValue(txti_stockcode, 1, ',');
		// The first ',' field is a market prefix mapped to numbers 1 to 10, so "SZ" gives market
		// 2. An unknown prefix leaves market at its default value.
		if (m.equals("SH")) {
			stock.market = 1;
		}
		else if (m.equals("SZ")) {
			stock.market = 2;
		}
		else if (m.equals("HK")) {
			stock.market = 3;

		}
		else if (m.equals("CF")) {
			stock.market = 4;

		}
		else if (m.equals("FX")) {
			stock.market = 5;

		}
		else if (m.equals("IC")) {
			stock.market = 6;

		}
		else if (m.equals("QH")) {
			stock.market = 7;
		}
		else if (m.equals("ZB")) {
			stock.market = 8;

		}
		else if (m.equals("BZ")) {
			stock.market = 9;

		}
		else if (m.equals("ZS")) {
			stock.market = 10;
		}
		// The second ',' field is used as the stock code unchanged.
		stock.code = STD.GetValue(txti_stockcode, 2, ',');
		return stock;
	}
}
