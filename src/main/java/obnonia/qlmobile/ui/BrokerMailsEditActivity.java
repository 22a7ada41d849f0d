/*
 * Lets the user tick messages in one broker conversation and delete them. The list is built like
 * the conversation screen: both tables merged and sorted by time string, with checkbox layouts;
 * each checkbox adds its mail to or removes it from choosedMails. Delete walks choosedMails: the
 * user's own replies are removed from the reply table only, while received mails are removed
 * locally and a delete request is sent over the mail network. Both buttons finish the screen, and
 * the caller reloads on return.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class BrokerMailsEditActivity extends BaseActivity
{

	/**
	 * Result code set on cancel; the calling screen reloads regardless of it.
	 */
	public static final int MESSAGE_EDIT_RESULT = 2;

	private List<PublicData.MAILCONTENT> brokerMails = new ArrayList<PublicData.MAILCONTENT>();
	/**
	 * Checked mails in the order they were ticked; unticking removes the matching entry.
	 */
	private List<PublicData.MAILCONTENT> choosedMails = new ArrayList<PublicData.MAILCONTENT>();

	private PublicData.BROKER broker;
	private LinearLayout layout_brokerMails;

	private MailDBUtils mailDBUtils;
	private ReplyMailDBUtils replyMailDBUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broker_mails_edit);

		mailDBUtils = MailDBUtils.getInstance(mContext);
		replyMailDBUtils = new ReplyMailDBUtils(this);
		broker = (PublicData.BROKER) getIntent().getExtras().getSerializable("broker");

		initViews();
		initOrUpdateEditMessage();
	}

	private void initViews()
	{
		Button btn_cancle = (Button) this.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//表示要刷新
				BrokerMailsEditActivity.this.setResult(MESSAGE_EDIT_RESULT);
				BrokerMailsEditActivity.this.finish();
			}
		});

		Button btn_delete = (Button) this.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int len = choosedMails.size();
				for(int i=0; i<len; i++)
				{
					PublicData.MAILCONTENT mail = choosedMails.get(i);
					// A mail addressed to the broker is the user's own reply and exists only in
					// the reply table.
					if(mail.receiver.equals(broker.brokerID)) 
					{
						// deleteReplyMail takes a ReplyMail, so the matching fields are copied
						// over from the list entry.
						PublicData.ReplyMail replyMail = new PublicData.ReplyMail();
						replyMail.mailID = mail.mailID;
						replyMail.content = mail.content;
						replyMail.receiver = mail.receiver;
						replyMail.sender = mail.sender;
						replyMail.time = mail.time;
						replyMail.title = mail.title;
						replyMailDBUtils.deleteReplyMail(replyMail);
					}
					else {
						mailDBUtils.deleteMail(mail);
						// Received mails are also deleted on the server by mailID, together with
						// the user and qsdm_4X.
						globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
								mMyApp.mUser,
								mMyApp.mLoginData.qsdm_4X+"",
								mail.mailID+"");
					}
				}
				// Finishes without setting a result; the caller reloads anyway since it ignores
				// the result code.
				finish();
			}
		});

		TextView txt_brokerName = (TextView) this.findViewById(R.id.txt_brokerName);
		txt_brokerName.setText(broker.brokerName);

		layout_brokerMails = (LinearLayout) this.findViewById(R.id.layout_brokerMails);
	}

	/**
	 * Confirmation dialog whose OK button runs the same deletion loop as the delete button.
	 */
	private void alertDeleteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(BrokerMailsEditActivity.this);
		builder.setMessage("您确定要删除所选项？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final int len = choosedMails.size();
				for(int i=0; i<len; i++)
				{
					PublicData.MAILCONTENT mail = choosedMails.get(i);
					if(mail.receiver.equals(broker.brokerID)) 
					{
						PublicData.ReplyMail replyMail = new PublicData.ReplyMail();
						replyMail.mailID = mail.mailID;
						replyMail.content = mail.content;
						replyMail.receiver = mail.receiver;
						replyMail.sender = mail.sender;
						replyMail.time = mail.time;
						replyMail.title = mail.title;
						replyMailDBUtils.deleteReplyMail(replyMail);
					}
					else {
						mailDBUtils.deleteMail(mail);
						globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
								mMyApp.mUser,
								mMyApp.mLoginData.qsdm_4X+"",
								mail.mailID+"");
					}
				}
				finish();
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
	private void initOrUpdateEditMessage()
	{
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("sender", broker.brokerID);
		brokerMails.clear();
		brokerMails.addAll(mailDBUtils.getMails(mMyApp.mUser, where));
		brokerMails.addAll(replyMailDBUtils.getBrokerReplyMails(mMyApp.mUser, broker.brokerID));
		sortMails();

		layout_brokerMails.removeAllViews();
		int len = brokerMails.size();
		for(int i=0; i<len; i++)
		{
			final PublicData.MAILCONTENT mail = brokerMails.get(i);
			View layout_mailMessage;
			// Same test as the conversation screen: receiver equal to the trimmed broker ID picks
			// the reply layout.
			if(mail.receiver.equals(broker.brokerID.trim()))
			{
				layout_mailMessage = LayoutInflater.from(this).inflate(R.layout.replymail_message_edit, null);
			}
			else
			{
			    layout_mailMessage = LayoutInflater.from(this).inflate(R.layout.mail_message_edit, null);
			}

			L.i("mail", "brokerMail:" + mail.content);

			TextView messageContentTxt = (TextView) layout_mailMessage.findViewById(R.id.txt_mailMessageContent);
			messageContentTxt.setText(mail.content);

			TextView messageTimeTxt = (TextView) layout_mailMessage.findViewById(R.id.txt_mailMessageTime);
			messageTimeTxt.setText(mail.time);

			final CheckBox checkBox_chooseMessage = (CheckBox) layout_mailMessage
					.findViewById(R.id.checkBox_chooseMessage);
			checkBox_chooseMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// Unticking removes the first chosen mail with the same mailID and stops, e.g.
					// chosen IDs [5, 8] and unticking 8 leaves [5].
					if (isChecked == false) {
						int len = choosedMails.size();
						for (int i = 0; i < len; i++) {
							if (choosedMails.get(i).mailID == mail.mailID) {
								choosedMails.remove(i);
								break;
							}
						}
					} else {
						choosedMails.add(mail);
					}

				}
			});

			// Checkboxes start unticked, and choosedMails is not cleared here, so it holds only
			// what was ticked in this session.
			layout_brokerMails.addView(layout_mailMessage);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void sortMails() {
		if(brokerMails != null) {
			Collections.sort(brokerMails, new Comparator<PublicData.MAILCONTENT>() {
				public int compare(PublicData.MAILCONTENT mail1, PublicData.MAILCONTENT mail2) {
					// String comparison, chronological only for fixed-width time strings; a null
					// time throws.
					return mail1.time.compareTo(mail2.time);
				}
			});
		}
	}
}
