package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.net.CMobileProt;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.tools.STD;

/**
 * Stand-in for the broker's quote server, the quote lists: 145/11 searches stocks.txt by code or
 * short key; 145/12 and 145/36 quote a list of stocks; 145/17 sorts and pages a list (a market and
 * type of stocks.txt, the sector boards, or market 101: the user's my stocks (type 1) or the SH and
 * SZ indices (type 2)); 145/24 sorts and pages a board's members (its field 12, a direction, is
 * not read: the sort type orders); 145/23 subscribes the index marquee (answered with the
 * indices' values, then pushed again every PUSH_MS as 145/22 with DataFlag 2); the last 145/17 of
 * a connection is answered again every PUSH_MS as 145/17 with DataFlag 2 (the page as it is then).
 * The main-force fields 101-107 (and the sorts by them) are L2 data: users without the L2 right
 * get none (and the list's own order). The user's my-stock list is kept per user (a guest's per connection), first from
 * stubs/data/mystocks.txt: 145/53 syncs it (the newer of the client's and the server's copy
 * wins), 145/51 stores an uploaded list, 145/52 hands it out when newer than the client's copy.
 * Sort types are those of tools.HQSortFunc; bit 0x80 asks for descending order; type 0 keeps the
 * list's own order (stocks.txt, the user's list).
 */
public class QuotePart implements Part {
	public static final long PUSH_MS = 5000;
	/** version of the lists of mystocks.txt: older than any list a client saved */
	private static final long FIRST_VERSION = 19700102000000L;
	/** further quote fields a record carries when asked (or when no ids are asked) */
	private static final int[] MORE_IDS = { 15, 42, 43, 44, 101, 102, 103, 104, 105, 106, 107 };

	private final BrokerServer mServer;
	/** user (or "#session" of a guest) -> {version yyyymmddhhmmss, "market:code;..." list} */
	private final HashMap<String, Object[]> mLists = new HashMap<String, Object[]>();
	/** 145/51 pieces received so far, by connection */
	private final HashMap<Conn, StringBuilder> mUploads = new HashMap<Conn, StringBuilder>();
	private final ArrayList<Subscription> mSubs = new ArrayList<Subscription>();

	private static class Subscription {
		Conn conn;
		MC_FrameHead head;
		/** the 145/17 request whose page is pushed; null for the indices of a 145/23 */
		MDBF query;
		ArrayList<Stock> stocks = new ArrayList<Stock>();
	}

	public QuotePart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("mystocks.txt")) {
			mLists.put(f[0], new Object[] { FIRST_VERSION, f[1] });
		}
		for (int child : new int[] { 11, 12, 17, 23, 24, 36, 51, 52, 53 }) {
			server.addPart(145, child, this);
		}
		server.timer.schedule(new TimerTask() {
			public void run() {
				push();
			}
		}, PUSH_MS, PUSH_MS);
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		if (h.ChildType == 53) {
			myStocks(c, h, d, n);
			return;
		}
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		switch (h.ChildType) {
		case 11:
			search(c, h, q.GetFieldValueString(2));
			break;
		case 12:
		case 36:
			send(c, h, null, asked(q.GetFieldValueString(5)), q.GetFieldValueString(3) + q.GetFieldValueString(4));
			break;
		case 17:
			sortList(c, h, q);
			Subscription sub = new Subscription();
			sub.conn = c;
			sub.head = h;
			sub.query = q;
			subscribe(sub);
			break;
		case 23:
			indexPush(c, h, q);
			break;
		case 24:
			List<Stock> members = new ArrayList<Stock>();
			for (Stock s : mServer.stocks()) {
				if (isMember(s, q.GetFieldValueString(11))) {
					members.add(s);
				}
			}
			page(c, h, null, sort(members, q.GetFieldValueINT(9), l2(c)), q);
			break;
		case 51:
			upload(c, h, q);
			break;
		default: // 52
			download(c, h, q);
			break;
		}
	}

	/** 145/11: the stocks whose code or short key begins with key (any case), in stocks.txt order. */
	private void search(Conn c, MC_FrameHead h, String key) throws IOException {
		key = key.trim().toUpperCase();
		MDBF m = new MDBF();
		for (Stock s : mServer.stocks()) {
			if (key.length() > 0 && (s.code.toUpperCase().startsWith(key) || s.py.startsWith(key))) {
				m.NewRecord();
				m.AddFieldString(1, s.code);
				m.AddFieldStringW(12, s.name);
				m.AddFieldINT(1000, s.market);
				m.AddFieldINT(1001, s.zqlb);
			}
		}
		c.reply(h, m);
	}

	/**
	 * The stocks of a "market:code;..." list, in its order, null where the stand-in has none, up
	 * to the last it has: the holdings take the answers by position, the order screens take no
	 * answer as a code that does not exist.
	 */
	private List<Stock> asked(String list) {
		ArrayList<Stock> ret = new ArrayList<Stock>();
		for (PublicData.STOCKINFO si : CMobileProt.ParseCodeList(list)) {
			ret.add(mServer.stock(si.market, si.code));
		}
		while (ret.size() > 0 && ret.get(ret.size() - 1) == null) {
			ret.remove(ret.size() - 1);
		}
		return ret;
	}

	/** The known stocks of a "market:code;..." list, in its order. */
	private List<Stock> stocks(String list) {
		ArrayList<Stock> ret = new ArrayList<Stock>();
		for (PublicData.STOCKINFO si : CMobileProt.ParseCodeList(list)) {
			Stock s = mServer.stock(si.market, si.code);
			if (s != null) {
				ret.add(s);
			}
		}
		return ret;
	}

	/**
	 * Adds the quote record of s: what Stock.addTo writes, then those of the further fields
	 * (MORE_IDS; 42-44 are the rising, flat and falling members of a board or an index; 101-107
	 * only with l2) named in ids, every one it keeps when ids is empty.
	 */
	private void quote(MDBF m, Stock s, String ids, boolean l2) {
		s.addTo(m);
		for (int id : MORE_IDS) {
			Long v = s.more.get(id);
			if (s.market == 9 && id >= 42 && id <= 44) {
				v = (long) count(s, id);
			}
			if (v != null && (l2 || id < 101) && (ids.length() == 0 || ids.indexOf((char) id) >= 0)) {
				m.AddFieldINT(id, v.intValue());
			}
		}
	}

	/** The quote table of list. */
	private MDBF quotes(List<Stock> list, String ids, boolean l2) {
		MDBF m = new MDBF();
		for (Stock s : list) {
			if (s == null) {
				// asked for, but the stand-in has none: an empty record keeps the places
				m.NewRecord();
			} else {
				quote(m, s, ids, l2);
			}
		}
		return m;
	}

	/** Whether the user of c has the L2 right. */
	private boolean l2(Conn c) {
		return (mServer.rights(c) & BrokerServer.RIGHT_L2) != 0;
	}

	/** Members of board b that rose (id 42), stayed (43) or fell (44). */
	private int count(Stock b, int id) {
		int n = 0;
		for (Stock s : mServer.stocks()) {
			if (isMember(s, b.code) && Integer.signum(s.now - s.yesterday) == 43 - id) {
				n++;
			}
		}
		return n;
	}

	private static boolean isMember(Stock s, String board) {
		for (String b : s.boards) {
			if (b.equals(board)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 145/17: 1 market, 8 type (a board kind for market 9, 0 all), 9 sort, 10 start, 6 count.
	 * Market 100 is SH and SZ together; type 2 (A shares) takes in the SME (4) and ChiNext (8)
	 * shares.
	 */
	private void sortList(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		int market = q.GetFieldValueINT(1);
		int type = q.GetFieldValueINT(8);
		List<Stock> list = new ArrayList<Stock>();
		if (market == 101 && type == 1) {
			list = stocks(myList(c));
		} else {
			int t = market == 101 ? 1 : type; // 101/2: the indices
			for (Stock s : mServer.stocks()) {
				boolean inMarket = market == 101 || market == 100 ? s.market == 1 || s.market == 2 : s.market == market;
				boolean inType = s.type == t || (market == 9 && t == 0) || (t == 2 && (s.type == 4 || s.type == 8));
				if (inMarket && inType) {
					list.add(s);
				}
			}
		}
		MDBF head = new MDBF();
		head.AddFieldINT(1, q.GetFieldValueINT(9));
		head.AddFieldINT(2, type);
		head.AddFieldINT(3, market);
		page(c, h, head, sort(list, q.GetFieldValueINT(9), l2(c)), q);
	}

	/**
	 * Replies with the head table (given fields and 4 total, 5 start) and the quote table of the
	 * page [start, start+count) of list.
	 */
	private void page(Conn c, MC_FrameHead h, MDBF head, List<Stock> list, MDBF q) throws IOException {
		int start = Math.max(0, Math.min(q.GetFieldValueINT(10), list.size()));
		int end = Math.min(list.size(), start + Math.max(0, q.GetFieldValueINT(6)));
		if (head == null) {
			head = new MDBF();
		}
		head.AddFieldINT(4, list.size());
		head.AddFieldINT(5, start);
		send(c, h, head, list.subList(start, end), q.GetFieldValueString(3) + q.GetFieldValueString(4));
	}

	/** Replies with head (when not null) and the quote table of list, which loses rows at its end until one frame holds it. */
	private void send(Conn c, MC_FrameHead h, MDBF head, List<Stock> list, String ids) throws IOException {
		byte[] d = new byte[Conn.MAX_PIECE];
		int n = head == null ? 0 : head.MakePackage(d, 0, d.length);
		int len;
		while ((len = quotes(list, ids, l2(c)).MakePackage(d, n, d.length - n)) < 0) {
			list = list.subList(0, list.size() - 1);
		}
		c.reply(h, d, 0, n + len);
	}

	/** list in the order of sort type; a type not known (or of L2 data without l2) keeps the order (the sort is stable). */
	private List<Stock> sort(List<Stock> list, int sort, boolean l2) {
		int t = sort & 0x7f;
		final int type = t >= 8 && t <= 14 && !l2 ? 0 : t;
		Comparator<Stock> order = new Comparator<Stock>() {
			public int compare(Stock a, Stock b) {
				return type == 15 ? a.code.compareTo(b.code) : Long.compare(sortValue(a, type), sortValue(b, type));
			}
		};
		Collections.sort(list, (sort & 0x80) != 0 ? Collections.reverseOrder(order) : order);
		return list;
	}

	/** The value of s that sort type orders by; 0 when s lacks it or the type is not known. */
	private long sortValue(Stock s, int type) {
		switch (type) {
		case 1: return s.yesterday == 0 ? 0 : (s.now - s.yesterday) * 1000000L / s.yesterday;
		case 2: return s.now - s.yesterday;
		case 3: return s.now;
		case 6: return s.volume;
		case 7: return s.amount;
		case 16: return s.yesterday;
		case 23: return s.market == 9 ? count(s, 42) : 0;
		case 24: return s.open;
		case 4: // turnover
		case 8: case 9: case 10: case 11: case 12: case 13: case 14: // main force 101-107
			Long m = s.more.get(type == 4 ? 15 : type + 93);
			return m == null ? 0 : m;
		default:
			return 0;
		}
	}

	/** 145/23: MDBF 5 list of the indices; the reply and the pushes are their quote tables. */
	private void indexPush(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		Subscription sub = new Subscription();
		sub.conn = c;
		sub.head = h;
		sub.stocks.addAll(stocks(q.GetFieldValueString(5)));
		subscribe(sub);
		c.reply(h, quotes(sub.stocks, "", false));
	}

	/** Keeps sub in place of the connection's earlier one of the same request type. */
	private void subscribe(Subscription sub) {
		synchronized (mSubs) {
			for (int i = mSubs.size() - 1; i >= 0; i--) {
				if (mSubs.get(i).conn == sub.conn && mSubs.get(i).head.ChildType == sub.head.ChildType) {
					mSubs.remove(i);
				}
			}
			mSubs.add(sub);
		}
	}

	/** Key of the user's list in mLists: the user, or the connection of a guest. */
	private static String key(Conn c) {
		return c.user == null || c.user.length() == 0 ? "#" + c.session : c.user;
	}

	private synchronized String myList(Conn c) {
		Object[] mine = mLists.get(key(c));
		return mine == null ? "" : (String) mine[1];
	}

	/**
	 * 145/53: LineStep 1 action, 2 user, 3 date-time of the client's list, 4 its list. The reply
	 * has the same fields and 5: 2 when the client must take the server's list, else 1.
	 */
	private void myStocks(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		LineStep q = new LineStep();
		q.AddData(d, n);
		String user = c.user == null ? "" : c.user;
		long version = q.GetFieldDate(3) * 1000000L + q.GetFieldTime(3);
		String list = q.GetFieldString(4);
		int flag = 1;
		synchronized (this) {
			Object[] mine = mLists.get(key(c));
			if (mine == null || version > (Long) mine[0]) {
				mLists.put(key(c), new Object[] { version, list });
			} else if (version < (Long) mine[0]) {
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

	/**
	 * 145/51: the list of 5, in PackageNum pieces; the last piece stores it with the time of now
	 * and is answered with 1 result (0 stored), 2 that time (epoch ms).
	 */
	private void upload(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		String list;
		synchronized (this) {
			StringBuilder sb = h.PackageNo == 0 || !mUploads.containsKey(c) ? new StringBuilder() : mUploads.get(c);
			String piece = q.GetFieldValueString(5);
			sb.append(sb.length() > 0 && piece.length() > 0 ? ";" : "").append(piece);
			mUploads.put(c, sb);
			if (h.PackageNo + 1 < h.PackageNum) {
				return;
			}
			mUploads.remove(c);
			list = sb.toString();
		}
		long now = System.currentTimeMillis();
		synchronized (this) {
			mLists.put(key(c), new Object[] { STD.getCurDate(now) * 1000000L + STD.getCurTime(now), list });
		}
		MDBF m = new MDBF();
		m.AddFieldINT(1, 0);
		m.AddFieldINT(2, now);
		c.reply(h, m);
	}

	/**
	 * 145/52: 25 time of the client's copy (epoch ms). The reply: head table 1 flag (1 the list
	 * follows, 0 the client's copy is current), 2 time of the list (epoch ms), then the stocks
	 * (1 code, 12 name, 1000 market, 1001 zqlb); the longest list (200 stocks) fits one frame.
	 */
	private void download(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		Object[] mine;
		synchronized (this) {
			mine = mLists.get(key(c));
		}
		long version = mine == null ? 0 : (Long) mine[0];
		long time = version == 0 ? 0
				: STD.getDataTime((int) (version / 1000000), (int) (version % 1000000));
		int flag = time > q.GetFieldValueINT64(25) ? 1 : 0;
		MDBF head = new MDBF();
		head.AddFieldINT(1, flag);
		head.AddFieldINT(2, time);
		MDBF m = new MDBF();
		for (PublicData.STOCKINFO si : CMobileProt.ParseCodeList(flag == 1 ? (String) mine[1] : "")) {
			Stock s = mServer.stock(si.market, si.code);
			m.NewRecord();
			m.AddFieldString(1, si.code);
			m.AddFieldStringW(12, s == null ? "" : s.name);
			m.AddFieldINT(1000, si.market);
			m.AddFieldINT(1001, s == null ? 0 : s.zqlb);
		}
		byte[] d = new byte[Conn.MAX_PIECE];
		int n = head.MakePackage(d, 0, d.length);
		if (m.GetRecNum() > 0) {
			n += m.MakePackage(d, n, d.length - n);
		}
		c.reply(h, d, 0, n);
	}

	/**
	 * Pushes to every live subscriber the subscribed indices' quotes as 145/22 and the page of its
	 * last 145/17 again as 145/17, both with DataFlag 2.
	 */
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
			MC_FrameHead h = sub.conn.head(145, sub.query == null ? 22 : 17, sub.head.PageID, sub.head.RequestCode, sub.head.crypt);
			h.DataFlag = 2;
			try {
				if (sub.query != null) {
					sortList(sub.conn, h, sub.query);
					continue;
				}
				byte[] d = new byte[Conn.MAX_PIECE];
				int n = quotes(sub.stocks, "", false).MakePackage(d, 0, d.length);
				sub.conn.send(h, d, 0, n);
			} catch (IOException e) {
				sub.conn.close();
			}
		}
	}
}
