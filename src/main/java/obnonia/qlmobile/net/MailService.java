/*
 * Keeps a long-lived TCP connection to a push server, reassembles the framed packets it sends, and
 * turns pushed mail and price-alarm records into notifications, system dialogs and app broadcasts.
 * init reads the stored login data and server lists from preferences and, when the mail alarm is
 * on, starts ServiceMailRunnable on a thread pool, which starts NetSendThread. That thread loops
 * about once a second: it reconnects through pushServerList when needed, writes whatever
 * addSendData queued, reads into mReadData and calls decode until no whole frame is left. decode
 * dispatches bodies to AnalyPushMail and AnalyPushMsg, which post Messages to mHandler so that the
 * dialogs and notifications are made on the main thread. Two broadcast receivers change the user
 * or stop the service, and onDestroy starts the service again unless the stop was forced.
 */
package obnonia.qlmobile.net;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tag_PriceAlarm_10;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.STD;

public class MailService extends Service{

	private static final String TAG = MailService.class.getSimpleName();
	private Context mContext;
	
	/**
	 * Created once by ServiceMailRunnable; it stays null until then, and both closeConnect and
	 * addSendData go through it.
	 */
	private NetSendThread mSendThread;
	private boolean ifReceive = false;
	/**
	 * Created by connectPushServer; decode stores the heartbeat round-trip time in it, and the
	 * request-timeout branch of the network loop stores a fixed marker value instead.
	 */
	private ServerAddr mCurServer;
	private boolean forced_stop = false;
	
	private static int startCount = 1;
	
	/**
	 * Host and port that connect() dials; connectPushServer and setAddress write them, and the
	 * network thread reads them.
	 */
	private String mIP = "";
	private int mPort = 0;
	
	/**
	 * Both onCreate and onStart call init, so this flag turns the second call into a no-op; uninit
	 * clears it again.
	 */
	private boolean mInitFlag = false;
	/**
	 * Loop flag shared by the network thread, its connect wait and its decode loop; uninit clears
	 * it to make them all return.
	 */
	public boolean mRun = true;
	
	public final static int MAX_HQ_FIELD_NUM = 256;
	/**
	 * Limit on the expanded size of one body; the read accumulator is sized from it as 2*8192+100
	 * = 16484 bytes, and the socket buffer as 8292.
	 */
	public final static int MAX_MOBILE_PACKAGE_SIZE = 8192;
	/**
	 * Byte count of the header in front of every frame body; bodies start at this offset in both
	 * sent and received buffers.
	 */
	public final static int MC_FrameHead_LEN = 16;
	public final static int MSG_IPTEST_FINISHED	= 300;
	
	
	private static final int TOUGU_MAIL = 0;
	private static final int SYSTEM_MAIL = 1;

	/**
	 * Values passed as the "startTag" extra when the app is launched; mail pushes use 1 and
	 * price-alarm messages use 2, and alertMail tests for 2.
	 */
	public static final int STARTTAG_NULL = 0;
	public static final int STARTTAG_MAIL = 1;
	public static final int STARTTAG_MESSAGE = 2;
	
	/**
	 * Message.what codes that AnalyPushMail and AnalyPushMsg post to mHandler.
	 */
	private static final int RECEIVE_MAIL = 107;
	private static final int RECEIVE_MSG = 108;
	private MLZW8192 mLZW8192;
	
	/**
	 * Allowed time between the first unanswered send and any received byte before the connection
	 * is dropped (120 s).
	 */
	private static final long NETDATA_TIMEOUT = 120*1000;
	/**
	 * Idle time with nothing queued, sent or received before a heartbeat frame is queued (60 s).
	 */
	private static final long HEART_TIMER		= 60*1000;
	/**
	 * How long connect() keeps polling finishConnect before it gives up (20 s).
	 */
	private static final long CONNECT_TIMEOUT = 20*1000;
	
	int mChildType;
	private int mType;
	public int mPageId;
	public int mRequestCode;
	private int requestMailTag = 0;
	/**
	 * Written by mHandler just before doPushUpdate reads it for the notification, the dialog and
	 * the broadcast.
	 */
	private String currentMailTitle = "";
	private QLMobile mMyApp;
	/**
	 * Set by the network thread on I/O errors and by the user-changed receiver; the loop clears it
	 * right before its next connect attempt.
	 */
	private boolean bNeedReconnect = false;
	
	/**
	 * startTime is stamped only in connect(), so the deltaTime worked out on a heartbeat reply
	 * counts from the last connect attempt.
	 */
	private long startTime = 0;
	private long deltaTime = 0;
	
	private ExecutorService pool;
	
	/**
	 * Entries have the form "host:port", read from preferences; mIndex selects the one the loop
	 * dials.
	 */
	private List<String> pushServerList = new ArrayList<String>();
	private String mUser = "";
	private String mPassWord = "";
	/**
	 * Filled by readUserInfo or by the user-changed broadcast, and sent as fields of the login
	 * request in SendPushRequest.
	 */
	private PublicData.LoginData mLoginData = null;
	/**
	 * Zero means no session yet: decode adopts the id of the first frame it accepts and rejects
	 * later frames that carry another one. closeConnect resets it.
	 */
	public int mSessionID;
	public NotificationManager notificationManager;	//通知
	public Notification notification;	
	private ServiceMailRunnable mServiceMail;
	private Thread mThreadRunnable = null;
	private boolean user_changed = false;
	
	// index of the push server currently used in pushServerList
    private int mIndex=0;
	
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	 
	/**
	 * mLoginData must exist before readUserInfo fills it. In the mail branch, the pool, the
	 * decompressor and the server list are set up before the runnable starts, because its thread
	 * reads pushServerList and decode uses mLZW8192.
	 */
	private void init(){
		L.d(TAG, "=========== init() 1============");

		
		if(!mInitFlag){
			mMyApp = (QLMobile)this.getApplication();
			mContext = mMyApp.getApplicationContext();
			mLoginData = new PublicData.LoginData();
			readUserInfo(this);
			
			if(mMyApp.if_tougualarm){
				L.d(TAG, "=========== init() tougualarm============");
				pool = Executors.newCachedThreadPool();
				mLZW8192 = new MLZW8192();
				pushServerList	= getPushAddress(this, "pushAddress", "push");
				mServiceMail = new ServiceMailRunnable();
				pool.execute(mServiceMail);
			}
			
			if (mMyApp.if_messagealarm) {
				L.d(TAG, "=========== init() messagealarm============");
				mMsgClass = new global_net_class(mMyApp);
				L.e(TAG, "init--->mMsgClass = " + mMsgClass.toString());
				// Ten fixed slots; the loop below writes one slot for each stored message-server
				// address, and setAddr gets the count.
				mMsgAddress = new String[10];
				mMsgAddrNum = 0;
				
				List<String> pushMsgServerList = new ArrayList<String>();
				pushMsgServerList = getPushAddress(this, "pushMsgAddress", "push");
	            for(int i = 0; i < pushMsgServerList.size(); i++){
	            	mMsgAddress[i] = pushMsgServerList.get(i);
	            }
				mMsgAddrNum = pushMsgServerList.size();
				mMsgClass.setAddr(mMsgAddress, mMsgAddrNum);
			}
			
			mInitFlag = true;
		}
		
	}
	
	/**
	 * Order matters in the mail branch: mRun is cleared and the socket closed first, then a 300 ms
	 * pause lets the network thread, which checks mRun every 100 ms, leave its loop before the
	 * fields it reads are set to null.
	 */
	private void uninit(){
		L.e(TAG, "=========== uninit! =========== ");
		// mMyApp may be cleared below, so read the flag first
		boolean messageAlarm = mMyApp.if_messagealarm;
		if(mMyApp.if_tougualarm){
			L.d(TAG, "=========== uninit() tougualarm============");
			mRun = false;
			closeConnect();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only the user-changed receiver is held in a field, so that is the one unregistered
			// here.
			if(null != receiver){
				unregisterReceiver(receiver);
				receiver = null;
			}
			pool = null;
			mLZW8192 = null;
			mMyApp = null;
			mLoginData = null;
			pushServerList = null;
			mServiceMail = null;
		} 
		
		if (messageAlarm) {
			L.d(TAG, "=========== uninit() messagealarm============");
		}

		mInitFlag = false;
	}
	
	
	public void onCreate(){
		super.onCreate();
		init();
		L.d(TAG, "=========== serviceRecreate ============");
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		L.d(TAG, "=========== service onStart ============");
		
		// Both lifecycle callbacks call init; mInitFlag makes sure the setup runs once per service
		// instance.
		init();
	}
	
	/**
	 * Runs once on the pool. It starts the network thread only if none exists, and it loads
	 * mCurServer through connectPushServer, because decode and the timeout branch write to that
	 * object. The loop itself picks the address again through setAddress. The receivers are
	 * registered after that.
	 */
	class ServiceMailRunnable implements Runnable{
		@Override
		public void run() {
			L.d(TAG, "mThread start!hello");

			//socket已经建立,如果还需要重新建立连接应先前调用closeConnect
			if (null == mSendThread) {
				L.d(TAG, "create NetSendThread");
				mSendThread = new NetSendThread();
				mRun = true;
				mSendThread.setDaemon(true);
				mSendThread.start();
				mIndex = 0;
				connectPushServer();
				bNeedReconnect = false;
			}
			registerUserChanged();
			registerForcedStop();
		}
	}
	
	private void resetTime(){
		startTime = 0;
		deltaTime = 0;
	}
	
	/**
	 * Returns the number of bytes consumed (header plus PackageSize) when a whole frame is
	 * handled, 0 when more bytes are needed, or a negative error such as -10 for a session
	 * mismatch, -11 for an unknown cipher, -12 and -13 for expansion errors, and -14 for a bad
	 * size. For example, PackageSize 100 returns 116, and with 150 bytes buffered the run loop
	 * moves the other 34 bytes to the front.
	 */
	protected int decode(byte[] data, int size){	
		if( size < MC_FrameHead_LEN ) {
			L.e(TAG, "size < MC_FrameHead_LEN!");
			return 0;
		}
		MC_FrameHead head = new MC_FrameHead();
		int ret = CMobileProt.CheckData(data, size, head);
		if(ret <= 0){
			if(ret < 0){
				L.e(TAG, "CheckData Error!!! "+ret);
			}
			return ret;
		}
		
		if(mSessionID == 0) {
			mSessionID = head.SessionID;
		}else if(mSessionID != head.SessionID) {
			L.e(TAG, "SessionID Error!!! ----"+mSessionID+" ===== "+head.SessionID);
			return -10;
		}
		
		int packagesize = head.PackageSize;
		L.d(TAG,"MainType: "+(int)head.MainType+" ChildType: "+(int)head.ChildType);
		// The body must lie within the bytes already received after the header, which keeps the
		// copies below inside data.
		if(packagesize < 0 || packagesize > size - MC_FrameHead_LEN) {
			L.e(TAG, "PackageSize Error!!! "+packagesize);
			return -14;
		}
		
		int offset = 0;
		offset += MC_FrameHead_LEN;
		int datasize = packagesize;
		// Decryption works in place on the body; datasize becomes the plain length, while
		// packagesize is still used for the copies and the return value.
		if(head.crypt == 1) {
			datasize = CDataEncrypt.Decrypt(data, offset, datasize, data, offset, datasize, CDataEncrypt.HQ_DEFAULT_KEY);
			if(datasize < 0){
				L.e(TAG, "Decrypt Error!!! "+datasize);
				return datasize;
			}
		} else if(head.crypt != 0) {
			L.e(TAG, "head.crypt not support...");
			return -11;
		}
		
		// 8292 = 8192 + 100; an unpacked body larger than this is rejected below, and ExpandBuf is
		// capped at MAX_MOBILE_PACKAGE_SIZE.
		byte[] expanddata = new byte[8292];
		if(head.zip == 1) {	
			byte[] zipdata = new byte[packagesize + 100];
			System.arraycopy(data, MC_FrameHead_LEN, zipdata, 0, packagesize);
			int ret1 = mLZW8192.ExpandBuf(zipdata, packagesize, expanddata, MAX_MOBILE_PACKAGE_SIZE);
			if(ret1 <= 0){
				L.e(TAG, "ExpandBuf Error!!!");
				return -12;
			}
			datasize = ret1;
		}
		else if(head.zip != 0){
			L.e(TAG, "head.zip not support...");
			return -13;
		}else{
			if(packagesize > expanddata.length) {
				L.e(TAG, "PackageSize Error!!! "+packagesize);
				return -14;
			}
			System.arraycopy(data, MC_FrameHead_LEN, expanddata, 0, packagesize);
		}
		
		// A frame flagged as an error is consumed whole without dispatch, so the caller's loop
		// goes on to the next frame.
		if(head.ErrorFlag == 1) {
			L.e(TAG, "head.ErrorFlag == 1!!!");
			return (packagesize+MC_FrameHead_LEN);
		}
		
		mChildType = head.ChildType;
		// Frames of any type not listed are still consumed with their full length, so they are
		// skipped silently.
		switch(head.MainType) {
		case 0:
			// base
			switch(head.ChildType) {
			case 0:
				// heart beat reply
				long endTime = System.currentTimeMillis();
				deltaTime = endTime-startTime;
				mCurServer.time = deltaTime;
				L.i(TAG, "心跳包已返回，测试成功！ time = "+deltaTime);
				break;
			}
			break;
		case 144:
			// mail
			switch(head.ChildType) {
			case 3:
				L.e(TAG, "doMail");
				break;
			case 105:
				L.d(TAG,"================ push Mail ================");
				AnalyPushMail(expanddata, datasize);
				break;
			}
			break;
		case 150:
			// price alarm
			switch (head.ChildType) {
			case 105:
				L.d(TAG,"================ push Message ================");
				AnalyPushMsg(expanddata, datasize);
				break;
			}
			break;
		}
		
		return (packagesize+MC_FrameHead_LEN);
	}
	
	//push server thread
	public class NetSendThread extends Thread{
		/**
		 * Non-blocking channel; it is null while disconnected and is assigned or cleared only
		 * under this thread's monitor.
		 */
		SocketChannel mSocketChannel;
		
		/**
		 * Queue of outgoing bytes: callers append to it and the loop sends all of it at once, so
		 * at most 8292 bytes can be pending.
		 */
		private byte[] mSendData;
		private int mSendSize;
		/**
		 * One direct buffer serves first for writing the queue and then for reading, so a single
		 * read returns at most 8292 bytes.
		 */
		ByteBuffer mSendByteBuffer;
		/**
		 * Holds received bytes until decode has consumed whole frames; a trailing partial frame
		 * stays here for the next read.
		 */
		byte[] mReadData;
		int mReadSize;
		
		/**
		 * Updated whenever data is queued, sent or received; the heartbeat check measures idle
		 * time from it.
		 */
		private long mLastNetDataTime;
		/**
		 * -1 means no request is outstanding. The first send after a reply stamps it and any
		 * received bytes reset it; the 120 s timeout is measured from it.
		 */
		private long mLastRequestTime;
		
		public synchronized boolean isConnected() {
			return ((mSocketChannel != null) && mSocketChannel.isConnected());
		}
		
		public NetSendThread() {
			mRun = true;
			
			mSendData = new byte[8292];
			mSendSize = 0;
			
			mReadData = new byte[MAX_MOBILE_PACKAGE_SIZE*2+100];
			mReadSize = 0;

			mSendByteBuffer = ByteBuffer.allocateDirect(MAX_MOBILE_PACKAGE_SIZE+100);
			
			mLastNetDataTime = System.currentTimeMillis();
			mLastRequestTime = -1;
		}
		
		/**
		 * Zeroing the session lets the next connection adopt a new id. Clearing both buffers keeps
		 * stale partial frames or queued bytes from being used on the new socket. With no socket
		 * open, only the timing and the session id are reset.
		 */
		public synchronized void closeConnect() {		
			//reset time,socketSessionID
			resetTime();
			mSessionID = 0;
			//close socket
			if(mSocketChannel != null) {
				L.i(TAG, "closeConnect");
				mLastNetDataTime = System.currentTimeMillis();
				mLastRequestTime = -1;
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
		 * Resolves the host name on this thread, then polls the non-blocking connect every 10 ms
		 * until it completes, 20 s pass, or mRun is cleared. It returns 0 and publishes the
		 * channel only when the channel reports connected; otherwise it closes the channel and
		 * returns -1.
		 */
		protected int connect() {
			int tRet = -1;
			startTime = System.currentTimeMillis();
			L.d(TAG, "--------------------------------------");
			L.d(TAG, "connect..." + mIP + ":" + mPort);
			SocketChannel tSocketChannel = null;
			try {
				tSocketChannel = SocketChannel.open();
				tSocketChannel.configureBlocking(false);
				
				InetAddress inetAddr = InetAddress.getByName(mIP);
				String ip = inetAddr.getHostAddress();
				L.d(TAG, "ip:  "+ip);
				tSocketChannel.connect(new InetSocketAddress(ip, mPort));
				
			    long lasttimes = System.currentTimeMillis();
				 
				// If mRun is cleared the loop ends early, and the isConnected check below decides
				// the result.
				while (!tSocketChannel.finishConnect() && mRun) {
					if(System.currentTimeMillis()-lasttimes >= CONNECT_TIMEOUT) {
						NetConnect.closeChannel(tSocketChannel);
						return tRet;
					}
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				L.e(TAG, "connect IOException");
				NetConnect.closeChannel(tSocketChannel);
				return tRet;
			}
			
			if(tSocketChannel.isConnected()) {
				synchronized(this) {
					mSocketChannel = tSocketChannel;
				}
				L.i(TAG, "connect successed");
				tRet = 0;
			}else{
				L.e(TAG, "connect failed");
				NetConnect.closeChannel(tSocketChannel);
			}
			return tRet;
		}
	
		/**
		 * Appends under the lock and returns the new queued total, or -1 with nothing copied when
		 * the data does not fit: for example, 8000 queued plus 400 more is 8400 > 8292. A
		 * successful append also postpones the next heartbeat.
		 */
		public int addSendDataWithHeartFlag(byte[] data, int offset, int size, boolean bHeart) {
			int isuccess = -1;
			synchronized(this) {
				if(mSendSize + size > mSendData.length) {
					isuccess = -1;
				} else {
					System.arraycopy(data, offset, mSendData, mSendSize, size);
					mSendSize += size;
					mLastNetDataTime = System.currentTimeMillis();
					isuccess = mSendSize;
				}
			}
			return isuccess;
		}
		
		public int addSendData(byte[] data, int offset, int size) {
			return addSendDataWithHeartFlag(data, offset, size, false);
		}
		
		
		/**
		 * Each pass sleeps about 1 s in 100 ms steps, so a stop is seen quickly. It then
		 * reconnects if needed, sends, reads and decodes, and finally checks the heartbeat and
		 * request timers.
		 */
		public void run() {
			while(mRun) {
				
				try {
					for(int i = 0; i < 10 && mRun; i++)
						sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				if(!mRun)
					break;
				
				if(bNeedReconnect || !isConnected()){	
					L.d(TAG, "pushServerList.size() = "+pushServerList.size()+", mIndex = "+mIndex);
					// An out-of-range index, for example when the list is empty, skips the whole
					// pass.
					if(mIndex < pushServerList.size() && mIndex >=0)
					{
						String addr = pushServerList.get(mIndex);
						closeConnect();
						bNeedReconnect = false;
						
						setAddress(addr);	
					
						// When no host was parsed, an empty address drops the queued bytes and
						// skips the pass; otherwise the address is parsed again.
						if(mIP == null) {
							if(addr == null || addr.length() == 0) {
								synchronized(this) {
									mSendSize = 0;
								}
								continue;
							}
							setAddress(addr);
						}
					
						try {
							sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						// On failure the index moves to the next server and the next pass dials
						// it. Once the last one fails, the index stays there and that server is
						// dialed again on each pass.
						if (connect() != 0) {
							if(mIndex < pushServerList.size() - 1)
							{
								mIndex++;
								addr = pushServerList.get(mIndex);
								setAddress(addr);
								L.e("socket", "socket+++");
								continue;
							}
						}
						else{
							//request auth
							mIndex = 0;
							//push
							if(mUser != null && mUser.trim().length() > 0)
								SendPushRequest(mLoginData,mUser,mPassWord);
						}
					}
					else {
						continue;
					}
				}
				
				if(mSocketChannel != null) {
				
					if(mSendSize > 0) {
						//send
						synchronized(this) {
							// Copying under the lock keeps addSendData from changing mSendData or
							// mSendSize in the middle of the copy.
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
						}
						// Starts the request timer only if no request is already waiting for data.
						mLastNetDataTime = System.currentTimeMillis();
						if(mLastRequestTime == -1) {
							mLastRequestTime = mLastNetDataTime;
						}
						String s = "";
						for(int i = 0; i < mSendSize; i++)
							s += mSendByteBuffer.get(i) + " ";
						L.d(TAG, "sendsize:"+mSendSize);
						synchronized(this) {
							if(mSocketChannel == null) {
								bNeedReconnect = true;
								continue;
							}
							try {
								mSocketChannel.write(mSendByteBuffer);
							} catch (IOException e) {
								L.e(TAG, "网络连接失败！");
								bNeedReconnect = true;
								continue;
							}
							// The queue is emptied only after a write that did not throw; on an
							// IOException the bytes stay queued and a reconnect is flagged.
							mSendSize = 0;
						}
					}
					//receive
					try {
						
						int readsize = 0;
						synchronized(this) {
							if(mSocketChannel == null)
								throw new IOException("channel closed");
							// The send buffer is free again at this point, so it is reused to
							// receive.
							mSendByteBuffer.clear();
							readsize = mSocketChannel.read(mSendByteBuffer);
							mSendByteBuffer.flip();
						}
						
						// -1 from read means the peer closed the stream, so the loop reconnects.
						if(readsize < 0) {
							L.e(TAG, "readsize:"+readsize);
							bNeedReconnect = true;
							continue;
						}else if(readsize > 0){
							
							mLastRequestTime = -1;
							mLastNetDataTime = System.currentTimeMillis();
							
							L.d(TAG, "readsize:"+readsize);
							// If the accumulator would overflow, the connection is dropped;
							// closeConnect then discards the buffered bytes.
							if(mReadSize + readsize > mReadData.length){
								L.e(TAG, "数据有误...");
								bNeedReconnect = true;
								continue;
							}
							mSendByteBuffer.get(mReadData, mReadSize, readsize);
							mReadSize += readsize;
							
							while(mRun){
								int iRet = decode(mReadData, mReadSize);
								// A negative (bad frame) or zero (incomplete frame) result ends
								// this pass, and the unconsumed bytes stay in mReadData.
								if(iRet < 0)
									break;
								else if(iRet <= 0)
									break;
								
								int left = mReadSize - iRet;
								if(left <= 0){
									mReadSize = 0;
									break;
								}
								
								// Moves the unconsumed tail to the front so the next frame starts
								// at offset 0.
								System.arraycopy(mReadData, iRet, mReadData, 0, left);
								mReadSize = left;
							}
						}
					} catch (IOException e) {
						L.e(TAG, "接收数据异常！");
						bNeedReconnect = true;
						continue;
					}
					
				}
				
				long now  = System.currentTimeMillis();
				// Queuing the heartbeat refreshes mLastNetDataTime, so the next one is due 60 s
				// later unless real traffic comes first.
				if(now - mLastNetDataTime >= HEART_TIMER){
					//heart
					SendHeartRequest();
				}
				// The test mLastRequestTime > 0 leaves out the -1 "no request" state.
				if((mLastRequestTime > 0) && (now - mLastRequestTime >= NETDATA_TIMEOUT)){
					//request no return
					L.e(TAG, "请求数据超时！");
					mCurServer.time = 268435457L;
					closeConnect();
					bNeedReconnect = true;
				}
				
			}
			
			// Runs once the loop has stopped, so the socket is always closed when the thread ends.
			closeConnect();
				
		}
		public void destroy(){
			L.e("mail", "mailThread---destroy");
			stopSelf();
		}
		/**
		 * Stops the service each time the handler is asked for, then returns the default handler.
		 */
		public UncaughtExceptionHandler getUncaughtExceptionHandler(){
			L.e("mail", "mailThread---getUncaughtException");
			stopSelf();
			return super.getUncaughtExceptionHandler();
		}
	}
	
	/**
	 * Does nothing until the network thread has been created.
	 */
	public void closeConnect() {
		if(mSendThread != null){
			L.e(TAG, "closeConnect--->Mail");
			mSendThread.closeConnect();
		}
	}
	
	public int connectTest(){
		int tRet = 0;
		return tRet;
	}
	 
	/**
	 * Takes only the first entry and splits it on ':'. An entry without a port throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException. An
	 * empty list leaves mCurServer unchanged. It always returns 0.
	 */
	public int connectPushServer(){
		if(pushServerList != null && pushServerList.size() > 0) {
    		String url = pushServerList.get(0);
    		
    		mCurServer = new ServerAddr();
			mCurServer.address = url.split(":")[0];
			mCurServer.port = Integer.parseInt(url.split(":")[1]);
			
			mIP = mCurServer.address;
    		mPort = mCurServer.port;
    		L.e(TAG, "addr:"+mIP+","+mPort);
    		
    	}
		
		return 0;
	}
	
	
	/**
	 * Builds a header-only frame (main and child type 0, current session) and queues it; decode
	 * times the reply in its 0/0 case.
	 */
	public int SendHeartRequest(){
		byte[] data = new byte[8192];
		
		int headsize = MC_FrameHead_LEN;
		int datasize = 0;
		int size = CMobileProt.MakeEncryptPackage((byte)0, (byte)0, (byte)0, mSessionID, 0, data, 0, headsize+datasize, (byte)0);		
		
		return addSendData(data, 0, size);
	}

	/**
	 * Puts s in the high 16 bits and t in the low bits: s = 1 and t = 2 give 65538. A t that needs
	 * more than 16 bits overlaps s.
	 */
	public static int getSystemMType(int s, int t){
		return ((s<<16)|t);
	}
	
	public void onDestroy() {
		L.e(TAG,"mailServiceStop!");
	    uninit();
		super.onDestroy();
		
		// forced_stop is set only by the forced-stop receiver; in every other case the service
		// starts itself again with its server list and credentials as extras.
		if (!forced_stop) {
			Intent localIntent = new Intent(this, MailService.class);
			localIntent.setAction("com.cn.qinglong.qlmobile.new.mailService");
			localIntent.putStringArrayListExtra("pushServerList", (java.util.ArrayList<String>) pushServerList);
			localIntent.putExtra("mUser", mUser);
			localIntent.putExtra("mPassWord", mPassWord);
			startService(localIntent);
			
		}
	}
	
	
	

	/**
	 * Reads the token from the "deviceToken" preference store through the application context.
	 */
	public String getDeviceToken(){
		SPHelper sp = new SPHelper(mMyApp.getApplicationContext(), "deviceToken");
		return sp.getValue("deviceToken");
	}
	
	
	/*
	 * push mail
	 */
	public int AnalyPushMail(byte[] data, int size){
		// ret serves both as the byte count of a parsed package and as the offset passed to the
		// next SetPackage call.
		int ret = 0;
		int total_size = 0;

		MDBF mdbf = new MDBF();
		
		while(size > 0){
			ret = mdbf.SetPackage(data, ret, size);
			if(ret <= 0)
				break;
			total_size += ret;
			size -= ret;
			
			// Each record becomes one RECEIVE_MAIL message that carries its type and title; the
			// handler shows only type 0.
			for(int i = 0; i < mdbf.GetRecNum(); i++){
				mdbf.Goto(i);
				
				//messagetype
				int type = mdbf.GetFieldValueINT(43);
				//title
				String title = mdbf.GetFieldValueString(25);				
				// Field numbers 43 and 25 are passed to MDBF as they stand.
				L.e("message","" + title + type);
				
				Message msg = new Message();
				msg.what = RECEIVE_MAIL;
				msg.arg1 = type;
				msg.obj = title;
				mHandler.sendMessage(msg);
			}
		}
	
		return total_size;
	}
	
	
	/*
	 * push message
	 */
	public int AnalyPushMsg(byte[] data, int size){
		int ret = 0;
		int total_size = 0;

		MDBF mdbf = new MDBF();
		while(size > 0){
			ret = mdbf.SetPackage(data, ret, size);
			if(ret <= 0)
				break;
			total_size += ret;
			size -= ret;
			
			// print_MDBF moves the record cursor, so the Goto below is needed before any fields
			// are read.
			print_MDBF(mdbf);
			
			// only the first record is handled
			int i = 0;
			if(i < mdbf.GetRecNum()){
				mdbf.Goto(i);
				//parse one message								
				tag_PriceAlarm_10 obj = new tag_PriceAlarm_10();
				obj.id = mdbf.GetFieldValueINT(81);
				obj.type = mdbf.GetFieldValueINT(45);
				obj.content = mdbf.GetFieldValueString(25);
				obj.code = mdbf.GetFieldValueString(8);
				obj.trigger_datetime = mdbf.GetFieldValueString(88);
				
				// arg1 is left at 0, so mHandler takes its case-0 branch for every message posted
				// here.
				Message msg = new Message();
				msg.what = RECEIVE_MSG;
				msg.obj = obj;
				mHandler.sendMessage(msg);
			}
		}
	
		return total_size;
	}
	
	
	
	/**
	 * Message-alarm connection and its address table, configured by init and again by the
	 * user-changed receiver.
	 */
	public String mMsgAddress[];
	public int mMsgAddrNum;
	public global_net_class mMsgClass;

	
	/**
	 * Created when the service is constructed, so it runs on the main thread; all dialogs,
	 * notifications and broadcasts start from here.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case RECEIVE_MAIL:
				currentMailTitle = (String)msg.obj;
				switch (msg.arg1) {
				case 0:
					L.e(TAG,"get Message");
					doPushUpdate();
					break;
				default:
					break;
				}
				break;
				
			case RECEIVE_MSG:
				tag_PriceAlarm_10 obj = (tag_PriceAlarm_10) msg.obj;
				// Types 0, 1, 2, 8 and 9 all call doPushMsgUpdate; any other value is ignored.
				switch (msg.arg1) {
				case 0:
					L.d(TAG, "handleMessage--->MESSAGETYPE_GOLD_BUY");
					doPushMsgUpdate(obj);					
					break;

				case 1:
					L.d(TAG, "handleMessage--->MESSAGETYPE_GOLD_SELL");
					doPushMsgUpdate(obj);					
					break;

				case 2:
					L.d(TAG, "handleMessage--->MESSAGETYPE_PRICE");
					doPushMsgUpdate(obj);					
					break;

				case 8:
					L.d(TAG, "handleMessage--->MESSAGETYPE_SYSTEM");
					doPushMsgUpdate(obj);					
					break;

				case 9:
					L.d(TAG, "handleMessage--->MESSAGETYPE_OTHER");
					doPushMsgUpdate(obj);					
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

	/**
	 * Registers mHandler with the application so the replies arrive here; only the first mail in
	 * the list is requested, and an empty list sends nothing.
	 */
	public void requestMailContent(List<PublicData.MAILTITLE> mails) {

		// 请求邮件的内容
		mMyApp.setMailNetHandler(mHandler);

		requestMailTag = 0;
		int len = mails.size();
		if (len > 0) {
			PublicData.MAILTITLE mail = mails.get(0);
			globalNetProcess.RequestMail(mMyApp.getMailNet(), mMyApp.mUser,
					"" + mMyApp.mLoginData.qsdm_4X, mail.mailID);
		}
	}
	
	
	/**
	 * Fields 1 and 2 of addr, separated by ':', become host and port. A non-numeric port throws
	 * NumberFormatException out of the network loop's pass.
	 */
	public void setAddress(String addr){
		mIP = STD.GetValue(addr, 1, ':');
		String port = STD.GetValue(addr, 2, ':');
		mPort = Integer.parseInt(port);
	}
	
	/**
	 * Checks up to 100 running tasks for a top or base activity whose package name starts with
	 * packageName.
	 */
	public boolean isAppWork(String packageName) {
		
		ActivityManager am = (ActivityManager) mMyApp.getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().startsWith(packageName)
					|| info.baseActivity.getPackageName().startsWith(
							packageName)) {
				return true;
			}
		}
		return false;
	}

	// 判断QLMobile在前台还是后台
	private boolean isAppOnForeground() {
		// A null process list counts as background; a match needs the process named exactly like
		// the package with foreground importance.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the package's launcher activity and starts it with the start tag and
	 * openpricealarmlistTag = 1. FLAG_ACTIVITY_NEW_TASK is required because the caller is a
	 * Service, not an Activity.
	 */
	private void startAppByPackageName(String packageName, int starttag) {
        PackageInfo pi = null;
        try {
                pi = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.iterator().next();
        if (ri != null ) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent2 = new Intent(Intent.ACTION_MAIN);

    	        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
    	        intent2.putExtra("startTag", starttag);
    	        intent2.putExtra("openpricealarmlistTag",1);
    	        
                ComponentName cn = new ComponentName(packageName1, className);

                intent2.setComponent(cn);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                startActivity(intent2);
        }
    }
	
	/**
	 * Uses the fixed id 10003, so each new notification replaces the one before, and the dialog's
	 * view button cancels the same id. Tapping it opens the app's launcher activity with both tags
	 * as extras; it cancels itself on click and plays the default sound.
	 */
	public void sendNotification(String windowTitle, String mailTitle,int starttag,int openpricealarmlistTag){
		//定义通知栏展现的内容信息
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notification=new Notification();
				notification.icon= R.drawable.icon;
				notification.tickerText= mailTitle;
				notification.when=System.currentTimeMillis();
				
				Intent intent = null;
				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);

				List<ResolveInfo> apps = getPackageManager()
						.queryIntentActivities(resolveIntent, 0);

				ResolveInfo ri = apps.iterator().next();
				if (ri != null) {
					String packageName1 = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					intent = new Intent(Intent.ACTION_MAIN);

					intent.putExtra("startTag",starttag);
					intent.putExtra("openpricealarmlistTag",openpricealarmlistTag);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					ComponentName cn = new ComponentName(packageName1,
							className);

					intent.setComponent(cn);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				
				PendingIntent pit=PendingIntent.getActivity(this, 0, intent, 0);
				notification.setLatestEventInfo(this, windowTitle, mailTitle, pit);
				notification.flags=Notification.FLAG_AUTO_CANCEL;//点击完后自动停止
				notification.defaults |= Notification.DEFAULT_SOUND;
				notificationManager.notify(10003, notification);
	}
	
	public void sendNotification(String windowTitle, String mailTitle,int starttag){
		sendNotification(windowTitle, mailTitle, starttag, 0);
	}
	
	/*
	 * queue a request for the push server
	 */
	public synchronized int addSendData(byte[] data, int offset, int size) {
		return mSendThread.addSendData(data, offset, size);
	}
	
	
	/**
	 * Only one alert is shown at a time: a dialog still showing is dismissed before the new one is
	 * created.
	 */
	private AlertDialog  mailAlertDialog;
	public void alertMail(String windowTitle, String title, final int starttag) {
		AlertDialog.Builder bd = new AlertDialog.Builder(this);
		bd.setIcon(R.drawable.icon);
		bd.setTitle(windowTitle);
		bd.setMessage(title);
		bd.setPositiveButton("查看", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Launches the app, records the price-alarm list flag for start tag 2, and removes
				// the matching notification.
				startAppByPackageName(mContext.getPackageName(),starttag);
				if (starttag==2) {
					SPHelper sp = new SPHelper(mContext, "MsgSetting");
					sp.putValueInt("openpricealarmlistTag",1);		
				L.e(TAG, "alertMail--->openpricealarmlistTag = "+ mMyApp.getOpenPriceAlarmListTag());
				}

				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				manager.cancel(10003);
				
			}
		});
		bd.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (starttag==2) {
					SPHelper sp = new SPHelper(mContext, "MsgSetting");
					sp.putValueInt("openpricealarmlistTag",0);
				L.e(TAG, "alertMail--->openpricealarmlistTag = "+ mMyApp.getOpenPriceAlarmListTag());

				}
								
				dialog.dismiss();
			}
		});
		if (mailAlertDialog != null && mailAlertDialog.isShowing()) {
			mailAlertDialog.dismiss();
		}

		mailAlertDialog = bd.create();
		// A system-alert window type lets the service show a dialog without an Activity; making it
		// not cancelable forces the user to press one of the two buttons.
		mailAlertDialog.getWindow().setType(
				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		mailAlertDialog.setCancelable(false);
		mailAlertDialog.show();
	}
	
	
	/**
	 * Reserves MC_FrameHead_LEN bytes at the front of the 8 KiB buffer, writes the login fields
	 * after them, then builds the header as main type 144, child type 3 with session 0; decode
	 * logs the reply in its 144/3 case. Field numbers are passed as they stand.
	 */
	public int SendPushRequest(PublicData.LoginData data, String user, String pwd){
		
		byte[] recvbuf = new byte[8<<10];
		MDBF sendbag = new MDBF();
		int size;
		sendbag.AddFieldINT(51, data.qsdm_4X);
		sendbag.AddFieldString(20, data.version);
		sendbag.AddFieldINT(59, data.platform);
		sendbag.AddFieldString(33, user);
		sendbag.AddFieldString(23, pwd);
		sendbag.AddFieldINT(60, data.product);
		sendbag.AddFieldINT(68, data.yybdm);
		// The device token comes from the application object, not from data.deviceToken.
		sendbag.AddFieldString(67, mMyApp.getDeviceToken());
		

		int headsize = MC_FrameHead_LEN;
		
		size = sendbag.MakePackage(recvbuf, headsize, recvbuf.length-headsize);
		if(size >= 0) {
			size = CMobileProt.MakeEncryptPackage(144, 3, 0, 0, 0, recvbuf, 0, headsize+size, (byte)1);
		}
		return addSendData(recvbuf, 0, size);
	}
	
	
	/**
	 * The notification is always posted. In the background, the app also gets the system dialog,
	 * plus broadcast pushTag 2 only if one of its tasks is running; in the foreground it gets only
	 * broadcast pushTag 1.
	 */
	public void doPushUpdate(){
		sendNotification("邮件", currentMailTitle, 1);
		if(!isAppOnForeground()){
			alertMail("邮件",currentMailTitle, 1);
			if (isAppWork(mContext.getPackageName())) {
				String mailtitle  = currentMailTitle;
				Intent pushIntent = new Intent("receivePushMail");
				pushIntent.putExtra("pushTag",2);
				pushIntent.putExtra("pushMailTitle", mailtitle);
				MailService.this.sendBroadcast(pushIntent);
			}
		}else{
			String mailtitle  = currentMailTitle;
			Intent pushIntent = new Intent("receivePushMail");	
			pushIntent.putExtra("pushTag",1);
			pushIntent.putExtra("pushMailTitle", mailtitle);
			MailService.this.sendBroadcast(pushIntent);
		}
	}
	
	/**
	 * Same flow as doPushUpdate for price alarms, with start tag 2 and the "receivePushMsg"
	 * action; a null record only logs.
	 */
	public void doPushMsgUpdate(tag_PriceAlarm_10 obj){	
		
		if (obj == null) {
			L.e(TAG, "doPushMsgUpdate--->obj==null");
		}
		else {
			String subtitle = obj.content;
			sendNotification("提醒", subtitle, 2);
			if(!isAppOnForeground()){
				alertMail("提醒",subtitle, 2);
				if (isAppWork(mContext.getPackageName())) {
					Intent pushIntent = new Intent("receivePushMsg");
					pushIntent.putExtra("pushMsgTag",2);
					pushIntent.putExtra("pushMsgTitle", subtitle);
					MailService.this.sendBroadcast(pushIntent);	
				}
			}else{
				Intent pushIntent = new Intent("receivePushMsg");	
				pushIntent.putExtra("pushMsgTag",1);
				pushIntent.putExtra("pushMsgTitle", subtitle);
				MailService.this.sendBroadcast(pushIntent);	
			}
		}
	}
	
	/**
	 * Kept in a field so that uninit can unregister the user-changed receiver.
	 */
	public  BroadcastReceiver receiver;
	
	
	/**
	 * onReceive runs on the main thread. For the mail alarm, a new user reloads the server list,
	 * stores the credentials, and drops the socket; the network loop then reconnects and sends the
	 * login request. A null user only closes the socket, and the loop dials again with the old
	 * credentials. The same user changes nothing.
	 */
	public void registerUserChanged(){
		IntentFilter filter = new IntentFilter("obnonia.qlmobile.userChanged");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String user = intent.getStringExtra("mUser");
				String pass = intent.getStringExtra("mPassWord");
				
				L.e(TAG, "registerUserChanged--->onReceive");
				
				if(mMyApp.if_tougualarm){
					if(user != null && !user.equals(mUser)) {
						pushServerList.clear();
						// The field gets a new list object, and the network loop reads this field
						// on each pass.
						pushServerList	= getPushAddress(context, "pushAddress", "push");
						mUser = user;
						mPassWord = pass;
						mLoginData.qsdm_4X = intent.getIntExtra("mQSDM_4X", 0);
						mLoginData.yybdm = intent.getIntExtra("mYYBDM", 0);
						mLoginData.platform = intent.getIntExtra("mSystem", 0);
						mLoginData.product = intent.getIntExtra("mProduct", 0);
						mLoginData.version = intent.getStringExtra("mVerison");
						mLoginData.deviceToken = intent.getStringExtra("mDeviceToken");
						
						closeConnect();
						bNeedReconnect = true;
						
					}else if (user == null) {
						closeConnect(); 					
					}
				}
				
				if (mMyApp.if_messagealarm) {
		
					// This branch needs mMsgClass and mMsgAddress from init. It stores the
					// incoming user even when that user is null, then resets that connection and
					// sends its login request.
					List<String> pushMsgServerList = new ArrayList<String>();
					pushMsgServerList = getPushAddress(MailService.this, "pushMsgAddress", "push");
					
					mUser = user;
					mPassWord = pass;
		            for(int i = 0; i < pushMsgServerList.size(); i++){
		            	mMsgAddress[i] = pushMsgServerList.get(i);
		            }
					mMsgAddrNum = pushMsgServerList.size();
					mMsgClass.setAddr(mMsgAddress, mMsgAddrNum);
					mMsgClass.closeConnect();
					mMsgClass.SendPushRequest(mLoginData,mUser,mPassWord);
				}
			}
		};
		// only this app's own broadcasts reach it: the sender must hold the app's signature permission
		registerReceiver(receiver, filter, "obnonia.qlmobile.permission.PUSH", null);
	}
	
	/**
	 * Splits the stored value on commas, keeping the order and any duplicates, with no trimming: a
	 * value with two entries gives a two-element list. A missing or empty value gives an empty
	 * list.
	 */
	public ArrayList<String> getPushAddress(Context context, String key, String name){
		SPHelper sp = new SPHelper(context, name);
		String pushAddress = sp.getValue(key);
		
		ArrayList<String> pushAddressList = new ArrayList<String>();
		if(pushAddress != null && pushAddress.length() > 0) {
			L.d(TAG, "getAddress=========== pushServerList ============"+pushAddress);
			String address[] = pushAddress.split(",");
			
			int len = address.length;
			for(int i = 0; i < len; i++){
				pushAddressList.add(address[i]);
			}
			return pushAddressList;
		}
		
		return pushAddressList;
	}
	
	/**
	 * mLoginData must be non-null here; every key is read from the "push" preference store.
	 */
	public void readUserInfo(Context context){
		SPHelper sp = new SPHelper(context, "push");
		mUser = sp.getValue("mUser");
		mPassWord = sp.getValue("mPassWord");
		mLoginData.qsdm_4X = sp.getValueInt("mQSDM_4X", 0);
		mLoginData.yybdm = sp.getValueInt("mYYBDM", 0);
		mLoginData.platform = sp.getValueInt("mSystem", 0);
		mLoginData.product = sp.getValueInt("mProduct", 0);
		mLoginData.version = sp.getValue("mVerison");
		mLoginData.deviceToken = sp.getValue("mDeviceToken");
	}
	
	public static final String SERVICE_STOP_ACTIION = "numberServiceForcedStop"; 
	/**
	 * Setting forced_stop before stopSelf stops onDestroy from starting the service again; this
	 * receiver lives only in a local variable.
	 */
	public void registerForcedStop(){
		IntentFilter filter = new IntentFilter(SERVICE_STOP_ACTIION);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				forced_stop = true;
				stopSelf();
			}
		};
		// only this app's own broadcasts reach it: the sender must hold the app's signature permission
		registerReceiver(receiver, filter, "obnonia.qlmobile.permission.PUSH", null);
	}
	
	
	/**
	 * Logs each record as its field values joined by ", ". It leaves the cursor on the last
	 * record, so callers must call Goto again before they read.
	 */
	private void print_MDBF(MDBF mdbf){
		if(mdbf != null){
			L.i(TAG, "print_MDBF--->num = "+mdbf.GetRecNum());
			for(int x = 0; x < mdbf.GetRecNum(); x++){
				mdbf.Goto(x);
						
				String strlog = new String();
				for ( int z = 0; z < mdbf.GetFieldNum(); z++)
				{
					String str = mdbf.GetFieldValueString( mdbf.GetFieldNo(z));
					strlog += str + ", ";
				}
				L.d(TAG, strlog);
			}			
		}
	}
}
