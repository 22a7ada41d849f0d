/*
 * Runs one client session with a trading server over a SocketChannel, from connecting through
 * request framing to reply decoding. ConnectThread opens the socket and starts NetSendThread. The
 * Request_* methods build MDBF field records, and AddRequest encrypts, frames and queues them into
 * the send thread's buffer. NetSendThread writes queued bytes, reads replies and calls decode once
 * per complete frame. decode decrypts, expands and reassembles multi-package replies, updates the
 * account data held by QLMobile, and leaves a result that the loop posts to the main Handler.
 * State shared across threads includes the session key, session id, request counter and decode's
 * result fields. setMainHandler must run before initSocketThread, and the connect exchange must
 * precede other requests because it sets the key.
 */
package obnonia.qlmobile.trade.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.net.MyByteBuffer;
import obnonia.qlmobile.net.NetConnect;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.net.tagConnectInfo;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * One instance holds the session state, timers and address lists. Its inner threads read and write
 * the same fields.
 */
public class Trade_Request {

	/**
	 * Values sent as Message.what to mMainHandle. decode produces UPDATE_DATA and RET_ERROR, the
	 * receive loop produces DISCONNECT, and the lock and timeout timers produce LOCK and TIMEOUT.
	 */
	public static final int MSG_UPDATE_DATA = 200;
	public static final int MSG_RET_ERROR = 201;
	public static final int MSG_LOCK = 202;
	public static final int MSG_TIMEOUT = 203;
	public static final int MSG_DISCONNECT = 204;
	public static final int MSG_ADAPTER_BUTTON_CLICK = 210;
	public static final int MSG_STOCKBOARD_CLICK = 211;
	public static final int MSG_DELAY_CLOSEACTIVITY = 212;

	/**
	 * Sizes the send queue and direct buffer (8100 bytes), the read buffer (16100 bytes) and the
	 * heartbeat scratch array.
	 */
	public static final int MAX_MOBILE_PACKAGE_SIZE = 8000;
	/**
	 * Every frame starts with a 16-byte header. decode needs at least this many bytes, and the
	 * payload always begins at this offset.
	 */
	public static final int MC_FrameHead_LEN = 16;
	/**
	 * In milliseconds: a heartbeat every 30000 ms.
	 */
	private static final long HEART_TIMER = 1000 * 30;
	/**
	 * In seconds, and multiplied by 1000 when scheduled, so a reply must arrive within 30000 ms.
	 */
	private static final long REQUEST_TIMEOUT = 30;
	private static final long REQUEST_CONNECT_TIMEOUT = 10;

	public int mPageId;
	QLMobile mMyApp;

	/**
	 * Maps each child type to the request code of the latest request sent with it.
	 * checkRequestCode uses it to drop replies that answer an older request of the same type.
	 */
	public Map<Integer, Integer> mRequestFlagCount;
	/**
	 * Zero means the session is not known yet. decode adopts the first frame's SessionID, and
	 * closeNetThread resets it to zero.
	 */
	public int mSessionID;
	/**
	 * Incremented once per AddRequest, so the first request after a reset carries code 1.
	 * closeNetThread sets it back to 0.
	 */
	public int mRequestCode;
	/**
	 * Child type of the last request sent. decode marks the request answered when a reply with
	 * this child type arrives, and procTimeout reports it in MSG_TIMEOUT.
	 */
	private int mRequestChildID = 0;
	/**
	 * Cleared by every AddRequest. It is set by decode on a matching reply or on any decode error,
	 * and the timeout task stays silent once it is set.
	 */
	private boolean mIsProceeded = false;
	private boolean mIsProceeded_Connect = false;
	private boolean mConnectException = false;
	private boolean mConnectTimeout = false;
	/**
	 * Session key: 16 key bytes followed by a zero byte at index 16. It starts as DEFAULT_KEY and
	 * is replaced during the connect exchange.
	 */
	private byte[] key;
	MLZW8192 mLZW8192;
	/**
	 * A direct buffer used both to send and to read in NetSendThread. Each use clears it first, so
	 * neither use may keep data in it across the other.
	 */
	ByteBuffer mSendByteBuffer;
	NetSendThread mSendThread;
	String mIP;
	int mPort;
	/**
	 * The next four fields are decode's output. The receive loop resets isUpdate before each
	 * decode call and reads them right after a positive return.
	 */
	private int mMsgId;
	private Object mMsgObject;
	private boolean isUpdate;
	private int mChildType;
	Handler mMainHandle;
	private Timer mTimer;
	private Timer mLockTimer;
	private Timer mConnectTimeoutTimer;
	private Timer mTimeoutTimer;
	/**
	 * Collects the payloads of a multi-package reply. It is replaced when package 0 arrives and
	 * read when the last package arrives.
	 */
	private ByteArrayOutputStream OutByteArrayOutputStream;
	/**
	 * mAddr holds up to 10 addresses in connect order. mAddrConnect is a working copy that failed
	 * or used entries are removed from.
	 */
	private String[] mAddr;
	private int mAddrNum;
	private String[] mAddrConnect;
	private int mAddrConnectNum;

	public Trade_Request(QLMobile app) {
		mMyApp = app;
		mRequestFlagCount = new HashMap<Integer, Integer>();
		key = new byte[17];
		mLZW8192 = new MLZW8192();
		mSendByteBuffer = ByteBuffer.allocateDirect(MAX_MOBILE_PACKAGE_SIZE + 100);
		mAddr = new String[10];
		mAddrNum = 0;
		mAddrConnect = new String[10];
		mAddrConnectNum = 0;
	}

	/**
	 * Rebuilds the address list in two passes. Entries beginning with a digit come first, then all
	 * others, and null or empty entries are skipped. Example: {"b", "2", null} gives {"2", "b"}
	 * with a count of 2. Entries past 10 are dropped, and num must not exceed addr.length.
	 */
	public void setAddr(String[] addr, int num) {
		mAddrNum = 0;
		for (int i = 0; i < num; i++) {
			String t = addr[i];
			if (t == null || t.length() < 1) {
				continue;
			}
			char c = t.charAt(0);
			if (c >= '0' && c <= '9') {
				if (mAddrNum < mAddr.length) {
					mAddr[mAddrNum] = t;
					mAddrNum++;
				}
			}
		}
		for (int i = 0; i < num; i++) {
			String t = addr[i];
			if (t == null || t.length() < 1) {
				continue;
			}
			char c = t.charAt(0);
			if (c < '0' || c > '9') {
				if (mAddrNum < mAddr.length) {
					mAddr[mAddrNum] = t;
					mAddrNum++;
				}
			}
		}
		// Resets the working copy to the full list, undoing any earlier deletions.
		for (int i = 0; i < mAddrNum; i++) {
			mAddrConnect[i] = mAddr[i];
		}
		mAddrConnectNum = mAddrNum;
	}

	/**
	 * Removes one entry by shifting the later ones left. Indexes outside 0..count-1 are ignored.
	 * Example: [A, B, C] with index 1 becomes [A, C] with a count of 2; the old last slot keeps
	 * its value but lies past the count.
	 */
	private void deleteAddrWithIndex(int index) {
		if (index < 0 || index >= mAddrConnectNum) {
			return;
		}
		for (int i = index + 1; i < mAddrConnectNum; i++) {
			mAddrConnect[i - 1] = mAddrConnect[i];
		}
		mAddrConnectNum--;
	}

	/**
	 * Restores every address removed by deleteAddrWithIndex.
	 */
	private void resetConnectAddr() {
		for (int i = 0; i < mAddrNum; i++) {
			mAddrConnect[i] = mAddr[i];
		}
		mAddrConnectNum = mAddrNum;
	}

	/**
	 * Each call starts a new ConnectThread, so the socket work happens off the calling thread.
	 */
	public void initSocketThread() {
		ConnectThread connectThread = new ConnectThread();
		connectThread.start();
	}

	private class ConnectThread extends Thread {

		public ConnectThread() {
		}

		@Override
		public void run() {
			L.i("trade", "ConnectThread run");
			// An existing live send thread is reused. closeNetThread closes its socket and resets
			// the session, then mRun is set true again and the queue emptied so that thread can
			// serve the new socket.
			if (mSendThread != null && mSendThread.mRun && mSendThread.isAlive()) {
				L.e("trade", "ConnectThread--->NetSendThread existed");
				mSendThread.closeNetThread();
				mSendThread.mRun = true;
				mSendThread.resetSendSize();
			} else {
				L.e("trade", "ConnectThread--->NetSendThread==null");
				mSendThread = new NetSendThread();
				mSendThread.mRun = true;
				mSendThread.start();
			}
			// A new socket is opened only when none is connected. It uses the app's trade address
			// list and passes 20000 as the limit to getSocketChannel.
			if (!IsConnected()) {
				L.i("trade", "run--->IsConnected() = " + IsConnected());
				NetConnect net = new NetConnect();
				net.setAddr(mMyApp.mTrade_Address, mMyApp.mTrade_AddrNum);
				tagConnectInfo info = new tagConnectInfo();
				boolean ret = net.getSocketChannel(info, 20000);
				net.clear();
				if (!ret || info.socket == null) {
					L.e("trade", "Connect Failed!");
					L.w("trade", "send MSG_DISCONNECT");
					// Connection failure is reported with MSG_DISCONNECT. mMainHandle is used
					// without a null check, so the handler must already be set.
					Message Msg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
					mMainHandle.sendMessage(Msg);

					mMyApp.resetAddrNum_Trade();
					return;
				} else {
					// Removes the entry at the index NetConnect reports from this object's working
					// list, then hands the channel to the send thread.
					deleteAddrWithIndex(info.index);
					synchronized (this) {
						mSendThread.mSocketChannel = info.socket;
					}
				}
			}
			else {
				L.i("trade", "run--->IsConnected() = " + IsConnected());
			}
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Sends the connect request through the app's mTradeNet, which sets the session key.
			// This also runs when a socket was already connected.
			mMyApp.mTradeNet.Request_Connect(mMyApp.mTradeVersion);
			L.i("trade", "ConnectThread end");
		}
	}

	public void setMainHandler(Handler handler) {
		mMainHandle = handler;
	}

	public Handler getHandler() {
		return mMainHandle;
	}

	/**
	 * Uses STD.GetValue field 1 of the ':'-split text as the host, and field 1 of the '|'-split
	 * second field as the port. A non-numeric port throws NumberFormatException from parseInt.
	 */
	public void setAddress(String addr) {
		mIP = STD.GetValue(addr, 1, ':');
		String port = STD.GetValue(STD.GetValue(addr, 2, ':'), 1, '|');
		mPort = Integer.parseInt(port);
	}

	/**
	 * Stops the send thread, which also zeroes the session id and request code, and cancels all
	 * four timers. A cancelled Timer cannot be rescheduled, which is why each proc* method creates
	 * a new one.
	 */
	public synchronized void closeConnect() {
		L.i("trade", "closeConnect!");
		if (mSendThread != null) {
			mSendThread.closeNetThread();
			mSendThread = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mLockTimer != null) {
			mLockTimer.cancel();
		}
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
		}
		if (mConnectTimeoutTimer != null) {
			mConnectTimeoutTimer.cancel();
		}
	}

	public boolean IsConnected() {
		return mSendThread != null && mSendThread.isConnected();
	}

	/**
	 * Parses one frame at the start of data. It returns the bytes consumed (16 plus PackageSize)
	 * when a frame was handled, 0 when more bytes are needed, and a negative code on fatal errors:
	 * -10 session mismatch, -11 unknown crypt, -12 expand failure, -13 unknown zip, or negatives
	 * passed up from CheckData and Decrypt.
	 */
	protected int decode(byte[] data, int size) {
		// Too few bytes for a header: nothing is consumed and the loop waits for more. The pending
		// request is also marked handled, so the timeout task will not report it.
		if (size < MC_FrameHead_LEN) {
			mIsProceeded = true;
			L.e("trade", "size < MC_FrameHead_LEN");
			return 0;
		}

		MC_FrameHead head = new MC_FrameHead();
		// CheckData fills head from the bytes. A zero result is handled like a short buffer:
		// nothing is consumed.
		int ret = CMobileProt.CheckData(data, size, head);
		if (ret < 0) {
			L.e("trade", "CheckData Error!!! ret = " + ret);
			mIsProceeded = true;
			return ret;
		} else if (ret == 0) {
			mIsProceeded = true;
			L.w("trade", "CheckData: ret==0");
			return ret;
		} else {
			// The first accepted frame fixes the session id. A later frame with another id returns
			// -10, which makes the receive loop disconnect.
			if (mSessionID == 0) {
				mSessionID = head.SessionID;
			} else if (mSessionID != head.SessionID) {
				L.e("trade", "SessionID Error!!!");
				mIsProceeded = true;
				return ret = -10;
			}

			// True only for continuation packages (PackageNo above 0) of a multi-package reply.
			// Child types 40, 58, 80 and 90 then call AddPackage instead of SetPackage.
			boolean bMultiPackage = false;
			if (head.PackageNum > 1 && head.PackageNo > 0) {
				L.i("trade", "Multi-Package!");
				bMultiPackage = true;
			}

			int packagesize = head.PackageSize;
			int offset = 0;
			offset = offset + MC_FrameHead_LEN;
			// datasize starts as the wire length and is replaced by the decrypted length, and
			// later by the expanded length when zipped.
			int datasize = packagesize;
			// Decrypts the payload in place, so data from offset 16 holds plain bytes afterward.
			if (head.crypt == 1) {
				// SMS qualify/register replies are encrypted with the HQ default key
				ret = CDataEncrypt.Decrypt(data, offset, datasize, data, offset, datasize,
						(head.MainType == 144 && (head.ChildType == 20 || head.ChildType == 21)) ? CDataEncrypt.HQ_DEFAULT_KEY
								: key);
				if (ret < 0) {
					L.e("trade", "Decrypt Error! " + ret);
					mIsProceeded = true;
					return ret;
				}
				datasize = ret;
			} else if (head.crypt == 0) {
			} else {
				L.e("trade", "head.crypt not support...");
				mIsProceeded = true;
				return ret = -11;
			}
			// Expanded output is capped at 8000 bytes by the ExpandBuf limit.
			byte expanddata[] = new byte[8100];
			if (head.zip == 1) {
				// Copies packagesize payload bytes into a scratch array with 100 spare bytes
				// before expanding. A result of zero or less fails with -12.
				int int_size = packagesize + 100;
				byte zipdata[] = new byte[int_size];
				System.arraycopy(data, MC_FrameHead_LEN, zipdata, 0, packagesize);
				ret = mLZW8192.ExpandBuf(zipdata, packagesize, expanddata, 8000);
				if (ret <= 0) {
					L.e("trade", "ExpandBuf Error!!!");
					mIsProceeded = true;
					return ret = -12;
				}
				datasize = ret;
			} else if (head.zip == 0) {
				// Uncompressed payloads are copied as they stand, while datasize keeps the
				// decrypted length.
				System.arraycopy(data, MC_FrameHead_LEN, expanddata, 0, packagesize);
			} else {
				L.e("trade", "head.zip not support...");
				mIsProceeded = true;
				return ret = -13;
			}

			String mErrMsg = null;
			// A server error consumes the frame and posts MSG_RET_ERROR with the child type as
			// arg1. The payload is taken as error text, except for child type 34, which posts an
			// empty string.
			if (head.ErrorFlag == 1) {
				L.e("trade", "head.ErrorFlag == 1" + " -- M: " + (int) head.MainType + " C: " + (int) head.ChildType);
				mIsProceeded = true;
				if (head.ChildType == 34) {
					mMsgId = MSG_RET_ERROR;
					mMsgObject = "";
					mChildType = head.ChildType;
				} 
				else {
					mMsgId = MSG_RET_ERROR;

					mErrMsg = STD.strcpy(expanddata, 0, packagesize);
					mMsgObject = mErrMsg;
					mChildType = head.ChildType;
				}
				isUpdate = true;
				return ret = packagesize + MC_FrameHead_LEN;
			}
			// Defaults before dispatch. If no case sets isUpdate, the frame is consumed and no
			// message is posted.
			mMsgObject = "";
			mMsgId = MSG_UPDATE_DATA;
			mChildType = head.ChildType;
			L.w("trade", "receive" + " -- M: " + (int) head.MainType + " C: " + (int) head.ChildType);
			// The pending request counts as answered once its child type arrives, even if
			// checkRequestCode then drops the reply.
			if (mChildType == mRequestChildID) {
				mIsProceeded = true;
			}

			MDBF mdbf = null;
			switch (head.MainType) {
			// Main type 0 frames are consumed without posting a message.
			case 0:
				isUpdate = false;
				break;
			case 144:
				switch (head.ChildType) {
				case 20:
				case 21:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;
				default:
					break;
				}
				break;
			case 146:
				switch (head.ChildType) {
				case 0:
					// Child 0 answers Request_Connect, and Response_Connect replaces the session
					// key from it.
					Response_Connect(expanddata, datasize);
					isUpdate = true;
					break;

				case 1:
					Response_Login(expanddata, datasize);
					isUpdate = true;
					break;

				case 2:
					// A reply whose code is not the latest one recorded for its child type is
					// dropped and posts nothing.
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					mdbf = new MDBF();
					// mItemCount is set from the short read at payload offset 1 before the record
					// is parsed.
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					mdbf.SetPackage(expanddata, 0, datasize);
					mMyApp.m_AccountInfo.SetMoneyInfo(mdbf);
					print_MDBF(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 19:
				case 21:
				case 36:
				case 44:
				case 82:
				case 83:
				case 93:
				case 160:
				case 161:
				case 162:
				case 163:
				case 164:
				case 165:
				case 166:
				case 167:
				case 200:
				case 201:
				case 205:
				case 207:
				case 210:
				case 211:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					// Multi-package assembly: package 0 starts a new stream, each package appends
					// its payload, and only the last package (PackageNo + 1 == PackageNum) builds
					// the MDBF. Example: with PackageNum 3, packages 0 and 1 post nothing and
					// package 2 posts the merged record. A single package (PackageNum 1) is parsed
					// straight from expanddata.
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;

				case 10: {
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					// Same assembly as above, but this child type exits early until the last
					// package. The merged record also becomes the app's stock data.
					if (!((head.PackageNo + 1) == head.PackageNum)) {
						break;
					}
					MDBF dbf = new MDBF();
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					if (head.PackageNum == 1) {
						dbf.SetPackage(expanddata, 0, datasize);
					} else {
						if (OutByteArrayOutputStream != null) {
							dbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
									OutByteArrayOutputStream.toByteArray().length);
						}
					}
					print_MDBF(dbf);
					mMyApp.m_AccountInfo.SetStockInfo(dbf);
					mMsgObject = dbf;
					isUpdate = true;
				}
				break;

				// Writes the payload, merged when multi-package, to a private file and posts its
				// update with an empty string object. There is no request-code check here.
				case 17:
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize);
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						if (head.PackageNum == 1) {
							saveConfigFile("trade_server.ini", expanddata);
						} else {
							if (OutByteArrayOutputStream != null) {
								saveConfigFile("trade_server.ini", OutByteArrayOutputStream.toByteArray());
							}
						}
						isUpdate = true;
					}
					break;

				// These child types skip the request-code check and assembly: each frame is parsed
				// on its own and posted.
				case 20:
				case 22:
				case 26:
				case 27:
				case 31:
				case 32:
				case 35:
				case 81:
				case 84:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					print_MDBF(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				// These child types post MSG_UPDATE_DATA with a null object, because mdbf is still
				// null at this point.
				case 25:
				case 28:
				case 29:
				case 30:
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				// Stores fee data, then rebuilds mTestFee from the fee list that SetFeeInfo just
				// filled.
				case 34:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMyApp.m_AccountInfo.SetFeeInfo(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					mMyApp.mTestFee.ClearAllInfo();
					for (int i = 0; i < mMyApp.m_AccountInfo.stFee.size(); ++i) {
						mMyApp.mTestFee.InsertOneFeeInfo(mMyApp.m_AccountInfo.stFee.get(i));
					}
					break;

				// Every frame posts its own new MDBF. A continuation package calls AddPackage on
				// that empty record instead of SetPackage.
				case 40:
					mdbf = new MDBF();
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					if (bMultiPackage) {
						mdbf.AddPackage(expanddata, 0, datasize);
					} else {
						mdbf.SetPackage(expanddata, 0, datasize);
					}
					mMyApp.m_AccountInfo.SetBankInfo(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 41:
				case 42:
				case 43:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 50:
				case 51:
				case 52:
				case 53:
				case 61:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 54:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMyApp.m_AccountInfo.SetOFundInfo(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;

				case 55:
				case 56:
				case 57:
				case 59:
				case 60:
				case 62:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;

				case 58:
					mdbf = new MDBF();
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					if (bMultiPackage) {
						mdbf.AddPackage(expanddata, 0, datasize);
					} else {
						mdbf.SetPackage(expanddata, 0, datasize);
					}
					mMyApp.m_AccountInfo.setOFAccountInfo(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 63:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;

				case 64:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 80:
					mdbf = new MDBF();
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					if (bMultiPackage) {
						mdbf.AddPackage(expanddata, 0, datasize);
					} else {
						mdbf.SetPackage(expanddata, 0, datasize);
					}
					mMyApp.m_AccountInfo.SetBankInfo_KXCT(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 90:
					mdbf = new MDBF();
					mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
					if (bMultiPackage) {
						mdbf.AddPackage(expanddata, 0, datasize);
					} else {
						mdbf.SetPackage(expanddata, 0, datasize);
					}
					mMyApp.m_AccountInfo.SetMultiBankInfo(mdbf);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 91:
				case 92:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				case 111:
				case 112:
				case 113:
				case 114:
				case 115:
				case 116:
				case 117:
				case 118:
				case 120:
				case 121:
				case 124:
				case 125:
				case 126:
				case 127:
				case 128:
				case 129:
				case 130:
				case 134:
				case 137:
				case 138:
				case 139:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;

				case 131:
				case 132:
				case 133:
				case 135:
				case 136:
					mdbf = new MDBF();
					mdbf.SetPackage(expanddata, 0, datasize);
					mMsgObject = mdbf;
					isUpdate = true;
					break;

				// Any other child type of main type 146 goes through the checked multi-package
				// path.
				default:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("trade", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize); // 合并到OutByteArrayOutputStream
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;
				}
				break;
			// Main type 148, children 40 to 45, use the same checked multi-package path and log
			// under "finance".
			case 148:
				switch (head.ChildType) {
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
					if (!checkRequestCode(head.RequestCode, head.ChildType)) {
						L.e("finance", "decode--->checkRequestCode, needn't decode!");
						break;
					}
					if (head.PackageNum > 1) {
						if (head.PackageNo == 0) {
							OutByteArrayOutputStream = new ByteArrayOutputStream();
						}
						if (OutByteArrayOutputStream != null) {
							OutByteArrayOutputStream.write(expanddata, 0, datasize);
						}
					}
					if ((head.PackageNo + 1) == head.PackageNum) {
						mdbf = new MDBF();
						mMyApp.mItemCount = MyByteBuffer.getShort(expanddata, 1);
						if (head.PackageNum == 1) {
							mdbf.SetPackage(expanddata, 0, datasize);
						} else {
							if (OutByteArrayOutputStream != null) {
								mdbf.SetPackage(OutByteArrayOutputStream.toByteArray(), 0,
										OutByteArrayOutputStream.toByteArray().length);
							}
						}
						print_MDBF(mdbf);
						mMsgObject = mdbf;
						isUpdate = true;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// Every accepted frame consumes header plus wire length, whatever the branch did with
			// it.
			return ret = packagesize + MC_FrameHead_LEN;

		}

	}

	/**
	 * 保存配置文件
	 * 
	 * @param content
	 */
	public void saveConfigFile(String fileName, byte[] content) {
		// Writes into app-private storage with MODE_PRIVATE, which replaces an existing file. The
		// bytes are decoded with EncodingUtils as "UNICODE", and the String is written using
		// getBytes() with the platform default charset.
		L.d("trade", "saveConfigFile--->fileName = " + fileName);
		String res = "";
		FileOutputStream fos;
		try {
			fos = mMyApp.getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			L.e("trade", "saveConfigFile--->openFileOutput");
			return;
		}
		res = EncodingUtils.getString(content, "UNICODE");
		try {
			// 字节序标记：对于Unicode中的UTF-16编码方案来说，FE FF表示Big-endian，FF FE表示Little-endian；
			fos.write(0XFEFF);
			fos.write(res.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			L.e("trade", "saveConfigFile--->write");
			return;
		}
		try {
			fos.close();
			boolean bTest = false;
			if (!bTest) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			L.e("trade", "saveConfigFile--->close");
			return;
		}

		File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(file));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			osw.write(0XFEFF);
			osw.write(res);
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs every record as one debug line of its field values joined with ", ". A null record logs
	 * nothing.
	 */
	private void print_MDBF(MDBF mdbf) {
		if (mdbf != null) {
			L.i("trade", "print_MDBF");
			for (int x = 0; x < mdbf.GetRecNum(); x++) {
				mdbf.Goto(x);
				String strlog = new String();
				for (int z = 0; z < mdbf.GetFieldNum(); z++) {
					String str = mdbf.GetFieldValueString(mdbf.GetFieldNo(z));
					strlog = new StringBuilder(strlog).append(str + ", ").toString();
				}
				L.d("trade", strlog);
			}
		}
	}
	
	/**
	 * Queues bytes on the send thread and returns the new queued size or -1. mSendThread must
	 * exist, so this must not run before initSocketThread or after closeConnect.
	 */
	public int addSendData(byte[] data, int offset, int size){
		return mSendThread.addSendData(data,offset,size);
	}

	/**
	 * Replaces any running heartbeat with one that calls SendHeartRequest on the Timer's thread
	 * every 30 s, starting 30 s from now.
	 */
	private void StartHeartTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				SendHeartRequest();
				L.w("trade", "Send Heart");
			}
		}, HEART_TIMER, HEART_TIMER);
	}

	/**
	 * Builds a frame of type 0/0 that is only the 16-byte header, with the current session id and
	 * request code 0. It is not recorded in mRequestFlagCount.
	 */
	public int SendHeartRequest() {
		int datasize = 0;
		byte senddata[] = new byte[MAX_MOBILE_PACKAGE_SIZE];
		datasize = CMobileProt.MakeEncryptPackage((byte) 0, (byte) 0, (byte) 0,
				mSessionID, 0, senddata, 0, MC_FrameHead_LEN, (byte) 0);
		return addSendData(senddata, 0, datasize);
	}

	/**
	 * Restarts the lock timer. The task cancels itself, so MSG_LOCK is posted once,
	 * mTradeLockTimeout minutes after the last non-login request. Example: 5 gives 300000 ms.
	 * Timer.schedule rejects a period of 0 or less, so the value must be positive.
	 */
	public int procLock() {
		L.w("trade", "procLock");
		if (mLockTimer != null) {
			mLockTimer.cancel();
		}
		L.w("trade", "mTradeLockTimeout========" + mMyApp.mTradeLockTimeout);
		mLockTimer = new Timer();
		mLockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				if (mMainHandle != null) {
					L.w("trade", "send MSG_LOCK, timeval = " + mMyApp.mTradeLockTimeout);
					Message Msg = mMainHandle.obtainMessage(MSG_LOCK, 0, 0, 0);
					mMainHandle.sendMessage(Msg);
				}
			}
		}, mMyApp.mTradeLockTimeout * 60 * 1000, mMyApp.mTradeLockTimeout * 60 * 1000);
		return 0;
	}

	/**
	 * One timeout is pending at a time, and each request restarts the 30 s wait. When it fires it
	 * posts MSG_TIMEOUT with arg1 set to the child type of the latest request, unless that request
	 * was already answered.
	 */
	private int procTimeout() {
		L.w("trade", "procTimeout");
		if (mTimeoutTimer != null) {
			mTimeoutTimer.cancel();
		}
		mTimeoutTimer = new Timer();
		mTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				if (mIsProceeded) {
					L.w("trade", "procTimeout->mIsProceeded");
					return;
				}
				if (mMainHandle != null) {
					L.w("trade", "MSG_TIMEOUT");
					String ErrMsg = new String("请求超时！");
					String MsgObject = ErrMsg;
					Message Msg = mMainHandle.obtainMessage(MSG_TIMEOUT,
							mRequestChildID, 0, MsgObject);
					mMainHandle.sendMessage(Msg);
				}
			}
		}, REQUEST_TIMEOUT * 1000, REQUEST_TIMEOUT * 1000);
		return 0;
	}

	/**
	 * Restarts a one-shot 10 s connect timer that only logs when mIsProceeded_Connect is set.
	 */
	private int procConnectTimeout() {
		L.w("trade", "procConnectTimeout");
		if (mConnectTimeoutTimer != null) {
			mConnectTimeoutTimer.cancel();
		}
		mConnectTimeoutTimer = new Timer();
		mConnectTimeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				if (mIsProceeded_Connect) {
					L.w("trade", "procConnectTimeout->mIsProceeded_Connect");
				}
			}
		}, REQUEST_CONNECT_TIMEOUT * 1000, REQUEST_CONNECT_TIMEOUT * 1000);
		return 0;
	}

	/**
	 * Order matters: restart the lock and timeout timers and clear mIsProceeded before queuing.
	 * That way a fast reply sets the flag after it is cleared, not before. Returns the queued size
	 * from addSendData or -1.
	 */
	protected int AddRequest(int maintype, int subtype, MDBF dbf) {
		L.w("trade", "send" + " -- M: " + maintype + " C: " + subtype);
		// connect and login requests do not restart the lock timer
		if (subtype != 0
				&& subtype != 1) {
			procLock();
		}

		mRequestChildID = subtype;
		mIsProceeded = false;
		procTimeout();

		// The 2048-byte scratch leaves 2032 bytes for the serialized record after the header.
		byte senddata[] = new byte[2048];
		int offset = MC_FrameHead_LEN;

		// The record is written after the 16 bytes reserved for the header that is filled in
		// later.
		int size = dbf.MakePackage( 0,1,senddata,offset,senddata.length-offset );

		mRequestCode++;
		// These types are encrypted and framed in one call, and are not recorded in
		// mRequestFlagCount, so their replies are never filtered by request code.
		if (maintype == 144 && (subtype == 20 || subtype == 21)) {
			L.d("trade",
					"maintype==144 && (subtype==20 || subtype==21)");
			if (size >= 0) {
				size = CMobileProt.MakeEncryptPackage(maintype, subtype, 0,
						mSessionID, mRequestCode, senddata, 0, size
								+ MC_FrameHead_LEN, (byte) 1);
			}
		} else {
			if (size >= 0) {
				// Encrypts the payload in place with the session key. The result size replaces the
				// plain size before framing.
				size = CDataEncrypt.Encrypt(senddata, offset,
						size, senddata, offset,
						senddata.length-offset, key);
			}
			L.d("trade", "AddRequest--->mRequestCode = " + mRequestCode);
			// The code is recorded before queuing, so any reply still in flight for an older
			// request of this child type is dropped.
			mRequestFlagCount.put(subtype, mRequestCode);

			size = CMobileProt.MakePackage(maintype, subtype, 0, mSessionID,
					mRequestCode, senddata, 0, size + offset, (byte) 1);
		}

		return addSendData(senddata, 0, size);

	}

	/**
	 * Sends the client version as field 20 and 1024 random bytes, zero-terminated, as field 21.
	 * The key is set to DEFAULT_KEY first so this request is encrypted with it. Only after the
	 * frame is queued is the key replaced with one derived from the random bytes, ready for the
	 * reply.
	 */
	public int Request_Connect(String version) {
		byte[] randdata = new byte[1024 + 1];
		CDataEncrypt.CreateRandData(randdata, 1024);
		randdata[1024] = '\0';
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(20, version);
		mdbf.AddFieldString(21, randdata);
		System.arraycopy(CDataEncrypt.DEFAULT_KEY, 0, key, 0,
				16);
		key[16] = 0;
		AddRequest(146,
				0, mdbf);
		CDataEncrypt.GetKeyFromRandData(randdata, 1024, key,
				16);
		key[16] = 0;
		return 0;
	}

	/**
	 * Derives the key from the string in field 21 of the server's reply, replacing the one set in
	 * Request_Connect. All later requests are encrypted with it.
	 */
	private void Response_Connect(byte[] data, int size) {
		MDBF mdbf = new MDBF();
		mdbf.SetPackage(data, 0, size);
		mdbf.GotoFirst();
		String randStr = mdbf
				.GetFieldValueString(21);
		CDataEncrypt.GetKeyFromRandData(randStr.getBytes(), randStr.length(),
				key, 16);
		key[16] = 0;
	}

	/**
	 * Packs s into the high 16 bits and t into the low 16 bits. Example: s = 2, t = 5 gives 131072
	 * + 5 = 131077. A t above 0xFFFF would overlap s.
	 */
	public static int getSystemMType(int s, int t) {
		return (s << 16) | t;
	}

	/**
	 * Builds the login record shared by the Request_Login overloads. The password goes in field 2
	 * when QLMobile.bHS is set and field 16 otherwise. IP, MAC and IMEI are added only when
	 * non-null, and field 49 carries the stored config version.
	 */
	private MDBF prepareLoginParam(int type, int att, int market, String account, String password, int loginType) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(20, type);
		mdbf.AddFieldINT(24, att);
		mdbf.AddFieldINT(7, market);
		mdbf.AddFieldString(22, account);
		mdbf.AddFieldINT(41, loginType);
		mdbf.AddFieldString(33, mMyApp.mSMSPhone);
		int mtype = getSystemMType(mMyApp.mLoginData.platform, mMyApp.mLoginData.product);
		mdbf.AddFieldINT(45, mtype); // 发送 mType
		mdbf.AddFieldString(46, mMyApp.mLoginData.version);
		mdbf.AddFieldString(47,	Build.MODEL + ":" + Build.VERSION.RELEASE);
		if (QLMobile.bHS) {
			mdbf.AddFieldString(2, password);
		} else {
			mdbf.AddFieldString(16, password);
		}
		String ipAddr = mMyApp.getLocalIpAddress();
		if (ipAddr != null) {
			mdbf.AddFieldString(43, ipAddr);
		}
		String macAddr = mMyApp.getLocalMacAddress();
		if (macAddr != null) {
			mdbf.AddFieldString(44, macAddr);
		}
		String imei = mMyApp.getIMEI();
		if (imei != null) {
			mdbf.AddFieldString(48, imei);
		}
		mdbf.AddFieldString(49, mMyApp.m_TradeCfgMgr.getVersion());
		L.e("trade", "Request_Login--->trade_server.ini's version = " + mMyApp.m_TradeCfgMgr.getVersion());
		return mdbf;
	}

	/**
	 * Uses login type 2.
	 */
	public int Request_Login(int type, int att, int market, String account,
			String password) {
		MDBF mdbf = prepareLoginParam(type, att, market, account, password, 2);
		
		return AddRequest(146,
				1, mdbf);
	}

	public int Request_Login(int type, int att, int market, String account,
			String password, int loginType) {
		MDBF mdbf = prepareLoginParam(type, att, market, account,
				password, loginType);
		return AddRequest(146,
				1, mdbf);
	}

	public int Request_Login(int type, int att, int market, String account,
			String password, int safetype, String safepassword) {
		MDBF mdbf = prepareLoginParam(type, att, market, account,
				password, 2);
		mdbf.AddFieldINT(54, safetype);//54：资金密码锁类型
		mdbf.AddFieldString(55, safepassword);//55:资金密码锁解锁密码
		return AddRequest(146,
				1, mdbf);
	}

	/**
	 * The reply holds two MDBF packages back to back. SetPackage's return is used as the offset
	 * where the second one, the stockholder records, begins. Login flags are set and the config
	 * reloaded only after both are stored.
	 */
	private void Response_Login(byte[] data, int size) {
		MDBF dbf_acount = new MDBF();
		int ret = dbf_acount.SetPackage(data, 0, size);
		mMyApp.m_AccountInfo.SetAccountInfo(dbf_acount);
		MDBF stockholder = new MDBF();
		stockholder.SetPackage(data, ret, size - ret);
		mMyApp.m_AccountInfo.SetStockHolderInfo(stockholder);
		mMyApp.mTradeLoginFlag = true;
		mMyApp.mTradeLoginIsReady = true;
		mMyApp.m_TradeCfgMgr.initCfgINI();
	}

	/**
	 * Query pattern shared by the methods below: account and password fields, field 16 only when
	 * QLMobile.bHS is false, and paging start and count in fields 11 and 12. This one uses child
	 * type 5.
	 */
	public int Request_QueryEntrust(int start, int num) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldINT(11, start);
		mdbf.AddFieldINT(12, num);
		return AddRequest(146,
				5, mdbf);
	}

	/**
	 * Same as the entrust query plus start and end dates in fields 31 and 32, using child type 6.
	 */
	public int Request_QueryHistoryEntrust(int start, int num, String qsrq,
			String zzrq) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldINT(11, start);
		mdbf.AddFieldINT(12, num);
		mdbf.AddFieldString(31, qsrq);
		mdbf.AddFieldString(32, zzrq);
		return AddRequest(146,
				6, mdbf);
	}

	/**
	 * Paged query with child type 7.
	 */
	public int Request_QueryEntrustList(int start, int num) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldINT(11, start);
		mdbf.AddFieldINT(12, num);
		return AddRequest(146,
				7, mdbf);
	}

	/**
	 * Paged query with child type 8.
	 */
	public int Request_QueryCapital(int start, int num) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldINT(11, start);
		mdbf.AddFieldINT(12, num);
		return AddRequest(146,
				8, mdbf);
	}

	/**
	 * Dated paged query with child type 9.
	 */
	public int Request_QueryHistoryCapital(int start, int num, String qsrq,
			String zzrq) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldINT(11, start);
		mdbf.AddFieldINT(12, num);
		mdbf.AddFieldString(31, qsrq);
		mdbf.AddFieldString(32, zzrq);
		return AddRequest(146,
				9, mdbf);
	}

	/**
	 * Sends holder account, market, code and value as fields 5, 7, 8 and 20 with child type 29.
	 * Its reply posts a null object in decode.
	 */
	public int Request_ResetPrice(String gdzh, int market, String zqdm,
			String cbj) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		mdbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			mdbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		mdbf.AddFieldString(5, gdzh);
		mdbf.AddFieldINT(7, market);
		mdbf.AddFieldString(8, zqdm);
		mdbf.AddFieldString(20, cbj);
		return AddRequest(146,
				29, mdbf);
	}

	public int Request_QueryMoney() {
		return 0;
	}

	public int Request_QueryStock(String code, int market) {
		return 0;
	}

	public int Request_QueryBargain(int start, int num) {
		return 0;
	}

	public int Request_QueryHistoryBargain(int start, int num, String qsrq,
			String zzrq) {
		return 0;
	}

	public int Request_QueryHoldStock(String zqdm, int market) {
		return 0;
	}

	public int Request_QueryHoldStock(int start, int num) {
		return 0;
	}

	public int Request_QueryMaxNum(String gdzh, int market, String zqdm,
			String wtjg, int mmlb, int hbdm, int zqlb, int jypb) {
		return 0;
	}

	public int Request_QueryMaxNum_SJWT(String gdzh, int market, String zqdm,
			String wtjg, int mmlb, int hbdm, int zqlb, int jypb, String sjlb) {
		return 0;
	}

	public int Request_Entrust(String gdzh, int market, String zqdm,
			String wtjg, int wtsl, int mmlb) {
		return 0;
	}

	public int Request_Entrust_TS(String gdzh, int market, String zqdm,
			String wtjg, int wtsl, int mmlb, int tsbz) {
		return 0;
	}

	public int Request_Entrust_MQHK(String gdzh, int market, String zqdm,
			String wtjg, int wtsl, int mmlb, String wtbh) {
		return 0;
	}
	public int Request_Entrust(String gdzh, int market, String zqdm,
			String wtjg, int wtsl, int mmlb, String sjwt) {
		return 0;
	}

	public int Request_Entrust_HK(int mmlb, String zqdm, String wtjg, int wtsl,
			int market, int jypb, int unit, int hbdm) {
		return 0;
	}

	public int Request_Entrust_US(int mmlb, String zqdm, String wtjg, int wtsl,
			int market) {
		return 0;
	}

	public int Request_DisEntrust(String gdzh, String wtbh, String wtrq,
			String zqdm, int market, int mmlb, int wtsl, String wtjg, int jypb) {
		return 0;
	}

	public int Request_ChangeEntrust(String wtbh, String zqdm, String wtjg,
			int wtsl, int mmlb) {
		return 0;
	}

	public int Request_ChangeEntrust_US(String wtbh, String zqdm, String wtjg,
			int wtsl, int mmlb, int market, int jjpb, int bz) {
		return 0;
	}

	public int Request_ChangePsw(String oldPwd, String newPwd, int pwdType) {
		return 0;
	}

	public int Request_ChangePsw(int mmms, int mmlb, String ydlmm,
			String xdlmm, String yjymm, String xjymm) {
		return 0;
	}

	public int Request_QueryBargainMerge(int start, int num, String qsrq,
			String zzrq) {
		return 0;
	}

	public int Request_QuerySList(int start, int num, String qsrq, String zzrq) {
		return 0;
	}

	public int Request_QueryMList(int start, int num, String qsrq, String zzrq) {
		return 0;
	}

	public int Request_QuerySList(String qsrq, String zzrq) {
		return 0;
	}

	public int Request_QueryMList(String qsrq, String zzrq) {
		return 0;
	}

	public int Request_QueryNewStock(String qsrq, String zzrq, String phdm,
			int market) {
		return 0;
	}

	public int Request_QueryZhongQian(String qsrq, String zzrq, String zqdm,
			int market) {
		return 0;
	}

	public int Request_QueryJiaoGe(String qsrq, String zzrq, int flag,
			int market) {
		return 0;
	}

	public int Request_QueryExpense() {
		return 0;
	}

	public int Request_QueryTax(int mmlb, String zqdm, String wtjg, int wtsl,
			int market, int bz, int jypb, String wtrq) {
		return 0;
	}

	public int Request_YZZZ_QueryBankAccount(String yhbm) {
		return 0;
	}

	public int Request_YZZZ_Transfer(String yhbm, String yhzh, int hbdm,
			String fsje, int zzfx, String zjmm, String yhmm) {
		return 0;
	}

	public int Request_YZZZ_ChangeBankPsw(String yhbm, String yhzh, String yhmm,
			String xyhmm) {
		return 0;
	}

	public int Request_YZZZ_QueryBankMoney(String yhbm, String yhzh, int hbdm,
			String yhmm, String zjmm) {
		return 0;
	}

	public int Request_YZZZ_QueryTransfer(String lsh) {
		return 0;
	}

	public int Request_DFCG_QueryBankAccount() {
		return 0;
	}

	public int Request_DFCG_Transfer(int zhlx, String zjmm, String out,
			String in, String zzje, int bz, int hblb) {
		return 0;
	}

	public int Request_DFCG_TransferAll(String zjzh, int zhlx, String zjmm,
			int bz, int hblb) {
		return 0;
	}

	public int Request_DFCG_QueryTodayDetail() {
		return 0;
	}

	public int Request_IPO_Query_Appliable(String qsrq, String zzrq) {
		return 0;
	}

	public int Request_IPO_Query_DetailInfo(String zqdm) {
		return 0;
	}

	public int Request_IPO_Query_Applied(String zqdm) {
		return 0;
	}

	public int Request_IPO_Query_BuyScheme(String zqdm) {
		return 0;
	}

	public int Request_IPO_Query_InterestRate(String zqdm) {
		return 0;
	}

	public int Request_IPO_Buy_NewStock(String zqdm, int sglb, String rzzs,
			String rzbl, String sqsl, String sqje, String sqfy, String yjje) {
		return 0;
	}

	public int Request_IPO_ChangeEntrust(String wth, String zqdm, int sglb,
			String rzzs, String rzbl, String sqsl, String sqje, String sqfy,
			String yjje) {
		return 0;
	}

	public int Request_IPO_DisEntrust(String wth, String zqdm, int sglb,
			String rzzs, String rzbl, String sqsl, String sqje, String sqfy,
			String yjje) {
		return 0;
	}

	/**
	 * Uses the record built by globalNetProcess, sent as 144/20, so AddRequest takes the combined
	 * encrypt-and-frame path.
	 */
	public int Request_SMS_Qualify(String phone, String password) {
		MDBF mdbf = globalNetProcess.prepareLoginMDBF(mMyApp.mLoginData,
				phone, password);
		return AddRequest(144,
				20, mdbf);
	}

	/**
	 * Same record with an empty password, sent as 144/21.
	 */
	public int Request_SMS_Register(String phone) {
		MDBF mdbf = globalNetProcess.prepareLoginMDBF(mMyApp.mLoginData,
				phone, "");
		return AddRequest(144,
				21, mdbf);
	}

	public int Request_TS_Query_19(String zqdm, int market) {
		return 0;
	}

	public int Request_TS_Query_21(int xysy, String jjgsdm, String jjzh) {
		return 0;
	}

	public int Request_TS_22(String gdzh, int market, int xysy, String jjgsdm,
			String jjzh, String jjdm, int dzlb, String local_ip,
			String mac_address) {
		return 0;
	}

	public int Request_RZRQ_Query_DanBao(String zqdm, int market, int start,
			int num) {
		return 0;
	}

	public int Request_RZRQ_Query_BiaoDi(String zqdm, int market, int start,
			int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RZFuZhai(String zqdm, int market, int bz,
			int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RQFuZhai(String zqdm, int market, int bz,
			int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_ZCFuZhai(int bz) {
		return 0;
	}

	public int Request_RZRQ_Query_XinYongHold(String zqdm, int market, int bz,
			int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_WPCContract(int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_YPCContract(int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RZXinYong(String gdzh, String zqdm,
			int market, int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RQXinYong(String gdzh, String zqdm,
			int market, int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RZDetail(String gdzh, String zqdm,
			int market, int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_RQDetail(String gdzh, String zqdm,
			int market, int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_HZLS(String gdzh, String zqdm, int market,
			int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_TodayFuZhai(int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_HisFuZhai(int start, int num, String qsrq,
			String zzrq) {
		return 0;
	}

	public int Request_RZRQ_Query_Contract(int direct, int hyzt, int market,
			int bz, String qsrq, String zzrq, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_ContractInfo(int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_ZJHK(String gdzh, String wtbh, String fzrq,
			int bz, int hkfs, String hksl) {
		return 0;
	}

	public int Request_RZRQ_ZJHQ(String gdzh, String wtbh, String zqdm,
			int market, String hqsl) {
		return 0;
	}

	public int Request_RZRQ_YQHZ(String gdzh, String zqdm, int market,
			String hzsl) {
		return 0;
	}

	public int Request_RZRQ_Query_StockFuZhai(String gdzh, String zqdm,
			int market, int mmlb) {
		return 0;
	}

	public int Request_RZRQ_DBPHZ(String gdzh, String zqdm, int market,
			String bfyybdm, String bfxwhdm, String dfzjzh, String dfgdzh,
			String dfyybdm, String dfxwhdm, String ghsl, int pcbz, int hzlx) {
		return 0;
	}

	public int Request_RZRQ_DBPHZDisEntrust(String gdzh, String zqdm,
			int market, String bfyybdm, String wtbh) {
		return 0;
	}

	public int Request_RZRQ_Query_ZCFuZhai_137(int bz) {
		return 0;
	}

	public int Request_RZRQ_Query_XinYongHold_138(String zqdm, int market,
			int bz, int start, int num) {
		return 0;
	}

	public int Request_RZRQ_Query_DBPHZLS(String gdzh, String zqdm, int market,
			int bz, int start, int num) {
		return 0;
	}

	public int Request_FINANCE_40(String cpdm, String htdm) {
		return 0;
	}

	public int Request_FINANCE_Query_41() {
		return 0;
	}

	public int Request_FINANCE_Query_42() {
		return 0;
	}

	public int Request_FINANCE_Query_43() {
		return 0;
	}

	public int Request_FINANCE_44(String cpdm, String htdm, int xysy) {
		return 0;
	}

	public int Request_FINANCE_45(String cpdm) {
		return 0;
	}

	public int Request_Trade_Query_200(int flag_qwxx) {
		return 0;
	}

	public int Request_Trade_201(String name, String identifyNo,
			String address, String zip, String email, String phone,
			String mobilephone, String zy, String last_dlzt, String notice) {
		return 0;
	}

	public int Request_KXCT_80(int cqkfs, String yhbh) {
		return 0;
	}

	public int Request_KXCT_81(int cqkfs, String czlx, int bz, String money,
			String yhbh, String yhzh, String date, String beizhu) {
		return 0;
	}

	public int Request_KXCT_82(int bz, String qsrq, String zzrq) {
		return 0;
	}

	public int Request_KXCT_83(int bz) {
		return 0;
	}

	public int Request_KXCT_84(String lsh) {
		return 0;
	}

	/**
	 * Builds its own record instead of calling prepareLoginParam, so the password always goes in
	 * field 2 whatever QLMobile.bHS is.
	 */
	public int Request_205(int type, int att, int market, String account,
			String password, String safepassword1, String safepassword2) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(20, type);
		mdbf.AddFieldINT(24, att);
		mdbf.AddFieldINT(7, market);
		mdbf.AddFieldString(22, account);
		mdbf.AddFieldString(2, password); // 登陆密码
		mdbf.AddFieldString(60, safepassword1); // 资金密码1
		mdbf.AddFieldString(61, safepassword2); // 资金密码2
		return AddRequest(146, 205, mdbf);
	}

	/**
	 * Same field layout as Request_205 without the two extra passwords, sent with child type 207.
	 */
	public int Request_207(int type, int att, int market, String account,
			String password) {
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(20, type);
		mdbf.AddFieldINT(24, att);
		mdbf.AddFieldINT(7, market);
		mdbf.AddFieldString(22, account);
		mdbf.AddFieldString(2, password); // 密码
		return AddRequest(146, 207, mdbf);
	}

	/**
	 * Sends only account and password fields, without field 16, using child type 210.
	 */
	public int Request_210() {
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		return AddRequest(146,
				210, dbf);
	}

	/**
	 * Like Request_210, but also sends ylxx as field 100 through AddFieldStringW, using child type
	 * 211.
	 */
	public int Request_211(String ylxx) {
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		dbf.AddFieldStringW(100, ylxx);
		return AddRequest(146,
				211, dbf);
	}

	/**
	 * General paged query. The caller chooses both type ids and the field ids for the dates. Each
	 * date is added only when non-null and non-empty. Example: ids 31 and 32 with qsrq "a" and
	 * zzrq "" add field 31 only.
	 */
	public int Request_Query(int main_id, int child_id, int start, int num,
			int id_date_start, int id_date_end, String qsrq, String zzrq) {
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		if (!QLMobile.bHS) {
			dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		}
		dbf.AddFieldINT(11, start);
		dbf.AddFieldINT(12, num);
		if ((qsrq != null) && (qsrq.length() > 0)) {
			dbf.AddFieldString(id_date_start, qsrq);
		}
		if ((zzrq != null) && (zzrq.length() > 0)) {
			dbf.AddFieldString(id_date_end, zzrq);
		}
		return AddRequest(main_id, child_id, dbf);
	}

	/**
	 * Accepts when no request of this child type has been recorded, or when the code matches the
	 * latest one. The Integer is unboxed, so the comparison is numeric.
	 */
	public boolean checkRequestCode(int requestCode, int childType) {
		L.d("trade", "checkRequestCode--->requestCode = " + requestCode);
		Integer value = mRequestFlagCount.get(childType);
		return value == null || value == requestCode;
	}

	/**
	 * Owns the socket and the queued outgoing and unparsed incoming bytes. Senders append from any
	 * thread, while run alone writes, reads and decodes.
	 */
	public class NetSendThread extends Thread {
		private boolean mRun = true;
		/**
		 * Capacity 8100: queued bytes beyond this are refused by addSendData.
		 */
		private byte[] mSendData = new byte[MAX_MOBILE_PACKAGE_SIZE + 100];
		private int mSendSize = 0;
		/**
		 * Holds up to 16100 unparsed bytes. More than that closes the connection.
		 */
		private byte[] mReadData = new byte[MAX_MOBILE_PACKAGE_SIZE * 2 + 100];
		private int mReadSize = 0;
		private long mLastNetDataTime = System.currentTimeMillis();
		private long mLastSessionTime = System.currentTimeMillis();
		private long mLastRequestTime = -1;
		SocketChannel mSocketChannel;
		private SocketChannel mSocketChannels[] = new SocketChannel[10];
		private Message mMsg;

		public synchronized boolean isConnected(){
			return mSocketChannel != null && mSocketChannel.isConnected();
		}

		/**
		 * Stops the loop and zeroes the outer session id and request code, so the next connection
		 * starts a new session. Buffers and the socket are reset only when a socket is present.
		 */
		private synchronized void closeNetThread() {
			L.i("trade", "NetSendThread--->closeNetThread 1");
			mRun = false;
			mSessionID = 0;
			mRequestCode = 0;
			if (mSocketChannel != null) {
				L.i("trade", "NetSendThread--->closeNetThread 2");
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

		// ConnectThread调用
		public void resetSendSize() {
			mSendSize = 0;
		}

		/**
		 * Appends under the thread's lock and returns the total queued bytes. It returns -1 when
		 * the total would pass 8100, for example 8000 queued plus 200 more. Bytes leave only on
		 * the next pass of run.
		 */
		public int addSendData(byte[] data, int offset, int size) {
			if (mSendSize + size > mSendData.length) {
				L.e("trade", "addSendData->buffer is not enough!");
				return -1;
			} else {
				synchronized (this) {
					System.arraycopy(data, offset, mSendData, mSendSize, size);
					mSendSize += size;
				}
				return mSendSize;
			}
		}

		@Override
		public void run() {
			// Each pass flushes the queue, does one read and decodes what it can. It sleeps 50 ms
			// only when nothing was sent or received.
			while (mRun) {
				boolean sleepflag = true;
				if (mSocketChannel != null) {
					if (mSendSize > 0) {
						L.w("trade", "send: sendsize = " + mSendSize);
						synchronized (this) {
							// The queue is copied into the buffer and emptied under the lock, so
							// addSendData can keep appending while the write runs.
							mSendByteBuffer.clear();
							mSendByteBuffer.put(mSendData, 0, mSendSize);
							mSendByteBuffer.flip();
							mSendSize = 0;
						}
						synchronized (this) {
							try {
								mSocketChannel.write(mSendByteBuffer);
							} catch (Exception e) {
								e.printStackTrace();
								L.e("trade", "send data IOException...");
								closeNetThread();
								if (mMainHandle != null) {
									mMainHandle.sendMessage(mMainHandle
											.obtainMessage(MSG_DISCONNECT, 0, 0,
													0));
								}
								break;
							}
							sleepflag = false;
						}
					}
					try {
						int size = 0;
						synchronized (this) {
							// Reuses the send buffer for reading, so at most 8100 bytes arrive per
							// pass.
							mSendByteBuffer.clear();
							try {
								size = mSocketChannel.read(mSendByteBuffer);
							} catch (Exception e) {
								e.printStackTrace();
								L.e("trade", "receive data IOException...");
								closeNetThread();
								L.w("trade", "send MSG_DISCONNECT");
								Message Msg = mMainHandle.obtainMessage(
										MSG_DISCONNECT, 0, 0, 0);
								mMainHandle.sendMessage(Msg);

								break;
							}
							mSendByteBuffer.flip();
						}
						// A negative count means the peer closed the stream; the thread closes and
						// reports a disconnect.
						if (size < 0) {
							L.e("trade", "readsize:" + size);
							closeNetThread();
							if (mMainHandle != null) {
								mMainHandle.sendMessage(mMainHandle
										.obtainMessage(MSG_DISCONNECT, 0, 0,
												0));
							}
							break;
						} else if (size > 0) {
							mLastRequestTime = -1;
							sleepflag = false;
							L.w("trade", "readsize:" + size);
							// Overflow check on accumulated unparsed bytes: 16100 is more than two
							// maximum packages.
							if (mReadSize + size > mReadData.length) {
								L.e("trade", "数据有误..." + "size = " + size
										+ ", mReadSize = " + mReadSize + ", mReadData.length = " + mReadData.length);
								closeNetThread();
								if (mMainHandle != null) {
									mMainHandle.sendMessage(mMainHandle
											.obtainMessage(MSG_DISCONNECT, 0, 0,
													0));
								}
								break;
							}
							mSendByteBuffer.get(mReadData, mReadSize, size);
							mReadSize += size;
							// decode every complete frame in the read buffer
							boolean quitflag = false;
							// Decodes frames from the front until one is incomplete. Each consumed
							// frame is removed by shifting the rest down. Example: 300 bytes with
							// a 120-byte frame leave 180 bytes at offset 0 to decode next. A zero
							// return keeps the partial frame for the next read.
							while (mRun) {
								isUpdate = false;
								size = decode(mReadData, mReadSize);
								L.w("trade", "decode size:" + mReadSize + "  ret:" + size);
								// A negative decode result aborts the loop and disconnects after
								// the loop.
								if (size < 0) {
									L.e("trade", "解析数据错误");
									quitflag = true;
									break;
								} else if (size > 0) {
									if (isUpdate) {
										if (mMainHandle != null) {
											mMsg = mMainHandle.obtainMessage(
													mMsgId, mChildType, 0,
													mMsgObject);
											mMainHandle.sendMessage(mMsg);
										}
									}
									int left = mReadSize - size;
									if (left <= 0) {
										mReadSize = 0;
										break;
									}
									System.arraycopy(mReadData, size,
											mReadData, 0, left);
									mReadSize = left;
								} else {
									break;
								}
							}
							sleepflag = false;
							if (quitflag) {
								closeNetThread();
								if (mMainHandle != null) {
									mMsg = mMainHandle.obtainMessage(
											MSG_DISCONNECT, 0, 0, 0);
									mMainHandle.sendMessage(mMsg);
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						L.e("trade", "recieve: " + e.getMessage());
						closeNetThread();
						if (mMainHandle != null) {
							mMsg = mMainHandle.obtainMessage(MSG_DISCONNECT, 0,
									0, 0);
							mMainHandle.sendMessage(mMsg);
						}
					}
				}
				// Sleeping only when idle keeps busy sessions responsive without spinning on an
				// empty socket.
				if (sleepflag) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
