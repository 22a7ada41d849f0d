package stubserver;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.tools.STD;

/**
 * Stand-in for the broker's quote server, the parts of the stock detail screen, from
 * stubs/data/detail.txt: 145/10 the quote of one security with its order book, which also
 * subscribes the connection to it (one security a connection; pushed again every PUSH_MS as 145/10
 * with DataFlag 2, page and request code of the 10 request: to the trend pages 13 and 101 with the
 * last minute); 13 and 33 the day's minutes; 14 the last deals; 31 the candles of a cycle
 * (days from the data and today's quote, weeks and months built from the days, 5 to 60 minutes
 * from today's minutes; candles beyond the first CANDLES follow as 32 frames); 8 the HK broker
 * firm of a seat. The HK ten levels and broker queues go only to users with the HK right, the
 * main-force figures only to users with the L2 right. A security the server doesn't hold gets an
 * error frame.
 */
public class DetailPart implements Part {
	public static final long PUSH_MS = 5000;
	/** candles of one 31 or 32 frame */
	private static final int CANDLES = 100;

	private final BrokerServer mServer;
	private final HashMap<Stock, Detail> mDetails = new HashMap<Stock, Detail>();
	/** B rows: first seat, last seat, short name, name */
	private final ArrayList<String[]> mFirms = new ArrayList<String[]>();
	private final ArrayList<Subscription> mSubs = new ArrayList<Subscription>();

	/** The rows of detail.txt of one security, prices in 1/10000. */
	private static class Detail {
		/** minutes: price, volume */
		long[][] minutes = new long[0][];
		/** daily bars before today: open, high, low, close, volume, amount (1/100 yuan) */
		long[][] days = new long[0][];
		/** deals: minute of the day, price, volume, flag */
		long[][] deals = new long[0][];
		/** buy prices, buy volumes, sell prices, sell volumes */
		long[][] book;
		/** broker queues: buy, sell */
		long[][] queues;
		/** F row */
		long[] figures;
		/** main force: counts, volumes, amounts (1/100 yuan), holding ratios */
		long[][] force;
	}

	private static class Subscription {
		Conn conn;
		int page;
		int requestCode;
		Stock stock;
	}

	public DetailPart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("detail.txt")) {
			if (f[0].equals("B")) {
				mFirms.add(new String[] { f[1], f[2], f[3], f[4] });
				continue;
			}
			Stock s = server.stock(Integer.parseInt(f[1]), f[2]);
			Detail d = mDetails.get(s);
			if (d == null) {
				d = new Detail();
				mDetails.put(s, d);
			}
			long[][] v = groups(f[3]);
			switch (f[0].charAt(0)) {
			case 'T': d.minutes = v; break;
			case 'D':
				d.days = v;
				for (long[] b : v) {
					b[5] *= 100; // amounts in 1/100 yuan, as Stock.amount
				}
				break;
			case 'K': d.deals = v; break;
			case 'Q': d.book = v; break;
			case 'S': d.queues = v; break;
			case 'F':
				d.figures = v[0];
				if (s.zqlb == 1) { // an index's rising, flat and falling members go with its quote everywhere
					for (int i = 1; i <= 3; i++) {
						s.more.put(41 + i, v[0][i]);
					}
				}
				break;
			default:
				d.force = v;
				for (int i = 0; i < v[2].length; i++) {
					v[2][i] *= 100; // amounts in 1/100 yuan, as Stock.amount
				}
				break;
			}
		}
		for (int child : new int[] { 8, 10, 13, 14, 31, 33 }) {
			server.addPart(145, child, this);
		}
		server.timer.schedule(new TimerTask() {
			public void run() {
				push();
			}
		}, PUSH_MS, PUSH_MS);
	}

	/** The numbers of "a,b;c,d": those with a '.' (prices) in 1/10000, the rest as they are. */
	private static long[][] groups(String s) {
		String[] g = s.split(";");
		long[][] ret = new long[g.length][];
		for (int i = 0; i < g.length; i++) {
			String[] n = g[i].split(",");
			ret[i] = new long[n.length];
			for (int j = 0; j < n.length; j++) {
				ret[i][j] = n[j].contains(".") ? Stock.price(n[j]) : Long.parseLong(n[j]);
			}
		}
		return ret;
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		if (h.ChildType == 8) {
			firm(c, h, q.GetFieldValueString(26));
			return;
		}
		Stock s = mServer.stock(q.GetFieldValueINT(1), q.GetFieldValueString(2));
		if (s == null) {
			c.error(h, 0, h.ChildType == 31 ? "没有该证券的K线数据" : "没有该证券的行情");
			return;
		}
		Detail dt = detail(s);
		switch (h.ChildType) {
		case 10:
			subscribe(c, h, s);
			c.reply(h, quote(c, s, dt));
			break;
		case 14:
			c.reply(h, ticks(dt, q.GetFieldValueINT(6)));
			break;
		case 31:
			candles(c, h, s, dt, q.GetFieldValueINT(14), q.GetFieldValueINT(16), q.GetFieldValueINT(6));
			break;
		default: // 13, 33
			reply(c, h, quote(c, s, dt), points(s, dt, 0));
			break;
		}
	}

	private Detail detail(Stock s) {
		Detail d = mDetails.get(s);
		return d == null ? new Detail() : d;
	}

	/** The reply of two tables back to back. */
	private static void reply(Conn c, MC_FrameHead h, MDBF head, MDBF table) throws IOException {
		byte[] b = new byte[Conn.MAX_PIECE];
		int n = head.MakePackage(b, 0, b.length);
		int m = table.MakePackage(b, n, b.length - n);
		if (n < 0 || m < 0) {
			throw new IOException("reply too big for one frame");
		}
		c.send(c.replyHead(h), b, 0, n + m);
	}

	// ------------------------------------------------------------------ quote

	/**
	 * The quote record of Stock.addTo with the further fields of the stock (an index: its members 42-44) and the figures: 8 last
	 * deal volume, 70/71 price limits (SH and SZ but bonds: 10 %, ChiNext 20 %), 14 volume ratio, 40/41
	 * bid-ask ratio and difference, 75/62 outer and inner volume, stocks 16 P/E, 87/88 per share,
	 * 83/80 shares, 85/84 values (in 1/100 yuan, as amounts); 1010-1013 five levels;
	 * for the HK right 1014-1019, for the L2 right 1020-1024.
	 */
	private MDBF quote(Conn c, Stock s, Detail d) {
		MDBF m = new MDBF();
		s.addTo(m);
		for (Map.Entry<Integer, Long> e : s.more.entrySet()) {
			m.AddFieldINT(e.getKey(), e.getValue().intValue());
		}
		int rights = mServer.rights(c);
		long now, yesterday, volume;
		synchronized (s) {
			now = s.now;
			yesterday = s.yesterday;
			volume = s.volume;
		}
		if (d.deals.length > 0) {
			m.AddFieldINT(8, d.deals[d.deals.length - 1][2]);
		}
		if (s.zqlb == 0 && (s.market == 1 || s.market == 2) && s.type != 6) {
			int pct = s.code.startsWith("300") ? 20 : 10;
			m.AddFieldINT(70, Math.round(yesterday * (100 + pct) / 10000.0) * 100);
			m.AddFieldINT(71, Math.round(yesterday * (100 - pct) / 10000.0) * 100);
		}
		long ratio = volumeRatio(s, d, volume, d.minutes.length);
		if (ratio > 0) {
			m.AddFieldINT(14, ratio);
		}
		if (d.book != null) {
			long buy = sum(d.book[1]), sell = sum(d.book[3]);
			m.AddFieldINT(40, buy + sell == 0 ? 0 : (buy - sell) * 1000000 / (buy + sell));
			m.AddFieldINT(41, buy - sell);
			m.AddFieldString(1010, list(d.book[0], 5));
			m.AddFieldString(1011, list(d.book[1], 5));
			m.AddFieldString(1012, list(d.book[2], 5));
			m.AddFieldString(1013, list(d.book[3], 5));
			if (s.market == 3 && (rights & BrokerServer.RIGHT_HK) != 0) {
				m.AddFieldString(1014, list(d.book[0], 10));
				m.AddFieldString(1015, list(d.book[1], 10));
				m.AddFieldString(1016, list(d.book[2], 10));
				m.AddFieldString(1017, list(d.book[3], 10));
				if (d.queues != null) {
					m.AddFieldString(1018, list(d.queues[0], 40));
					m.AddFieldString(1019, list(d.queues[1], 40));
				}
			}
		}
		long[] f = d.figures;
		if (f != null) {
			m.AddFieldINT(75, f[0]);
			m.AddFieldINT(62, volume - f[0]);
			if (s.zqlb == 0) {
				m.AddFieldINT(83, f[1]);
				m.AddFieldINT(80, f[2]);
				m.AddFieldINT(16, f[3] == 0 ? 0 : now * 10000 / f[3]);
				m.AddFieldINT(88, f[3]);
				m.AddFieldINT(87, f[4]);
				m.AddFieldINT(85, f[1] * now / 100);
				m.AddFieldINT(84, f[2] * now / 100);
			}
		}
		if (d.force != null && (rights & BrokerServer.RIGHT_L2) != 0) {
			long[] net = new long[4];
			for (int i = 0; i < 4; i++) {
				net[i] = d.force[2][i] - d.force[2][i + 4];
			}
			m.AddFieldString(1020, list(d.force[0], 8));
			m.AddFieldString(1021, list(d.force[1], 8));
			m.AddFieldString(1022, list(d.force[2], 8));
			m.AddFieldString(1023, list(net, 4));
			m.AddFieldString(1024, list(d.force[3], 8));
		}
		return m;
	}

	/**
	 * Volume a minute over the first points against the mean volume a trading minute of the
	 * last five days, x 10000; 0 without days.
	 */
	private static long volumeRatio(Stock s, Detail d, long volume, int points) {
		int n = Math.min(5, d.days.length);
		if (n == 0 || points == 0) {
			return 0;
		}
		long days = 0;
		for (int i = d.days.length - n; i < d.days.length; i++) {
			days += d.days[i][4];
		}
		return days == 0 ? 0 : volume * 10000L * n * tradeMinutes(s) / points / days;
	}

	private static long sum(long[] v) {
		long n = 0;
		for (long x : v) {
			n += x;
		}
		return n;
	}

	/** The first n numbers of v as a comma list (0 for those v lacks). */
	private static String list(long[] v, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? "," : "").append(i < v.length ? v[i] : 0);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ minutes and deals

	/**
	 * The points from first on: 3 point, 1 price, 2 average (volume-weighted price so far),
	 * 9 volume, 10 amount (the day's amount shared by price x volume), 5 volume ratio so far.
	 */
	private static MDBF points(Stock s, Detail d, int first) {
		long amount, volume;
		synchronized (s) {
			amount = s.amount;
			volume = s.volume;
		}
		double pv = 0;
		for (long[] p : d.minutes) {
			pv += (double) p[0] * p[1];
		}
		MDBF m = new MDBF();
		double sumPv = 0;
		long sumV = 0;
		for (int i = 0; i < d.minutes.length; i++) {
			long[] p = d.minutes[i];
			sumPv += (double) p[0] * p[1];
			sumV += p[1];
			if (i < first) {
				continue;
			}
			m.NewRecord();
			m.AddFieldINT(3, i);
			m.AddFieldINT(1, (int) p[0]);
			m.AddFieldINT(2, sumV == 0 ? (int) p[0] : (int) Math.round(sumPv / sumV));
			m.AddFieldINT(9, p[1]);
			m.AddFieldINT(10, pv == 0 ? 0 : Math.round(amount * p[0] * p[1] / pv));
			m.AddFieldINT(5, (int) volumeRatio(s, d, sumV, i + 1));
		}
		return m;
	}

	/** The last count deals, oldest first: 1 minute, 2 price, 3 volume, 4 flag. */
	private static MDBF ticks(Detail d, int count) {
		MDBF m = new MDBF();
		for (int i = Math.max(0, d.deals.length - count); i < d.deals.length; i++) {
			m.NewRecord();
			m.AddFieldINT(1, (int) d.deals[i][0]);
			m.AddFieldINT(2, (int) d.deals[i][1]);
			m.AddFieldINT(3, (int) d.deals[i][2]);
			m.AddFieldINT(4, (int) d.deals[i][3]);
		}
		return m;
	}

	/** The session lengths added up: 240 for SH and SZ, 330 for HK. */
	private static int tradeMinutes(Stock s) {
		long[] t = sessions(s);
		int n = 0;
		for (int i = 0; i + 1 < t.length; i += 2) {
			n += t[i + 1] - t[i];
		}
		return n;
	}

	/** The minute of the day of point p; a session's end is shared with the next open. */
	private static int minuteOf(Stock s, int p) {
		long[] t = sessions(s);
		for (int i = 0; i + 1 < t.length; i += 2) {
			if (p <= t[i + 1] - t[i]) {
				return (int) t[i] + p;
			}
			p -= t[i + 1] - t[i];
		}
		return (int) t[t.length - 1];
	}

	/** The sessions "start,end,..." of the stock's quote record. */
	private static long[] sessions(Stock s) {
		MDBF m = new MDBF();
		s.addTo(m);
		return groups(m.GetFieldValueString(1004))[0];
	}

	// ------------------------------------------------------------------ K-line

	/**
	 * 31: the last count candles up to date last of cycle 1 day, 2 week, 3 month, 4 5, 6 15, 7 30,
	 * 5 60 minutes: quote table + candle table (11 date, 12 time hhmmss, 13-16 open, high, low,
	 * close, 17 volume, 6 amount), oldest first.
	 */
	private void candles(Conn c, MC_FrameHead h, Stock s, Detail d, int cycle, int last, int count)
			throws IOException {
		ArrayList<long[]> bars;
		int[] minutes = { 0, 0, 0, 0, 5, 60, 15, 30 };
		if (cycle >= 1 && cycle <= 3) {
			bars = days(s, d, cycle);
		} else if (cycle >= 4 && cycle <= 7) {
			bars = minuteBars(s, d, minutes[cycle]);
		} else {
			c.error(h, 0, "不支持的K线周期");
			return;
		}
		int end = 0;
		while (end < bars.size() && bars.get(end)[0] <= last) {
			end++;
		}
		int start = Math.max(0, end - count);
		reply(c, h, quote(c, s, d), candleTable(bars, start, Math.min(end, start + CANDLES)));
		MC_FrameHead more = c.head(145, 32, h.PageID, h.RequestCode, h.crypt);
		for (int i = start + CANDLES; i < end; i += CANDLES) {
			byte[] b = new byte[Conn.MAX_PIECE];
			int n = candleTable(bars, i, Math.min(end, i + CANDLES)).MakePackage(b, 0, b.length);
			c.send(more, b, 0, n);
		}
	}

	private static MDBF candleTable(ArrayList<long[]> bars, int from, int to) {
		MDBF m = new MDBF();
		int[] ids = { 11, 12, 13, 14, 15, 16, 17, 6 };
		for (int i = from; i < to; i++) {
			m.NewRecord();
			for (int j = 0; j < ids.length; j++) {
				if (j < 6) {
					m.AddFieldINT(ids[j], (int) bars.get(i)[j]);
				} else {
					m.AddFieldINT(ids[j], bars.get(i)[j]);
				}
			}
		}
		return m;
	}

	/**
	 * The days (date, 0, open, high, low, close, volume, amount): those of the data on the weekdays
	 * before today, then today's from the quote; cycle 2 and 3 join them by week (Monday to
	 * Sunday) and by month, dated on their last day.
	 */
	private static ArrayList<long[]> days(Stock s, Detail d, int cycle) {
		ArrayList<long[]> days = new ArrayList<long[]>();
		LocalDate today = date(STD.getCurDate(System.currentTimeMillis()));
		LocalDate day = today;
		for (int i = d.days.length - 1; i >= 0; i--) {
			do {
				day = day.minusDays(1);
			} while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
			long[] b = d.days[i];
			days.add(0, new long[] { yyyymmdd(day), 0, b[0], b[1], b[2], b[3], b[4], b[5] });
		}
		synchronized (s) {
			days.add(new long[] { yyyymmdd(today), 0, s.open, s.high, s.low, s.now, s.volume, s.amount });
		}
		if (cycle == 1) {
			return days;
		}
		ArrayList<long[]> ret = new ArrayList<long[]>();
		long key = -1;
		for (long[] b : days) {
			LocalDate t = date((int) b[0]);
			long k = cycle == 2 ? yyyymmdd(t.with(DayOfWeek.MONDAY)) : b[0] / 100;
			if (k != key) {
				ret.add(b.clone());
				key = k;
			} else {
				join(ret.get(ret.size() - 1), b);
			}
		}
		return ret;
	}

	/** Bars of n minutes from today's minutes, timed at their end; point 0 (the open) joins the first. */
	private static ArrayList<long[]> minuteBars(Stock s, Detail d, int n) {
		ArrayList<long[]> ret = new ArrayList<long[]>();
		long today = STD.getCurDate(System.currentTimeMillis());
		MDBF pts = points(s, d, 0);
		int bar = -1;
		for (int p = 0; p < d.minutes.length; p++) {
			pts.Goto(p);
			long price = pts.GetFieldValueINT(1);
			long[] b = { today, 0, price, price, price, price, pts.GetFieldValueINT64(9), pts.GetFieldValueINT64(10) };
			int k = p == 0 ? 0 : (p - 1) / n;
			if (k != bar) {
				int end = minuteOf(s, Math.min((k + 1) * n, tradeMinutes(s)));
				b[1] = end / 60 * 10000 + end % 60 * 100;
				ret.add(b);
				bar = k;
			} else {
				join(ret.get(ret.size() - 1), b);
			}
		}
		return ret;
	}

	/** Adds bar b to bar to: high, low, close, volume and amount; to keeps its open, date and time when minutes. */
	private static void join(long[] to, long[] b) {
		if (to[1] == 0) {
			to[0] = b[0];
		}
		to[3] = Math.max(to[3], b[3]);
		to[4] = Math.min(to[4], b[4]);
		to[5] = b[5];
		to[6] += b[6];
		to[7] += b[7];
	}

	private static LocalDate date(int yyyymmdd) {
		return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
	}

	private static long yyyymmdd(LocalDate d) {
		return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
	}

	// ------------------------------------------------------------------ broker firms

	/** 8: 26 the seat asked, 27 first and 28 last seat of its firm, 29 short name, 30 name. */
	private void firm(Conn c, MC_FrameHead h, String seat) throws IOException {
		int n;
		try {
			n = Integer.parseInt(seat.trim());
		} catch (NumberFormatException e) {
			n = -1;
		}
		for (String[] f : mFirms) {
			if (n >= Integer.parseInt(f[0]) && n <= Integer.parseInt(f[1])) {
				MDBF m = new MDBF();
				m.AddFieldString(26, seat);
				m.AddFieldINT(27, Integer.parseInt(f[0]));
				m.AddFieldINT(28, Integer.parseInt(f[1]));
				m.AddFieldStringW(29, f[2]);
				m.AddFieldStringW(30, f[3]);
				c.reply(h, m);
				return;
			}
		}
		c.error(h, 0, "没有该经纪席位");
	}

	// ------------------------------------------------------------------ push

	private void subscribe(Conn c, MC_FrameHead h, Stock s) {
		Subscription sub = new Subscription();
		sub.conn = c;
		sub.page = h.PageID;
		sub.requestCode = h.RequestCode;
		sub.stock = s;
		synchronized (mSubs) {
			for (int i = mSubs.size() - 1; i >= 0; i--) {
				if (mSubs.get(i).conn == c) {
					mSubs.remove(i);
				}
			}
			mSubs.add(sub);
		}
	}

	/** Pushes each subscribed quote (and to the trend pages its last minute) to the live connections. */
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
			Detail d = detail(sub.stock);
			MC_FrameHead h = sub.conn.head(145, 10, sub.page, sub.requestCode, 0);
			h.DataFlag = 2;
			byte[] b = new byte[Conn.MAX_PIECE];
			int n = quote(sub.conn, sub.stock, d).MakePackage(b, 0, b.length);
			if ((sub.page == 13 || sub.page == 101) && d.minutes.length > 0) {
				n += points(sub.stock, d, d.minutes.length - 1).MakePackage(b, n, b.length - n);
			}
			try {
				sub.conn.send(h, b, 0, n);
			} catch (IOException e) {
				sub.conn.close();
			}
		}
	}
}
