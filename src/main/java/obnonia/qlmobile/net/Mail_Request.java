/*
 * Keeps one background thread that talks to a mail server over a non-blocking socket, queuing
 * outgoing frames, reading replies, decoding them and posting the results to a UI Handler. Callers
 * queue bytes with addSendData, which starts NetSendThread if none is running. The thread connects
 * only once data is waiting, writes it, reads into mReadData and calls decode in a loop. decode
 * parses a 16-byte header, decrypts and expands the payload, then dispatches on main/child type,
 * leaving its result in mMsgId, mChildType, mArg2, mMsgObject and isUpdate for run to post. The
 * same loop sends heartbeats, polls the mail list every minute once logged in, and chains
 * mail-content requests after a title list (child 100) or a mail body (child 101) arrives.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.STD;

public class Mail_Request{
	
	public static final String TAG = Mail_Request.class.getSimpleName();
	
	/**
	 * Every frame starts with a header of this many bytes, so decode waits until at least this
	 * much is buffered and the payload always begins at this offset.
	 */
	public static final int MC_FrameHead_LEN = 16;
	/**
	 * Caps a frame payload: buffers are sized from it, decode rejects a PackageSize above this
	 * plus 100, and expanded data is limited to it.
	 */
	public static final int MAX_MOBILE_PACKAGE_SIZE = 8000;
	public static final int MAX_HQ_FIELD_NUM = 256;
	
	public static final int MSG_READDATA_ERROR = -2;
	public static final int MSG_CONNECT_FAIL = -1;
	public static final int MSG_CONNECT_ERROR = -100;

	
	/**
	 * Values used as Message.what for mMainHandle; decode itself only picks MSG_UPDATE_DATA,
	 * MSG_PUSH_DATA or MSG_RET_ERROR.
	 */
	static public final int MSG_UPDATE_DATA = 100;
	static public final int MSG_PUSH_DATA = 101;
	static public final int MSG_RET_ERROR = 102;
	static public final int MSG_SEARCH = 103;
	static public final int MSG_RELOGIN = 104;
	static public final int MSG_UPDATE_VERSION = 105;
	static public final int MSG_TIMEOUT = 106;
	public static final int MSG_RT_COMMENT = 108;
	public static final int MSG_PUSH_INDEX = 109;
	public static final int MSG_ADAPTER_BUTTON_CLICK = 110;
	public static final int MSG_REFRESH_BACKFROMSEARCH = 111;
	public static final int MSG_START_PUSHMAIL_SERVICE = 1900;
	/**
	 * mMsgId, mMsgObject, mArg2 and mChildType are the output of the last decode call; run reads
	 * them right after decode returns to build the Handler message, so they are valid only for
	 * that frame.
	 */
	private int mMsgId = MSG_UPDATE_DATA;
	private Object mMsgObject;
	private int mArg2;
	int mChildType;
	
	/**
	 * Minimum gap between mail-list requests made by run, measured against requestMailTime.
	 */
	public static final int REQUEST_MAIL_INTERVAL = 60000;
	private static final long SERVICE_LOOK_TIME = 60000;		//唤醒间隔
	/**
	 * Cleared by run before each decode; decode sets it when the frame should be reported to the
	 * UI.
	 */
	private boolean isUpdate;
	
	private NetSendThread mSendThread;		//网络收发线程
	
	public QLMobile mMyApp;
	
	private Handler mMainHandle;	//发送数据到主界面
	
	public int mRequestCode;
	public int mPageId;
	/**
	 * 0 means no session yet: the first decoded frame adopts the header's id, and any later frame
	 * with a different id makes decode return -10; closeNetThread resets it to 0 and heartbeats
	 * carry it.
	 */
	public int mSessionID;
	/**
	 * How long run waits for any bytes after the oldest unanswered send before giving up.
	 */
	private static final long NETDATA_TIMEOUT = 20000;
	/**
	 * How long run keeps the connection with only heartbeats going out; heartbeats do not refresh
	 * the session time, so 15 minutes without real requests closes it.
	 */
	private static final long SESSION_TIMEOUT = 15*60*1000;
	/**
	 * A heartbeat is sent when nothing at all has been queued for this long.
	 */
	private static final long HEART_TIMER = 30*1000;
	/**
	 * Used by connect(): it returns -1 once this long has passed since the last connection attempt
	 * started.
	 */
	private static final long CONNECT_TIMEOUT = 10*1000;
	
	/**
	 * mAddr holds the configured addresses (digit-led entries first), and mAddrConnect is a
	 * working copy from which a connected address is removed so the next connection tries the
	 * others; both hold at most 10.
	 */
	private String[] mAddr;
	private int mAddrNum;
	private String[] mAddrConnect;
	private int mAddrConnectNum;
	
	public static final String DEVICETOKEN_SAVE_KEY = "deviceToken";
	public static final String DEVICETOKEN_SAVE_FILE = "deviceToken";
	
	private LineStep m_data_Upload = new LineStep();
	
	private MLZW8192 mLZW8192;	//解压缩类

	/**
	 * Shared accumulator for the multi-package replies of child types 104, 107, 108 and 109:
	 * package 0 creates it and later packages append to it.
	 */
	private MDBF mMDBF = null;
	/**
	 * Collects the expanded payloads of a multi-package mail body (child type 101) until the last
	 * package arrives.
	 */
	private ByteArrayOutputStream mailOutByteArrayOutputStream;//分包邮件内容合并缓存
	
	private MailDBUtils mailDBUtils;
	
	/**
	 * Cleared when a mail title list (child type 100) is decoded.
	 */
	private boolean isRequestMailNow;

	/**
	 * Starts at 0, so the first pass of run after login requests the mail list at once.
	 */
	private long requestMailTime = 0;
	
	
	//设置服务器地址
	public void setAddr(String[] serverAddress,int addrNum){		
		{
			//分开设置地址，数字开头的IP地址在前面，其余为域名地址
			mAddrNum = 0;
			// Two passes put addresses whose first character is a digit ahead of the rest, keeping
			// input order within each group; null or empty entries are skipped and entries beyond
			// the 10 slots are dropped. Example: a name entry followed by a digit-led entry ends
			// up as digit-led first, name second, mAddrNum 2.
			for(int i=0;i<addrNum;i++)
			{
				String t = serverAddress[i];
				if( t!= null && t.length() >= 1 )
				{
					char c = t.charAt(0);
					if( c>='0' && c<='9' )
						if( mAddrNum < mAddr.length ){
							mAddr[mAddrNum] = t;
							mAddrNum++;
						}
				}
			}
			for(int i=0;i<addrNum;i++)
			{
				String t = serverAddress[i];
				if( t!= null && t.length() >= 1 )
				{
					char c = t.charAt(0);
					if( !(c>='0' && c<='9') )
						if( mAddrNum < mAddr.length ){
							mAddr[mAddrNum] = t;
							mAddrNum++;
						}
				}
			}
			// The working list starts as a full copy so every address is tried.
			for(int i=0;i<mAddrNum;i++)
			{
				mAddrConnect[i] = mAddr[i];
			}
			mAddrConnectNum = mAddrNum;
		}	
	}
	
	/**
	 * Removes one entry from the working list by shifting later entries left, keeping their order;
	 * an index outside 0..mAddrConnectNum-1 changes nothing. Example: [A,B,C] with index 1 becomes
	 * [A,C], count 2.
	 */
	private void deleteAddrWithIndex(int index) {
		if(index >= 0 && index < mAddrConnectNum)
		{
			for(int i=index+1;i<mAddrConnectNum;i++)
			{
				mAddrConnect[i-1] = mAddrConnect[i];
			}
			mAddrConnectNum--;
		}
	}
	
	/**
	 * Restores the full address list after every connection attempt failed, so the next try starts
	 * over.
	 */
	private void resetConnectAddr() {
		for(int i=0;i<mAddrNum;i++)
		{
			mAddrConnect[i] = mAddr[i];
		}
		mAddrConnectNum = mAddrNum;
	}
	
	public boolean isRequestMailNow() {
		return isRequestMailNow;
	}

	public void setRequestMailNow(boolean isRequestMailNow) {
		this.isRequestMailNow = isRequestMailNow;
	}
	
	public long getRequestMailTime() {
		return requestMailTime;
	}

	public void setRequestMailTime(long requestMailTime) {
		this.requestMailTime = requestMailTime;
	}
	
	//关闭连接
	public synchronized void closeConnect()
	{
		// Dropping the reference makes the next addSendData create and start a fresh thread; both
		// methods synchronize on this object.
		if(mSendThread != null)
		{
			mSendThread.closeNetThread();
			mSendThread = null;
		}
	}
	
	public boolean IsConnected() {
		if(mSendThread == null)
			return false;
		else
			return mSendThread.isConnected();
	}
	
	//设置主ui回调
	public void setMainHandler(Handler handler) {
		// A null handler is accepted; run then skips posting results.
		mMainHandle = handler;
		if(handler == null)
		{
			L.i(TAG, "handler is null!");
		}
	}

	public Handler getHandler() {
		return mMainHandle;
	}
	
	//构造函数
	public Mail_Request (QLMobile app) {
		mMyApp = app;
		
		mLZW8192 = new MLZW8192();
		
		// Both address arrays have 10 slots, which caps how many server addresses setAddr keeps.
		mAddr = new String[10];
		mAddrNum = 0;
		mAddrConnect = new String[10];
		mAddrConnectNum = 0;
		
	}

	/**
	 * Return contract used by run: 0 means the buffer holds no complete frame yet, a positive
	 * value is the number of bytes consumed (header plus PackageSize), and a negative value is an
	 * error that ends the connection. Example: a header with PackageSize 100 returns 116.
	 */
	protected int decode(byte[] data,int size) {
		
		int ret;
		
		// Fewer bytes than a header: return 0 so run waits for more data.
		if(size < MC_FrameHead_LEN) {
			L.e(TAG, "size < MC_FrameHead_LEN!");
			ret = 0;
		} else{
			
			MC_FrameHead head = new MC_FrameHead();
			// CheckData fills head; its 0 is passed on as "incomplete" and a negative value as an
			// error.
			ret = CMobileProt.CheckData(data,size,head);
			
			if(ret <= 0)
			{
				if(ret < 0) 
				{
					L.e(TAG, "CheckData Error!!! " + ret);
				}
			} else {
				
				if(head.PackageNum > 1 && head.PackageNo > 0)
				{
					L.i(TAG, "Multi-Package! Num = " + (int)head.PackageNum + ", index = " + (int)head.PackageNo);
				}
				
				L.i(TAG, "recieve -- MainType: " + (int)head.MainType + " ChildType: " + (int)head.ChildType); 
				
				if(mSessionID == 0) {
					mSessionID = head.SessionID;
				} else {
					if(mSessionID != head.SessionID) {
						L.e(TAG, "SessionID Error!!! ----" + mSessionID  + " ===== " + head.SessionID);
						return -10;
					}
				}

				int packagesize = head.PackageSize;
				int offset = 0;
				int datasize = packagesize;
				
				// PackageSize must fit in the bytes received after the header and stay within
				// 8100. Example: size 50 with PackageSize 40 fails, since only 34 payload bytes
				// are present, and returns -14.
				if(packagesize < 0 || packagesize > size - MC_FrameHead_LEN
						|| packagesize > MAX_MOBILE_PACKAGE_SIZE + 100)
				{
					L.e(TAG, "PackageSize Error!!! " + packagesize);
					return -14;
				}
				
				offset +=MC_FrameHead_LEN;
				
				// crypt 1 decrypts the payload in place in data and datasize becomes the decrypted
				// length; any value other than 0 or 1 returns -11.
				if(head.crypt == 1)
				{
					datasize = CDataEncrypt.Decrypt(data, offset, datasize, data, offset, datasize,CDataEncrypt.HQ_DEFAULT_KEY);
					if(datasize < 0) 
					{
						L.e(TAG, "Decrypt Error!!! " + datasize);
						return datasize;
					}
				}else if(head.crypt != 0){
					L.e(TAG, "head.crypt not support...");
					return -11;
				}
				
				byte[] expanddata = new byte[MAX_MOBILE_PACKAGE_SIZE+100];
				
				// zip 1 copies the payload out and expands it into expanddata, at most 8000 bytes,
				// with datasize set to the expanded length; zip 0 copies it unchanged; any other
				// value returns -13.
				if(head.zip == 1)
				{
					byte[] zipdata = new byte[packagesize+100];
					System.arraycopy(data, MC_FrameHead_LEN, zipdata, 0, packagesize);
					
					ret = mLZW8192.ExpandBuf(zipdata, packagesize, expanddata, MAX_MOBILE_PACKAGE_SIZE);
					if(ret <= 0) {
						L.e(TAG, "ExpandBuf Error!!!");
						return -12;
					}
					
					datasize = ret;
				} else {
					if(head.zip != 0) {
						L.e(TAG, "head.zip not support...");
						return -13;
					}
					System.arraycopy(data, MC_FrameHead_LEN, expanddata, 0, packagesize);
				}
				
				// An error frame is always reported: its payload text becomes the message object
				// under MSG_RET_ERROR.
				if(head.ErrorFlag == 1) {
					L.e("trade", "head.ErrorFlag == 1 -- M: " + (int)head.MainType + " C: " + (int)head.ChildType);
					mMsgId = MSG_RET_ERROR;
					String mErrMsg = STD.strcpy(expanddata,0,packagesize);
					mMsgObject = mErrMsg;
					mChildType = head.ChildType;
					isUpdate = true;
					ret = packagesize + MC_FrameHead_LEN;
				} else {
					int childtype;
					mMsgObject = "";
					mArg2 = 0;
					// DataFlag 2 marks a frame the server pushed rather than a reply.
					if(head.DataFlag == 2)
						mMsgId = MSG_PUSH_DATA;
					else
						mMsgId = MSG_UPDATE_DATA;
					mChildType = head.ChildType;
					
					// MainType 0 is consumed without a report; only MainType 144 is dispatched,
					// and any other type is consumed with isUpdate left false.
					switch(head.MainType)
					{
					case 0:
						isUpdate = false;
						break;
					case 144:
						childtype = head.ChildType;
						LineStep lineStep ;
						MDBF mdbf;
						switch(childtype)
						{
						// Child 10 hands the whole payload to the UI as a parsed MDBF.
						case 10:
							mdbf = new MDBF();
							mdbf.SetPackage(expanddata, 0, datasize);
							mMsgObject = mdbf;
							
							isUpdate = true;
							break;
						// Child 29 reports field 21 of the payload parsed as a LineStep.
						case 29:
							lineStep = new LineStep();
							lineStep.AddData(expanddata, datasize);  
							String unReceiveBrokers = lineStep.GetFieldString(21);
							L.e(TAG, "unReceiveBrokers:" + unReceiveBrokers);
							mMsgObject = unReceiveBrokers;
							isUpdate = true;
							break;
						// A mail title list is stored through AnalyMailTitleList and then starts
						// the chain of content requests, each reply to which asks for the next
						// one.
						case 100:	//邮件头列表
							mdbf = new MDBF();
							mdbf.SetPackage(expanddata, 0, datasize);
							print_MDBF(mdbf);
							CMobileProt.AnalyMailTitleList(expanddata, datasize, QLMobile.getCurrentMailID(), mMyApp.getApplicationContext());
							setRequestMailNow(false);
							isUpdate = true;
							requestMailContent();
							break;
						case 101:	//邮件内容
							// Multi-package bodies are merged: package 0 opens a new buffer and
							// every package is appended. Example: PackageNum 3 appends packages 0,
							// 1 and 2 and parses on package 2, where PackageNo+1 equals
							// PackageNum.
							if(head.PackageNum > 1) { //分包合并
								if(head.PackageNo == 0) { //第一分包
									mailOutByteArrayOutputStream = new ByteArrayOutputStream();
								}
								if(mailOutByteArrayOutputStream != null) { //分包合并
									mailOutByteArrayOutputStream.write(expanddata,0,datasize);
								}
							}
							
							if(head.PackageNo + 1 == head.PackageNum) { //分包接收结束
								// A single-package body is parsed straight from expanddata.
								if(head.PackageNum == 1) { //单页
									CMobileProt.AnalyMail(expanddata, mMyApp.getApplicationContext(), mMyApp.mUser);
								} else {
									if(mailOutByteArrayOutputStream != null)
										CMobileProt.AnalyMail(mailOutByteArrayOutputStream.toByteArray(), mMyApp.getApplicationContext(), mMyApp.mUser);
								}
								// Asks for the next pending mail; once MailCommonData is empty a
								// "receiveMail" broadcast is sent.
								requestMailContent();
								
								if(MailCommonData.size() == 0) {
									Intent intent = new Intent("receiveMail");
									mMyApp.getApplicationContext().sendBroadcast(intent);
								}
								isUpdate = true;
							}
							break;
						case 102:
							isUpdate = true;
							break;
						case 103:
							isUpdate = true;
							break;
						// A package with PackageNo above 0 appends to the mMDBF left by the
						// earlier packages, so the packages of one reply are expected in order and
						// not interleaved with another of these types; the list is parsed into
						// mMyApp.userBrokers only on the last package.
						case 104:
							if(head.PackageNo == 0)
							{
								mMDBF = new MDBF();
								mMDBF.SetPackage(expanddata, 0, datasize);
							}else{					
								mMDBF.AddPackage(expanddata, 0, datasize);
							}
							if(head.PackageNo + 1 == head.PackageNum)
							{
								print_MDBF(mMDBF);
								CMobileProt.AnalyBrokerList(mMDBF, mMyApp.userBrokers);
								isUpdate = true;
							}
							break;
						case 106:
							isUpdate = true;
							break;
						// Same merging as child 104, filling userBrokers_107.
						case 107:
							if(head.PackageNo == 0)
							{
								mMDBF = new MDBF();
								mMDBF.SetPackage(expanddata, 0, datasize);
							}else{					
								mMDBF.AddPackage(expanddata, 0, datasize);
							}
							if(head.PackageNo + 1 == head.PackageNum)
							{
								print_MDBF(mMDBF);
								CMobileProt.AnalyBrokerList(mMDBF, mMyApp.userBrokers_107);
								isUpdate = true;
							}
							break;
						// Same merging as child 104, filling userBrokers_108.
						case 108:
							if(head.PackageNo == 0)
							{
								mMDBF = new MDBF();
								mMDBF.SetPackage(expanddata, 0, datasize);
							}else{					
								mMDBF.AddPackage(expanddata, 0, datasize);
							}
							if(head.PackageNo + 1 == head.PackageNum)
							{
								print_MDBF(mMDBF);
								CMobileProt.AnalyBrokerList(mMDBF, mMyApp.userBrokers_108);
								isUpdate = true;
							}
							break;
						// Same merging as child 104, filling userBrokers_109.
						case 109:
							if(head.PackageNo == 0)
							{
								mMDBF = new MDBF();
								mMDBF.SetPackage(expanddata, 0, datasize);
							}else{					
								mMDBF.AddPackage(expanddata, 0, datasize);
							}
							if(head.PackageNo + 1 == head.PackageNum)
							{
								print_MDBF(mMDBF);
								CMobileProt.AnalyBrokerList(mMDBF,mMyApp.userBrokers_109);
								isUpdate = true;
							}
							break;
						// Children 120 and 121 report field 19 of the parsed MDBF as a string.
						case 120:
						case 121:
							mMDBF = new MDBF();
							mMDBF.SetPackage(expanddata, 0, datasize);
							
							mMsgObject = mMDBF.GetFieldValueString(19);
							isUpdate = true;
							break;
							default:
								break;
						}
						break;
					default:
						break;
					}
					
					// Bytes consumed by this frame, so run can shift any following frame to the
					// front of its buffer.
					ret = packagesize + MC_FrameHead_LEN;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Synchronized so concurrent callers start at most one thread; returns the bytes queued so
	 * far, -1 if the queue is full, or 0 if mMyApp.isSchedule is false.
	 */
	public synchronized int addSendData(byte[] data, int offset, int size)
	{
		if(mSendThread == null || mSendThread.mRun == false)
		{
			mSendThread = new NetSendThread();
			mSendThread.mRun = true;
			mSendThread.start();
		}

		return mSendThread.addSendData(data, offset, size);
	}
	
	/**
	 * Builds a header-only frame carrying the current session id and queues it with the heartbeat
	 * flag, so mLastNetDataTime is refreshed but the session time is not.
	 */
	public int SendHeartRequest() {
		byte[] data = new byte[MAX_MOBILE_PACKAGE_SIZE];
		int datasize = MC_FrameHead_LEN;
		int size = CMobileProt.MakeEncryptPackage((byte)0, (byte)0, (byte)0, mSessionID, 0, data, 0, datasize, (byte)0);
		L.e(TAG, "SendHeartRequest!");
		return mSendThread.addSendDataWithHeartFlag(data,0,size, true);
	}
	
	/**
	 * Logs each record of the MDBF as its field values separated by commas.
	 */
	private void print_MDBF(MDBF mdbf) {
		if(mdbf != null) {
			L.i(TAG, "print_MDBF--->num = " + mdbf.GetRecNum());
			for(int x=0;x<mdbf.GetRecNum();x++) {
				mdbf.Goto(x);
				String strlog = new String();
				for(int z=0;z<mdbf.GetFieldNum();z++) {
					int fieldNo = mdbf.GetFieldNo(z);
					String str;
					
					str = mdbf.GetFieldValueString(fieldNo);
					strlog += str + ", ";
				}
				L.d(TAG, strlog);
			}
		}
	}

	/**
	 * 监听服务是否在运行
	 * @return
	 */
	public static boolean isWorked(Context mContext,String serviceClassName) {   
		// Returns true on the first running service of package "obnonia.qlmobile" whose class name
		// matches, otherwise false.
		ActivityManager myManager = (ActivityManager)mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE);   
		// Checks at most 30 running services and matches both the class name and the package
		// "obnonia.qlmobile".
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);   
		for(int i = 0 ; i<runningService.size() ; i++){
			if(runningService.get(i).service.getClassName().toString().equals(serviceClassName) &&
					runningService.get(i).service.getPackageName().toString().equals("obnonia.qlmobile")){   
				ActivityManager.RunningServiceInfo runServiceInfo = runningService.get(i);
				L.d(TAG, "------serviceProcess-------" + runServiceInfo.process+":"+runServiceInfo.foreground);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 设置定时请求数据
	 * @param context
	 */
	public void setAlarm(Context context) {
		
		// Cancelling with a plain intent works because PendingIntent matching ignores extras, so
		// this removes a previously set alarm before one carrying the current user, password and
		// push addresses is registered; AlarmManager.RTC does not wake a sleeping device.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);           
		Intent intent = new Intent(context, AlarmReceiver.class);		//广播
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(sender);
		
		Intent i = new Intent(context, AlarmReceiver.class);
		i.putExtra("mUser", mMyApp.mUser);
		i.putExtra("mPassWord", mMyApp.mPassWord);
		i.putStringArrayListExtra("mPushAddress", (ArrayList<String>) mMyApp.mPush_Address);
		sender = PendingIntent.getBroadcast(context, 0, i, 0);
        
		//第一次唤醒时间：系统时间加10s
		//唤醒间隔时间：60s
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10 * 1000, SERVICE_LOOK_TIME, sender); // 定时唤醒服务检测；   
	}
	
	/**
	 * 保存推送地址
	 * @param context
	 * @param pushAddress
	 */
	public void savePushAddress(Context context,List<String> pushAddress,String key,String name) {
		// Joins the list with commas, e.g. [a,b,c] becomes "a,b,c"; an empty list stores "" and a
		// null list stores nothing.
		if(pushAddress != null) {
			int len = pushAddress.size();
			String savePushAddress = "";
			for(int i=0;i<len;i++) {
				if(i < len-1) {
					savePushAddress += pushAddress.get(i) + ",";
				} else {
					savePushAddress += pushAddress.get(i);
				}
			}
			SPHelper helper = new SPHelper(context,name);
			helper.putValue(key, savePushAddress);
		}
	}
	
	
	//发送与接收网络数据的线程
	public class NetSendThread extends Thread
	{
		private Message mMsg;
		SocketChannel mSocketChannel;
		public boolean mRun = true;
		/**
		 * Outbound queue: callers append under the thread's lock and run drains it in one write;
		 * it holds 8100 bytes.
		 */
		private byte[] mSendData = new byte[MAX_MOBILE_PACKAGE_SIZE+100];
		private int mSendSize = 0;
		
		/**
		 * Received bytes not yet decoded; twice the package size so a partial frame plus a full
		 * read still fit.
		 */
		byte[] mReadData = new byte[MAX_MOBILE_PACKAGE_SIZE*2+200];
		int mReadSize = 0;
		
		/**
		 * Reused both to write queued data and to read replies, always under the thread's lock.
		 */
		ByteBuffer mSendByteBuffer = ByteBuffer.allocateDirect(MAX_MOBILE_PACKAGE_SIZE+100);
		
		/**
		 * mLastNetDataTime changes on every queued or sent frame and drives heartbeats;
		 * mLastSessionTime changes only for non-heartbeat frames and drives the session timeout.
		 */
		private long mLastNetDataTime = System.currentTimeMillis();   //最后一次发送数据的时间
		private long mLastSessionTime = System.currentTimeMillis();
		
		/**
		 * -1 means no request is waiting for an answer; otherwise it holds when the oldest
		 * unanswered send went out.
		 */
		private long mLastRequestTime = -1;
		
		/**
		 * Channels started by connect(), indexed by attempt number, polled until one finishes
		 * connecting.
		 */
		private SocketChannel[] mSocketChannels = new SocketChannel[10];
		
		public synchronized boolean isConnected() {
			return mSocketChannel != null && mSocketChannel.isConnected();
		}
		
		/**
		 * Stops the loop and clears the session id so the next connection adopts a new one;
		 * buffers and timers are reset only when a socket is open.
		 */
		private synchronized void closeNetThread() {
			L.i(TAG, "NetSendThread--->closeNetThread 1");
			mRun = false;
			mSessionID = 0;
			mRequestCode = 0;
			if(mSocketChannel != null) {
				L.i(TAG, "NetSendThread--->closeNetThread 2");
				mLastNetDataTime = System.currentTimeMillis();
				mLastSessionTime = System.currentTimeMillis();
				mLastRequestTime = -1;
				
				mRun = false;
				mSendSize = 0;
				mReadSize = 0;
				mSendByteBuffer.clear();
				try {
					mSocketChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSocketChannel = null;
			}
		}
		
		/**
		 * 连接方法，循环尝试连接mAddrConnect列表中的服务器，直到连接成功或超时
		 * @return
		 */
		protected int connect() {
			//无可用地址时，重新复制地址
			if(mAddrConnectNum == 0)
			{
				mAddrConnectNum = mAddrNum;
				for(int i=0;i<mAddrNum;i++)
				{
					mAddrConnect[i] = mAddr[i];
				}
			}
			
			// Still empty after the refill means no address was ever configured.
			if(mAddrConnectNum == 0)
			{
				L.d(TAG, "没有连接地址!");
				return -2;
			}
			
			//开始时长初始化变量
			int rret = -1;
			int connectIndex = -1;
			//连接起始地址
			int startindex = 0;
			//连接次数
			int addnum = 0;
			//开始时间
			long lasttimes = System.currentTimeMillis();
			
			//连接循环
			while(mRun)
			{
				// At most one new non-blocking connect is started per pass, then every started
				// channel is polled, so attempts are staggered and the first to finish wins.
				if(addnum < mAddrConnectNum)
				{
					SocketChannel tSocketChannel = null;
					try {
						tSocketChannel = SocketChannel.open(); //获取socket 通道
						tSocketChannel.configureBlocking(false); //非阻塞模式
						
						int index = (startindex + addnum) % mAddrNum;
						//连接的地址
						String addr = mAddrConnect[index];
						L.d(TAG, "start addr:  " + addr);
						String ip = STD.GetValue(addr, 1, ':');
						int port = STD.GetValueInt(addr, 2, ':');
						
						InetAddress inetAddr = InetAddress.getByName(ip); //获取ip
						SocketAddress address = new InetSocketAddress(inetAddr.getHostAddress(), port);
						L.d(TAG, "begin connect... ");
						boolean ret = tSocketChannel.connect(address); //连接ip
						L.d(TAG, "connect end.  ret:"+ret);
						
						//将发起连接的通道加进列表，再次进行连接验证
						mSocketChannels[addnum] = tSocketChannel;
						// The timeout is measured from the latest attempt, so it only runs out
						// once no new address is left to try.
						lasttimes = System.currentTimeMillis();
						
					} catch (Exception e) {
						e.printStackTrace();
						L.e(TAG, "connect Exception");
						if(tSocketChannel != null) {
							try {
								tSocketChannel.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					addnum++;
				}
				
				//检查连接是否完成
				boolean result = false;				
				for(int i=0;i<addnum;i++) {
					SocketChannel socket = mSocketChannels[i];
					if(socket == null) 
						continue;
					result = false;
					try {
						result = socket.finishConnect(); //通道连接
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(result) {
						connectIndex = i;
						break;
					}
				}
				if(result)
					break;
				
				if((System.currentTimeMillis() - lasttimes) >= CONNECT_TIMEOUT)
					return -1;
				
				// All addresses started: poll every 10 ms instead of spinning.
				if(addnum >= mAddrConnectNum) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			//关闭未使用的连接
			for(int i=0;i<mAddrConnectNum;i++)
			{
				// Every channel except the winner is closed and cleared so no stray connection
				// stays open.
				if(i != connectIndex) {
					SocketChannel t = mSocketChannels[i];
					if(t != null) {
						try {
							t.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mSocketChannels[i] = null;
					}
				}
			}
			
			// The winning channel becomes the thread's socket and its address leaves the working
			// list.
			if(connectIndex != -1 && mSocketChannels[connectIndex].isConnected())
			{
				synchronized(this)
				{
					mSocketChannel = mSocketChannels[connectIndex];
				}
				//删除已连接的地址
				deleteAddrWithIndex(connectIndex);
				L.d(TAG, "connect successed ip:" + mAddrConnect[connectIndex]);
				rret = 0;
			}
			else
			{
				rret = -3;
				L.e(TAG, "connect failed");
				closeNetThread();
			}

			return rret;
		}
		
		/**
		 * add 数据包到发送线程
		 * @param data
		 * @param offset
		 * @param size
		 * @param heartflag
		 * @return
		 */
		public int addSendDataWithHeartFlag(byte[] data,int offset,int size,boolean heartflag)
		{
			// With isSchedule false the data is dropped and 0 returned. Overflow copies nothing:
			// with 8000 bytes queued, adding 200 exceeds 8100 and returns -1.
			int ret;
			if( mMyApp.isSchedule == false ){
				ret = 0;
			}else {
				synchronized(this)
				{
					if(mSendSize + size > mSendData.length)
					{
						ret = -1;
					}else {
						System.arraycopy(data, offset, mSendData, mSendSize, size);
						mSendSize += size;
					
						mLastNetDataTime = System.currentTimeMillis();
						if(heartflag == false) {//心跳包不刷新会话时间
							mLastSessionTime = mLastNetDataTime;
						}
						ret =  mSendSize;
					}
				}
			}
			return ret;
		}
		
		/**
		 * Ordinary requests refresh the session time.
		 */
		public int addSendData(byte[] data,int offset,int size) {
			return addSendDataWithHeartFlag(data,offset,size,false);
		}
		
		@Override
		public void run ()
		{
			int size;
			boolean quitflag = false;
			boolean sleepflag = true;
			
			L.w(TAG, "NetSendThread start--->mRun = " + mRun);
			
			String errMsg = "";
			int errFlag = 0;
			while(mRun)
			{
				errFlag = 0;
				sleepflag = true;
				
				// A connection is made only when data is waiting; a failure sets the error text,
				// restores the full address list and ends the thread.
				if( mSendSize > 0)
				{
					if(!IsConnected()){				//连接网络
						L.i(TAG, "run--->IsConnected() = " + IsConnected());
						NetConnect net = new NetConnect();
						net.setAddr(mMyApp.mHQAddress_Mail, mMyApp.mAddrNum_Mail);
						tagConnectInfo info = new tagConnectInfo();
						boolean ret = net.getSocketChannel(info,20000);
						net.clear();
						
						if(!ret || info.socket == null)
						{
							L.e(TAG, "Connect Failed!");
							errMsg = "网络连接失败！";
							resetConnectAddr();		//所有连接失败，重置地址，下次继续连接
							break;
						}
						// The connected address leaves the working list, so a reconnect tries
						// another server first.
						deleteAddrWithIndex(info.index);
						mSocketChannel = info.socket;
					}else {
						L.i(TAG, "run--->IsConnected() = " + IsConnected());
					}
				}
				
				if( mSocketChannel != null) {
					//-----------------------------------------发送数据
					if( mSendSize > 0 ) {//有发送数据
						// Queued bytes move into the buffer and the queue empties under the lock,
						// so callers can keep appending while the write runs.
						synchronized(this) {
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
							mSendSize = 0;
						}
						mLastNetDataTime = System.currentTimeMillis();
						// Set only when no request is pending, so the reply timeout counts from
						// the oldest unanswered send.
						if(mLastRequestTime == -1)
						{
							mLastRequestTime = mLastNetDataTime;
						}
						
						L.d(TAG, "--------------------------------------");
						L.d(TAG, "sendsize:" + mSendByteBuffer.limit());						
						
						synchronized(this) {
							try {
								mSocketChannel.write(mSendByteBuffer);
							} catch (Exception e) {
								e.printStackTrace();
								L.e(TAG, "send data IOException...");
								errFlag = 1;
								break;
							}
							sleepflag = false;
						}
					}
					
					//-------------------------------------------接收数据
					synchronized(this) {
						// The non-blocking read returns 0 when nothing arrived, and -1 at end of
						// stream, which ends the loop.
						mSendByteBuffer.clear();
						
						size = 0;
						try {
							size=mSocketChannel.read(mSendByteBuffer);
						} catch (Exception e) {
							e.printStackTrace();
							L.e(TAG, "receive data IOException...");
							errFlag = 1;
							break;
						}
						
						mSendByteBuffer.flip();
					}
					
					if(size < 0) {
						L.e(TAG, "readsize:" + size);
						break;
					}
					
					if(size > 0) {
						mLastRequestTime = -1;
						
						sleepflag = false;
						L.d(TAG, "readsize:" + size);
						
						// More unread bytes than the buffer holds ends the connection.
						if(mReadSize + size > mReadData.length) {
							L.e(TAG, "数据有误...");
							errFlag = 1;
							break;
						}
						
						mSendByteBuffer.get(mReadData, mReadSize, size);
						mReadSize += size;
						
						quitflag = false;
						
						// Decodes frames from the front of the buffer until one is incomplete.
						// Example: 300 bytes with a 116-byte first frame leaves 184 bytes shifted
						// to index 0 for the next decode.
						while(mRun)
						{
							isUpdate =false;
							size = decode(mReadData, mReadSize);
							L.w(TAG, "decode size:" + mReadSize + "  ret:" + size);
							if( size < 0 ) {
								L.e(TAG, "解析数据错误");
								errMsg = "解析数据错误";
								errFlag = 1;
								quitflag = true;
								break;
							} else if( size > 0) {
								if( isUpdate == true && mMainHandle != null){
									// arg1 is the child type, arg2 is mArg2 and obj is the decoded
									// object.
									mMsg = mMainHandle.obtainMessage(mMsgId, mChildType, mArg2, mMsgObject);
									mMainHandle.sendMessage(mMsg);
								}
								
								int left = mReadSize - size;
								if(left <= 0) {
									mReadSize = 0;
									break;
								}
								
								System.arraycopy(mReadData,size,mReadData,0,left);
								mReadSize = left;
							} else {
								break;
							}
						}
						if(quitflag)
							break;
					}
				}
				
				long now = System.currentTimeMillis();
				// A heartbeat is sent after 30 s without any queued frame; only when no heartbeat
				// is due is the 15-minute session limit checked.
				if( (now - mLastNetDataTime) >= HEART_TIMER )
				{
					SendHeartRequest();//发送心跳
				}
				else if( (now - mLastSessionTime) >= SESSION_TIMEOUT )
				{
					L.e(TAG, "SESSION TIMEOUT!");
					closeConnect();
					break;
				}
				
				//定时请求 邮件
				if((now - requestMailTime >= REQUEST_MAIL_INTERVAL) && mMyApp.mLoginFlag == true){
					L.d(TAG, "-----request mail list-----");
					requestOrUpdateMail();
					requestMailTime = now;
				}
				
				// No reply within 20 s of the oldest unanswered send ends the thread with a
				// timeout message.
				if(mLastRequestTime > 0 && (now - mLastRequestTime) >= NETDATA_TIMEOUT )
				{
					L.e(TAG, "Recv Data time out!");
					errMsg = "请求数据超时！";
					break;
				}
				// Sleeps 50 ms only on passes that neither sent nor received data.
				if(sleepflag) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						L.e(TAG, "Thread InterruptedException...");
					}
				}
			}
			
			// The error message is posted only when errMsg was set: connect failure, decode error
			// or reply timeout.
			closeNetThread();
			
			if(mMainHandle != null && errMsg.length() > 0)
			{
				mMsg = mMainHandle.obtainMessage(MSG_CONNECT_ERROR, errFlag, 0, errMsg);
				mMainHandle.sendMessage(mMsg);
			}
			
			L.w(TAG, "NetSendThread end");
		}
	}
	
	public class AlarmRecevier  extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the broadcast.
			L.d(TAG, "onReceive Timer");
		}
		
	}
	
	/**
	 * Fetches the database helper on first use, then requests the mail list for the current user
	 * with the last mail id stored for that user and a count of 200; nothing is sent without a
	 * user.
	 */
	public void requestOrUpdateMail() {
		if(mailDBUtils == null) 
			mailDBUtils = MailDBUtils.getInstance(mMyApp.getApplicationContext());
		if(mMyApp.mUser != null && mMyApp.mUser.length() > 0)
		{
			globalNetProcess.RequestMailList(mMyApp.getMailNet(), mMyApp.mUser,""+mMyApp.mLoginData.qsdm_4X,
					mailDBUtils.getLastMailID(mMyApp.mUser),200);
		}
	}
	
	public void requestMailContent() {
		
		// Requests the content of the title MailCommonData.get() returns; null sends nothing,
		// which ends the chain of content requests.
		PublicData.MAILTITLE mail = MailCommonData.get();
		if(mail != null) {
			globalNetProcess.RequestMail(mMyApp.getMailNet(), mMyApp.mUser, ""+mMyApp.mLoginData.qsdm_4X, mail.mailID);
		}
	}
}
