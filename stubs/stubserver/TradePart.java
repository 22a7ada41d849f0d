package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

import obnonia.qlmobile.data.CDataEncrypt;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.net.MC_FrameHead;
import obnonia.qlmobile.tools.MIniFile;

/**
 * Stand-in for the broker's trade server, the core that the order areas build on (the SMS
 * check 144/20, 21 of the trade link is SystemPart's). On one trade connection:
 * <ul>
 * <li>146/0 key exchange as Trade_Request does it: the request comes under DEFAULT_KEY with the
 * client's 1024 random bytes (field 21); the reply (field 21, the server's random text) goes
 * under MD5 of those bytes, and from then on both sides use MD5 of the server's text.</li>
 * <li>146/1 login (20 account type: 1 fund account, else a holder account of market 7; 24
 * attribute; 22 account; 16 or 2 password; 54/55 safe type and value): an error frame with the
 * reason, or first 146/17 (stubs/data/trade_server.ini as UTF-16 text, its comments left out,
 * when field 49 is not its version) and then the two tables AccountInfo reads: the account
 * and its holder accounts. 146/207 sends the one-time code of safe type 5 by SMS (sms(phone));
 * 146/205 syncs a token (safe type 4) from two consecutive codes.</li>
 * <li>After the login, the requests registered with on(child, handler), under the account's lock
 * and only for the fund account of the login (field 1). The core's own: 2 money per currency
 * (a total in HK$ first), 10 positions (7 market / 8 code narrow it), 5 today's orders, 6 orders
 * of a date range, 7 open orders, 3 today's fills, 4 fills of a range, 11 fills of a range per
 * order, 8 today's cash movements, 9 and 13 cash movements of a range, 12 stock movements of a
 * range, 34 fees, 19 the suitability check of a security before an order and 21/22 the text and
 * the signing of its agreement, 200/201 personal info, 210/211 reserved text. Lists are paged
 * by fields 11 (first) and 12 (count) and carry their total; ranges are fields 31/32 (12, 13:
 * 20/21) as yyyy/MM/dd.</li>
 * </ul>
 * A later part adds its requests with on(child, handler) (on148 for MainType 148) and works on
 * Req.acc (TradeAccount: addOrder, fill, cancel, move...), with quote()/last() for prices (and
 * addQuote for securities only the trade server quotes; the positions list gives 80/81 from
 * last() for every market but HK) and fee()/fees() for the fee schedule of 146/34; work it does
 * outside a request (matching on a timer) holds the account's lock too. Data:
 * stubs/data/trade_accounts.txt, trade_server.ini.
 */
public class TradePart implements Part {
	private static final SecureRandom RANDOM = new SecureRandom();
	/** the currency the money list totals in (HK$) */
	public static final int BASE_HBDM = 4;

	public interface Handler {
		void handle(Req r) throws IOException;
	}

	/** A request of a logged-in trade connection. */
	public static class Req {
		public final TradePart part;
		public final Conn conn;
		public final MC_FrameHead head;
		public final MDBF q;
		public final TradeAccount acc;

		Req(TradePart part, Conn conn, MC_FrameHead head, MDBF q, TradeAccount acc) {
			this.part = part;
			this.conn = conn;
			this.head = head;
			this.q = q;
			this.acc = acc;
		}

		public int i(int id) {
			return q.GetFieldValueINT(id);
		}

		public String s(int id) {
			return q.GetFieldValueString(id);
		}

		public void reply(MDBF m) throws IOException {
			conn.reply(head, m);
		}

		/** The rows of m from field 11 on, at most field 12 of them (all when 0), as many as one frame holds. */
		public void list(MDBF m) throws IOException {
			byte[] d = new byte[Conn.MAX_PIECE];
			int num = i(12) > 0 ? i(12) : m.GetRecNum();
			int n;
			while ((n = m.MakePackage(i(11), num, d, 0, d.length)) < 0 && num > 1) {
				num--;
			}
			if (n < 0) {
				throw new IOException("trade list row too big");
			}
			conn.reply(head, d, 0, n);
		}

		public void error(String text) throws IOException {
			conn.error(head, 0, text);
		}

		/** True when field 2 is the trade password; else sends the error "委托密码有误" (the app then asks for it again). */
		public boolean tradePassword() throws IOException {
			if (acc.password.equals(s(2))) {
				return true;
			}
			error("委托密码有误");
			return false;
		}

		/** Whether date (yyyyMMdd) lies in the range of fields from and to ("yyyy/MM/dd"; empty = open). */
		public boolean inRange(String date, int from, int to) {
			String a = s(from).replaceAll("\\D", ""), b = s(to).replaceAll("\\D", "");
			return (a.length() == 0 || date.compareTo(a) >= 0) && (b.length() == 0 || date.compareTo(b) <= 0);
		}
	}

	private final BrokerServer mServer;
	private final LinkedHashMap<String, TradeAccount> mAccounts = new LinkedHashMap<String, TradeAccount>();
	/** hbdm -> {name, value in HK$ of one unit} */
	private final LinkedHashMap<Integer, String[]> mCurrencies = new LinkedHashMap<Integer, String[]>();
	/** market|hbdm|bs|rate|max|min|name */
	private final ArrayList<String[]> mFees = new ArrayList<String[]>();
	/** xysy|market|code prefix|title|text: the suitability agreements */
	private final ArrayList<String[]> mAgreements = new ArrayList<String[]>();
	private final byte[] mIni;
	private final String mIniVersion;
	private final HashMap<Integer, Handler> mHandlers = new HashMap<Integer, Handler>();
	private final WeakHashMap<Conn, TradeAccount> mSessions = new WeakHashMap<Conn, TradeAccount>();
	/** market|code -> a security only the trade server quotes (addQuote) */
	private final HashMap<String, Stock> mQuotes = new HashMap<String, Stock>();
	/** phone -> the SMS sent to it, last one */
	private final HashMap<String, String> mSms = new HashMap<String, String>();

	public TradePart(BrokerServer server) throws IOException {
		mServer = server;
		for (String[] f : BrokerServer.readData("trade_accounts.txt")) {
			String[] v = Arrays.copyOfRange(f, 1, f.length);
			if (f[0].equals("currency")) {
				mCurrencies.put(Integer.valueOf(v[0]), new String[] { v[1], v[2] });
			} else if (f[0].equals("fee")) {
				mFees.add(v);
			} else if (f[0].equals("agreement")) {
				mAgreements.add(v);
			} else if (f[0].equals("account")) {
				TradeAccount a = new TradeAccount(v);
				mAccounts.put(a.id, a);
			} else {
				load(mAccounts.get(v[0]), f[0], v);
			}
		}
		StringBuilder sb = new StringBuilder("\uFEFF");
		for (String line : BrokerServer.readText(BrokerServer.DATA + "trade_server.ini").split("\r?\n")) {
			if (line.trim().length() > 0 && !line.startsWith(";")) {
				sb.append(line).append("\r\n");
			}
		}
		MIniFile ini = new MIniFile();
		ini.setData(sb.toString());
		mIniVersion = ini.ReadString("config", "version", "");
		mIni = sb.append('\0').toString().getBytes(StandardCharsets.UTF_16BE);

		for (int child : new int[] { 0, 1, 205, 207 }) {
			server.addPart(146, child, this);
		}
		on(2, r -> money(r));
		on(10, r -> positions(r));
		on(5, r -> orders(r, false, true));
		on(6, r -> orders(r, false, false));
		on(7, r -> orders(r, true, true));
		on(3, r -> fills(r, true, false));
		on(4, r -> fills(r, false, false));
		on(11, r -> fills(r, false, true));
		on(8, r -> flows(r, false, true, 0, 0));
		on(9, r -> flows(r, false, false, 31, 32));
		on(13, r -> flows(r, false, false, 20, 21));
		on(12, r -> flows(r, true, false, 20, 21));
		on(34, r -> fees(r));
		on(19, r -> suitability(r));
		on(21, r -> suitability(r));
		on(22, r -> suitability(r));
		on(200, r -> personal(r));
		on(201, r -> personal(r));
		on(210, r -> reserved(r));
		on(211, r -> reserved(r));
	}

	private static void load(TradeAccount a, String kind, String[] v) {
		if (kind.equals("holder")) {
			TradeAccount.Holder h = new TradeAccount.Holder();
			h.market = Integer.parseInt(v[1]);
			h.gdzh = v[2];
			h.hbdm = Integer.parseInt(v[3]);
			a.holders.add(h);
		} else if (kind.equals("cash")) {
			a.cash(Integer.parseInt(v[1])).balance = new BigDecimal(v[2]);
		} else if (kind.equals("stock")) {
			TradeAccount.Position p = new TradeAccount.Position();
			p.market = Integer.parseInt(v[1]);
			p.code = v[2];
			p.name = v[3];
			p.qty = Long.parseLong(v[4]);
			p.cost = new BigDecimal(v[5]);
			TradeAccount.Holder h = a.holder(p.market);
			p.gdzh = h.gdzh;
			p.hbdm = h.hbdm;
			a.stocks.add(p);
		}
	}

	/** Registers the handler of 146/child: it gets the requests of logged-in connections. */
	public synchronized void on(int child, Handler h) {
		mHandlers.put(146 << 8 | child, h);
		mServer.addPart(146, child, this);
	}

	/** As on, for MainType 148 (finance contracts). */
	public synchronized void on148(int child, Handler h) {
		mHandlers.put(148 << 8 | child, h);
		mServer.addPart(148, child, this);
	}

	/** The handler of 146/child registered so far, null when none (a later part passes on to it what it doesn't answer). */
	public synchronized Handler handler(int child) {
		return mHandlers.get(146 << 8 | child);
	}

	/** The suitability agreement (xysy|market|code prefix|title|text) that orders of a security need, null when none. */
	public String[] agreement(int market, String code) {
		String[] a = null;
		for (String[] g : mAgreements) {
			if (Integer.parseInt(g[1]) == market && code.startsWith(g[2])) {
				a = g;
			}
		}
		return a;
	}

	public synchronized TradeAccount account(String id) {
		return mAccounts.get(id);
	}

	/** The quote of a security of a trade market (9 HK, 1/2 A shares), null when stocks.txt has none. */
	public Stock quote(int market, String code) {
		Stock s = mQuotes.get(market + "|" + code);
		return s != null ? s : mServer.stock(market == 9 ? 3 : market, code);
	}

	/** Adds a security only the trade server quotes (the US markets: the quote server has none); before the server starts. */
	public void addQuote(Stock s) {
		mQuotes.put(s.market + "|" + s.code, s);
	}

	/** The last price of a security, def when there is no quote. */
	public BigDecimal last(int market, String code, BigDecimal def) {
		Stock s = quote(market, code);
		return s == null || s.now <= 0 ? def : BigDecimal.valueOf(s.now, 4);
	}

	public String currencyName(int hbdm) {
		String[] c = mCurrencies.get(hbdm);
		return c == null ? "" : c[0];
	}

	/** Value in HK$ of one unit of a currency. */
	public BigDecimal rate(int hbdm) {
		String[] c = mCurrencies.get(hbdm);
		return c == null ? BigDecimal.ONE : new BigDecimal(c[1]);
	}

	/** The fees of a trade of amount (bs 1 buy, 2 sell) by the schedule of 146/34: each row's name and its amount x rate within [min, max]. */
	public LinkedHashMap<String, BigDecimal> fees(int market, int hbdm, int bs, BigDecimal amount) {
		LinkedHashMap<String, BigDecimal> fees = new LinkedHashMap<String, BigDecimal>();
		for (String[] f : mFees) {
			if (Integer.parseInt(f[0]) == market && Integer.parseInt(f[1]) == hbdm && Integer.parseInt(f[2]) == bs) {
				BigDecimal fee = amount.multiply(new BigDecimal(f[3])).max(new BigDecimal(f[5]));
				if (new BigDecimal(f[4]).signum() > 0) {
					fee = fee.min(new BigDecimal(f[4]));
				}
				fees.put(f[6], fee);
			}
		}
		return fees;
	}

	/** The sum of fees(). */
	public BigDecimal fee(int market, int hbdm, int bs, BigDecimal amount) {
		BigDecimal sum = BigDecimal.ZERO;
		for (BigDecimal fee : fees(market, hbdm, bs, amount).values()) {
			sum = sum.add(fee);
		}
		return sum.setScale(2, RoundingMode.HALF_UP);
	}

	/** The last SMS the trade server sent to phone, null when none: what the phone shows. */
	public synchronized String sms(String phone) {
		return mSms.get(phone);
	}

	/** The code a token of the seed shows at a minute (System.currentTimeMillis() / 60000): what the device shows. */
	public static String tokenCode(String seed, long minute) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((seed + ":" + minute).getBytes(StandardCharsets.UTF_8));
			int v = ((d[0] & 0x7f) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
			return String.format("%06d", v % 1000000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(Conn c, MC_FrameHead h, byte[] d, int n) throws IOException {
		MDBF q = new MDBF();
		q.SetPackage(d, 0, n);
		if (h.MainType == 146 && h.ChildType == 0) {
			connect(c, h, q);
			return;
		}
		if (h.MainType == 146 && (h.ChildType == 1 || h.ChildType == 205 || h.ChildType == 207)) {
			TradeAccount acc = find(q.GetFieldValueINT(20), q.GetFieldValueINT(7), q.GetFieldValueString(22));
			if (acc == null) {
				c.error(h, 0, "账号不存在");
				return;
			}
			synchronized (acc) {
				if (h.ChildType == 1) {
					login(c, h, q, acc);
				} else {
					safe(c, h, q, acc);
				}
			}
			return;
		}
		Handler handler;
		TradeAccount acc;
		synchronized (this) {
			handler = mHandlers.get(h.MainType << 8 | h.ChildType);
			acc = mSessions.get(c);
		}
		if (acc == null) {
			c.error(h, 0, "请先登录交易");
			return;
		}
		String zjzh = q.GetFieldValueString(1);
		if (zjzh.length() > 0 && !zjzh.equals(acc.id)) {
			c.error(h, 0, "资金账号与登录账号不符");
			return;
		}
		synchronized (acc) {
			handler.handle(new Req(this, c, h, q, acc));
		}
	}

	/** 146/0: the session key (see the class comment). */
	private void connect(Conn c, MC_FrameHead h, MDBF q) throws IOException {
		byte[] rand = q.GetFieldValueString(21).getBytes(StandardCharsets.ISO_8859_1);
		int len = rand.length > 0 && rand[rand.length - 1] == 0 ? rand.length - 1 : rand.length;
		byte[] key = new byte[16];
		CDataEncrypt.GetKeyFromRandData(rand, len, key, 16);
		String text = String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
		MDBF m = new MDBF();
		m.AddFieldString(20, q.GetFieldValueString(20));
		m.AddFieldString(21, text);
		c.tradeKey = key;
		c.reply(h, m);
		key = new byte[16];
		CDataEncrypt.GetKeyFromRandData(text.getBytes(StandardCharsets.US_ASCII), text.length(), key, 16);
		c.tradeKey = key;
		synchronized (this) {
			mSessions.remove(c);
		}
	}

	/** The account of a login: type 1 a fund account, any other a holder account (of market, when not 0). */
	private synchronized TradeAccount find(int type, int market, String user) {
		for (TradeAccount a : mAccounts.values()) {
			if (type == 1 ? a.id.equals(user) : holds(a, market, user)) {
				return a;
			}
		}
		return null;
	}

	private static boolean holds(TradeAccount a, int market, String gdzh) {
		for (TradeAccount.Holder h : a.holders) {
			if (h.gdzh.equals(gdzh) && (market == 0 || h.market == market)) {
				return true;
			}
		}
		return false;
	}

	private void login(Conn c, MC_FrameHead h, MDBF q, TradeAccount acc) throws IOException {
		String pwd = q.GetFieldValueString(16).length() > 0 ? q.GetFieldValueString(16) : q.GetFieldValueString(2);
		if (acc.att != q.GetFieldValueINT(24)) {
			c.error(h, 0, acc.att == 5 ? "该账号是融资融券账户，请选择融资融券账户属性" : "该账号不是融资融券账户");
			return;
		}
		if (!acc.password.equals(pwd)) {
			c.error(h, 0, "交易密码错误");
			return;
		}
		String err = checkSafe(acc, q.GetFieldValueINT(54), q.GetFieldValueString(55));
		if (err != null) {
			c.error(h, 0, err);
			return;
		}
		if (!mIniVersion.equals(q.GetFieldValueString(49))) {
			c.send(c.head(146, 17, 0, h.RequestCode, h.crypt), mIni, 0, mIni.length);
		}
		MDBF t1 = new MDBF();
		t1.AddFieldString(1, acc.id);
		t1.AddFieldStringW(23, acc.name);
		t1.AddFieldString(4, acc.yybdm);
		t1.AddFieldINT(34, acc.needPassword);
		t1.AddFieldINT(35, acc.firstLogin);
		t1.AddFieldStringW(50, acc.firstLogin == 1 ? "您是首次登录网上交易，请设置交易锁定时间等交易参数。" : "");
		t1.AddFieldString(21, TradeAccount.today());
		t1.AddFieldString(56, acc.lastDate);
		t1.AddFieldString(59, acc.lastTime);
		t1.AddFieldString(57, acc.lastIp);
		t1.AddFieldString(58, acc.lastMac);
		t1.AddFieldString(28, acc.idNo);
		t1.AddFieldStringW(29, acc.address);
		t1.AddFieldString(30, acc.zip);
		t1.AddFieldString(31, acc.email);
		t1.AddFieldString(32, acc.phone);
		t1.AddFieldString(33, acc.mobile);
		MDBF t2 = new MDBF();
		for (TradeAccount.Holder hd : acc.holders) {
			t2.NewRecord();
			t2.AddFieldString(5, hd.gdzh);
			t2.AddFieldINT(7, hd.market);
			t2.AddFieldINT(6, hd.hbdm);
		}
		byte[] d = new byte[Conn.MAX_PIECE];
		int n1 = t1.MakePackage(d, 0, d.length);
		int n2 = t2.MakePackage(d, n1, d.length - n1);
		c.reply(h, d, 0, n1 + n2);

		acc.firstLogin = 0;
		acc.lastDate = TradeAccount.today();
		acc.lastTime = TradeAccount.now();
		acc.lastIp = q.GetFieldValueString(43);
		acc.lastMac = q.GetFieldValueString(44);
		synchronized (this) {
			mSessions.put(c, acc);
		}
	}

	/** null when the safe type (54) and value (55) of a login satisfy the account, else why not. */
	private String checkSafe(TradeAccount acc, int type, String value) {
		if (acc.safeType != 4 && acc.safeType != 5) {
			return type == 4 || type == 5 ? "该账户未开通此安全认证方式" : null;
		}
		if (type != acc.safeType) {
			return acc.safeType == 4 ? "该账户须使用动态口令登录" : "该账户须使用短信口令登录";
		}
		if (type == 5) {
			if (acc.smsCode.length() == 0 || !acc.smsCode.equals(value)) {
				return "短信口令错误或已失效，请重新获取";
			}
			acc.smsCode = "";
			return null;
		}
		long now = System.currentTimeMillis() / 60000 + acc.tokenDrift;
		for (long m = now - 1; m <= now + 1; m++) {
			if (tokenCode(acc.token, m).equals(value)) {
				return null;
			}
		}
		return "动态口令错误";
	}

	/** 146/207: a one-time code by SMS (safe type 5); 146/205: token sync from two consecutive codes (60, 61). */
	private void safe(Conn c, MC_FrameHead h, MDBF q, TradeAccount acc) throws IOException {
		if (!acc.password.equals(q.GetFieldValueString(2))) {
			c.error(h, 0, "交易密码错误");
			return;
		}
		MDBF m = new MDBF();
		if (h.ChildType == 207) {
			if (acc.safeType != 5) {
				c.error(h, 0, "该账户未开通短信口令");
				return;
			}
			acc.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
			synchronized (this) {
				mSms.put(acc.mobile, "您的交易一次性口令是" + acc.smsCode + "，仅限本次登录使用。");
			}
			m.AddFieldStringW(60, "一次性口令已通过短信发送到您预留的手机" + acc.mobile.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2") + "，请查收。");
		} else {
			if (acc.safeType != 4) {
				c.error(h, 0, "该账户未使用动态口令");
				return;
			}
			long now = System.currentTimeMillis() / 60000;
			String c1 = q.GetFieldValueString(60), c2 = q.GetFieldValueString(61);
			long found = Long.MIN_VALUE;
			for (long s = now - 60; s <= now + 60 && found == Long.MIN_VALUE; s++) {
				if (tokenCode(acc.token, s).equals(c1) && tokenCode(acc.token, s + 1).equals(c2)) {
					found = s + 1;
				}
			}
			if (found == Long.MIN_VALUE) {
				c.error(h, 0, "口令同步失败，请输入口令牌上两个连续的口令");
				return;
			}
			acc.tokenDrift = (int) (found - now);
			m.AddFieldStringW(60, "口令同步成功");
		}
		c.reply(h, m);
	}

	// ---------------------------------------------------------------- the core's lists

	/** 146/2: a total in HK$ (6 = -1) first, then one record per currency (see AccountInfo.SetMoneyInfo). */
	private void money(Req r) throws IOException {
		TradeAccount a = r.acc;
		ArrayList<BigDecimal[]> rows = new ArrayList<BigDecimal[]>();
		BigDecimal[] sum = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		for (TradeAccount.Cash c : a.cash.values()) {
			BigDecimal mv = BigDecimal.ZERO;
			for (TradeAccount.Position p : a.stocks) {
				if (p.hbdm == c.hbdm) {
					mv = mv.add(last(p.market, p.code, p.cost).multiply(BigDecimal.valueOf(p.qty)));
				}
			}
			BigDecimal[] row = { c.balance, a.frozen(c.hbdm), mv, BigDecimal.valueOf(c.hbdm) };
			rows.add(row);
			for (int i = 0; i < 3; i++) {
				sum[i] = sum[i].add(row[i].multiply(rate(c.hbdm)));
			}
		}
		sum[3] = BigDecimal.valueOf(-1);
		rows.add(0, sum);
		MDBF m = new MDBF();
		for (BigDecimal[] row : rows) {
			int hbdm = row[3].intValue();
			String avail = TradeAccount.money(row[0].subtract(row[1]));
			m.NewRecord();
			m.AddFieldINT(6, hbdm);
			m.AddFieldStringW(15, hbdm == -1 ? "合计(" + currencyName(BASE_HBDM) + ")" : currencyName(hbdm));
			m.AddFieldString(20, TradeAccount.money(row[0]));
			m.AddFieldString(21, avail);
			m.AddFieldString(22, TradeAccount.money(row[0].add(row[2])));
			m.AddFieldString(23, TradeAccount.money(row[2]));
			m.AddFieldString(24, TradeAccount.money(row[1]));
			m.AddFieldString(25, TradeAccount.money(row[0]));
			m.AddFieldString(26, "0.00");
			m.AddFieldString(27, TradeAccount.money(row[2]));
			m.AddFieldString(28, TradeAccount.money(row[0].add(row[2])));
			m.AddFieldString(29, avail);
			m.AddFieldString(31, hbdm == -1 ? "1" : rate(hbdm).toPlainString());
			m.AddFieldString(34, TradeAccount.money(row[0]));
		}
		r.list(m);
	}

	/** 146/10: the positions, of market 7 and code 8 when given. */
	private void positions(Req r) throws IOException {
		MDBF m = new MDBF();
		for (TradeAccount.Position p : r.acc.stocks) {
			if ((r.i(7) == 0 || r.i(7) == p.market) && (r.s(8).length() == 0 || r.s(8).equals(p.code))) {
				BigDecimal last = last(p.market, p.code, p.cost);
				r.acc.addTo(m, p, last, currencyName(p.hbdm));
				if (p.market != 9) {
					// now and value; the app asks the quote server under market 3 (HK) for the others
					m.AddFieldString(80, TradeAccount.price(last));
					m.AddFieldString(81, TradeAccount.money(last.multiply(BigDecimal.valueOf(p.qty))));
				}
			}
		}
		r.list(m);
	}

	/** 146/5 today's, 6 a range's (31/32), 7 today's open orders. */
	private void orders(Req r, boolean open, boolean today) throws IOException {
		MDBF m = new MDBF();
		String day = TradeAccount.today();
		for (TradeAccount.Order o : r.acc.orders) {
			if ((today ? o.date.equals(day) : r.inRange(o.date, 31, 32)) && (!open || o.open())) {
				TradeAccount.addTo(m, o, currencyName(o.hbdm));
			}
		}
		r.list(m);
	}

	/** 146/3 today's, 4 a range's (31/32) fills; 11 those of a range summed per order. */
	private void fills(Req r, boolean today, boolean merge) throws IOException {
		String day = TradeAccount.today();
		List<TradeAccount.Fill> list = new ArrayList<TradeAccount.Fill>();
		LinkedHashMap<String, TradeAccount.Fill> merged = new LinkedHashMap<String, TradeAccount.Fill>();
		for (TradeAccount.Fill f : r.acc.fills) {
			if (!(today ? f.date.equals(day) : r.inRange(f.date, 31, 32))) {
				continue;
			}
			TradeAccount.Fill g = merge ? merged.get(f.wtbh) : null;
			if (g == null) {
				list.add(f);
				if (merge) {
					g = new TradeAccount.Fill();
					g.cjbh = f.cjbh;
					g.wtbh = f.wtbh;
					g.date = f.date;
					g.time = f.time;
					g.gdzh = f.gdzh;
					g.code = f.code;
					g.name = f.name;
					g.mmlbName = f.mmlbName;
					g.market = f.market;
					g.hbdm = f.hbdm;
					g.mmlb = f.mmlb;
					g.amount = g.fee = BigDecimal.ZERO;
					merged.put(f.wtbh, g);
				}
			}
			if (merge) {
				g.qty += f.qty;
				g.amount = g.amount.add(f.amount);
				g.fee = g.fee.add(f.fee);
				g.price = g.amount.divide(BigDecimal.valueOf(g.qty), 3, RoundingMode.HALF_UP);
			}
		}
		MDBF m = new MDBF();
		for (TradeAccount.Fill f : merge ? new ArrayList<TradeAccount.Fill>(merged.values()) : list) {
			TradeAccount.addTo(m, f, currencyName(f.hbdm));
		}
		r.list(m);
	}

	/** Cash (or stock) movements of today or of the range in fields from and to. */
	private void flows(Req r, boolean stock, boolean today, int from, int to) throws IOException {
		MDBF m = new MDBF();
		String day = TradeAccount.today();
		for (TradeAccount.Flow w : r.acc.flows) {
			if ((stock ? w.qty != 0 : w.amount.signum() != 0) && (today ? w.date.equals(day) : r.inRange(w.date, from, to))) {
				TradeAccount.addTo(m, w, stock, currencyName(w.hbdm));
			}
		}
		r.list(m);
	}

	/** 146/34: the fee schedule, 7 market, 6 currency, 21 bs, 22 rate, 23 max, 24 min, 20 name. */
	private void fees(Req r) throws IOException {
		MDBF m = new MDBF();
		for (String[] f : mFees) {
			m.NewRecord();
			m.AddFieldINT(7, Integer.parseInt(f[0]));
			m.AddFieldINT(6, Integer.parseInt(f[1]));
			m.AddFieldINT(21, Integer.parseInt(f[2]));
			m.AddFieldString(22, f[3]);
			m.AddFieldString(23, f[4]);
			m.AddFieldString(24, f[5]);
			m.AddFieldStringW(20, f[6]);
		}
		r.reply(m);
	}

	/**
	 * 146/19: 8 code, 7 market, 20 tsbz (1: the security needs an agreement), 22 xysy (the one
	 * still to sign, 0 when signed), 21 czlb (1: the app offers the signing), 19 msg; 21: the
	 * agreement xysy (22) as one record a paragraph (19); 22: signs it (23 dzlb 1).
	 */
	private void suitability(Req r) throws IOException {
		MDBF m = new MDBF();
		if (r.head.ChildType == 19) {
			String[] a = null;
			for (String[] g : mAgreements) {
				if (Integer.parseInt(g[1]) == r.i(7) && r.s(8).startsWith(g[2])) {
					a = g;
				}
			}
			boolean signed = a != null && r.acc.signed.contains(Integer.valueOf(a[0]));
			m.AddFieldString(8, r.s(8));
			m.AddFieldINT(7, r.i(7));
			m.AddFieldINT(20, a == null ? 0 : 1);
			m.AddFieldINT(22, a == null || signed ? 0 : Integer.parseInt(a[0]));
			m.AddFieldINT(21, a == null || signed ? 0 : 1);
			m.AddFieldStringW(19, a == null ? "" : signed ? "该证券属于" + a[3] + "所列高风险品种，确认继续委托吗？"
					: "买卖该证券须先签署《" + a[3] + "》，现在签署吗？");
			r.reply(m);
			return;
		}
		String[] a = null;
		for (String[] g : mAgreements) {
			if (Integer.parseInt(g[0]) == r.i(22)) {
				a = g;
			}
		}
		if (a == null) {
			r.error("没有该适当性协议");
			return;
		}
		if (r.head.ChildType == 21) {
			m.NewRecord();
			m.AddFieldStringW(19, "《" + a[3] + "》");
			for (String para : a[4].split("\\\\n")) {
				m.NewRecord();
				m.AddFieldStringW(19, para);
			}
		} else {
			if (r.i(23) == 1) {
				r.acc.signed.add(Integer.valueOf(a[0]));
			}
			m.AddFieldStringW(19, "《" + a[3] + "》已签署，请重新提交委托。");
		}
		r.reply(m);
	}

	/** 146/200 the personal info (21 name, 23 id, 24 address, 25 zip, 26 email, 27 phone, 28 mobile, 44 job, 45 notice); 201 changes the fields given. */
	private void personal(Req r) throws IOException {
		TradeAccount a = r.acc;
		MDBF m = new MDBF();
		if (r.head.ChildType == 201) {
			a.name = r.s(21).length() > 0 ? r.s(21) : a.name;
			a.idNo = r.s(23).length() > 0 ? r.s(23) : a.idNo;
			a.address = r.s(24).length() > 0 ? r.s(24) : a.address;
			a.zip = r.s(25).length() > 0 ? r.s(25) : a.zip;
			a.email = r.s(26).length() > 0 ? r.s(26) : a.email;
			a.phone = r.s(27).length() > 0 ? r.s(27) : a.phone;
			a.mobile = r.s(28).length() > 0 ? r.s(28) : a.mobile;
			a.job = r.s(44).length() > 0 ? r.s(44) : a.job;
			a.notice = r.s(45).length() > 0 ? r.s(45) : a.notice;
			m.AddFieldStringW(19, "客户资料已修改");
		}
		m.AddFieldStringW(21, a.name);
		m.AddFieldString(23, a.idNo);
		m.AddFieldStringW(24, a.address);
		m.AddFieldString(25, a.zip);
		m.AddFieldString(26, a.email);
		m.AddFieldString(27, a.phone);
		m.AddFieldString(28, a.mobile);
		m.AddFieldStringW(44, a.job);
		m.AddFieldString(45, a.notice);
		r.reply(m);
	}

	/** 146/210 the reserved text (60); 211 sets it from field 100. */
	private void reserved(Req r) throws IOException {
		if (r.head.ChildType == 211) {
			r.acc.reserved = r.s(100);
		}
		MDBF m = new MDBF();
		m.AddFieldStringW(60, r.acc.reserved);
		r.reply(m);
	}
}
