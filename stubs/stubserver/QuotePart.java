package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;

/**
 * Stand-in for the broker's quote server, the parts the main screen needs: 145/23 subscribes
 * the index marquee (answered with the indices' values, then pushed again every PUSH_MS as
 * 145/22 with DataFlag 2) and 145/53 syncs the user's my-stock list (kept per user, first from
 * stubs/data/mystocks.txt; the newer of the client's and the server's copy wins).
 */
public class QuotePart implements Part {
	public static final long PUSH_MS = 5000;
	/** version of the lists of mystocks.txt: older than any list a client saved */
	private static final long FIRST_VERSION = 19700102000000L;

	private final BrokerServer mServer;
	/** user -> {version yyyymmddhhmmss, "market:code;..." list} */
	private final HashMap<String, Object[]> mLists = new HashMap<String, Object[]>();
	private final ArrayList<Subscription> mSubs = new ArrayList<Subscription>();

	private static class Subscription {
		Conn conn;
		MC_FrameHead head;
		ArrayList<Stock> stocks = new ArrayList<Stock>();
	}

	public QuotePart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("mystocks.txt")) {
			mLists.put(f[0], new Object[] { FIRST_VERSION, f[1] });
		}
		server.addPart(145, 23, this);
		server.addPart(145, 53, this);
		server.timer.schedule(new TimerTask() {
			public void run() {
				push();
			}
		}, PUSH_MS, PUSH_MS);
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		if (h.ChildType == 53) {
			myStocks(c, h, d, n);
		} else {
			indexPush(c, h, d, n);
		}
	}

	/** 145/23: MDBF 5 list of the indices; the reply and the pushes are their quote tables. */
	private void indexPush(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		Subscription sub = new Subscription();
		sub.conn = c;
		sub.head = h;
		for (PublicData.STOCKINFO si : CMobileProt.ParseCodeList(q.GetFieldValueString(5))) {
			Stock s = mServer.stock(si.market, si.code);
			if (s != null) {
				sub.stocks.add(s);
			}
		}
		synchronized (mSubs) {
			for (int i = mSubs.size() - 1; i >= 0; i--) {
				if (mSubs.get(i).conn == c) {
					mSubs.remove(i);
				}
			}
			mSubs.add(sub);
		}
		c.reply(h, quotes(sub));
	}

	private static MDBF quotes(Subscription sub) {
		MDBF m = new MDBF();
		for (Stock s : sub.stocks) {
			s.addTo(m);
		}
		return m;
	}

	/**
	 * 145/53: LineStep 1 action, 2 user, 3 date-time of the client's list, 4 its list. The reply
	 * has the same fields and 5: 2 when the client must take the server's list, else 1.
	 * A guest's list is not kept.
	 */
	private void myStocks(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		LineStep q = new LineStep();
		q.AddData(d, n);
		String user = c.user == null ? "" : c.user;
		long version = q.GetFieldDate(3) * 1000000L + q.GetFieldTime(3);
		String list = q.GetFieldString(4);
		int flag = 1;
		synchronized (this) {
			Object[] mine = mLists.get(user);
			if (user.length() > 0 && (mine == null || version > (Long) mine[0])) {
				mLists.put(user, new Object[] { version, list });
			} else if (mine != null && version < (Long) mine[0]) {
				version = (Long) mine[0];
				list = (String) mine[1];
				flag = 2;
			}
		}
		LineStep r = new LineStep();
		r.AddFieldInt(1, q.GetFieldInt(1));
		r.AddFieldString(2, user);
		r.AddFieldDateTime(3, (int) (version / 1000000), (int) (version % 1000000));
		r.AddFieldString(4, list);
		r.AddFieldInt(5, flag);
		c.reply(h, r);
	}

	/** Pushes the subscribed indices' quotes as 145/22, DataFlag 2, to every live subscriber. */
	private void push() {
		ArrayList<Subscription> subs;
		synchronized (mSubs) {
			for (int i = mSubs.size() - 1; i >= 0; i--) {
				if (mSubs.get(i).conn.isClosed()) {
					mSubs.remove(i);
				}
			}
			subs = new ArrayList<Subscription>(mSubs);
		}
		for (Subscription sub : subs) {
			MC_FrameHead h = sub.conn.head(145, 22, sub.head.PageID, sub.head.RequestCode, 0);
			h.DataFlag = 2;
			byte[] d = new byte[Conn.MAX_PIECE];
			int n = quotes(sub).MakePackage(d, 0, d.length);
			try {
				sub.conn.send(h, d, 0, n);
			} catch (IOException e) {
				sub.conn.close();
			}
		}
	}
}
