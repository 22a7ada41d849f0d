/*
 * Groups plain data holders used across the app: broker details, user-broker links, news and radar
 * entries, stock info, login parameters, mail content, mail titles, user credentials and reply
 * mails. Each is a static nested class, so it can be created without a PublicData instance. Most
 * expose public fields, and the getters and setters only read or assign without validation.
 * BROKER, LoginData and MAILCONTENT implement Serializable with fixed serialVersionUIDs.
 */
package obnonia.qlmobile.data;

import java.io.Serializable;

/**
 * @Description 公用数据结构
 */
public class PublicData {

	public static class BROKER implements java.io.Serializable {
		/**
		 * Keep this value unchanged, because deserializing data written under a different UID
		 * throws InvalidClassException.
		 */
		private static final long serialVersionUID = -7637520402736438023L;
		public String MSNNum;
		public String QQNum;
		public String brokerID;
		public String brokerName;
		public String gender;
		public String mobilePhoneNum;
		public String occupation;
		public String phoneNum;
		public String qxAddress;
		public String qxID;
		/**
		 * The flags and type start as false, false and 0. The string fields start null, unlike the
		 * empty-string defaults in the news and mail classes.
		 */
		public boolean isGroup = false;
		public boolean isOnline = false;
		public int type = 0;
		public String firstAlphabet;
		public boolean ifReceive;//是否认证成功，0为未认证，1为认证成功
		
		/**
		 * Only calls Object's constructor, so the fields keep their declared defaults.
		 */
		public BROKER() {
			super();
		}

		@Override
		public String toString() {
			// Lists ten string fields only; isGroup, isOnline, type, firstAlphabet and ifReceive
			// do not appear in the text.
			return "BROKER [MSNNum=" + MSNNum + ", QQNum=" + QQNum
					+ ", brokerID=" + brokerID + ", brokerName=" + brokerName
					+ ", gender=" + gender + ", mobilePhoneNum="
					+ mobilePhoneNum + ", occupation=" + occupation
					+ ", phoneNum=" + phoneNum + ", qxAddress=" + qxAddress
					+ ", qxID=" + qxID + "]";
		}

		public String getBrokerID() {
			return brokerID;
		}

		public void setBrokerID(String brokerID) {
			this.brokerID = brokerID;
		}

		public String getBrokerName() {
			return brokerName;
		}

		public void setBrokerName(String brokerName) {
			this.brokerName = brokerName;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getMobilePhoneNum() {
			return mobilePhoneNum;
		}

		public void setMobilePhoneNum(String mobilePhoneNum) {
			this.mobilePhoneNum = mobilePhoneNum;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getQQNum() {
			return QQNum;
		}

		public void setQQNum(String qQNum) {
			QQNum = qQNum;
		}

		public String getMSNNum() {
			return MSNNum;
		}

		public void setMSNNum(String mSNNum) {
			MSNNum = mSNNum;
		}

		public String getQxID() {
			return qxID;
		}

		public void setQxID(String qxID) {
			this.qxID = qxID;
		}

		public String getOccupation() {
			return occupation;
		}

		public void setOccupation(String occupation) {
			this.occupation = occupation;
		}

		public String getQxAddress() {
			return qxAddress;
		}

		public void setQxAddress(String qxAddress) {
			this.qxAddress = qxAddress;
		}

		public boolean isIfReceive() {
			return ifReceive;
		}

		public void setIfReceive(boolean ifReceive) {
			this.ifReceive = ifReceive;
		}
	}
	
	//userBrokerRelationship类，代表用户与上次开户券商的关系
	public static class userBrokerRelationship{
		/**
		 * Both ids are null until their setters are called.
		 */
		private String userID;
		private String brokerID;
		
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public String getBrokerID() {
			return brokerID;
		}
		public void setBrokerID(String brokerID) {
			this.brokerID = brokerID;
		}
	}

	/**
	 * Strings start as empty strings, so reading them before assignment yields "" rather than
	 * null; the ints start at 0.
	 */
	public static class NEWSTYPEINFO {
		public int id;
		public int attr;
		public String name = new String();
		public String addition = new String();
	}
	
	public static class NEWTITLE {
		/**
		 * Date and time are stored as separate ints, and both are 0 until assigned.
		 */
		public int date;
		public int time;
		public String title = new String();
		public String addition = new String();
		public String content = new String();
	}
	
	/**
	 * Same shape as NEWTITLE, without the addition field.
	 */
	public static class NEWSCONTENT {
		public int date;
		public int time;
		public String title= new String();
		public String content= new String();
	
	}
	
	/**
	 * Has NEWTITLE's fields plus an int id.
	 */
	public static class NEWSMULINFO {
		public int id;
		public int date;
		public int time;
		public String addition= new String();
		public String title= new String();
		public String content= new String();
	}
	
	public static class RADARCONTENT {
		public int date;
		public int time;
		public String content= new String();
	}
	
	public static class RADARINFO {
		/**
		 * market is a byte, so it holds -128 to 127; all numbers start at 0 and title starts
		 * empty.
		 */
		public byte market;
		public long node;
		public int flagid;
		public int date;
		public int time;
		public String title= new String();
	}
	
	public static class STOCKINFO {
		/**
		 * code and name start empty; market and zqlb are bytes that default to 0.
		 */
		public String code = new String();
		public byte market;
		public byte zqlb;
		public String name = new String();
	}
	
	public static class LoginData implements Serializable{
		/**
		 * With the UID fixed at 1, fields added later stay compatible with older serialized data
		 * and read back as defaults.
		 */
		private static final long serialVersionUID = 1L;
		public String version;// 版本号
		public int qsdm_4X;// 4位券商代码
		public int platform;// 0-android 1-ios
		public int product;// 8-android 9-ios
		public String deviceToken;// 设备号，android保存坐标，ios保存deviceToken，android不管
		public String deviceid;
		public int if_create_deviceToken;// 0-不管   1-创建
		/**
		 * qsdm, yybdm and usertype start at 0 like the other ints, while version, deviceToken and
		 * deviceid start null.
		 */
		public int qsdm;
		public int yybdm;
		public int usertype;
	}

	//邮件信息
	public static class MAILCONTENT implements Serializable{
		/**
		 * @param mailID 邮件索引
		 * @param sourceID不用
		 * @param userID 消息拥有者id，初始值为一个空字符串
		 * @param hasRead 是否已读，默认为false
		 * @param sender 发件人
		 * @param receiver 收件人
		 * @param title 标题
		 * @param content 内容
		 * */
		public long mailID = 0;
		public long sourceID = 0;
		/**
		 * Every string field starts empty and every number at 0, so a new instance has no null
		 * fields until null is assigned.
		 */
		public String userID = new String();
		public boolean hasRead = false;
		public String sender = new String();
		public String receiver = new String();
		public String time = new String();
		public String title = new String();
		public String content = new String();
		/**
		 * typeid and the fields below have no accessors except setTaskStatus, so callers read and
		 * write them directly.
		 */
		public int typeid = 0;
		
		public String sourceinfo = new String();
		public String goldcode = new String();
		public String producttype = new String();
		public String ext1 = new String();
		public String taskID = new String();
		public int taskstatus = 0;
		public String receiver_withGroupID = new String();

		public boolean isHasRead() {
			return hasRead;
		}

		public void setTaskStatus(int taskstatus) {
			this.taskstatus = taskstatus;
		}

		public void setHasRead(boolean hasRead) {
			this.hasRead = hasRead;
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public long getMailID() {
			return mailID;
		}

		public void setMailID(long mailID) {
			this.mailID = mailID;
		}

		public long getSourceID() {
			return sourceID;
		}

		public void setSourceID(long sourceID) {
			this.sourceID = sourceID;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public String toString() {
			// Includes only content, mailID, receiver, sender, sourceID, time and title; userID,
			// hasRead, typeid and the later fields are not shown.
			return "MAILCONTENT [content=" + content + ", mailID=" + mailID
					+ ", reciver=" + receiver + ", sender=" + sender
					+ ", sourceID=" + sourceID + ", time=" + time + ", title="
					+ title + "]";
		}
	}
	
	/**
	 * Queued by MailCommonData; each item carries a category code, the mail and source ids and the
	 * sender.
	 */
	public static class MAILTITLE{
		
		public int lb; // 0--系统邮件 1--经纪人 2--未读
		public long mailID;

		/**
		 * sender starts empty, while lb and both ids start at 0.
		 */
		public String sender = new String();
		public long sourceID;
		
		@Override
		public String toString() {
			return "MAILTITLE [lb=" + lb + ", mailID=" + mailID + ", sender="
					+ sender + ", sourceID=" + sourceID + "]";
		}
	}
	
	/**
	 * Both fields start null, and no constructor sets them.
	 */
	public static class UserInfo{
		public String user;
		public String password;
	}
	
	/**
	 * Carries the same core mail fields as MAILCONTENT, but its strings start null and it has no
	 * toString override.
	 */
	public static class ReplyMail{
		public long mailID;
		public String sender;
		public String receiver;
		public String time;
		public String title;
		public String content;
		
		public long getMailID() {
			return mailID;
		}
		public void setMailID(long mailID) {
			this.mailID = mailID;
		}
		public String getSender() {
			return sender;
		}
		public void setSender(String sender) {
			this.sender = sender;
		}
		public String getReceiver() {
			return receiver;
		}
		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
}
