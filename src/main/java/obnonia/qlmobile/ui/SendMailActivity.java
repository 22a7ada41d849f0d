/*
 * Lets the user write a mail to brokers or broker groups and send it through the mail network, in
 * one of four modes read from the intent. Each onStart rebuilds the list of brokers the user may
 * pick from and fills the fields from the passed broker and mail. A picker dialog backed by
 * BrokerListAdapter edits the shared choosedBrokers list, and its OK button turns that list into
 * semicolon-ended ID strings. The send button checks the input, registers handler and sends the
 * request. The handler then stores reply records and a copy in the sent box, shows a result dialog
 * and closes the activity; the disagree mode goes through request_121 and its own handler branch
 * instead.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.db.ReplyMailDBUtils;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

public class SendMailActivity extends BaseActivity {
	private static final String TAG = SendMailActivity.class.getSimpleName();
	/**
	 * Recipient passed in the intent; in reply mode with no such extra, doInit fills it with the
	 * broker whose ID equals mail.sender.
	 */
	private PublicData.BROKER broker;
	/**可选择的经纪人（含经纪人组）*/
	private List<PublicData.BROKER> brokers = new ArrayList<PublicData.BROKER>();
	/**被选中的经纪人*/
	private List<PublicData.BROKER> choosedBrokers = new ArrayList<PublicData.BROKER>();
	private EditText edit_recevier;
	private EditText edit_title;
	private EditText edit_content;
	/**回复邮件*/
	private PublicData.MAILCONTENT mail;
	public final static int TYPE_BLANKMAIL =0;//空白邮件发送状态
	public final static int TYPE_WITHSENDER=1;//回复状态
	public final static int TYPE_RESENDER=2;//转发状态
	public final static int TYPE_GOLD_DISAGREE=3;//同意买卖申请，不同意发送邮件
	/**
	 * Mode read from the intent extra "type", which falls back to TYPE_WITHSENDER when the extra
	 * is missing.
	 */
	private int type = TYPE_WITHSENDER;
	/**分号分隔：收件人ID*/
	private String chooseBrokerIDs;
	/**
	 * Same selection as chooseBrokerIDs, but it holds each picked entry's own ID, so a group stays
	 * one group ID here instead of being expanded into its members; it is stored as
	 * receiver_withGroupID on the sent copy.
	 */
	private String chooseBrokerIDs_withGroupID;
	/**是否是回复邮件
	 * 回复邮件情况下不显示【选择经纪人】按钮
	 * */
	private boolean isReply;
	
	private ReplyMailDBUtils replyMailDBUtils;
	/**
	 * Built by the send button and read by the handler once the server answers, so the handler
	 * depends on send having run first.
	 */
	private PublicData.ReplyMail currentReplyMail; 
	private MailDBUtils mailDBUtils;
	
	//btn_send  button消息提示框
	private AlertDialog mMsgDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before the content view is set; Android rejects window features requested
		// after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_mail);		
		broker = (PublicData.BROKER) getIntent().getSerializableExtra("broker");
		mail = (PublicData.MAILCONTENT) getIntent().getSerializableExtra("mail");
		isReply = getIntent().getBooleanExtra("isReply", false);
		type = getIntent().getIntExtra("type",TYPE_WITHSENDER);
		
		replyMailDBUtils = new ReplyMailDBUtils(this);
		mailDBUtils = MailDBUtils.getInstance(mContext);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		doInit();
	}
	private void doInit(){
		// Usertype 0 sees only its own brokers; usertype 1 sees all groups first, then all
		// brokers. doInit runs from onStart, so the list is cleared before it is filled again.
		brokers.clear();
		if(mMyApp.mLoginData.usertype == 0){
			brokers.addAll(mMyApp.userBrokers);
		}else if(mMyApp.mLoginData.usertype == 1){
			brokers.addAll(mMyApp.userGroups_all);
			brokers.addAll(mMyApp.userBrokers_all);
		}

		// Blank and forward modes choose no recipient here, so chooseBrokerIDs stays null until
		// the picker dialog sets it.
		if(type == TYPE_BLANKMAIL){
			
		}else if(type == TYPE_RESENDER){
			
		}else if(type == TYPE_WITHSENDER){
			// When no broker came in, mail must be set, since its sender is the ID searched for.
			if(broker == null){
				int size = brokers.size();
				for( int i = 0;i<size;i++){
					if(brokers.get(i).brokerID.equals(mail.sender)){
						broker = brokers.get(i);
						break;
					}
				}
			}
			if(broker != null){
				// A single ID with no trailing semicolon; splitting it on ';' still gives one
				// receiver.
				chooseBrokerIDs = broker.brokerID;
				// doInit runs on every onStart, and this check keeps the broker from being added
				// again each time.
				if(!choosedBrokers.contains(broker)){
					choosedBrokers.add(broker);
				}
			}else if(mail != null){
				// No matching broker in the list, so the sender's raw ID becomes the receiver.
				chooseBrokerIDs = mail.sender;
			}
		}

		initViews();
		
	}
	/**
	 * Because doInit calls this from onStart, the receiver, title and content fields are filled
	 * again from broker and mail each time the activity comes back.
	 */
	private void initViews(){
		edit_recevier =(EditText) findViewById(R.id.edit_recevicer);
		// The receiver field shows display names only; the IDs actually sent come from
		// chooseBrokerIDs.
		if(type == TYPE_RESENDER){
			if(mail != null){
				edit_recevier.setText("");
			}
		}else {
			if(broker != null){
				edit_recevier.setText(broker.brokerName);
			}else{
				if(mail != null){
					edit_recevier.setText(mail.sender);
				}
			}
		}
		
		final Button btn_chooseBrokers = (Button) findViewById(R.id.btn_chooseBroker);
		if(isReply){//回复邮件，不需要显示选择经纪人按钮
			btn_chooseBrokers.setVisibility(View.GONE);
		}
		btn_chooseBrokers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrokersChoooseDialogWithBrokerList();
			}
		});
		
		
		
		edit_title =(EditText) findViewById(R.id.edit_title);
		// Only reply mode adds the reply prefix; the other modes take the original title as it is.
		if(type == TYPE_WITHSENDER){
			if(mail != null){
				edit_title.setText("回复:"+mail.title);
			}
		}else{
			if(mail != null){
				edit_title.setText(mail.title);
			}
		}
		
		
		edit_content =(EditText) findViewById(R.id.edit_content);
		if(type == TYPE_RESENDER 
				|| type == TYPE_GOLD_DISAGREE){
			if(mail != null){
				edit_content.setText(mail.content);
			}
		}
		
		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String recever = edit_recevier.getText().toString();
				// An empty receiver, title or reply content stops the send with a dialog.
				if(recever==null || recever.trim().equals("")){
					alert( "请选择至少一个收件人");
					return;
				}
				
				String title = edit_title.getText().toString();
				if(title == null || title.trim().length()==0){
					alert( "请输入邮件标题");
					return;
				}
				String content = edit_content.getText().toString();
				if(isReply && (content == null || content.trim().length()==0)){
					alert( "请输入你要回复的内容");
					return;
				}
				
				// The disagree mode skips the recipient-ID check and sends the original mail title
				// instead of the edited one.
				if(type == TYPE_GOLD_DISAGREE){
					request_121(mail.title, edit_content.getText().toString());
					return;
				}
				L.d(TAG, "btn_send--->chooseBrokerIDs = " + chooseBrokerIDs);
				L.d(TAG, "btn_send--->chooseBrokerIDs_withGroupID = " + chooseBrokerIDs_withGroupID);
				if(chooseBrokerIDs == null){
					alert( "请选择至少一个收件人");
					return;
				}
				// The handler is registered before the request so the server's answer reaches this
				// activity.
				mMyApp.setMailNetHandler(handler);
				if(isReply){//回复：只能回复一个经纪人或者一个组
					// A reply sends typeid "2" and a source string made by joining the original
					// mail's userID and typeid, for example "u1" and 3 give "u13".
					globalNetProcess.Request_Mail_106(mMyApp.getMailNet(), 
							mMyApp.mUser, 
							chooseBrokerIDs, 
							edit_title.getText().toString(), 
							edit_content.getText().toString(), 
							String.valueOf(mMyApp.mLoginData.qsdm_4X), 
							"2", mail.userID+""+mail.typeid, "", mail.producttype, mail.ext1);
				}else {
					globalNetProcess.Request_Mail_106(mMyApp.getMailNet(), 
							mMyApp.mUser, 
							chooseBrokerIDs, 
							edit_title.getText().toString(), 
							edit_content.getText().toString(), 
							String.valueOf(mMyApp.mLoginData.qsdm_4X), 
							"0", "", "", "", "");	
					L.d(TAG, "chooseBrokerIDs::::::"+chooseBrokerIDs);

				}


				// Fills currentReplyMail with the content, server time and sender; the handler
				// later sets its receiver once per chosen broker.
				if(!isReply){
					String[] choodeBrokerID = chooseBrokerIDs.split(";");
					int length = choodeBrokerID.length;

					for(int i = 0;i<length;i++){
						PublicData.ReplyMail mail = new PublicData.ReplyMail();
						mail.setContent(edit_content.getText().toString());				
						String tstr = STD.getStringDateyymmddhhmmss(mMyApp.getServerTime());
						mail.setTime(tstr);
						mail.setSender(mMyApp.mUser);
						mail.setReceiver(choodeBrokerID[i]);
						currentReplyMail = mail;
					}

				}else{
					PublicData.ReplyMail mail = new PublicData.ReplyMail();
					mail.setContent(edit_content.getText().toString());				
					String tstr = STD.getStringDateyymmddhhmmss(mMyApp.getServerTime());
					mail.setTime(tstr);
					mail.setSender(mMyApp.mUser);
					// Falls back to the raw ID string when no broker object was resolved.
					mail.setReceiver(broker != null ? broker.brokerID : chooseBrokerIDs);
					currentReplyMail = mail;
				}
				
			}
		});
		Button btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMailActivity.this.finish();
			}
		});
	}
	
	/**
	 * Shows a plain message with one button that only closes it; the send button uses it to stop
	 * on empty input.
	 */
	private void alert(String str){
		AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this);
		
		builder.setMessage(str);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 显示联系人对话框
	 */
	public void showBrokersChoooseDialog(){		
		// Builds a plain multi-choice list of broker names; each row's initial checked state comes
		// from the passed broker and from choosedBrokers.
		AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this);
		builder.setTitle("选择经纪人");
		int len = brokers.size();
		String[] chooseItems = new String[len];
		boolean[] choose = new boolean[len];
		for(int i = 0;i<len;i++){
			chooseItems[i] = brokers.get(i).brokerName;
			choose[i]=false;
			// In reply mode the row whose trimmed ID matches the passed broker is checked, and
			// that broker joins choosedBrokers if not already there.
			if(type == TYPE_WITHSENDER){
				if(broker != null ){
					if(broker.brokerID.trim().equals(brokers.get(i).brokerID.trim())){
						L.d("replyMail","noChoose"+broker.brokerID);
						choose[i]=true;
						if(!choosedBrokers.contains(broker)){
							choosedBrokers.add(broker);
						}
					}
				}				
			}
			// Any row whose trimmed ID matches an already chosen entry starts checked, so earlier
			// picks survive reopening the dialog.
			int len2=  choosedBrokers.size();
			if(len2 > 0){
				for(int j=0;j<len2;j++){
					if(choosedBrokers.get(j).brokerID.trim().equals(brokers.get(i).brokerID.trim())){
						choose[i]=true;
						break;
					}
				}
			}

		}
		builder.setMultiChoiceItems(chooseItems, choose, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if(isChecked){
					// A checked row is added only when no chosen entry has the same trimmed ID.
					boolean isNotExist = true;
					int len = choosedBrokers.size();
					for(int i = 0;i<len;i++){
						if(choosedBrokers.get(i).brokerID.trim().equals(brokers.get(which).brokerID.trim())){
							isNotExist = false;
							break;
						}
					}
					if(isNotExist){
						choosedBrokers.add(brokers.get(which));
					}
				}else {
					// Removal drops the exact object first, then the first remaining entry with
					// the same ID, so an entry for the same broker held as a different object is
					// dropped too.
					choosedBrokers.remove(brokers.get(which));
					int choosedNum = choosedBrokers.size();
					for(int i = 0 ; i< choosedNum && i>=0;i++){
						if(choosedBrokers.get(i).brokerID.equals(brokers.get(which).brokerID)){
							choosedBrokers.remove(i);
							break;
						}
					}
				}
			}
		});
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds both ID strings from scratch, so unchecking a broker removes it from
				// the next send.
				int len = choosedBrokers.size();
				String chooseBrokerNames = "";
				chooseBrokerIDs = "";
				chooseBrokerIDs_withGroupID = "";
				for(int i = 0;i<len;i++){
					PublicData.BROKER bkr = choosedBrokers.get(i);
					// Names already present in the text are not appended again; the joined names
					// go to the receiver field.
					if(chooseBrokerNames.length() == 0){
						chooseBrokerNames += bkr.brokerName;
					}else if(chooseBrokerNames.contains(bkr.brokerName)){
						//do nothing
						
					}else{
						chooseBrokerNames += ";"+(bkr.brokerName);
					}
					if(bkr.isGroup){
						// A group's member list comes from the mail activity's map keyed by the
						// group's ID; with no list the loop continues, so the group's name stays
						// in the field but adds no IDs to either string.
						ArrayList<PublicData.BROKER> list = mMyApp.mMailActivity.m_map_groupmember.get(bkr.brokerID);
						if(list == null){
							L.e(TAG, "showBrokersChoooseDialog--->list==null!");
							continue;
						}else{
							Iterator<PublicData.BROKER> iterator = list.iterator();
							while(iterator.hasNext()){
								PublicData.BROKER tempBroker = iterator.next();
								if(!chooseBrokerIDs.contains(tempBroker.brokerID))
									chooseBrokerIDs +=tempBroker.brokerID+";";
							}
						}
					}else{				
						if(!chooseBrokerIDs.contains(bkr.brokerID))
							chooseBrokerIDs +=bkr.brokerID+";";
					}
					if(!chooseBrokerIDs_withGroupID.contains(bkr.brokerID))
						chooseBrokerIDs_withGroupID +=bkr.brokerID+";";
				}
				edit_recevier.setText(chooseBrokerNames);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}
		});
		
		builder.create().show();
		
	}
	/* 
	 * 显示联系人对话框
	 *		列表按首字母显示索引，支持快速滚动
	 */
	public void showBrokersChoooseDialogWithBrokerList(){		
		// Same selection logic as showBrokersChoooseDialog, but the rows come from
		// BrokerListAdapter, which shows letter headers and supports fast scrolling.
		AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this);
		builder.setTitle("选择经纪人");		
		final int len = brokers.size();
		// Shared with the adapter, which writes each row's checked state back into it on every
		// toggle.
		final boolean[] choose = new boolean[len];
		for(int i = 0;i<len;i++){
			choose[i]=false;
			if(type == TYPE_WITHSENDER){
				if(broker != null ){
					if(broker.brokerID.trim().equals(brokers.get(i).brokerID.trim())){
						L.d("replyMail","noChoose"+broker.brokerID);
						choose[i]=true;
						if(!choosedBrokers.contains(broker)){
							choosedBrokers.add(broker);
						}
					}
				}				
			}
			int len2=  choosedBrokers.size();
			if(len2 > 0){
				for(int j=0;j<len2;j++){
					if(choosedBrokers.get(j).brokerID.trim().equals(brokers.get(i).brokerID.trim())){
						choose[i]=true;
						break;
					}
				}
			}

		}
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int len = choosedBrokers.size();
				String chooseBrokerNames = "";
				L.d(TAG, choosedBrokers.toString());
				chooseBrokerIDs = "";
				chooseBrokerIDs_withGroupID = "";
				// Example: picking broker A1 and group G with members A1 and B2 gives
				// chooseBrokerIDs "A1;B2;" and chooseBrokerIDs_withGroupID "A1;G;".
				for(int i = 0;i<len;i++){
					PublicData.BROKER bkr = choosedBrokers.get(i);
					if(chooseBrokerNames.length() == 0){
						chooseBrokerNames += bkr.brokerName;
					}else if(chooseBrokerNames.contains(bkr.brokerName)){
						//do nothing
						
					}else{
						chooseBrokerNames += ";"+(bkr.brokerName);
					}
					if(bkr.isGroup){
						ArrayList<PublicData.BROKER> list = mMyApp.mMailActivity.m_map_groupmember.get(bkr.brokerID);
						if(list == null){
							L.e(TAG, "showBrokersChoooseDialog--->list==null!");
							continue;
						}else{
							Iterator<PublicData.BROKER> iterator = list.iterator();
							while(iterator.hasNext()){
								PublicData.BROKER tempBroker = iterator.next();
								// Wrapping both sides in semicolons matches whole IDs: with
								// "12;345;" the test for 34 searches ";34;" in ";12;345;", finds
								// nothing, and appends 34.
								if(!(";"+chooseBrokerIDs).contains(";"+tempBroker.brokerID+";"))
									chooseBrokerIDs +=tempBroker.brokerID+";";
							}
						}
					}else{				
						if(!(";"+chooseBrokerIDs).contains(";"+bkr.brokerID+";"))
							chooseBrokerIDs +=bkr.brokerID+";";
					}
					if(!chooseBrokerIDs_withGroupID.contains(bkr.brokerID))
						chooseBrokerIDs_withGroupID +=bkr.brokerID+";";
				}
				edit_recevier.setText(chooseBrokerNames);
			}
		});

		BrokerListAdapter brokerAdapter = new BrokerListAdapter(this, brokers,choose);
		
		// No item listener is given; each row handles its own click in getView.
		builder.setAdapter(brokerAdapter, null);
		
		AlertDialog ad =builder.create();
		// Fast scroll relies on the adapter's SectionIndexer methods.
		ad.getListView().setFastScrollEnabled(true);
		ad.show();
		
	}
	   /**
     * 列表采用适配器Adapter
     * 
     */
    class BrokerListAdapter extends BaseAdapter implements SectionIndexer{
    	/**
    	 * Each key is mapped to the last position carrying it, since later puts overwrite earlier
    	 * ones.
    	 */
    	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    	/**
    	 * One entry per list item rather than one per distinct letter.
    	 */
    	private String[] sections;//存放存在的汉语拼音首字母
    	private int currentPosition;
    	
        private Context context;
        private List<PublicData.BROKER> brokerListData;
        private boolean[] choose;
        
        public BrokerListAdapter(Context context, List<PublicData.BROKER> brokerListData,boolean[] choose) {
        	this.context = context;
			this.brokerListData = brokerListData;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[brokerListData.size()];
			this.choose = choose;
			// Example: items with first letters A, A, B give sections {A, A, B} and map A to 1 and
			// B to 2.
			for (int i = 0; i < brokerListData.size(); i++) {
				// 当前汉语拼音首字母
				String currentAlpha = getAlpha(brokerListData.get(i).firstAlphabet);
				alphaIndexer.put(currentAlpha, i);
				sections[i] = currentAlpha;
			}
			sortBroker();
		}
        private void sortBroker(){
    	}
        @Override
        public int getCount() {
        	if (brokerListData == null) {
				return 0;
			}
			return brokerListData.size();
        }

        @Override
        public Object getItem(int position) {
            return brokerListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Rows are recycled through convertView, so every view field below is set again for
        	// each position.
        	final PublicData.BROKER currentBroker = brokerListData.get(position);
          if(convertView==null) {
              LayoutInflater inflater = LayoutInflater.from(context);
              convertView = inflater.inflate(R.layout.send_mail_broker_list_item, null);
          }

          	//当获取当前汉语拼音首字母和上一个汉语拼音首字母不一样时显示，否则不显示
          	TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
            
            //获得当前list item  汉语拼音首字母
        	String currentAlpha = currentBroker.firstAlphabet;
        	// The first row compares against a single space, so its header is shown unless its
        	// letter is a space.
        	String previewAlpha = " ";
			if ((position - 1) >= 0) {
				//第一个list item 没有上一个list item 故排除小于0的情况
				previewAlpha = getAlpha(brokerListData.get(position-1).firstAlphabet);
				
			}
			// The header shows when the previous row's getAlpha value differs from this row's raw
			// firstAlphabet, and is hidden otherwise.
			if(!previewAlpha.equals(currentAlpha)){				
				alpha.setVisibility(View.VISIBLE);
				alpha.setText(currentAlpha);
			}else{
				alpha.setVisibility(View.GONE);
			}
            
            final CheckBox currentCheckBox = (CheckBox) convertView.findViewById(R.id.item_brokerCheckBox);
            
            currentPosition= position;
            final int itemPosition = position;
            // The checkbox takes no clicks itself, so toggling goes through the row click below,
            // which fires this listener.
            currentCheckBox.setFocusable(false);
            currentCheckBox.setClickable(false);
            currentCheckBox.setText(currentBroker.brokerName);
              
			currentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
			      		// Writes back into the shared choose array so the state outlives view
			      		// recycling.
			      		choose[itemPosition] = isChecked;
			      		if(isChecked){
			      			// Adds the broker only if no chosen entry has the same trimmed ID, so
			      			// repeated checks never duplicate it.
			      			boolean isNotExist = true;
			      			int len = choosedBrokers.size();
			      			for(int i = 0;i<len;i++){
			      				if(choosedBrokers.get(i).brokerID.trim().equals(currentBroker.brokerID.trim())){
			      					isNotExist = false;
			      					break;
			      				}
			      			}
			      			if(isNotExist){
			      				choosedBrokers.add(currentBroker);
			      				L.d(TAG, "this choosed:::;"+currentBroker.brokerID);
			      			}
			      		}else {
			      			// Drops the exact object, then the first remaining entry with the same
			      			// ID.
			      			choosedBrokers.remove(currentBroker);
			      			int choosedNum = choosedBrokers.size();
			      			for(int i = 0 ; i< choosedNum && i>=0;i++){
			      				if(choosedBrokers.get(i).brokerID.equals(currentBroker.brokerID)){
			      					choosedBrokers.remove(i);
			      					break;
			      				}
			      			}
			      		}
				}
			});
			// choose starts with the state at dialog open and is updated on toggle, so a
			// recycled row shows its current state.
			currentCheckBox.setChecked(choose[currentPosition]);
			// 复选框本身不可点击，点击整行时切换选中状态
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = currentCheckBox.isChecked();
					currentCheckBox.setChecked(!checked);
				}
			});
            return convertView;
        }

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 */
		@Override
		public void notifyDataSetChanged() {
			sortBroker();
			// Rebuilds the letter index from the current list before the list redraws.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[brokerListData.size()];
			for (int i = 0; i < brokerListData.size(); i++) {
				String currentAlpha = getAlpha(brokerListData.get(i).firstAlphabet);
				alphaIndexer.put(currentAlpha, i);
				sections[i] = currentAlpha;
			}
			super.notifyDataSetChanged();
		}
		@Override
		public int getPositionForSection(int section) {
			String currentAlpha = (section-2) >= 0 ? sections[section-2] :sections[section];
			return alphaIndexer.get(currentAlpha);
		}
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
		
		/**
		 * 取指定字符串的首字母
		 */
		private String getAlpha(String str) {
			if (str == null) {
				return "#";
			}
			if (str.trim().length() == 0) {
				return "#";
			}
			char c = str.trim().substring(0, 1).charAt(0);
			// 正则表达式，判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "#";
			}
		}	
        
    }

	/* 消息Handler */
	private Handler handler = new MyHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
				// On what 100, arg1 103 or 106 leads to the send-done path and 121 to the disagree
				// path; other values do nothing.
				if(msg.arg1 == 103 || msg.arg1 == 106){
					
					// Both branches store one reply record per chosen broker, reusing
					// currentReplyMail and changing only its receiver before each add.
					if(!isReply){
						int len = choosedBrokers.size();
						for(int i =0 ;i<len;i++){
							currentReplyMail.setReceiver(choosedBrokers.get(i).brokerID);
							replyMailDBUtils.addReplyMail(currentReplyMail);
						}
					}else{
						int len = choosedBrokers.size();
						for(int i =0 ;i<len;i++){
							currentReplyMail.setReceiver(choosedBrokers.get(i).brokerID);
							replyMailDBUtils.addReplyMail(currentReplyMail);
						}
					}
					
					L.e("replyMail", currentReplyMail.sender);

					// The sent copy uses the same typeid and source values as the request made by
					// the send button.
					if(isReply){
						saveSendedMail(
								STD.getStringDateyymmddhhmmss(mMyApp.getServerTime()),
								mMyApp.mUser, 
								chooseBrokerIDs,chooseBrokerIDs_withGroupID,
								edit_title.getText().toString(), 
								edit_content.getText().toString(), 
								String.valueOf(mMyApp.mLoginData.qsdm_4X), 
								"2", (mail.userID+""+mail.typeid), "", mail.producttype, mail.ext1);
					}else{
						saveSendedMail(
								STD.getStringDateyymmddhhmmss(mMyApp.getServerTime()),
								mMyApp.mUser, 
								chooseBrokerIDs,chooseBrokerIDs_withGroupID,
								edit_title.getText().toString(), 
								edit_content.getText().toString(), 
								String.valueOf(mMyApp.mLoginData.qsdm_4X), 
								"0", "", "","" ,"");
						
					}

					// A showing dialog is closed and dropped; one that exists but is not showing
					// is reused.
					if(mMsgDlg != null){
						if(mMsgDlg.isShowing()){
							mMsgDlg.dismiss();
							mMsgDlg = null;
						}
					}
					if(mMsgDlg == null){
						mMsgDlg = new AlertDialog.Builder(mContext)
						.setMessage("发送成功！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On OK the mail screen is told to refresh before this activity
								// closes.
								mMyApp.mMailActivity.updateViews(4);
								finish();
							}
						}).create();
					}
					mMsgDlg.show();
				}else if(msg.arg1 == 121){//同意发送买单信息
					// Closes the progress shown by request_121, then marks the original mail's
					// task status as 1 in the database.
					closeProgress();
					mail.setTaskStatus(1);
					if(mailDBUtils == null ){
						mailDBUtils = MailDBUtils.getInstance(mContext);
					}
					mailDBUtils.updateMail(mail);
				 	AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this.mContext);
				 	builder.setTitle("提示");
					// Shows whatever text the server put in msg.obj.
					builder.setMessage(msg.obj.toString());
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {			
							// The sent copy goes to the original sender, with the same value for
							// both receiver fields and typeid "7".
							saveSendedMail(
									STD.getStringDateyymmddhhmmss(mMyApp.getServerTime()),
									mMyApp.mUser, 
									mail.sender, 
									mail.sender, 
									edit_title.getText().toString(), 
									edit_content.getText().toString(), 
									String.valueOf(mMyApp.mLoginData.qsdm_4X), 
									"7", (mail.userID+""+mail.typeid), mail.goldcode, mail.producttype, mail.ext1);
							dialog.dismiss();
							finish();
						}
					});
					builder.create().show();
				 
				}
				
				break;
				default:

					break;
			}

		}
	};
	/**
	 * Saves a read copy of a sent mail into the sent-box table; typeid must be a number string,
	 * since it is parsed as an integer.
	 */
	private void saveSendedMail(String time,String sender,String recevier,String recevier_withGroupID,String title,String content,String QSDM_4x,String typeid,String sourceinfo,String goldcode,String producttype,String ext1){
		final PublicData.MAILCONTENT currentMail = new PublicData.MAILCONTENT();
		currentMail.setHasRead(true);
		currentMail.title = title;
		currentMail.sender = sender;
		currentMail.receiver = recevier;
		currentMail.receiver_withGroupID = recevier_withGroupID;
		currentMail.time = time;
		currentMail.content = content;
		currentMail.typeid = Integer.parseInt(typeid);
		currentMail.goldcode = goldcode;		
		currentMail.producttype = producttype;
		currentMail.ext1 = ext1;
		currentMail.setUserID(mMyApp.mUser);
		
		if(mailDBUtils == null ){
			mailDBUtils = MailDBUtils.getInstance(mContext);
		}
		// The new ID is the sent-box count taken before the add, so with 5 stored mails the new
		// one gets ID 5.
		currentMail.mailID = mailDBUtils.sended_getMailsCount();
		mailDBUtils.sended_addMail(currentMail);
	}
	/**
	 * 请求买卖单信息
	 */
	public void request_121(String title,String content) {
		if(mail ==null){
			L.e(TAG, "request_121--->currentMail==null!");
			return;
		}
		L.d(TAG, "request_121");
		if(mMyApp.mUser != null && mMyApp.mUser.length() > 0){
			showProgress();
			mMyApp.setMailNetHandler(handler);
			// The original sender is the receiver, and sourceinfo, goldcode, producttype, ext1 and
			// taskID are copied from the original mail, so the answer arrives on handler as arg1
			// 121.
			globalNetProcess.Request_Mail_121(mMyApp.getMailNet(), 
										mMyApp.mUser,
										mail.sender,
										title,//title 
										content,//content							
										mMyApp.mLoginData.qsdm_4X+"",//qsdm4x
										mail.sourceinfo,//sourceinfo
										mail.goldcode,
										mail.producttype,
										mail.ext1,
										mMyApp.mUser,
										mail.taskID);//taskID
           
		}
	}
}
