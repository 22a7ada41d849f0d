package obnonia.qlmobile.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * Connects to several servers at once and keeps the first that answers.
 * Addresses are "host:port" or "host:port|name|permission". Every address gets a non-blocking
 * SocketChannel; the first whose finishConnect() succeeds wins and is handed over, still
 * non-blocking. clear() closes the others.
 */
public class NetConnect {

	private static final String TAG = "NetConnect";

	private String mAddr[] = new String[0];
	private int mAddrNum = 0;
	private SocketChannel mChannels[] = new SocketChannel[0];
	private int mConnectIndex = -1;

	public void setAddr(String addr[], int num) {
		mAddr = new String[num];
		for (int i = 0; i < num; i++) {
			mAddr[i] = addr[i];
		}
		mAddrNum = num;
		mChannels = new SocketChannel[num];
		mConnectIndex = -1;
	}

	/**
	 * Fills info.socket and info.index (index into the list given to setAddr) with the first
	 * channel that connects. Returns false when none connects within timeout ms.
	 */
	public boolean getSocketChannel(tagConnectInfo info, int timeout) {
		mConnectIndex = -1;
		int alive = 0;
		for (int i = 0; i < mAddrNum; i++) {
			String addr = mAddr[i];
			if (addr == null || addr.length() == 0) {
				continue;
			}
			SocketChannel channel = null;
			try {
				String ip = STD.GetValue(addr, 1, ':');
				int port = STD.GetValueInt(addr, 2, ':');
				InetAddress inetAddr = InetAddress.getByName(ip);
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				L.d(TAG, "connect " + addr);
				channel.connect(new InetSocketAddress(inetAddr, port));
				mChannels[i] = channel;
				alive++;
			} catch (Exception e) {
				L.e(TAG, "connect " + addr + " failed: " + e);
				closeChannel(channel);
			}
		}

		long start = System.currentTimeMillis();
		while (alive > 0 && mConnectIndex == -1) {
			for (int i = 0; i < mAddrNum; i++) {
				SocketChannel channel = mChannels[i];
				if (channel == null) {
					continue;
				}
				try {
					if (channel.finishConnect()) {
						mConnectIndex = i;
						break;
					}
				} catch (IOException e) {
					L.e(TAG, "finishConnect " + mAddr[i] + " failed: " + e);
					closeChannel(channel);
					mChannels[i] = null;
					alive--;
				}
			}
			if (mConnectIndex != -1) {
				break;
			}
			if (System.currentTimeMillis() - start >= timeout) {
				L.e(TAG, "connect timeout");
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}

		if (mConnectIndex == -1) {
			return false;
		}
		info.socket = mChannels[mConnectIndex];
		info.index = mConnectIndex;
		L.d(TAG, "connected " + mAddr[mConnectIndex]);
		return true;
	}

	/** Closes every channel except the one handed out by getSocketChannel. */
	public void clear() {
		for (int i = 0; i < mChannels.length; i++) {
			if (i != mConnectIndex) {
				closeChannel(mChannels[i]);
			}
			mChannels[i] = null;
		}
	}

	static void closeChannel(SocketChannel channel) {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
