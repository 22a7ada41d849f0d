/*
 * Serves the HK and US orders, new issues and deposits from memory. The constructor reads the
 * order books and the account data once, then registers its handlers with the trade core. Orders,
 * positions and cash belong to TradeAccount; this part keeps only per-account lists of bank
 * accounts, applications and money moves, each made empty on first lookup. An order fills within
 * the request that places or changes it, against a book that is read once and never moves as
 * orders fill.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;

/**
 * Stand-in for the broker's trade server: the HK (market 9) and US (32-35) orders, the HK new
 * issues and the deposits and withdrawals (KXCT), on the trade core (TradePart, TradeAccount).
 * Requests are those of trade.data.HK_Trade_Request:
 * <ul>
 * <li>20 a security of 7 market (9 HK; 32-35 US, the code in any US market): 8 code, 9 name,
 * 7 market, 31 type, 21 last close, 25 last, 40 bid, 50 ask, 35 lot, 6/15 currency. Bid and
 * ask are the best level of the order book of stubs/data/detail.txt, the last price when it
 * has none (the US securities: the quote lines of trade_accounts.txt);</li>
 * <li>26 the maximum of a buy or sell (21 mmlb 1 / 2) at price 20: 31 the available cash of
 * the currency, 23 the quantity (a buy: whole lots the cash pays for, fees included; a sell:
 * the sellable shares); 36 the fees of an order (records of 25 name, 26 amount);</li>
 * <li>32 an HK and 35 a US order (20 mmlb 1 buy / 2 sell, 8 code, 21 quantity in whole lots,
 * 22 limit price; 23 jypb): a buy beyond the available cash (fees included) or a sell beyond
 * the sellable shares is refused; a buy at or above the ask fills whole at the ask, a sell at or
 * below the bid at the bid, else the order stays open; 31 changes the price and quantity of an
 * open order (and fills it by the same rule), 28 cancels one. Replies give 10 wtbh;</li>
 * <li>160 the new issues open in a range of days (20/21), 161 one (23 price, 39 least quantity,
 * 53 multiple, 30 highest financing ratio, 24/26 financed and cash application fee), 163 its
 * application steps (55 shares, 56 amount to pay: the price plus the charges; 61 cash, 62
 * financed prepayment), 164 its financing rates (51 bracket, 52 rate); 165 applies (8 code, 40
 * sglb 1 cash / 2 financed, 42 ratio, 43 shares; one live application a new issue, the server
 * works out the amount), 166 changes and 167 cancels an application (10), 162 lists them: the
 * cash an application pays (amount less the financed part, plus the fee) stays held while it
 * lives;</li>
 * <li>80 the bank accounts of a way (51 cqkfs) of depositing or withdrawing; 81 a deposit (50
 * czlx 1: credited at once) or a withdrawal (2: held until the back office pays it after the
 * close, so here until it is cancelled) of 33 amount in 6 currency with the bank account 20/22;
 * 83 today's and 82 those of a range (53/54), all currencies or 6; 84 cancels a pending
 * withdrawal (35 serial number).</li>
 * </ul>
 * Data: the quote, ipo and kxbank lines of stubs/data/trade_accounts.txt. Create this part
 * before TradeSHPart, which passes it the 20, 26 and 28 of other markets than the A shares.
 */
public class TradeHKPart {
	private final TradePart mTrade;
	/** "market|code" -> the best bid and ask of the Q rows of detail.txt (quote markets) */
	private final HashMap<String, BigDecimal[]> mBooks = new HashMap<String, BigDecimal[]>();
	private final ArrayList<Ipo> mIpos = new ArrayList<Ipo>();
	/** zjzh -> its bank accounts (kxbank lines), its applications, its deposits and withdrawals */
	private final HashMap<String, ArrayList<String[]>> mBanks = new HashMap<String, ArrayList<String[]>>();
	private final HashMap<String, ArrayList<Apply>> mApplies = new HashMap<String, ArrayList<Apply>>();
	private final HashMap<String, ArrayList<Move>> mMoves = new HashMap<String, ArrayList<Move>>();
	private int mSerial;

	private synchronized int next() {
		return ++mSerial;
	}

	/** A new issue; open, close and listing are yyyyMMdd. */
	static class Ipo {
		String code, name, open, close, listing;
		int hbdm, lot;
		BigDecimal price, charges, rzbl, rzfee, cashfee;
		String[] rates;
	}

	static class Apply {
		String wth, date, time;
		Ipo ipo;
		int sglb;
		long qty;
		BigDecimal amount, fee, rzzs, rzbl, pay;
		boolean cancelled;
	}

	/** A deposit or withdrawal; bank: its kxbank line. */
	static class Move {
		String lsh, date, time, paid;
		String[] bank;
		int cqkfs, hbdm;
		boolean deposit, pending, cancelled;
		BigDecimal amount;
	}

	public TradeHKPart(TradePart trade) throws IOException {
		mTrade = trade;
		for (String[] f : BrokerServer.readData("detail.txt")) {
			if (f[0].equals("Q")) {
				String[] side = f[3].split(";");
				BigDecimal bid = new BigDecimal(side[0].split(",")[0]), ask = new BigDecimal(side[2].split(",")[0]);
				mBooks.put(f[1] + "|" + f[2], new BigDecimal[] { bid, ask });
			}
		}
		for (String[] f : BrokerServer.readData("trade_accounts.txt")) {
			if (f[0].equals("quote")) {
				trade.addQuote(new Stock(Arrays.copyOfRange(f, 1, f.length)));
			} else if (f[0].equals("ipo")) {
				Ipo o = new Ipo();
				o.code = f[1];
				o.name = f[2];
				o.hbdm = Integer.parseInt(f[3]);
				o.price = new BigDecimal(f[4]);
				o.lot = Integer.parseInt(f[5]);
				o.open = day(Integer.parseInt(f[6]));
				o.close = day(Integer.parseInt(f[7]));
				o.listing = day(Integer.parseInt(f[8]));
				o.charges = new BigDecimal(f[9]);
				o.rzbl = new BigDecimal(f[10]);
				o.rzfee = new BigDecimal(f[11]);
				o.cashfee = new BigDecimal(f[12]);
				o.rates = f[13].split(";");
				mIpos.add(o);
			} else if (f[0].equals("kxbank")) {
				list(mBanks, f[1]).add(f);
			}
		}
		trade.on(20, r -> stock(r));
		trade.on(26, r -> maxNum(r));
		trade.on(36, r -> tax(r));
		trade.on(32, r -> entrust(r));
		trade.on(35, r -> entrust(r));
		trade.on(31, r -> change(r));
		trade.on(28, r -> cancel(r));
		trade.on(160, r -> ipos(r));
		trade.on(161, r -> detail(r));
		trade.on(163, r -> steps(r));
		trade.on(164, r -> rates(r));
		trade.on(162, r -> applies(r));
		trade.on(165, r -> apply(r));
		trade.on(166, r -> apply(r));
		trade.on(167, r -> withdrawApply(r));
		trade.on(80, r -> banks(r));
		trade.on(81, r -> move(r));
		trade.on(82, r -> moves(r, false));
		trade.on(83, r -> moves(r, true));
		trade.on(84, r -> cancelMove(r));
	}

	/** The list of key (a new one when it has none); the accounts' requests run at once. */
	private synchronized <T> ArrayList<T> list(HashMap<String, ArrayList<T>> map, String key) {
		ArrayList<T> l = map.get(key);
		if (l == null) {
			l = new ArrayList<T>();
			map.put(key, l);
		}
		return l;
	}

	/** Today plus days, yyyyMMdd. */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	// ---------------------------------------------------------------- securities and orders

	/** The HK or US security of a market (US: the code in any US market), null when the server has none. */
	private Stock find(int market, String code) {
		if (market == 9) {
			return mTrade.quote(9, code);
		}
		for (int m = 32; market >= 32 && market <= 35 && m <= 35; m++) {
			Stock s = mTrade.quote(m, code);
			if (s != null) {
				return s;
			}
		}
		return null;
	}

	private static int market(Stock s) {
		return s.market == 3 ? 9 : s.market;
	}

	/** The holder account of a market; for a US market that of any US market. */
	private static TradeAccount.Holder holder(TradeAccount a, int market) {
		TradeAccount.Holder h = a.holder(market);
		for (int m = 32; h == null && market >= 32 && m <= 35; m++) {
			h = a.holder(m);
		}
		return h;
	}

	/** {bid, ask}: the best level of the book, the last price without one. */
	private BigDecimal[] book(Stock s) {
		BigDecimal[] b = mBooks.get(s.market + "|" + s.code);
		BigDecimal last = BigDecimal.valueOf(s.now, 4);
		return b != null ? b : new BigDecimal[] { last, last };
	}

	/** The security of fields 7 and 8 with the account's holder account; an error sent and null when there is none. */
	private Stock security(TradePart.Req r, int market, String code) throws IOException {
		Stock s = find(market, code);
		if (s == null || s.zqlb != 0) {
			r.error("证券代码不存在");
			return null;
		}
		if (holder(r.acc, market(s)) == null) {
			r.error("没有该市场的股东账号");
			return null;
		}
		return s;
	}

	/** 146/20. */
	private void stock(TradePart.Req r) throws IOException {
		Stock s = security(r, r.i(7), r.s(8));
		if (s == null) {
			return;
		}
		int hbdm = holder(r.acc, market(s)).hbdm;
		BigDecimal[] b = book(s);
		MDBF m = new MDBF();
		m.AddFieldString(8, s.code);
		m.AddFieldStringW(9, s.name);
		m.AddFieldINT(7, market(s));
		m.AddFieldINT(31, s.zqlb);
		m.AddFieldString(21, TradeAccount.price(BigDecimal.valueOf(s.yesterday, 4)));
		m.AddFieldString(25, TradeAccount.price(BigDecimal.valueOf(s.now, 4)));
		m.AddFieldString(40, TradeAccount.price(b[0]));
		m.AddFieldString(50, TradeAccount.price(b[1]));
		m.AddFieldINT(35, s.unit);
		m.AddFieldINT(6, hbdm);
		m.AddFieldStringW(15, r.part.currencyName(hbdm));
		r.reply(m);
	}

	/** 146/26. */
	private void maxNum(TradePart.Req r) throws IOException {
		Stock s = security(r, r.i(7), r.s(8));
		if (s == null) {
			return;
		}
		TradeAccount a = r.acc;
		int market = market(s), hbdm = holder(a, market).hbdm;
		BigDecimal cash = a.available(hbdm);
		long n = 0;
		if (r.i(21) == TradeAccount.BUY) {
			BigDecimal price = decimal(r.s(20)).signum() > 0 ? decimal(r.s(20)) : book(s)[1];
			if (price.signum() > 0) {
				n = cash.divide(price, 0, RoundingMode.DOWN).longValue() / s.unit * s.unit;
			}
			while (n > 0 && cost(r, market, hbdm, price, n).compareTo(cash) > 0) {
				n -= s.unit;
			}
		} else {
			TradeAccount.Position p = a.position(market, s.code);
			n = p == null ? 0 : a.sellable(p);
		}
		MDBF m = new MDBF();
		m.AddFieldString(31, TradeAccount.money(cash));
		m.AddFieldINT(23, (int) n);
		r.reply(m);
	}

	/** What a buy of qty at price takes: the amount and its fees. */
	private static BigDecimal cost(TradePart.Req r, int market, int hbdm, BigDecimal price, long qty) {
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
		return amount.add(r.part.fee(market, hbdm, TradeAccount.BUY, amount));
	}

	/** 146/36: 20 mmlb, 8 code, 21 qty, 22 price, 7 market, 6 currency. */
	private void tax(TradePart.Req r) throws IOException {
		BigDecimal amount = decimal(r.s(22)).multiply(BigDecimal.valueOf(r.i(21)));
		MDBF m = new MDBF();
		for (Map.Entry<String, BigDecimal> e : r.part.fees(r.i(7), r.i(6), r.i(20), amount).entrySet()) {
			m.NewRecord();
			m.AddFieldStringW(25, e.getKey());
			m.AddFieldString(26, TradeAccount.money(e.getValue()));
		}
		r.list(m);
	}

	/** 146/32 (HK) and 35 (US). */
	private void entrust(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Stock s = security(r, r.i(7), r.s(8));
		if (s == null) {
			return;
		}
		int mmlb = r.i(20);
		if (mmlb != TradeAccount.BUY && mmlb != TradeAccount.SELL) {
			r.error("买卖类别不正确");
			return;
		}
		if (r.i(23) == 1) {
			r.error("该证券没有配股或增发");
			return;
		}
		TradeAccount.Holder h = holder(r.acc, market(s));
		TradeAccount.Order o = new TradeAccount.Order();
		o.gdzh = h.gdzh;
		o.hbdm = h.hbdm;
		o.market = market(s);
		o.code = s.code;
		o.name = s.name;
		o.mmlb = mmlb;
		o.buy = mmlb == TradeAccount.BUY;
		o.jypb = r.i(23);
		String err = set(r, o, s, r.i(21), decimal(r.s(22)));
		if (err != null) {
			r.error(err);
			return;
		}
		r.acc.addOrder(o);
		match(r, o, s);
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	/**
	 * Sets the quantity and price of an order (new or open) when the account covers its unfilled
	 * rest: a buy's cash with fees (its hold), a sell's shares; null, else why not.
	 */
	private static String set(TradePart.Req r, TradeAccount.Order o, Stock s, long qty, BigDecimal price) {
		if (price.signum() <= 0 || qty <= o.filled) {
			return "委托价格或数量不正确";
		}
		if (qty % s.unit != 0) {
			return "委托数量须为每手股数(" + s.unit + ")的整数倍";
		}
		long rest = qty - o.filled;
		TradeAccount a = r.acc;
		if (o.buy) {
			BigDecimal need = cost(r, o.market, o.hbdm, price, rest);
			// an open order's own hold is free for it
			if (need.compareTo(a.available(o.hbdm).add(o.open() ? o.hold : BigDecimal.ZERO)) > 0) {
				return "可用资金不足";
			}
			o.hold = need;
		} else {
			TradeAccount.Position p = a.position(o.market, o.code);
			long free = p == null ? 0 : a.sellable(p) + (o.open() ? o.qty - o.filled : 0);
			if (rest > free) {
				return "可卖数量不足";
			}
		}
		o.qty = qty;
		o.price = price;
		return null;
	}

	/** Fills the rest of an open order at the ask (a buy at or above it) or the bid (a sell at or below it). */
	private void match(TradePart.Req r, TradeAccount.Order o, Stock s) {
		BigDecimal at = book(s)[o.buy ? 1 : 0];
		if (at.signum() > 0 && (o.buy ? o.price.compareTo(at) >= 0 : o.price.compareTo(at) <= 0)) {
			long rest = o.qty - o.filled;
			BigDecimal amount = at.multiply(BigDecimal.valueOf(rest));
			r.acc.fill(o, rest, at, r.part.fee(o.market, o.hbdm, o.buy ? TradeAccount.BUY : TradeAccount.SELL, amount));
		}
	}

	/** The open HK or US order of field 10, null (an error sent) when there is none. */
	private static TradeAccount.Order openOrder(TradePart.Req r) throws IOException {
		TradeAccount.Order o = r.acc.order(r.s(10));
		if (o == null || (o.market != 9 && o.market < 32)) {
			r.error("委托不存在");
			return null;
		}
		if (!o.open()) {
			r.error("该委托已" + (o.cancelled ? "撤销" : "成交") + "，不能撤改");
			return null;
		}
		return o;
	}

	/** 146/31: 10 wtbh, 22 price, 21 qty. */
	private void change(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		TradeAccount.Order o = openOrder(r);
		if (o == null) {
			return;
		}
		Stock s = find(o.market, o.code);
		String err = set(r, o, s, r.i(21), decimal(r.s(22)));
		if (err != null) {
			r.error(err);
			return;
		}
		match(r, o, s);
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	/** 146/28: 10 wtbh. */
	private void cancel(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		TradeAccount.Order o = openOrder(r);
		if (o == null) {
			return;
		}
		r.acc.cancel(o);
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	// ---------------------------------------------------------------- new issues

	private Ipo ipo(String code) {
		for (Ipo o : mIpos) {
			if (o.code.equals(code)) {
				return o;
			}
		}
		return null;
	}

	private static boolean isOpen(Ipo o) {
		String today = TradeAccount.today();
		return o.open.compareTo(today) <= 0 && o.close.compareTo(today) >= 0;
	}

	/** 146/160: those whose subscription days meet the range 20/21 (yyyy/MM/dd). */
	private void ipos(TradePart.Req r) throws IOException {
		String from = r.s(20).replaceAll("\\D", ""), to = r.s(21).replaceAll("\\D", "");
		MDBF m = new MDBF();
		for (Ipo o : mIpos) {
			if ((to.length() == 0 || o.open.compareTo(to) <= 0) && (from.length() == 0 || o.close.compareTo(from) >= 0)) {
				m.NewRecord();
				m.AddFieldString(8, o.code);
				m.AddFieldStringW(9, o.name);
				m.AddFieldString(23, TradeAccount.price(o.price));
				m.AddFieldINT(35, o.lot);
				m.AddFieldString(30, o.open);
				m.AddFieldString(31, o.close);
				m.AddFieldString(32, o.listing);
				m.AddFieldINT(6, o.hbdm);
				m.AddFieldStringW(15, r.part.currencyName(o.hbdm));
			}
		}
		r.list(m);
	}

	/** The new issue of field 8, null (an error sent) when there is none. */
	private Ipo ipo(TradePart.Req r) throws IOException {
		Ipo o = ipo(r.s(8));
		if (o == null) {
			r.error("没有该新股");
		}
		return o;
	}

	/** 146/161. */
	private void detail(TradePart.Req r) throws IOException {
		Ipo o = ipo(r);
		if (o == null) {
			return;
		}
		MDBF m = new MDBF();
		m.AddFieldString(8, o.code);
		m.AddFieldStringW(9, o.name);
		m.AddFieldINT(6, o.hbdm);
		m.AddFieldStringW(15, r.part.currencyName(o.hbdm));
		m.AddFieldString(23, TradeAccount.price(o.price));
		m.AddFieldString(39, String.valueOf(o.lot));
		m.AddFieldString(53, String.valueOf(o.lot));
		m.AddFieldString(30, o.rzbl.toPlainString());
		m.AddFieldString(24, TradeAccount.money(o.rzfee));
		m.AddFieldString(26, TradeAccount.money(o.cashfee));
		r.reply(m);
	}

	/** The amount an application of qty shares pays: the price plus the charges (%). */
	private static BigDecimal amount(Ipo o, long qty) {
		return o.price.multiply(BigDecimal.valueOf(qty)).multiply(BigDecimal.ONE.add(o.charges.movePointLeft(2)))
				.setScale(2, RoundingMode.HALF_UP);
	}

	/** 146/163: the usual application sizes, in lots. */
	private void steps(TradePart.Req r) throws IOException {
		Ipo o = ipo(r);
		if (o == null) {
			return;
		}
		MDBF m = new MDBF();
		for (int lots : new int[] { 1, 2, 3, 4, 5, 6, 8, 10, 20, 50, 100 }) {
			BigDecimal amount = amount(o, (long) lots * o.lot);
			m.NewRecord();
			m.AddFieldString(55, String.valueOf((long) lots * o.lot));
			m.AddFieldString(56, TradeAccount.money(amount));
			m.AddFieldString(61, TradeAccount.money(amount));
			m.AddFieldString(62, TradeAccount.money(amount.multiply(BigDecimal.ONE.subtract(o.rzbl.movePointLeft(2)))));
		}
		r.list(m);
	}

	/** 146/164. */
	private void rates(TradePart.Req r) throws IOException {
		Ipo o = ipo(r);
		if (o == null) {
			return;
		}
		MDBF m = new MDBF();
		for (String rate : o.rates) {
			m.NewRecord();
			m.AddFieldStringW(51, rate.substring(0, rate.lastIndexOf(':')));
			m.AddFieldString(52, rate.substring(rate.lastIndexOf(':') + 1));
		}
		r.list(m);
	}

	/** 146/162: the applications (of code 8 when given). */
	private void applies(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Apply p : list(mApplies, r.acc.id)) {
			if (r.s(8).length() == 0 || r.s(8).equals(p.ipo.code)) {
				m.NewRecord();
				m.AddFieldString(8, p.ipo.code);
				m.AddFieldStringW(9, p.ipo.name);
				m.AddFieldString(10, p.wth);
				m.AddFieldString(43, String.valueOf(p.qty));
				m.AddFieldString(44, TradeAccount.money(p.amount));
				m.AddFieldString(45, TradeAccount.money(p.fee));
				m.AddFieldString(41, TradeAccount.money(p.rzzs));
				m.AddFieldString(42, p.rzbl.toPlainString());
				m.AddFieldString(63, TradeAccount.money(p.pay));
				m.AddFieldStringW(46, p.cancelled ? "已撤单" : "已申请");
				m.AddFieldINT(60, !p.cancelled && isOpen(p.ipo) ? 1 : 0);
				m.AddFieldINT(40, p.sglb);
				m.AddFieldINT(6, p.ipo.hbdm);
				m.AddFieldStringW(15, r.part.currencyName(p.ipo.hbdm));
				m.AddFieldString(30, p.date);
				m.AddFieldString(31, p.time);
			}
		}
		r.list(m);
	}

	/** The live application of field 10, null (an error sent) when there is none. */
	private Apply live(TradePart.Req r) throws IOException {
		for (Apply p : list(mApplies, r.acc.id)) {
			if (p.wth.equals(r.s(10)) && !p.cancelled) {
				if (!isOpen(p.ipo)) {
					r.error("认购已截止，不能撤改");
					return null;
				}
				return p;
			}
		}
		r.error("没有该申购");
		return null;
	}

	/** 146/165 applies, 166 changes an application (10): 8 code, 40 sglb, 42 ratio, 43 shares. */
	private void apply(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		boolean change = r.head.ChildType == 166;
		Apply p = change ? live(r) : new Apply();
		Ipo o = p == null ? null : change ? p.ipo : ipo(r);
		if (o == null) {
			return;
		}
		long qty = decimal(r.s(43)).longValue();
		int sglb = r.i(40);
		BigDecimal rzbl = sglb == 2 ? decimal(r.s(42)) : BigDecimal.ZERO;
		String err = null;
		for (Apply q : list(mApplies, r.acc.id)) {
			if (!change && q.ipo == o && !q.cancelled) {
				err = "该新股已申购，如需更改请改单";
			}
		}
		if (!isOpen(o)) {
			err = "该新股不在认购期内";
		} else if (qty < o.lot || qty % o.lot != 0) {
			err = "申购数量须为每手股数(" + o.lot + ")的整数倍";
		} else if (sglb != 1 && sglb != 2) {
			err = "申购类别不正确";
		} else if (sglb == 2 && (rzbl.signum() <= 0 || rzbl.compareTo(o.rzbl) > 0)) {
			err = "融资比例须大于0且不超过" + o.rzbl.toPlainString() + "%";
		}
		if (err != null) {
			r.error(err);
			return;
		}
		BigDecimal amount = amount(o, qty);
		BigDecimal rzzs = amount.multiply(rzbl).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
		BigDecimal fee = sglb == 2 ? o.rzfee : o.cashfee;
		BigDecimal pay = amount.subtract(rzzs).add(fee);
		TradeAccount.Cash c = r.acc.cash(o.hbdm);
		BigDecimal old = change ? p.pay : BigDecimal.ZERO;
		if (pay.compareTo(r.acc.available(o.hbdm).add(old)) > 0) {
			r.error("可用资金不足");
			return;
		}
		c.held = c.held.subtract(old).add(pay);
		p.ipo = o;
		p.sglb = sglb;
		p.qty = qty;
		p.amount = amount;
		p.rzzs = rzzs;
		p.rzbl = rzbl;
		p.fee = fee;
		p.pay = pay;
		if (!change) {
			p.wth = String.valueOf(next());
			p.date = TradeAccount.today();
			p.time = TradeAccount.now();
			list(mApplies, r.acc.id).add(p);
		}
		MDBF m = new MDBF();
		m.AddFieldString(10, p.wth);
		r.reply(m);
	}

	/** 146/167: 10 the application. */
	private void withdrawApply(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Apply p = live(r);
		if (p == null) {
			return;
		}
		TradeAccount.Cash c = r.acc.cash(p.ipo.hbdm);
		c.held = c.held.subtract(p.pay);
		p.cancelled = true;
		MDBF m = new MDBF();
		m.AddFieldString(10, p.wth);
		r.reply(m);
	}

	// ---------------------------------------------------------------- deposits and withdrawals

	private static boolean takes(String[] bank, int cqkfs) {
		return Arrays.asList(bank[2].split(";")).contains(String.valueOf(cqkfs));
	}

	/** 146/80: 51 cqkfs, 20 the bank (empty: all). */
	private void banks(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (String[] b : list(mBanks, r.acc.id)) {
			if (takes(b, r.i(51)) && (r.s(20).length() == 0 || r.s(20).equals(b[3]))) {
				int hbdm = Integer.parseInt(b[6]);
				m.NewRecord();
				m.AddFieldString(20, b[3]);
				m.AddFieldStringW(21, b[4]);
				m.AddFieldString(22, b[5]);
				m.AddFieldINT(6, hbdm);
				m.AddFieldStringW(15, r.part.currencyName(hbdm));
				// no bank or fund password asked by any operation
				for (int id : new int[] { 23, 42, 24, 25, 26, 27, 28, 29, 30 }) {
					m.AddFieldINT(id, 0);
				}
			}
		}
		r.list(m);
	}

	/** 146/81: 51 cqkfs, 50 czlx, 6 currency, 33 amount, 20/22 bank and account, 52 date paid. */
	private void move(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		String[] bank = null;
		for (String[] b : list(mBanks, r.acc.id)) {
			if (b[3].equals(r.s(20)) && b[5].equals(r.s(22)) && Integer.parseInt(b[6]) == r.i(6) && takes(b, r.i(51))) {
				bank = b;
			}
		}
		BigDecimal amount = decimal(r.s(33)).setScale(2, RoundingMode.HALF_UP);
		boolean deposit = r.s(50).equals("1");
		String err = null;
		if (bank == null) {
			err = "银行账户不正确";
		} else if (!deposit && !r.s(50).equals("2")) {
			err = "操作类型不正确";
		} else if (amount.signum() <= 0) {
			err = "金额不正确";
		} else if (!deposit && amount.compareTo(r.acc.available(r.i(6))) > 0) {
			err = "可取资金不足";
		}
		if (err != null) {
			r.error(err);
			return;
		}
		Move w = new Move();
		w.lsh = String.valueOf(100000 + next());
		w.date = TradeAccount.today();
		w.time = TradeAccount.now();
		w.paid = r.s(52);
		w.bank = bank;
		w.cqkfs = r.i(51);
		w.hbdm = r.i(6);
		w.deposit = deposit;
		w.amount = amount;
		if (deposit) {
			r.acc.move("存款", w.hbdm, amount);
		} else {
			w.pending = true;
			r.acc.cash(w.hbdm).held = r.acc.cash(w.hbdm).held.add(amount);
		}
		list(mMoves, r.acc.id).add(w);
		MDBF m = new MDBF();
		m.AddFieldString(35, w.lsh);
		r.reply(m);
	}

	/** 146/83 today's, 82 those of the range 53/54; of currency 6 (0: all). */
	private void moves(TradePart.Req r, boolean today) throws IOException {
		MDBF m = new MDBF();
		for (Move w : list(mMoves, r.acc.id)) {
			if ((r.i(6) == 0 || r.i(6) == w.hbdm) && (today ? w.date.equals(TradeAccount.today()) : r.inRange(w.date, 53, 54))) {
				m.NewRecord();
				m.AddFieldString(35, w.lsh);
				m.AddFieldStringW(29, w.deposit ? "存款" : "取款");
				m.AddFieldString(33, TradeAccount.money(w.amount));
				m.AddFieldINT(6, w.hbdm);
				m.AddFieldStringW(15, r.part.currencyName(w.hbdm));
				m.AddFieldStringW(41, w.deposit ? "已入账" : w.cancelled ? "已撤销" : "待处理");
				m.AddFieldString(20, w.bank[3]);
				m.AddFieldStringW(21, w.bank[4]);
				m.AddFieldString(22, w.bank[5]);
				m.AddFieldINT(51, w.cqkfs);
				m.AddFieldString(52, w.paid);
				m.AddFieldString(30, w.date);
				m.AddFieldString(31, w.time);
			}
		}
		r.list(m);
	}

	/** 146/84: 35 the serial number of a pending withdrawal. */
	private void cancelMove(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		for (Move w : list(mMoves, r.acc.id)) {
			if (w.lsh.equals(r.s(35))) {
				if (!w.pending) {
					r.error("该笔业务已处理，不能撤销");
					return;
				}
				w.pending = false;
				w.cancelled = true;
				r.acc.cash(w.hbdm).held = r.acc.cash(w.hbdm).held.subtract(w.amount);
				MDBF m = new MDBF();
				m.AddFieldString(35, w.lsh);
				r.reply(m);
				return;
			}
		}
		r.error("没有该笔业务");
	}
}
