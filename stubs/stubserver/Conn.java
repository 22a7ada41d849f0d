package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.MLZW8192;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's servers: one client connection of BrokerServer. It reads the
 * frames (CMobileProt.CheckData, then decrypt and expand), answers the heartbeat (0/0) and hands
 * every other request to its Part. Every frame it sends carries the connection's SessionID;
 * replies echo the request's PageID and RequestCode. A payload above 8000 bytes goes out in
 * pieces (PackageNum/PackageNo), cut at byte boundaries: fit for LineStep and raw data, while
 * an MDBF too big for one frame must be cut by records (MDBF.MakePackage(first, num, ...)).
 */
public class Conn implements Runnable {
	public static final int MAX_PIECE = 8000;

	public final BrokerServer server;
	/** the [stub] key of the port it came in on */
	public final String port;
	public final int session;
	/** the user logged in on this connection with 144/7, "" for a guest, null before */
	public String user;
	/** key of 146/148 payloads: DEFAULT_KEY until the trade part sets the session key */
	public byte[] tradeKey = CDataEncrypt.DEFAULT_KEY;

	private final Socket mSocket;
	private final OutputStream mOut;
	private final MLZW8192 mLZW = new MLZW8192();
	private volatile boolean mClosed;

	Conn(BrokerServer server, String port, Socket socket, int session) throws IOException {
		this.server = server;
		this.port = port;
		this.session = session;
		mSocket = socket;
		mOut = socket.getOutputStream();
	}

	public boolean isClosed() {
		return mClosed;
	}

	public void run() {
		byte[] buf = new byte[3 * (MC_FrameHead.LEN + 0xffff)];
		int len = 0;
		try {
			InputStream in = mSocket.getInputStream();
			int r;
			while ((r = in.read(buf, len, buf.length - len)) > 0) {
				len += r;
				MC_FrameHead h = new MC_FrameHead();
				int ret;
				while (len >= MC_FrameHead.LEN && (ret = CMobileProt.CheckData(buf, len, h)) != 0) {
					if (ret < 0) {
						return;
					}
					int size = MC_FrameHead.LEN + h.PackageSize;
					frame(h, buf);
					len -= size;
					System.arraycopy(buf, size, buf, 0, len);
					h = new MC_FrameHead();
				}
			}
		} catch (IOException e) {
			// the client went away
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	private void frame(MC_FrameHead h, byte[] buf) throws IOException {
		int n = h.PackageSize;
		byte[] d = new byte[n];
		System.arraycopy(buf, MC_FrameHead.LEN, d, 0, n);
		if (h.crypt == 1) {
			// the trade key exchange (146/0) always comes under the default key
			n = CDataEncrypt.Decrypt(d, 0, n, d, 0, n, h.MainType == 146 && h.ChildType == 0 ? CDataEncrypt.DEFAULT_KEY : key(h.MainType));
			if (n < 0) {
				throw new IOException("decrypt " + h.MainType + "/" + h.ChildType);
			}
		}
		if (h.zip == 1) {
			byte[] e = new byte[0x10000];
			n = mLZW.ExpandBuf(d, n, e, e.length);
			if (n < 0) {
				throw new IOException("expand " + h.MainType + "/" + h.ChildType);
			}
			d = e;
		}
		if (h.MainType == 0) {
			send(head(0, 0, 0, 0, 0), d, 0, 0);
			return;
		}
		Part p = server.part(h.MainType, h.ChildType);
		if (p == null) {
			System.err.println("stub " + port + ": no part for " + h.MainType + "/" + h.ChildType);
			return;
		}
		p.handle(this, h, d, n);
	}

	private byte[] key(int main) {
		return main == 146 || main == 148 ? tradeKey : CDataEncrypt.HQ_DEFAULT_KEY;
	}

	/** A head with this connection's session, ready for send(). */
	public MC_FrameHead head(int main, int child, int page, int requestCode, int crypt) {
		MC_FrameHead h = new MC_FrameHead();
		h.MainType = main;
		h.ChildType = child;
		h.PageID = page;
		h.SessionID = session;
		h.RequestCode = requestCode;
		h.crypt = crypt;
		return h;
	}

	/** The head of a reply to req: same types, page, request code, crypt and data flag. */
	public MC_FrameHead replyHead(MC_FrameHead req) {
		MC_FrameHead h = head(req.MainType, req.ChildType, req.PageID, req.RequestCode, req.crypt);
		h.DataFlag = req.DataFlag;
		return h;
	}

	public void reply(MC_FrameHead req, byte[] d, int off, int n) throws IOException {
		send(replyHead(req), d, off, n);
	}

	public void reply(MC_FrameHead req, MDBF m) throws IOException {
		byte[] d = new byte[MAX_PIECE];
		int n = m.MakePackage(d, 0, d.length);
		if (n < 0) {
			throw new IOException("MDBF reply too big for one frame");
		}
		reply(req, d, 0, n);
	}

	public void reply(MC_FrameHead req, LineStep l) throws IOException {
		byte[] d = new byte[0x10000];
		reply(req, d, 0, l.GetData(d, 0, d.length));
	}

	/** An error frame: ErrorFlag 1, the payload the zero-ended text. */
	public void error(MC_FrameHead req, int errorCode, String text) throws IOException {
		MC_FrameHead h = replyHead(req);
		h.ErrorFlag = 1;
		h.ErrorCode = errorCode;
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] d = new byte[t.length + 1];
		System.arraycopy(t, 0, d, 0, t.length);
		send(h, d, 0, d.length);
	}

	/** Sends d[off..off+n) in pieces of at most MAX_PIECE bytes, each encrypted when h.crypt is 1. */
	public synchronized void send(MC_FrameHead h, byte[] d, int off, int n) throws IOException {
		if (mClosed) {
			throw new IOException("closed");
		}
		int num = Math.max(1, (n + MAX_PIECE - 1) / MAX_PIECE);
		byte[] frame = new byte[MC_FrameHead.LEN + MAX_PIECE + 64];
		for (int no = 0; no < num; no++) {
			int p = Math.min(MAX_PIECE, n - no * MAX_PIECE);
			int size = p;
			if (h.crypt == 1) {
				size = CDataEncrypt.Encrypt(d, off + no * MAX_PIECE, p, frame, MC_FrameHead.LEN,
						frame.length - MC_FrameHead.LEN, key(h.MainType));
			} else {
				System.arraycopy(d, off + no * MAX_PIECE, frame, MC_FrameHead.LEN, p);
			}
			h.PackageNum = num;
			h.PackageNo = no;
			h.PackageSize = size;
			h.Write(frame, 0);
			mOut.write(frame, 0, MC_FrameHead.LEN + size);
		}
		mOut.flush();
	}

	public void close() {
		mClosed = true;
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		server.closed(this);
	}
}
