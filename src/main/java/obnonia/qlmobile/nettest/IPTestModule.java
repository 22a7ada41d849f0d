package obnonia.qlmobile.nettest;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.ServerAddr;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * Measures how fast the servers of the login reply answer. A background thread opens a TCP
 * connection to every address, stores the connect time in ms in ServerAddr.time (268435457 when
 * the server cannot be reached) and sorts each list fastest first. When a list is done the
 * listener gets its type: TYPE_HQ for the quote servers (tested only for the QL product),
 * TYPE_TRADE (4) for the trade servers.
 */
public class IPTestModule {

	private static final String TAG = "IPTestModule";

	public static final int TYPE_HQ = 1;
	public static final int TYPE_TRADE = 4;

	private static final int CONNECT_TIMEOUT = 3000;
	private static final long TIME_FAILED = 268435457L;

	public interface OnNetTestCompletedListener {
		void onNetTestCompleted(int type);
	}

	private static IPTestModule sInstance;

	public ArrayList<ServerAddr> mHQServerList = new ArrayList<ServerAddr>();
	public ArrayList<ServerAddr> mTradeServerList = new ArrayList<ServerAddr>();

	private QLMobile mMyApp;
	private OnNetTestCompletedListener mListener;
	private Thread mTestThread;

	public static synchronized IPTestModule getInstance() {
		if (sInstance == null) {
			sInstance = new IPTestModule();
		}
		return sInstance;
	}

	/** The application whose address lists are tested; set once by QLMobile.onCreate. */
	public void setApp(QLMobile app) {
		mMyApp = app;
	}

	public void setOnNetTestCompletedListener(OnNetTestCompletedListener listener) {
		mListener = listener;
	}

	/**
	 * Tests the current trade list and, when isQL, the quote list. The lists are copied here; a
	 * call while a test is still running is ignored.
	 */
	public synchronized void startTestAll(boolean isQL) {
		if (mMyApp == null || (mTestThread != null && mTestThread.isAlive())) {
			return;
		}
		final String[] hq = isQL ? copyList(mMyApp.mHQAddress, mMyApp.mAddrNum) : null;
		final String[] trade = copyList(mMyApp.mTrade_Address, mMyApp.mTrade_AddrNum);
		mTestThread = new Thread() {
			@Override
			public void run() {
				if (hq != null) {
					mHQServerList = testList(hq);
					notifyCompleted(TYPE_HQ);
				}
				mTradeServerList = testList(trade);
				notifyCompleted(TYPE_TRADE);
			}
		};
		mTestThread.start();
	}

	private void notifyCompleted(int type) {
		OnNetTestCompletedListener listener = mListener;
		if (listener != null) {
			listener.onNetTestCompleted(type);
		}
	}

	private static String[] copyList(String[] addr, int num) {
		String[] list = new String[num];
		System.arraycopy(addr, 0, list, 0, num);
		return list;
	}

	private static ArrayList<ServerAddr> testList(String[] addrs) {
		ArrayList<ServerAddr> list = new ArrayList<ServerAddr>();
		for (String addr : addrs) {
			if (addr == null || addr.length() == 0) {
				continue;
			}
			ServerAddr server = new ServerAddr();
			String hostport = STD.GetValue(addr, 1, '|');
			server.address = STD.GetValue(hostport, 1, ':');
			server.port = STD.GetValueInt(hostport, 2, ':');
			String name = STD.GetValue(addr, 2, '|');
			if (name.length() > 0) {
				server.name = name;
			}
			server.permission = STD.GetValueInt(addr, 3, '|');
			server.lastDate = STD.getCurDate(System.currentTimeMillis());
			server.time = testServer(server.address, server.port);
			L.d(TAG, "test " + addr + " -> " + server.time);
			list.add(server);
		}
		Collections.sort(list, new Comparator<ServerAddr>() {
			@Override
			public int compare(ServerAddr a, ServerAddr b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
		return list;
	}

	private static long testServer(String host, int port) {
		Socket socket = new Socket();
		long start = System.currentTimeMillis();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			return System.currentTimeMillis() - start;
		} catch (Exception e) {
			return TIME_FAILED;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
