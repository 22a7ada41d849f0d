/*
 * Keeps one framed TCP connection to a list of servers, queues outgoing request bytes, and turns
 * each received frame into updates of the shared QLMobile state plus a Handler message. Callers
 * hand bytes to addSendData, which lazily starts a NetSendThread; that thread picks a reachable
 * address, writes the queue, reads replies into a buffer and calls decode once per complete frame.
 * decode checks the session, decrypts and expands the payload, and dispatches on MainType and
 * ChildType. It leaves its result in isUpdate, mMsgId, mChildType, mArg2 and mMsgObject, which the
 * thread posts right after. QLMobile holds several instances (mCertifyNet, mNetClass, mMsgNet,
 * mMailNet), and login replies on one instance queue the next request on another. Heartbeats, a
 * session timeout and a reply timeout decide when the thread sends filler or shuts the socket.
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
import java.util.HashMap;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tag_PriceAlarm_6;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.nettest.IPTestModule;
import obnonia.qlmobile.net.ServerAddr;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.STD;

public class global_net_class {

	public static final String TAG = global_net_class.class.getSimpleName();

	/**
	 * Message.what values; MSG_CONNECT_ERROR is posted by NetSendThread.run when it stops with an
	 * error text, with errFlag as arg1 and the text as obj.
	 */
	public static final int MSG_CONNECT_FAIL = -1;
	public static final int MSG_READDATA_ERROR = -2;
	public static final int MSG_CONNECT_ERROR = -100;

	/**
	 * Message.what values chosen by decode: MSG_UPDATE_DATA for ordinary replies, MSG_PUSH_DATA
	 * when the frame's DataFlag is 2, MSG_RET_ERROR for server-side errors, and MSG_RELOGIN or
	 * MSG_PUSH_INDEX for specific child types.
	 */
	public static final int MSG_UPDATE_DATA = 100;
	public static final int MSG_PUSH_DATA = 101;
	public static final int MSG_RET_ERROR = 102;
	public static final int MSG_SEARCH = 103;
	public static final int MSG_RELOGIN = 104;
	public static final int MSG_UPDATE_VERSION = 105;
	public static final int MSG_TIMEOUT = 106;
	public static final int MSG_RT_COMMENT = 108;
	public static final int MSG_PUSH_INDEX = 109;
	public static final int MSG_ADAPTER_BUTTON_CLICK = 110;
	public static final int MSG_REFRESH_BACKFROMSEARCH = 111;
	public static final int MSG_UPDATE_BUTTON_BACKFROMSEARCH = 112;
	public static final int MSG_START_PUSHMAIL_SERVICE = 1900;

	/**
	 * connect() gives up when no channel finishes within 10 s of the most recent connection
	 * attempt.
	 */
	private static final long CONNECT_TIMEOUT = 10000;
	/**
	 * If no byte arrives within 20 s of the first unanswered send, run stops with a timeout text.
	 */
	private static final long NETDATA_TIMEOUT = 20000;
	/**
	 * The connection closes after 15 minutes without a non-heartbeat send; heartbeats do not reset
	 * this clock.
	 */
	private static final long SESSION_TIMEOUT = 15 * 60 * 1000;
	/**
	 * A heartbeat frame is queued when nothing at all was sent for 30 s.
	 */
	private static final long HEART_TIMER = 30 * 1000;
	private static final long SERVICE_LOOK_TIME = 60 * 1000;

	public static final int MAX_HQ_FIELD_NUM = 256;
	/**
	 * Size of the heartbeat and push-request buffers, and the output limit given to the LZW
	 * expander.
	 */
	public static final int MAX_MOBILE_PACKAGE_SIZE = 8000;
	/**
	 * Every frame starts with this fixed 16-byte header; decode reports header plus PackageSize as
	 * the bytes it consumed.
	 */
	public static final int MC_FrameHead_LEN = 16;

	public static final String DEVICETOKEN_SAVE_FILE = "deviceToken";
	public static final String DEVICETOKEN_SAVE_KEY = "deviceToken";

	/**
	 * Compared with head.RequestCode for ChildType 24 replies; only a match lets the sort result
	 * be parsed. closeNetThread resets it to 0.
	 */
	public int mRequestCode;
	// mRequestFlagCount[0] 10 -- stockdetail
	// mRequestFlagCount[1] 33 -- trend
	// mRequestFlagCount[2] 31,32 -- k line
	// mRequestFlagCount[3] 14 -- detail deal data
	public int mRequestFlagCount[];
	/**
	 * Current screen id; replies for ChildTypes 10, 12, 17, 31, 32 and 36 that carry another
	 * PageID are dropped without a message.
	 */
	public int mPageId;
	/**
	 * Zero until the first frame arrives, then fixed to that frame's SessionID; any later frame
	 * with another id makes decode fail with -10. closeNetThread sets it back to zero, so the next
	 * connection adopts a new id.
	 */
	public int mSessionID;
	/**
	 * Set by decode when the frame should be announced; run clears it before each decode call and
	 * posts a message only when it is true.
	 */
	private boolean isUpdate;
	/**
	 * mChildType is sent as Message.arg1; mMainType is kept next to it for reference.
	 */
	int mChildType;
	int mMainType;
	/**
	 * what, arg2 and obj for the frame just parsed. These fields persist from one frame to the
	 * next, so any branch that posts must set the values it relies on.
	 */
	private int mMsgId = MSG_UPDATE_DATA;
	private Object mMsgObject;
	private int mArg2;
	/**
	 * Receives the decode results and the final MSG_CONNECT_ERROR; when it is null nothing is
	 * posted.
	 */
	private Handler mMainHandle;
	public QLMobile mMyApp;
	/**
	 * When true at reconnect, the automatic re-login on the HQ instance is skipped once and the
	 * flag is cleared.
	 */
	public boolean bReq_144_7 = false;

	/**
	 * Accumulates a multi-package ChildType 53 reply; package 0 resets it.
	 */
	private LineStep m_data_Upload = new LineStep();

	/**
	 * Shared accumulator for multi-package MDBF replies (144/40-42 and the 150 price-alarm
	 * replies); package 0 replaces or resets it and later packages append to it.
	 */
	private MDBF mMDBF = new MDBF();

	/**
	 * Null until the first addSendData call and again after closeConnect; a stopped thread is
	 * replaced on the next send.
	 */
	private NetSendThread mSendThread;
	/**
	 * Full configured address list, at most 10 entries; each entry is split on ':' into host and
	 * port when connecting.
	 */
	private String mAddr[];
	private int mAddrNum;
	/**
	 * Candidates still to try. A successful connection removes its address so the next reconnect
	 * starts with the others, and a failed reconnect restores the full list.
	 */
	private String mAddrConnect[];
	private int mAddrConnectNum;

	private ByteArrayOutputStream mailOutByteArrayOutputStream; 	

	public void setAddr(String addr[], int size) {
		int i;
		mAddrNum = 0;
		for (i = 0; i < size; i++) {
			String t = addr[i];
			if (t != null && t.length() >= 1
					&& (t.charAt(0) >= '0' && t.charAt(0) <= '9')
					&& (mAddrNum < mAddr.length)) {
				mAddr[mAddrNum] = t;
				mAddrNum++;
			}
		}
		for (i = 0; i < size; i++) {
			String t = addr[i];
			if (t != null && t.length() >= 1
					&& (t.charAt(0) < '0' || t.charAt(0) > '9')
					&& (mAddrNum < mAddr.length)) {
				mAddr[mAddrNum] = t;
				mAddrNum++;
			}
		}

		for (i = 0; i < mAddrNum; i++) {
			mAddrConnect[i] = mAddr[i];
		}
		mAddrConnectNum = mAddrNum;
	}

	/**
	 * Shifts later candidates down by one; for example, [A, B, C] with index 1 becomes [A, C] and
	 * the count drops to 2. Out-of-range indexes are ignored.
	 */
	private void deleteAddrWithIndex(int index) {
		if (index >= 0 && index < mAddrConnectNum) {
			for (int i = index+1; i < mAddrConnectNum;i++) {
				mAddrConnect[i-1] = mAddrConnect[i];
			}
			mAddrConnectNum--;
		}
	}
	
	
	//恢复连接地址所有的地址
	private void resetConnectAddr(){
		// Used after a failed reconnect so the next attempt tries every configured address again.
		for (int i = 0; i < mAddrNum; i++) {
			mAddrConnect[i] = mAddr[i];
		}	
		mAddrConnectNum = mAddrNum;
	}
	
	

	/**
	 * Counts the remaining candidates, not the configured total.
	 */
	public int getAddrNum() {
		return mAddrConnectNum;
	}

	private MailDBUtils mailDBUtils;
	/**
	 * Only read and written through the accessors; the HQ login reply sets it to 0 on the mail
	 * instance.
	 */
	private long requestMailTime = 0l;
	/**
	 * Repeat period of the alarm armed in setAlarm, 60 s.
	 */
	private static final int REQUEST_MAIL_INTERVAL = 60*1000;
    private boolean isRequestMailNow;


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

	/**
	 * Expander for payloads whose header zip flag is 1.
	 */
	private MLZW8192 mLZW8192;

	/**
	 * Address arrays hold at most 10 entries; the connection thread is created later, by
	 * addSendData.
	 */
	public global_net_class(QLMobile app) {
		L.e(TAG, "global_net_class--->this = " + this.toString());
		mMyApp = app;
		mRequestFlagCount = new int[10];
		mLZW8192 = new MLZW8192();
		mAddr = new String[10];
		mAddrNum = 0;
		mAddrConnect = new String[10];
		mAddrConnectNum = 0;
	}

	/**
	 * Stops the worker and drops it, so the next addSendData starts a fresh thread that
	 * reconnects. Closing the certify or HQ instance also clears the app's login flag, which makes
	 * decode treat the next login reply as a first login.
	 */
	public synchronized void closeConnect() {
		if ( mSendThread != null) {
			if (this == mMyApp.mCertifyNet) {
				L.e(TAG, "closeConnect--->Certify");
			}
			else if (this == mMyApp.mNetClass) {
				L.e(TAG, "closeConnect--->HQ");
			} else if (this == mMyApp.mMsgNet) {
				L.e(TAG, "closeConnect--->PriceAlarm");
			}
			mSendThread.closeNetThread();
			mSendThread = null;
		}
		if (this == mMyApp.mCertifyNet || this == mMyApp.mNetClass) {
			mMyApp.mLoginFlag = false;
		}
	}


	/**
	 * True only while a worker exists and its channel reports connected.
	 */
	public boolean IsConnected() {
		return (mSendThread != null && mSendThread.isConnected());
	}

	/**
	 * Worker that owns the socket: it connects on demand, writes what producers queued in
	 * mSendData, reads into mReadData and feeds decode. Its own monitor guards the send queue and
	 * the channel, because producers call addSendData from other threads.
	 */
	public class NetSendThread extends Thread {
		/**
		 * Loop condition for run and connect; cleared by closeNetThread.
		 */
		public boolean mRun = true;
		
		SocketChannel mSocketChannel;
		/**
		 * Outgoing bytes queued by producers; mSendSize is the used length, and an append that
		 * would pass 8100 bytes is refused.
		 */
		private byte[] mSendData = new byte[8100];
		private int mSendSize = 0;
		/**
		 * Received bytes that decode has not yet consumed; up to 16200 bytes are held so that a
		 * frame split across reads can be completed.
		 */
		byte[] mReadData = new byte[16200];
		int mReadSize = 0;
		/**
		 * Staging buffer for both writes and reads; it is cleared before each use.
		 */
		ByteBuffer mSendByteBuffer = ByteBuffer.allocateDirect(8100);
		/**
		 * Time of the last queued or written data, heartbeats included; drives the heartbeat
		 * timer.
		 */
		private long mLastNetDataTime = System.currentTimeMillis();
		/**
		 * Time of the last non-heartbeat queueing; drives the session timeout.
		 */
		private long mLastSessionTime = System.currentTimeMillis();
		/**
		 * -1 while no reply is awaited; set by the first send after a reply, and reset to -1 by
		 * any received bytes and by closeNetThread.
		 */
		private long mLastRequestTime = -1; // 最后一次天上请求数据的时间
		private Message mMsg;

		/**
		 * Pending non-blocking channels, one per address that connect() tries.
		 */
		private SocketChannel mSocketChannels[] = new SocketChannel[10];

		public synchronized boolean isConnected() {
			return mSocketChannel != null && mSocketChannel.isConnected();
		}
		/**
		 * Resets the session id, request code, queues and timers and closes the channel; run then
		 * leaves its loop because mRun is false. It holds the thread's monitor, so it cannot
		 * interleave with a send or a read.
		 */
		private synchronized void closeNetThread() {
			L.i("qlmobile","NetSendThread--->closeNetThread 1");
			if (global_net_class.this == mMyApp.mCertifyNet
					|| global_net_class.this == mMyApp.mNetClass) {
				mMyApp.mLoginFlag = false;
			}
			mRun = false;
			mSessionID = 0;
			mRequestCode = 0;
			if (mSocketChannel != null) {
				L.i("qlmobile", "NetSendThread--->closeNetThread 2");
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
		 * Opens one non-blocking channel per pass, polls finishConnect on every channel opened so
		 * far and keeps the first that completes. With three candidates, pass 1 opens A, pass 2
		 * opens B while polling A, and so on, sleeping 10 ms per pass once all are open. Returns 0
		 * on success, -1 after 10 s without success since the last open, -2 when no address
		 * exists, and -3 when stopped or the winner is not connected.
		 */
		protected int connect() {
			// An exhausted candidate list is refilled from the full list before trying.
			if (mAddrConnectNum == 0) {
				mAddrConnectNum = mAddrNum;
				for (int i = 0; i < mAddrNum; i++) {
					mAddrConnect[i] = mAddr[i];
				}
			}
			if (mAddrConnectNum == 0) {
				L.d("qlmobile", "没有连接地址!");
				return -2;
			}

			int connectIndex = -1;
			int startindex = 0;
			int addnum = 0;
			long lasttimes = System.currentTimeMillis();
			while (mRun) {
				if (addnum < mAddrConnectNum) {
					SocketChannel tSocketChannel = null;
					try {
						tSocketChannel = java.nio.channels.SocketChannel.open();
						tSocketChannel.configureBlocking(false);
						// startindex is 0, so addresses are tried in list order.
						int index = (startindex + addnum) % mAddrNum;
						String addr = mAddrConnect[index];
						L.d("qlmobile", "start addr:  " + (addr));
						String ip = STD.GetValue(addr, 1, ':');
						int port = STD.GetValueInt(addr, 2, ':');

						// Host names are resolved here; a resolution or open failure closes this
						// channel and the loop moves on to the next address.
						InetAddress inetAddr = InetAddress.getByName(ip);
						SocketAddress address = new InetSocketAddress(
								inetAddr.getHostAddress(), port);
						L.d("qlmobile", "begin connect... ");
						boolean ret = tSocketChannel.connect(address);
						L.d("qlmobile", "connect end.  ret:" + ret);
						mSocketChannels[addnum] = tSocketChannel;
						lasttimes = System.currentTimeMillis();
					} catch (Exception e) {
						e.printStackTrace();
						L.e("qlmobile", "connect Exception");
						if (tSocketChannel != null) {
							try {
								tSocketChannel.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					addnum++;
				}

				for (int i = 0; i < addnum; i++) {
					SocketChannel socket = mSocketChannels[i];
					if (socket != null) {
						boolean result = false;
						try {
							result = socket.finishConnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (result) {
							connectIndex = i;
							break;
						}
					}
				}
				if (connectIndex != -1) {
					break;
				}
				if (System.currentTimeMillis() - lasttimes >= CONNECT_TIMEOUT) {
					return -1;
				}
				if (addnum >= mAddrConnectNum) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Every channel except the winner is closed, so no half-open sockets remain.
			for (int i = 0; i < mAddrConnectNum; i++) {
				if (i != connectIndex) {
					SocketChannel t = mSocketChannels[i];
					if (t != null) {
						try {
							t.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mSocketChannels[i] = null;
					}
				}
			}
			if (connectIndex != -1 && mSocketChannels[connectIndex].isConnected()) {
				synchronized (this) {
					mSocketChannel = mSocketChannels[connectIndex];
				}
			} else {
				L.e("qlmobile", "connect failed");
				closeNetThread();
				return -3;
			}

			// Removing the winner makes the next reconnect try the other addresses first.
			deleteAddrWithIndex(connectIndex);
			L.d("qlmobile", "connect successed ip:"
					+ mAddrConnect[connectIndex]);
			return 0;
		}

		/**
		 * Appends bytes to the send queue and returns the new queued total. Returns -1 when the
		 * total would pass 8100 bytes, or 0 without queuing when the app's isSchedule flag is off.
		 * flag marks a heartbeat, which refreshes only the heartbeat clock, so a link kept alive
		 * only by heartbeats still hits the 15-minute session timeout.
		 */
		public int addSendDataWithHeartFlag(byte[] data, int offset, int size,
				boolean flag) {
			if (!mMyApp.isSchedule) {
				return 0;
			}
			synchronized (this) {
				if (mSendSize + size > mSendData.length) {
					return -1;
				}
				System.arraycopy(data, offset, mSendData, mSendSize, size);
				mSendSize += size;
				mLastNetDataTime = System.currentTimeMillis();
				if (!flag) {
					mLastSessionTime = mLastNetDataTime;
				}
				return mSendSize;
			}
		}

		public int addSendData(byte[] data, int offset, int size) {
			return addSendDataWithHeartFlag(data, offset, size, false);
		}

		/**
		 * Each pass reconnects if bytes are queued and the channel is down, writes the queue,
		 * reads whatever is available, decodes all complete frames, then applies the heartbeat,
		 * session and reply timers. Any break ends the thread.
		 */
		@Override
		public void run() {
			L.w("qlmobile", "NetSendThread start--->mRun = " + mRun);
			String errMsg = "";
			int errFlag = 0;
			while (mRun) {
				errFlag = 0;
				boolean sleepflag = true;
				// The connection is made lazily, only when something is waiting to be sent.
				if(mSendSize > 0){
					if(!IsConnected()){
						L.i("qlmobile", "run--->IsConnected() = " + IsConnected());
						// Tries the remaining candidates with a 20 s limit; on failure the full
						// list is restored and the thread stops with an error text and errFlag 1.
						NetConnect net = new NetConnect();
						net.setAddr(mAddrConnect, mAddrConnectNum);
						tagConnectInfo info = new tagConnectInfo();
						boolean ret = net.getSocketChannel(info, 20000);
						net.clear();
						if(!ret || info.socket == null){
							L.e("qlmobile", "Connect Failed!");
							errMsg = "网络连接失败！";
							errFlag = 1;
							resetConnectAddr();
							break;
						}
						// The chosen address leaves the candidate list, so a later reconnect
						// prefers a different server.
						deleteAddrWithIndex(info.index);
						mSocketChannel = info.socket;
						
						//断线重连请求服务器数据
						L.e("qlmobile", "mMyApp.mLoginFlag = " + mMyApp.mLoginFlag);
						// After a drop on the HQ instance while logged out, a certify login frame
						// is appended behind whatever is already queued, so the server session is
						// rebuilt. This requires a non-empty mobile passport from the certify
						// reply.
						if (!mMyApp.mLoginFlag && global_net_class.this == mMyApp.mNetClass
								&& mMyApp.mMobilePassport.length() > 0) {
							if (!bReq_144_7) {
								L.e("qlmobile", "HQ--->reConnect Success!");
								byte[] buffer = new byte[4096];
								int size = globalNetProcess.getLoginData_FromCertify(buffer, 0,
										mMyApp.mLoginData, mMyApp.mUser, mMyApp.mPassWord, mMyApp.mMobilePassport,
										"phone=" + mMyApp.getPhoneNum(), 0, "0");
								addSendData(buffer, 0, size);
							}else {
								L.e("qlmobile", "HQ--->reConnect Failed!");
								bReq_144_7 = false;
							}
							
						}
					}else{
						L.i("qlmobile", "run--->IsConnected() = " + IsConnected());
					}
				}
				if (mSocketChannel != null) {
					if (mSendSize > 0) {
						// The queue is moved into the buffer and emptied under the lock, so
						// producers can keep appending while the write runs.
						synchronized (this) {
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
							mSendSize = 0;
						}
						mLastNetDataTime = System.currentTimeMillis();
						// The reply clock starts at the first unanswered send; later sends do not
						// push it forward.
						if (mLastRequestTime == -1) {
							mLastRequestTime = mLastNetDataTime;
						}

						L.d("qlmobile",
								"--------------------------------------");
						L.d("qlmobile", "sendsize:" + mSendByteBuffer.limit());

						synchronized (this) {
							try {
								L.e("qlmobile", "mSocketChannel = " + mSocketChannel);
								mSocketChannel.write(mSendByteBuffer);
							} catch (Exception e) {
								e.printStackTrace();
								L.e("qlmobile", "send data IOException...");
								errFlag = 1;
								break;
							}
							sleepflag = false;
						}
					}
					int size;
					// Non-blocking read: 0 means nothing is available, and -1 means the peer
					// closed, which ends the loop without an error text.
					synchronized (this) {
						mSendByteBuffer.clear();
						try {
							size = mSocketChannel.read(mSendByteBuffer);
						} catch (Exception e) {
							e.printStackTrace();
							L.e("qlmobile", "receive data IOException...");
							errFlag = 1;
							break;
						}
						mSendByteBuffer.flip();
					}
					synchronized (this) {
						if (size < 0) {
							L.e("qlmobile", "readsize:" + size);
							break;
						} else if (size > 0) {
							// Any received byte counts as a reply and stops the 20 s timeout.
							mLastRequestTime = -1;
							sleepflag = false;
							L.d("qlmobile", "readsize:" + size);
							// Data that would not fit next to what is already buffered is treated
							// as corrupt.
							if (mReadSize + size > mReadData.length) {
								L.e("qlmobile", "数据有误...");
								errFlag = 1;
								break;
							}
							mSendByteBuffer.get(mReadData, mReadSize, size);

							mReadSize += size;

							boolean quitflag = false;
							// Decodes frames one after another. decode returns the bytes consumed,
							// 0 when no full frame is buffered yet, or a negative code on error.
							while (mRun) {
								isUpdate = false;
								size = decode(mReadData, mReadSize);
								L.w("qlmobile", "decode size:" + mReadSize + "  ret:" + size);

								if (size < 0) {
									L.e("qlmobile", "解析数据错误");
									errMsg = "解析数据错误";
									errFlag = 1;
									quitflag = true;
									break;
								} else if (size <= 0) {
									break;
								}

								// The message carries what = mMsgId, arg1 = mChildType, arg2 =
								// mArg2 and obj = mMsgObject, all as set by this decode call.
								Handler handle = mMainHandle;
								if (isUpdate && handle != null) {
									mMsg = handle.obtainMessage(mMsgId, mChildType, mArg2,
											mMsgObject);
									handle.sendMessage(mMsg);
								}

								// Leftover bytes move to the front; for example, 300 bytes
								// buffered with 120 consumed leaves 180 at offset 0 for the next
								// decode.
								int left = mReadSize - size;
								if (left <= 0) {
									mReadSize = 0;
									break;
								} else {
									System.arraycopy(mReadData, size, mReadData, 0, left);
									mReadSize = left;
								}
							}
							if (quitflag) {
								break;
							}
						}
					}
				} else {
					L.e("qlmobile", "mSocketChannel == null");
				}

				long now = System.currentTimeMillis();
				// A heartbeat refreshes mLastNetDataTime, and the session check is skipped in that
				// pass.
				if (now - mLastNetDataTime >= HEART_TIMER) {
					SendHeartRequest();
				} else if (now - mLastSessionTime >= SESSION_TIMEOUT) {
					L.e("qlmobile", "SESSION TIMEOUT!");
					closeNetThread();
					break;
				}
				// The reply timeout sets only an error text, so the posted message has errFlag 0,
				// unlike connection or read errors.
				if (mLastRequestTime > 0
						&& now - mLastRequestTime >= NETDATA_TIMEOUT) {
					L.e("qlmobile", "Recv Data time out!");
					errMsg = "请求数据超时！";
					// 数据超时　断开socket重新请求
					break;
				}
				// Sleeps 50 ms only when the pass neither wrote nor read anything.
				if (sleepflag) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						L.e("qlmobile", "Thread InterruptedException...");
					}
				}
			}
			// Always tears down here, so a break anywhere above leaves no open socket.
			closeNetThread();
			// A final message is posted only when an error text was set; a peer close or a session
			// timeout ends silently.
			if (mMainHandle != null && errMsg.length() > 0) {
				Message mMsg = mMainHandle.obtainMessage(MSG_CONNECT_ERROR, errFlag, 0, errMsg);
				mMainHandle.sendMessage(mMsg);
			}
			L.w("qlmobile", "NetSendThread end");
		}
	}

	/**
	 * Decode results go to this handler; null stops all posting.
	 */
	public void setMainHandler(Handler handler) {
		mMainHandle = handler;
		if (mMainHandle == null)
			L.i("qlmobile", "handler is null!");
	}

	public Handler getHandler() {
		return mMainHandle;
	}

	
	/**
	 * Parses one frame at the front of data and returns the bytes it used (16 + PackageSize).
	 * Returns 0 when no complete frame is present or a login handler returned a negative value.
	 * Negative results are CheckData's own code, the decrypt result, -10 for a session mismatch,
	 * -11 for an unknown crypt flag, -12 for an expand failure, -13 for an unknown zip flag and
	 * -14 for a size out of range. As a side effect it updates app state and the message fields
	 * that run posts.
	 */
	protected int decode(byte[] data, int size) {
		int ret = 0;
		if (size < MC_FrameHead_LEN) {
			L.e("qlmobile", "size < MC_FrameHead_LEN!");
		} else {
			MC_FrameHead head = new MC_FrameHead();
			// CheckData fills head; a result of 0 is passed straight back, so run waits for more
			// bytes.
			ret = CMobileProt.CheckData(data, size, head);
			if (ret <= 0) {
				if (ret < 0) {
					L.e("qlmobile", "CheckData Error!!! " + ret);
				}
			} else {
				if ( head.PackageNum > 1  &&  head.PackageNo > 0) {
					L.i("trade", "Multi-Package! Num = " + head.PackageNum + ", index = " + head.PackageNo);
				}
				L.i("qlmobile", "recieve -- MainType: " + head.MainType + " ChildType: " + head.ChildType);
				// The first frame fixes the session id for this connection.
				if (mSessionID == 0) {
					mSessionID = head.SessionID;
				} else if (mSessionID != head.SessionID) {
					L.e("qlmobile", "SessionID Error!!! ----" + mSessionID + " ===== "
							+ head.SessionID);
					return -10;
				}

				int packagesize = head.PackageSize;
				int offset = 0;
				offset += MC_FrameHead_LEN;
				int datasize = packagesize;
				// The payload is decrypted in place; datasize becomes the decrypted length used by
				// the handlers below.
				if (head.crypt == 1) { // 解密
					datasize = CDataEncrypt.Decrypt(data, offset,
									  datasize, data, offset, datasize,
									  CDataEncrypt.HQ_DEFAULT_KEY);
					
					if (datasize < 0) {
						L.e("qlmobile", "Decrypt Error!!! " + datasize);
						ret = datasize;
						return ret;
					}
				} else if (head.crypt != 0) {
					L.e("qlmobile", "head.crypt not support...");
					return -11;
				}

				byte[] expanddata = new byte[8100];

				// Guards the fixed 8100-byte work buffer before any copy.
				if (packagesize < 0 || packagesize > expanddata.length) {
					L.e("qlmobile", "head.PackageSize out of range: " + packagesize);
					return -14;
				}

				// Compressed payloads expand into expanddata up to MAX_MOBILE_PACKAGE_SIZE bytes,
				// and datasize becomes the expanded length; plain payloads are copied unchanged.
				if (head.zip == 1) {
					byte[] zipdata = new byte[packagesize + 100];
					System.arraycopy(data, MC_FrameHead_LEN, zipdata, 0, packagesize);
					ret = mLZW8192.ExpandBuf(zipdata, packagesize, expanddata, MAX_MOBILE_PACKAGE_SIZE);
					if (ret <= 0) {
						L.e("qlmobile", "ExpandBuf Error!!!");
						return -12;
					}
					datasize = ret;
				} else if (head.zip == 0) {
					System.arraycopy(data, MC_FrameHead_LEN, expanddata, 0, packagesize);
				} else {
					L.e("qlmobile", "head.zip not support...");
					return -13;
				}

				// Server-reported error: the payload is read as text. Codes 0xff02 and 0xff04 put
				// the code in arg2; other codes put MainType there.
				if (head.ErrorFlag == 1) {
					L.e("qlmobile", "[" + head.MainType + ", " + head.ChildType
							+ "], head.ErrorFlag == 1!!!");
					mChildType = head.ChildType;
					mMainType = head.MainType;
					
					if( head.ErrorCode == 0xff02 || head.ErrorCode == 0xff04 ) {
						mMsgId = MSG_RET_ERROR;
						mMsgObject = STD.strcpy(expanddata, 0, packagesize);
						mArg2 = head.ErrorCode;
						L.e("qlmobile", "MSG_RET_ERROR--->" + mMsgObject);
						isUpdate = true;
					} else {
						mArg2 = mMainType;
					}
						
					// A failed certify step restores the previous user name.
					if (head.MainType == 144
							&& (head.ChildType == 5
							|| head.ChildType == 6)) {
						mMyApp.mUser = mMyApp.mUser_Last;
					}
					// A failed login (144/0 or 144/7) drops the connection.
					if (head.MainType == 144
							&& (head.ChildType == 0
							|| head.ChildType == 7)) {
						closeConnect();
					}
					// For these replies an error still posts MSG_UPDATE_DATA with an empty text,
					// so the screen refreshes. Every other error posts MSG_RET_ERROR with the
					// payload text, replacing what was set above.
					if (head.MainType == 145
							&& (head.ChildType == 80
							|| head.ChildType == 81
							|| head.ChildType == 96)) {
						mMsgId = MSG_UPDATE_DATA;
						mMsgObject = "";
						isUpdate = true;
					} else {
						mMsgId = MSG_RET_ERROR;
						mMsgObject = STD.strcpy(expanddata, 0, packagesize);
						L.e("qlmobile", "MSG_RET_ERROR--->" + mMsgObject);
						isUpdate = true;
					}
					// A failed stock-list download posts nothing and restarts the download timer
					// instead.
					if (head.MainType == 145
							&& head.ChildType == 52) {
						L.e("qlmobile", "MyStock Download Error... " + mMsgObject);
						mMyApp.startDownloadTimer();
						isUpdate = false;
					}
					// The erroneous frame is still consumed in full.
					ret = packagesize + MC_FrameHead_LEN;
				} else {
					mMsgObject = "";
					mArg2 = 0;
					// DataFlag 2 marks a server push rather than a reply; arg2 carries MainType.
					if (head.DataFlag == 2) {
						mMsgId = MSG_PUSH_DATA;
					} else {
						mMsgId = MSG_UPDATE_DATA;
					}
					mChildType = head.ChildType;
					mMainType = head.MainType;
					mArg2 = head.MainType;
					switch (head.MainType) {
					// MainType 0 is the type SendHeartRequest uses; such frames are consumed
					// without a message.
					case 0:
						isUpdate = false;
						break;
					case 144:
						switch (head.ChildType) {
						case 0:
							// A negative result means AnalyLogin queued a fresh login; decode then
							// returns 0, so run stops decoding this batch. A message is posted
							// only for the first successful login after the flag was cleared.
							int login_ret = AnalyLogin(expanddata,datasize);
							if (login_ret < 0) {
								return 0;
							} else if (login_ret == 0 && mMyApp.mLoginFlag == false) {
								isUpdate = true;
							}
							mMyApp.mLoginFlag = true;
							break;
						case 1:
						case 2:
							AnalyRegister(expanddata, datasize);
							isUpdate = true;
							break;
						// Certify reply: the HQ instance gets the new HQ addresses and this
						// handler, then the HQ login (child 7) is queued there. The app stays
						// logged out until that reply arrives.
						case 5:
						case 6:
							int ret_temp = Analy_Certify_5_6(expanddata,datasize);
							if (ret_temp < 0) {
								return 0;
							}
							mMyApp.mLoginFlag = false;
							mMyApp.mNetClass.setAddr(mMyApp.mHQAddress, mMyApp.mAddrNum);
							mMyApp.setMainHandler(mMainHandle);
							globalNetProcess.Request_Certify_7(mMyApp.mNetClass, mMyApp.mLoginData,
									mMyApp.mUser, mMyApp.mPassWord, mMyApp.mMobilePassport,
									"phone=" + mMyApp.getPhoneNum(), 0, "0");
							
							break;
						// HQ login reply: marks the app logged in and queues price-alarm request 8
						// on the message instance, whose reply in turn queues request 6.
						case 7:
							ret_temp = Analy_Certify_7(expanddata,datasize);
							if (ret_temp < 0) {
								return 0;
							} else if (ret_temp == 0 && mMyApp.mLoginFlag == false) {
								isUpdate = true;
							}
							mMyApp.mLoginFlag = true;
							mMyApp.mMsgNet.setAddr(mMyApp.mHQAddress_Msg, mMyApp.mAddrNum_Msg);
							globalNetProcess.Request_PriceAlarm_8(mMyApp.mMsgNet, mMyApp.mUser,
									mMyApp.mLoginData.qsdm_4X);
							break;
						// Forced re-login: the last record's field 38 text, with carriage returns
						// removed, becomes the message object, and the connection is closed.
						case 12:
							int retsize = 0;
							mMsgId = MSG_RELOGIN;
							MDBF mdbf = new MDBF();
							// SetPackage returns the bytes it used; the loop stops when it returns
							// 0 or less, or when the payload is used up.
							while (datasize > 0) {
								retsize = mdbf.SetPackage(expanddata, retsize, datasize);
								if (retsize <= 0) {
									break;
								}
								datasize -= retsize;
								for (int i = 0; i < mdbf.GetRecNum(); i++) {
									mdbf.Goto(i);
									String mErrMsg = mdbf.GetFieldValueString(38);
									mErrMsg = mErrMsg.replace("\r", "");
									mMsgObject = mErrMsg;
								}
							}
							closeConnect();
							isUpdate = true;
							break;
						// Closes the HQ connection, marks the app logged out and hands the parsed
						// records to the UI as the message object.
						case 13:
							MDBF mdbf3 = new MDBF();
							mdbf3.SetPackage(expanddata, 0, datasize);
							mMyApp.mNetClass.closeConnect();
							mMsgObject = mdbf3;
							mMyApp.mLoginFlag = false;
							isUpdate = true;
							break;
						case 20:
						case 21:
							MDBF mdbf4 = new MDBF();
							mdbf4.SetPackage(expanddata, 0, datasize);
							mMsgObject = mdbf4;
							isUpdate = true;
							break;
						case 29:
							LineStep lineStep = new LineStep();
							lineStep.AddData(expanddata, datasize);
							String unReceiveBrokers = lineStep.GetFieldString(21);
							mMsgObject = unReceiveBrokers;
							isUpdate = true;
							break;
						case 40:
						case 41:
						case 42:
							// Broker and branch lists may span packages. Package 0 starts a new
							// accumulator, and the list is parsed only when the last package
							// arrives, for example at PackageNo 2 when PackageNum is 3. mItemCount
							// comes from the short at offset 1 of each package.
							mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
							if (head.PackageNo == 0)  {
								mMDBF = new MDBF();
								mMDBF.SetPackage(expanddata, 0, datasize);
							} else {
								mMDBF.AddPackage(expanddata, 0, datasize);
							}
							if (head.PackageNo + 1 == head.PackageNum) {
								if (head.ChildType == 40) {
									mMyApp.mQSList.clear();
									CMobileProt.Analy_Service_ListQS(mMDBF, mMyApp.mQSList);
								} else if (head.ChildType == 41) {
									mMyApp.mYYBList.clear();
									CMobileProt.Analy_Service_ListYYB(mMDBF, mMyApp.mYYBList);
								} else if (head.ChildType == 42) {
									mMyApp.mYYBInfo = CMobileProt.Analy_Service_InfoYYB(mMDBF);
								} 
								isUpdate = true;
							} 
							break;
						default:
							break;
						}
						break;
					case 145:
						switch (head.ChildType) {
						case 8:
							CMobileProt.AnalyBrokerCompany(expanddata, datasize,
									mMyApp.m_tagBrokerCompany);
							isUpdate = true;
							break;
						case 10:
							// A reply whose RequestCode differs from the latest stock-detail
							// request is dropped; isUpdate stays false from run's reset, so
							// nothing is posted.
							if (mRequestFlagCount[0] != head.RequestCode) {
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", requestcode = " + mRequestFlagCount[0] + ", head.RequestCode");
								break;
							}
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID");
								break;
							}
							// Pushed updates are merged through UpdateHQData by page; a normal
							// reply replaces the current stock data.
							if (head.DataFlag == 2) {
								L.d("qlmobile", "decode--->10: head.DataFlag == 2");
								UpdateHQData(((int) head.PageID), expanddata, datasize);
							} else {
								L.d("qlmobile", "decode--->10: head.DataFlag != 2");
								CMobileProt.Analy_10(expanddata, datasize, mMyApp.getCurrStockData());
								isUpdate = true;
							}
							break;
						case 11:
							CMobileProt.Analy_11(expanddata, datasize, mMyApp.getSearchList());
							isUpdate = true;
							break;
						case 12:
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID");
								break;
							}
							// Page 21 holds the index list; every other page fills the stock list.
							if (head.PageID == 21) {
								CMobileProt.Analy_12(expanddata, datasize, mMyApp.getIndexDataList());
							} else {
								CMobileProt.Analy_12(expanddata, datasize, mMyApp.getStockDataList());
							}
							isUpdate = true;
							break;
						case 13:
							CMobileProt.Analy_13(head, expanddata, datasize, 
									mMyApp.getCurrStockData(), mMyApp.getTrendData());
							isUpdate = true;
							break;
						case 14:
							if (mRequestFlagCount[3] != head.RequestCode) {
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", requestcode = " + mRequestFlagCount[3] + ", head.RequestCode");
								break;
							}
							mMyApp.resetDealData();
							CMobileProt.Analy_14(expanddata, datasize, mMyApp.getDealData());
							isUpdate = true;
							break;
						case 17:
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID = " + head.PageID);
								break;
							}
							mMyApp.mSort_Response = CMobileProt.Analy_17(expanddata, datasize, 
									mMyApp.getStockDataList());
							isUpdate = true;
							break;
							
						case 22:
							CMobileProt.Analy_22(expanddata, datasize, mMyApp.mMarqueeIndexList);
							mMsgId = MSG_PUSH_INDEX;
							isUpdate = true;
							break;
						case 23:
							CMobileProt.Analy_23(expanddata, datasize, mMyApp.mMarqueeIndexList);
							mMsgId = MSG_PUSH_INDEX;
							isUpdate = true;
							break;						
						case 24:
							// The sort result is parsed only for the current page and request, but
							// a message is posted either way.
							if (head.PageID == mPageId && head.RequestCode == mRequestCode) {
								mMyApp.mSortNum = CMobileProt.Analy_24(expanddata, datasize,
										mMyApp.getStockDataList());
								isUpdate = true;
							} else {
								isUpdate = true;
							}
							break;
						case 31:
							if (mRequestFlagCount[2] != head.RequestCode) {
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", requestcode = " + mRequestFlagCount[2] + ", head.RequestCode");
								break;
							}
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID");
								break;
							}
							CMobileProt.Analy_31(head, expanddata, datasize, 
									mMyApp.getCurrStockData(), mMyApp.getKLineData(), mMyApp.mProduct);
							isUpdate = true;
							break;
						case 32:
							if (mRequestFlagCount[2] != head.RequestCode) {
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", requestcode = " + mRequestFlagCount[2] + ", head.RequestCode");
								break;
							}
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID");
								break;
							}
							CMobileProt.Analy_32(head, expanddata, datasize, mMyApp.getKLineData());
							isUpdate = true;
							break;
						case 33:	
							if (mRequestFlagCount[1] != head.RequestCode) {
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", requestcode = " + mRequestFlagCount[1] + ", head.RequestCode");
								break;
							}
							CMobileProt.Analy_33(head,expanddata,datasize,mMyApp.getCurrStockData(), mMyApp.getTrendData());
							isUpdate = true;
							break;
						case 36:	
							if (head.PageID != mPageId) {
								isUpdate = false;
								L.e("qlmobile", "decode--->" + head.ChildType
										+ ", pageId = " + mPageId + ", head.PageID");
								break;
							}
							mMyApp.mTradeStockList.clear();
							CMobileProt.Analy_36(expanddata,datasize,mMyApp.mTradeStockList);
							isUpdate = true;									
							break;
						case 51:
							CMobileProt.Analy_51(expanddata, datasize, mMyApp);
							isUpdate = true;
							break;
						// Stock-list download: records that the download happened and stops its
						// retry timer; no message is posted.
						case 52:
							CMobileProt.Analy_52(head,expanddata, datasize, mMyApp);
							mMyApp.mDownloadFlag = true;
							mMyApp.cancelDownloadTimer();
							break;
							
						case 53:
							// Self-stock sync, possibly split into packages: package 0 resets the
							// accumulator, and the fields are read when the last package arrives.
							if (head.PackageNo == 0) {
								m_data_Upload.Init();
								m_data_Upload.AddData(expanddata, datasize);
							} else {
								m_data_Upload.AddData(expanddata, datasize);
							}

							if (head.PackageNo + 1 == head.PackageNum) {
								int actionType = m_data_Upload.GetFieldInt(1);
								String user = m_data_Upload.GetFieldString(2);
								int nUpdateFlag = m_data_Upload.GetFieldInt(5);
								int nDate = m_data_Upload.GetFieldDate(3);
								int nTime = m_data_Upload.GetFieldTime(3);
								String codelist = m_data_Upload.GetFieldString(4);
								L.e("qlmobile", "1 Analy53--->actionType = "
										+ actionType + ", user = " + user + ", date = " + nDate + " " + nTime
										+ ", nUpdateFlag = " + nUpdateFlag + ", codelist = " + codelist);
								// Update flag 2 means the server's list replaces the local one.
								// The lists are cleared only when the last package is also package
								// 0, that is, for a single-package reply. mSaveTime becomes the
								// server timestamp, which the login handlers send with the next
								// request 53 when a local list exists.
								if (nUpdateFlag == 2) {
									if (head.PackageNo == 0) {
										mMyApp.clearMyStock(); // 分包传送时不能清空列表
										mMyApp.getStockDataList().clear();
									}
									CMobileProt.Analy_53(
											mMyApp,
											codelist,
											mMyApp.getMyStockList());
									L.e("qlmobile", "2 Analy53--->actionType = "
											+ actionType + ", user = " + user + ", date = "
											+ nDate + " " + nTime + ", code = " + codelist);
									mMyApp.cancelUploadTimer();
									long ltime = STD.getDataTime(nDate, nTime);
									mMyApp.mSaveTime = ltime;
									mMyApp.SaveMyStockData_Ex(ltime); // 保存本地自选股数据
								}
								mMyApp.mSelfChanged = true;
								isUpdate = true;
							}
							break;
						case 81:
							mMyApp.resetRadarData();
							CMobileProt.AnalyRadarList(expanddata, datasize, mMyApp.getRadarList());
							isUpdate = true;
							break;
						case 82:// 0x52
							CMobileProt.AnalyRadarContent(expanddata, datasize, mMyApp.getRadarContent());
							isUpdate = true;
							break;
						case 85:
							CMobileProt.AnalyNewsTypeList(expanddata, datasize, mMyApp.getNewsTypeList());
							isUpdate = true;
							break;
						case 86:
							mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
							CMobileProt.AnalyNewsTitleList(expanddata, datasize, mMyApp.getNewsTitleList());
							isUpdate = true;
							break;
						case 87:
							CMobileProt.AnalyNewsContent(expanddata, datasize, mMyApp.getNewsContent());
							isUpdate = true;
							break;
						case 91:
							CMobileProt.AnalyNewsMulList(expanddata, datasize, mMyApp.getNewsMulList());
							// Multi-package lists are appended package by package but announced
							// only after the last one.
							if (head.PackageNo == head.PackageNum -1) {
								isUpdate = true;
							}
							break;
						case 96:
							CMobileProt.AnalyRadarMulList(expanddata, datasize, mMyApp.getRadarMulList());
							if (head.PackageNo == head.PackageNum -1) {
								isUpdate = true;
							}
							break;
						case 94:
							MDBF mdbf3 = new MDBF();
							mdbf3.SetPackage(expanddata, 0, datasize);
							mMsgObject = mdbf3;
							isUpdate = true;
							break;
						default:
							break;
						}
						break;
					case 150:
						switch (head.ChildType) {
						case 1:
						case 4:
						case 5:
						case 7:
						case 11:
							// Price-alarm replies accumulate in the shared mMDBF; until the last
							// package arrives, procMDBFPackage returns false and nothing is
							// posted.
							if (!procMDBFPackage(expanddata, datasize, head)) {
								L.w("qlmobile", "decode--->[" + head.MainType 
												+ "," + head.ChildType + "] : multipackage!");
								break;
							}
							// Field 15 of the current record is used as the reply text.
							String strretmsg = mMDBF.GetFieldValueString(15);
							mMsgObject = strretmsg;
							isUpdate = true;
							break;
						case 2:
							if (!procMDBFPackage(expanddata, datasize, head)) {
								L.w("qlmobile", "decode--->[" 
										+ head.MainType + "," + head.ChildType + "] : multipackage!");
								break;
							}
							mMyApp.m_ary_pa_2.clear();
							CMobileProt.Analy_PriceAlarm_2(mMDBF, mMyApp.m_ary_pa_2);
							mMsgObject = mMDBF;
							isUpdate = true;
							break;
						case 3:
							if (!procMDBFPackage(expanddata, datasize, head)) {
								L.w("qlmobile", "decode--->[" 
										+ head.MainType + "," + head.ChildType + "] : multipackage!");
								break;
							}
							mMyApp.m_obj_pa_3.reset();
							CMobileProt.Analy_PriceAlarm_3(mMDBF, mMyApp.m_obj_pa_3);
							mMsgObject = mMDBF;
							isUpdate = true;
							break;
						case 6:
							if (!procMDBFPackage(expanddata, datasize, head)) {
								L.w("qlmobile", "decode--->[" 
										+ head.MainType + "," + head.ChildType + "] : multipackage!");
								break;
							}
							mMyApp.m_ary_pa_6.clear();
							CMobileProt.Analy_PriceAlarm_6(mMDBF, mMyApp.m_ary_pa_6);
							if (mMyApp.m_map_JGTX != null) {
								mMyApp.m_map_JGTX.clear();
							}
							if (mMyApp.mCurrTXData_HJJT != null) {
								mMyApp.mCurrTXData_HJJT.clear();
							}
							// Groups alarms of types 2, 3 and 4 by code into m_map_JGTX and
							// collects types 0 and 1 in mCurrTXData_HJJT. code remembers the
							// previous entry, so runs of the same code append to one list. For
							// example, A(type 2), A(type 3), B(type 0), C(type 4) gives {A: [A,
							// A], C: [C]} and [B].
							String code = null;
							for (tag_PriceAlarm_6 obj : mMyApp.m_ary_pa_6) {
								if (obj.type == 2 || obj.type == 3 || obj.type == 4) { //价格提醒
									if (mMyApp.m_map_JGTX == null) {
										mMyApp.m_map_JGTX = new HashMap<String, ArrayList<tag_PriceAlarm_6>>();
									}
									ArrayList<tag_PriceAlarm_6> ary;
									if (code != null && code.equals(obj.code)) {
										ary = mMyApp.m_map_JGTX.get(obj.code);
										if (ary != null) {
											ary.add(obj);
										}
									} else {
										ary = mMyApp.m_map_JGTX.get(obj.code);
										if (ary != null && ary.size() > 0) {
											ary.add(obj);
										} else {
											ArrayList<tag_PriceAlarm_6> ary1 = new ArrayList<tag_PriceAlarm_6>();
											ary1.add(obj);
											mMyApp.m_map_JGTX.put(obj.code, ary1);
										}
									}
								} else if (obj.type == 0 || obj.type == 1) {
									mMyApp.mCurrTXData_HJJT.add(obj);
								}
								
								code = obj.code;
							}
							mMsgObject = mMDBF;
							isUpdate = true;
							break;
						case 8:
							if (!procMDBFPackage(expanddata, datasize, head)) {
								L.w("qlmobile", "decode--->[" 
										+ head.MainType + "," + head.ChildType + "] : multipackage!");
								break;
							}
							mMyApp.m_obj_pa_8.reset();
							CMobileProt.Analy_PriceAlarm_8(mMDBF, mMyApp.m_obj_pa_8);
							// Stores the alarm rights, then asks the message instance for the
							// alarm list (request 6 with arguments 0 and 500); case 6 handles that
							// reply.
							mMyApp.m_pricealarm_rights = mMyApp.m_obj_pa_8.rights;
							globalNetProcess.Request_PriceAlarm_6(mMyApp.mMsgNet, mMyApp.mUser,
									mMyApp.mLoginData.qsdm_4X, 0, 500);
							mMsgObject = mMDBF;
							isUpdate = true;
							break;
						default:
							break;
						}						
						break;
					default:
						break;
					}
					// Consumed bytes are the header plus the packed payload size, not the expanded
					// size.
					ret = packagesize + MC_FrameHead_LEN;
				}
			}
		}
		return ret;
	}

	/**
	 * Adds a package to mMDBF and returns true only on the last one, when PackageNo + 1 ==
	 * PackageNum; for example, PackageNo 0 of PackageNum 1 returns true at once.
	 */
	private boolean procMDBFPackage(byte[] expanddata, int datasize, MC_FrameHead head) {
		boolean ret = false;
		mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
		if (head.PackageNo == 0)  {
			mMDBF.SetPackage(expanddata, 0, datasize);
		} else {
			mMDBF.AddPackage(expanddata, 0, datasize);							
		}
		if (head.PackageNo + 1 == head.PackageNum) {
			print_MDBF(mMDBF);
			ret = true;
		} 
		return ret;
	}

	/**
	 * Reads the certify reply: version and update info, the service address string (passed to
	 * updateAddressWithName) and the mobile passport. Each record overwrites the previous values,
	 * so the last record wins. Always returns 0.
	 */
	private int Analy_Certify_5_6(byte[] data, int size){
		int ret = 0;
		MDBF mdbf = new MDBF();
		while (size > 0) {
			ret = mdbf.SetPackage(data, ret, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				mMyApp.mNewestVersion = mdbf.GetFieldValueString(20);
				mMyApp.mUpdateURL = mdbf.GetFieldValueString(46);
				mMyApp.mUpdateMSG = mdbf.GetFieldValueString(28);
				String address_with_name = mdbf.GetFieldValueString(36);
				updateAddressWithName(address_with_name);
				mMyApp.mMobilePassport = mdbf.GetFieldValueString(71);
			}
		}
		return 0;
	}
	
	/**
	 * Handles the HQ login reply. Each record supplies rights, broker code, user type and message
	 * text; the device token is stored; the mail push service is started, told about the new user,
	 * or stopped; and the server clock offset is computed. Afterwards it always queues the
	 * self-stock sync (request 53) and the index push request on this instance. Always returns 0.
	 */
	private int Analy_Certify_7(byte[] data, int size) {
		int ret = 0;
		MDBF mdbf = new MDBF();
		while (size > 0) {
			ret = mdbf.SetPackage(data, ret, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				
				mMyApp.mNewestVersion = mdbf.GetFieldValueString(20);
				mMyApp.mUpdateURL = mdbf.GetFieldValueString(46);
				mMyApp.mUpdateMSG = mdbf.GetFieldValueString(28);
				
				String rightStr = mdbf.GetFieldValueString(35);
				mMyApp.SetRights(rightStr);

				mdbf.GetFieldValueINT64(37);
				mMyApp.mLoginData.qsdm_4X = mdbf.GetFieldValueINT(58);
				mMyApp.mLoginData.usertype = mdbf.GetFieldValueINT(70);
				String mErrMsg = mdbf.GetFieldValueString(38);
				mErrMsg = mErrMsg.replace("\r", "");
				mMsgObject = mErrMsg;
				// A non-empty token is saved in the deviceToken preference file.
				String deviceToken = mdbf.GetFieldValueString(67);
				if (deviceToken != null && deviceToken.length() > 0) {
					SPHelper sp = new SPHelper(mMyApp.getApplicationContext(), DEVICETOKEN_SAVE_FILE);
					sp.putValue(DEVICETOKEN_SAVE_KEY, deviceToken);
					L.e(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->" + deviceToken);
				}
				
				// 根据if_mail_push判断推送消息服务是否开启
				if (!mMyApp.if_mail_push) {
					// With mail push off, a running MailService is asked to stop by broadcast.
					if (isWorked(mMyApp.getApplicationContext(),
							"obnonia.qlmobile.net.MailService")) {
						Intent stopNumberService = new Intent("numberServiceForcedStop");
						mMyApp.getApplicationContext().sendBroadcast(stopNumberService);
					}
				} else {
					// With push on and a user set, the repeating mail alarm is re-armed first.
					if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
						setAlarm(mMyApp.getApplicationContext());
						if (mMyApp.if_tougualarm) {

							// 重新进行登录则清空投顾消息列表。并初始化
							if (mMyApp.mMailActivity != null){
								mMyApp.mMailActivity.postInitAll();
							}
							// Starts MailService if it is not running; otherwise broadcasts the
							// new credentials and login data to the running service.
							if (!isWorked(mMyApp.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								L.d(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->-------start mailService-------");
								Intent mailService = new Intent(mMyApp.getApplicationContext(), MailService.class);
								mailService.putStringArrayListExtra("pushServerList",(ArrayList<String>) mMyApp.mPush_Address);
								mailService.putExtra("mUser", mMyApp.mUser);
								mailService.putExtra("mPassWord", mMyApp.mPassWord);
								L.d("loginData", "AnalyLogin--->qsdm_4X = " + mMyApp.mLoginData.qsdm_4X);
								mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
								mMyApp.getApplicationContext().startService(mailService);
							} else {
								Intent serviceUserIntent = new Intent("obnonia.qlmobile.userChanged");
								serviceUserIntent.setPackage(mMyApp.getApplicationContext().getPackageName());
								serviceUserIntent.putExtra("mUser", mMyApp.mUser);
								serviceUserIntent.putExtra("mPassWord", mMyApp.mPassWord);
								serviceUserIntent.putExtra("mSystem", mMyApp.mLoginData.platform);
								serviceUserIntent.putExtra("mProduct", mMyApp.mLoginData.product);
								serviceUserIntent.putExtra("mDeviceToken", mMyApp.mLoginData.deviceToken);
								serviceUserIntent.putExtra("mQSDM_4X", mMyApp.mLoginData.qsdm_4X);
								serviceUserIntent.putExtra("mYYBDM", mMyApp.mLoginData.yybdm);
								serviceUserIntent.putExtra("mVerison", mMyApp.mLoginData.version);
								mMyApp.getApplicationContext().sendBroadcast(serviceUserIntent);
							}
							if (mMyApp.mMailActivity != null){
								mMyApp.mMailActivity.requestBrokerTag = true;
								Intent pushMsgIntent = new Intent("qlmobile.pushRequestMailList");
								mMyApp.getApplicationContext().sendBroadcast(pushMsgIntent);
							}
							
							// Clears cached mail data, resets the mail instance's request time and
							// sends request 10 on the mail instance.
							MailCommonData.clear();
							mMyApp.getMailNet().setRequestMailTime(0);
							globalNetProcess.Request_Certify_10(mMyApp.mMailNet, mMyApp.mLoginData, mMyApp.mUser, 
									mMyApp.mPassWord, mMyApp.mMobilePassport);
						} 
						if (mMyApp.if_messagealarm) {
							if (!isWorked(mMyApp.getApplicationContext(), "obnonia.qlmobile.net.MailService")) {
								L.d(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->-------start mailService-------");
								Intent mailService = new Intent(mMyApp.getApplicationContext(), MailService.class);
								mailService.putExtra("mUser", mMyApp.mUser);
								mailService.putExtra("mPassWord", mMyApp.mPassWord);
								L.d("loginData", "AnalyLogin--->qsdm_4X = " + mMyApp.mLoginData.qsdm_4X);
								mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
								mMyApp.getApplicationContext().startService(mailService);
							} else {
								Intent serviceUserIntent = new Intent("obnonia.qlmobile.userChanged");
								serviceUserIntent.setPackage(mMyApp.getApplicationContext().getPackageName());
								serviceUserIntent.putExtra("mUser", mMyApp.mUser);
								serviceUserIntent.putExtra("mPassWord", mMyApp.mPassWord);
								serviceUserIntent.putExtra("mSystem", mMyApp.mLoginData.platform);
								serviceUserIntent.putExtra("mProduct", mMyApp.mLoginData.product);
								serviceUserIntent.putExtra("mDeviceToken", mMyApp.mLoginData.deviceToken);
								serviceUserIntent.putExtra("mQSDM_4X", mMyApp.mLoginData.qsdm_4X);
								serviceUserIntent.putExtra("mYYBDM", mMyApp.mLoginData.yybdm);
								serviceUserIntent.putExtra("mVerison", mMyApp.mLoginData.version);
								mMyApp.getApplicationContext().sendBroadcast(serviceUserIntent);
							}
						}
					}
				}
				
				// The offset is server time minus local time; for example, server 1000 and local
				// 940 give 60. The logs show both clocks and the offset.
				long time = mdbf.GetFieldValueINT64(52);
				long cur_time = STD.getCurDataTime();
				mMyApp.mTimeOffset = time - cur_time;
				L.d("qlmobile", "AnalyLogin ---- offset_time: "  
						+ STD.getCurDate(mMyApp.mTimeOffset) 
						+ STD.getCurTime(mMyApp.mTimeOffset));
				L.d("qlmobile", "AnalyLogin ---- local_time: "  
					  + STD.getCurDate(cur_time) 
					  + STD.getCurTime(cur_time));
				L.d("qlmobile", "AnalyLogin ---- server_time: "  
						+ STD.getCurDate(time) 
						+ STD.getCurTime(time));
			}
		}
		L.d("qlmobile", "AnalyLogin ---- user: " + mMyApp.mUser);

		// The locally saved time is sent only when a local list exists and is not empty; otherwise
		// 0 is sent.
		long time = 0;
		if ( mMyApp.IsMyLocalStock() ) {
			time = mMyApp.mSaveTime;
			if( mMyApp.getMyStockList().size() == 0 ) {
				time = 0;
			}
			mMyApp.mSelfChanged = true;
		} 
		mMyApp.mSaveUser = mMyApp.mUser;
		globalNetProcess.Request53(this, mMyApp.mLoginData,
				mMyApp.mUser, 1, STD.getCurDate(time), STD.getCurTime(time),
				mMyApp.getMyStockCodeList());
		globalNetProcess.RequestIndexPush(this, mMyApp.mMarqueeIndexList);
		return 0;
	}
	
	
	/**
	 * Handles the direct HQ login much like Analy_Certify_7, with two differences: field 40 > 0
	 * asks for a reconnect, and the self-stock sync is sent only on the first login. It also
	 * reloads this instance's addresses from the reply and starts the network test, whose trade
	 * result rebuilds the trade address list.
	 */
	private int AnalyLogin(byte[] data,int size) {
		int ret = 0;
		MDBF mdbf = new MDBF();
		while (size > 0) {
			ret = mdbf.SetPackage(data, ret, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				
				mMyApp.mNewestVersion = mdbf.GetFieldValueString(20);
				mMyApp.mUpdateURL = mdbf.GetFieldValueString(46);
				mMyApp.mUpdateMSG = mdbf.GetFieldValueString(28);
				String address_with_name = mdbf.GetFieldValueString(36);
				updateAddressWithName(address_with_name);
				// This instance's own address list is replaced by the HQ addresses just parsed.
				setAddr(mMyApp.mHQAddress, mMyApp.mAddrNum);
				
				int isReConnect = mdbf.GetFieldValueINT(40);
				L.e("qlmobile", "AnalyLogin--->isReConnect = " + isReConnect + ", mMyApp.mUser = "
					+ mMyApp.mUser);
				// Reconnect requested: the connection is closed and a plain login is queued, which
				// starts a fresh thread; -1 tells decode to stop without a message.
				if (isReConnect > 0) {
					closeConnect();
					mMyApp.mLoginFlag = false;
					byte[] senddata = new byte[1024];
					int sendsize = globalNetProcess.getLoginData(senddata, 0, mMyApp.mLoginData,
							mMyApp.mUser, mMyApp.mPassWord);
					addSendData(senddata, 0, sendsize);
					return -1;
				}
				String rightStr = mdbf.GetFieldValueString(35);
				mMyApp.SetRights(rightStr);

				mdbf.GetFieldValueINT64(37);
				mMyApp.mLoginData.qsdm_4X = mdbf.GetFieldValueINT(58);
				mMyApp.mLoginData.usertype = mdbf.GetFieldValueINT(70);
				String mErrMsg = mdbf.GetFieldValueString(38);
				mErrMsg = mErrMsg.replace("\r", "");
				mMsgObject = mErrMsg;
				String deviceToken = mdbf.GetFieldValueString(67);
				if (deviceToken != null && deviceToken.length() > 0) {
					SPHelper sp = new SPHelper(mMyApp.getApplicationContext(), DEVICETOKEN_SAVE_FILE);
					sp.putValue(DEVICETOKEN_SAVE_KEY, deviceToken);
					L.e(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->" + deviceToken);
				}
				
				// 根据if_mail_push判断推送消息服务是否开启
				if (!mMyApp.if_mail_push) {
					if (isWorked(mMyApp.getApplicationContext(),
							"obnonia.qlmobile.net.MailService")) {
						Intent stopNumberService = new Intent("numberServiceForcedStop");
						mMyApp.getApplicationContext().sendBroadcast(stopNumberService); 
					}
				} else {
					if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
						if (mMyApp.if_tougualarm) {

							// 重新进行登录则清空投顾消息列表。并初始化
							if (mMyApp.mMailActivity != null){
								mMyApp.mMailActivity.postInitAll();
							}
							if (!isWorked(mMyApp.getApplicationContext(),
									"obnonia.qlmobile.net.MailService")) {
								L.d(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->-------start mailService-------");
								Intent mailService = new Intent(mMyApp.getApplicationContext(), MailService.class);
								mailService.putStringArrayListExtra("pushServerList",(ArrayList<String>) mMyApp.mPush_Address);
								mailService.putExtra("mUser", mMyApp.mUser);
								mailService.putExtra("mPassWord", mMyApp.mPassWord);
								L.d("loginData", "AnalyLogin--->qsdm_4X = " + mMyApp.mLoginData.qsdm_4X);
								mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
								mMyApp.getApplicationContext().startService(mailService);
							} else {
								Intent serviceUserIntent = new Intent("obnonia.qlmobile.userChanged");
								serviceUserIntent.setPackage(mMyApp.getApplicationContext().getPackageName());
								serviceUserIntent.putExtra("mUser", mMyApp.mUser);
								serviceUserIntent.putExtra("mPassWord", mMyApp.mPassWord);
								serviceUserIntent.putExtra("mSystem", mMyApp.mLoginData.platform);
								serviceUserIntent.putExtra("mProduct", mMyApp.mLoginData.product);
								serviceUserIntent.putExtra("mDeviceToken", mMyApp.mLoginData.deviceToken);
								serviceUserIntent.putExtra("mQSDM_4X", mMyApp.mLoginData.qsdm_4X);
								serviceUserIntent.putExtra("mYYBDM", mMyApp.mLoginData.yybdm);
								serviceUserIntent.putExtra("mVerison", mMyApp.mLoginData.version);
								mMyApp.getApplicationContext().sendBroadcast(serviceUserIntent);
							}
							if (mMyApp.mMailActivity != null){
								mMyApp.mMailActivity.requestBrokerTag = true;
								Intent pushMsgIntent = new Intent("qlmobile.pushRequestMailList");
								mMyApp.getApplicationContext().sendBroadcast(pushMsgIntent);
							}
							
							MailCommonData.clear();
							mMyApp.getMailNet().setRequestMailTime(0);
						} 
						if (mMyApp.if_messagealarm) {
							if (!isWorked(mMyApp.getApplicationContext(), "obnonia.qlmobile.net.MailService")) {
								L.d(DEVICETOKEN_SAVE_KEY, "AnalyLogin--->-------start mailService-------");
								Intent mailService = new Intent(mMyApp.getApplicationContext(), MailService.class);
								mailService.putExtra("mUser", mMyApp.mUser);
								mailService.putExtra("mPassWord", mMyApp.mPassWord);
								L.d("loginData", "AnalyLogin--->qsdm_4X = " + mMyApp.mLoginData.qsdm_4X);
								mailService.setAction("com.cn.qinglong.qlmobile.new.mailService");
								mMyApp.getApplicationContext().startService(mailService);
							} else {
								Intent serviceUserIntent = new Intent("obnonia.qlmobile.userChanged");
								serviceUserIntent.setPackage(mMyApp.getApplicationContext().getPackageName());
								serviceUserIntent.putExtra("mUser", mMyApp.mUser);
								serviceUserIntent.putExtra("mPassWord", mMyApp.mPassWord);
								serviceUserIntent.putExtra("mSystem", mMyApp.mLoginData.platform);
								serviceUserIntent.putExtra("mProduct", mMyApp.mLoginData.product);
								serviceUserIntent.putExtra("mDeviceToken", mMyApp.mLoginData.deviceToken);
								serviceUserIntent.putExtra("mQSDM_4X", mMyApp.mLoginData.qsdm_4X);
								serviceUserIntent.putExtra("mYYBDM", mMyApp.mLoginData.yybdm);
								serviceUserIntent.putExtra("mVerison", mMyApp.mLoginData.version);
								mMyApp.getApplicationContext().sendBroadcast(serviceUserIntent);
							}
						}
					}
				}
				
				long time = mdbf.GetFieldValueINT64(52);
				long cur_time = STD.getCurDataTime();
				mMyApp.mTimeOffset = time - cur_time;
				L.d("qlmobile", "AnalyLogin ---- offset_time: "  
						+ STD.getCurDate(mMyApp.mTimeOffset) 
						+ STD.getCurTime(mMyApp.mTimeOffset));
				L.d("qlmobile", "AnalyLogin ---- local_time: "  
					  + STD.getCurDate(cur_time) 
					  + STD.getCurTime(cur_time));
				L.d("qlmobile", "AnalyLogin ---- server_time: "  
						+ STD.getCurDate(time) 
						+ STD.getCurTime(time));
			}
		}
		L.d("qlmobile", "AnalyLogin ---- user: " + mMyApp.mUser);

		// Runs only on the first login after the flag was cleared; decode sets the flag after this
		// method returns.
		if ( mMyApp.mLoginFlag == false ) {
			long time = 0;
			if ( mMyApp.IsMyLocalStock() ) {
				time = mMyApp.mSaveTime;
				if( mMyApp.getMyStockList().size() == 0 ) {
					time = 0;
				} 
				mMyApp.mSelfChanged = true;
			} 
			mMyApp.mSaveUser = mMyApp.mUser;
			globalNetProcess.Request53(this, mMyApp.mLoginData,
					mMyApp.mUser, 1, STD.getCurDate(time), STD.getCurTime(time),
					mMyApp.getMyStockCodeList());
		}
		
		globalNetProcess.RequestIndexPush(this, mMyApp.mMarqueeIndexList);
		
		IPTestModule.getInstance().startTestAll(mMyApp.isQL);
		IPTestModule.getInstance().setOnNetTestCompletedListener(new IPTestModule.OnNetTestCompletedListener() {
			
			@Override
			public void onNetTestCompleted(int type) {
				if (type == 4) {
					mMyApp.resetAddrNum_Trade();
					ArrayList<ServerAddr> ipList = IPTestModule.getInstance().mTradeServerList;
					if (ipList != null && ipList.size()>0) {
						for (int j = 0; j <  ipList.size(); j++) {
							ServerAddr tempaddr = ipList.get(j);
							String temp = tempaddr.address + ':' + tempaddr.port + '|' 
							        + tempaddr.name + '|' + tempaddr.permission;
							if (temp.length() > 1) {
								mMyApp.addAddress_Trade(temp);
								L.d("qlmobile", "onNetTestCompleted! trade server" + j + ": " + temp);
							}
						}
					}
					
				}
			}
		});
		
		return 0;
	}

	/**
	 * The message text of the last record (field 38) becomes the message object.
	 */
	private void AnalyRegister(byte[] data, int size) {
		int ret = 0;
		MDBF mdbf = new MDBF();
		while (size > 0) { 
			ret = mdbf.SetPackage(data, ret, size);
			if (ret <= 0) {
				break;
			}
			size -= ret;
			for (int i = 0; i < mdbf.GetRecNum(); i++) {
				mdbf.Goto(i);
				mMsgObject = mdbf.GetFieldValueString(38);
			}
		}
	}

	/**
	 * Parses up to 4 ';'-separated segments, each a ','-separated list of key=value pairs that
	 * includes a type key. Type 1 refills the HQ list from addr1..addr9 and applies it to the HQ
	 * instance, type 2 refills the trade list from addr1..addr4, type 3 sets the F10 address from
	 * addr1, and type 5 refills the push and mail lists and saves the push list. Values of one
	 * character or less are skipped, and an empty segment stops parsing.
	 */
	private void updateAddress( String addr ) {
		L.d("qlmobile", "updateAddress " + addr);
		int type, i, j;
		for (i = 0; i < 4; i++) {
			String buffer = STD.GetValue(addr, i + 1, ';');
			if (buffer.length() == 0) {
				break;
			}
			type = STD.GetParaInt(buffer, "type", '=', ',');
			if (type == 1) { // HQ
				mMyApp.resetAddrNum(); 
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress(temp);
					}
				}
				mMyApp.mNetClass.setAddr(mMyApp.mHQAddress, mMyApp.mAddrNum);
			} else if ( type == 2 ) { // Trade
				mMyApp.resetAddrNum_Trade();
				for (j = 1; j < 5; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Trade(temp);
						L.d("qlmobile", "trade server" + j + ": " + temp);
					}
				}
			} else if ( type == 3 ) { //F10
				mMyApp.mF10Addr = STD.GetPara(buffer, "addr1", '=', ',');
			} else if ( type == 5 ) { //推送消息服务地址
				mMyApp.resetPushAddrNum();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addPushAddress(temp);
					}
				}
				// 对消息地址进行本地存储
				savePushAddress(mMyApp.getApplicationContext(), mMyApp.mPush_Address, "pushAddress", "push");
				
				mMyApp.resetAddrNum_Mail();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Mail(temp);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Uses the same segment format as updateAddress, but reads up to 5 segments whose values may
	 * carry '|'-separated extras. Type 1 only refills the app's HQ list and leaves applying it to
	 * callers; trade reads addr1..addr9. Push keeps the first '|' field while mail keeps whole
	 * values, and type 7 fills the message-server list and saves its first fields under
	 * pushMsgAddress.
	 */
	private void updateAddressWithName(String addr) {
		L.d("qlmobile", "updateAddressWithName " + addr);
		int type, i, j;
		for (i = 0; i < 5; i++) {
			String buffer = STD.GetValue(addr, i + 1, ';');
			if (buffer.length() == 0) {
				break;
			}
			type = STD.GetParaInt(buffer, "type", '=', ',');
			if (type == 1) { // HQ
				mMyApp.resetAddrNum(); 
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress(temp);
					}
				}
			} else if ( type == 2 ) { // Trade
				mMyApp.resetAddrNum_Trade();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Trade(temp);
						L.d("qlmobile", "trade server" + j + ": " + temp);
					}
				}
			} else if ( type == 3 ) { //F10
				String temp = STD.GetPara(buffer, "addr1", '=', ',');
				
				int index = temp.indexOf("|");
				if ( index == -1 ) {
					mMyApp.mF10Addr = temp;
				} else {
					mMyApp.mF10Addr = temp.substring(0, index);
				}
				L.d("F10", "mMyApp.mF10Addr = " + mMyApp.mF10Addr);
			} else if ( type == 5 ) { //推送消息服务地址
				mMyApp.resetPushAddrNum();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetValue(STD.GetPara(buffer, para, '=', ','), 1, '|');
					if (temp.length() > 1) {
						mMyApp.addPushAddress(temp);
					}
				}
				// 对消息地址进行本地存储
				savePushAddress(mMyApp.getApplicationContext(), mMyApp.mPush_Address, "pushAddress", "push");
				
				mMyApp.resetAddrNum_Mail();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Mail(temp);
						L.d("qlmobile", "mail server" + j + ": " + temp);
					}
				}
				
			} else if ( type == 7 ){ //价格提醒 ---- 服务地址
				List<String> pushMsgAddress = new ArrayList<String>();
				mMyApp.resetAddrNum_Msg();
				for (j = 1; j < 10; j++) {
					String para = "addr" + j;
					String temp = STD.GetPara(buffer, para, '=', ',');
					if (temp.length() > 1) {
						mMyApp.addAddress_Msg(temp);
						L.d("qlmobile", "msg server" + j + ": " + temp);
					}
					
					// Only the part before the first '|' goes into the locally stored list.
					temp = STD.GetValue(temp, 1, '|');
					if (temp.length() > 1) {
						pushMsgAddress.add(temp);
					}
				}
				
				// 对消息地址进行本地存储
				savePushAddress(mMyApp.getApplicationContext(), pushMsgAddress, "pushMsgAddress", "push");
			}
		}
	}

	/**
	 * Applies a pushed stock-detail update by page: 13 and 101 update the trend, 14 the deals, and
	 * all other pages re-parse the current stock data. Always marks the frame for posting.
	 */
	private void UpdateHQData(int pageId, byte[] data, int size) {
		L.i("qlmobile", "UpdateHQData--->pageid = " + pageId);
		switch (pageId) {
		case 13:
		case 101:
			CMobileProt.UpdateTrendData(pageId, data, size, mMyApp);
			break;
		case 14:
			CMobileProt.UpdateDealData(data, size, mMyApp);
			break;
		default:
			CMobileProt.Analy_10(data, size, mMyApp.getCurrStockData());
			break;
		}
		isUpdate = true;
	}

	/**
	 * Entry point for callers: starts a worker if none is running, then queues the bytes, and the
	 * worker connects on its next pass. It shares the instance lock with closeConnect.
	 */
	public synchronized int addSendData(byte[] data, int offset, int size) {
		if (mSendThread == null || !mSendThread.mRun) {
			mSendThread = new NetSendThread();
			mSendThread.mRun = true;
			mSendThread.start();
		}
		return mSendThread.addSendData(data, offset, size);
	}

	/**
	 * Builds a header-only frame with MainType and ChildType 0 and the current session id, and
	 * queues it as a heartbeat, which leaves the session clock alone. Called from the worker's run
	 * loop.
	 */
	public int SendHeartRequest() {
		byte[] data = new byte[MAX_MOBILE_PACKAGE_SIZE];
		int size = 0;
		int datasize = 0;
		datasize += MC_FrameHead_LEN;
		size = CMobileProt.MakeEncryptPackage(
				(byte) 0,
				(byte) 0,
				(byte) 0, mSessionID, 0, data, 0, datasize,
				(byte) 0);
		L.e(TAG, "-----------SendHeartRequest!------------, this = " + this.toString());
		return mSendThread.addSendDataWithHeartFlag(data, 0, size, true);
	}

	/**
	 * Logs every field of every record; used for debug output only.
	 */
	private void print_MDBF(MDBF mdbf){
		if (mdbf != null) {
			L.i(TAG, "print_MDBF--->num = " + mdbf.GetRecNum());
			for (int x = 0; x < mdbf.GetRecNum(); x++) {
				mdbf.Goto(x);
				String strlog = new String();
				int count = mdbf.GetFieldNum();
				for (int z = 0; z < count; z++) {
					String str = mdbf.GetFieldValueString(mdbf.GetFieldNo(z));
					strlog += str + ", ";
				}
				L.d(TAG, strlog);
			}
		}
	}

	//检查服务是否存活
	public static boolean isWorked(Context context,String serviceClassName) { 
		// Looks only at the first 30 running services returned, and matches both the class name
		// and the package name.
		boolean isWorked = false; 
		ActivityManager myManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		java.util.List<ActivityManager.RunningServiceInfo> runningService = 
				myManager.getRunningServices(30); 
		for(int i = 0; i<runningService.size(); i++){ 
			if(runningService.get(i).service.getClassName().toString().equals(serviceClassName) &&
					runningService.get(i).service.getPackageName().toString().equals("obnonia.qlmobile")){
				ActivityManager.RunningServiceInfo info = runningService.get(i);
				L.e("mail", "------serviceProcess-------" +
								info.process + ":" + info.foreground);
				isWorked = true;
				break;
			}
		}
		return isWorked;
	}
	
	/**
	 * Only logs the broadcast it receives.
	 */
	public class AlarmRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("qlmobile", "onReceive Timer");
		}
	}
	
	
	
	/**
	 * 起用定时器，每分钟起用一次
	 * @param context
	 */
	public void setAlarm(final Context context) {
		// Cancelling first replaces any alarm set by an earlier login, since both PendingIntents
		// target the same receiver with request code 0.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //取消定时器
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pendingIntent);
        
        //获得PendingIntent
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        intent1.putExtra("mUser", mMyApp.mUser);
        intent1.putExtra("mPassWord", mMyApp.mPassWord);
        intent1.putStringArrayListExtra("mPushAddress", (ArrayList<String>) mMyApp.mPush_Address);
        // FLAG_UPDATE_CURRENT puts the current user, password and push addresses into the alarm's
        // intent.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        // Inexact wall-clock repeat that starts 10 s from now and recurs every 60 s; RTC does not
        // wake the device.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 10 * 1000, REQUEST_MAIL_INTERVAL, pendingIntent);
	}
	
	/**
	 * Joins the list with commas and stores it under key in the named preference file. For
	 * example, [a, b, c] is stored as "a,b,c" and an empty list as an empty string; a null list is
	 * not stored.
	 */
	public void savePushAddress(Context context, List<String> pushAddress, String key, String name) {
		if (pushAddress != null) {
			int len = pushAddress.size();
			String savePushAddress = "";
			for (int i = 0; i < len; i++) {
				if (i < len - 1) {
					savePushAddress += pushAddress.get(i) + ","; 
				} else {
					savePushAddress += pushAddress.get(i);
				}
			}
			SPHelper helper = new SPHelper(context, name);
			helper.putValue(key, savePushAddress);
		}
	}
	
	/**
	 * Fills MDBF fields from loginData, the phone, the password and the device token, wraps them
	 * as a MainType 150, ChildType 9 frame, and queues it on this instance.
	 */
	public int SendPushRequest(PublicData.LoginData loginData, String phone, String password) {
		byte[] data = new byte[MAX_MOBILE_PACKAGE_SIZE];
		int size = 0;
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(51, loginData.qsdm_4X);
		mdbf.AddFieldString(20, loginData.version);
		mdbf.AddFieldINT(59, loginData.platform);
		mdbf.AddFieldString(33, phone);
		mdbf.AddFieldString(23, password);
		mdbf.AddFieldINT(60, loginData.product);
		mdbf.AddFieldINT(68, loginData.yybdm);
		mdbf.AddFieldString(67, mMyApp.getDeviceToken());
		int headsize = MC_FrameHead_LEN;
		// MakePackage writes after the 16-byte header slot and returns the body size;
		// MakeEncryptPackage then covers body plus header.
		size = mdbf.MakePackage(data, headsize, data.length-headsize);
		if (size >= 0) {
		size =  CMobileProt.MakeEncryptPackage(
				150,
				9,
				(byte)0,
				0, 0, data, 0,
				size + headsize,
				1);
		}
		
		return addSendData(data, 0, size);
	}

	
}
