package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import obnonia.qlmobile.data.MDBF;

/**
 * Stand-in for the broker's trade server: the A-share (SH 1, SZ 2) orders and the bank
 * transfers, on the trade core (TradePart, TradeAccount). Requests are those of
 * trade.data.SH_Trade_Request:
 * <ul>
 * <li>20 a security by 7 market (0: the A-share code of 8 in either market, a stock before an
 * index), with 29/30 its price limits (10 %, ChiNext and STAR 20 %, none for bonds) and the five
 * levels of the order book of stubs/data/detail.txt (40-44 bid, 45-49 their volumes, 50-54 ask,
 * 55-59 their volumes; 0 when the data have no book);</li>
 * <li>26 the maximum quantity (23, 31) of 21 mmlb at price 20; 27 an order: 5 gdzh, 7 market,
 * 8 code, 20 mmlb (1 buy, 2 sell; 39 exercise, 9 conversion and 64 put-back wait for the close),
 * 21 quantity, 22 price, 27 a market order's type (sjlb: SZ 1 the best opposite level, the rest
 * waits at its price, 2 waits at the best own price, 3 the best opposite level, the rest
 * cancelled, 4 five levels, the rest cancelled, 5 all or nothing; SH 4 as SZ 4, 6 five levels,
 * the rest waits at the last price filled); a limit outside the price limits is refused; an order
 * fills against the book (a level at most its volume; without a book at the last price) and the
 * rest stays open; buying a security whose suitability agreement (146/19) is not signed is
 * refused; 28 cancels the open rest of an order;</li>
 * <li>14 IPO allotment numbers, 15 IPO wins, 16 the delivery records (the fills of a range);</li>
 * <li>40 the bank accounts with their password flags, 41 a transfer (34: 1 bank to securities,
 * 0 back; 36 the fund password and 37 the bank password where the flags ask for them), 43 the
 * bank balance, 44 the transfers; 90 the fund accounts of the multi-account scheme (三方存管:
 * zhlx 1 the trading account, the login's own cash; 0 transfer accounts), 91 a transfer between
 * two of them, 92 collects the transfer accounts into the trading account, 93 today's moves.</li>
 * </ul>
 * 20, 26 and 28 of other markets (and of orders of other markets) go on to the handler
 * registered before this part (the HK and US orders): create this part after that one.
 * Data: the bank, ledger, allot and win lines of stubs/data/trade_accounts.txt.
 */
public class TradeSHPart {
	private final TradePart mTrade;
	private final BrokerServer mServer;
	private final TradePart.Handler mPrevStock, mPrevMax, mPrevCancel;
	/** "market|code" -> the Q row of detail.txt: bid prices, bid volumes, ask prices, ask volumes */
	private final HashMap<String, String[]> mBooks = new HashMap<String, String[]>();
	/** zjzh -> its bank accounts, its ledgers (三方存管), its transfers and moves, its IPO rows */
	private final HashMap<String, ArrayList<Bank>> mBanks = new HashMap<String, ArrayList<Bank>>();
	private final HashMap<String, ArrayList<Ledger>> mLedgers = new HashMap<String, ArrayList<Ledger>>();
	private final HashMap<String, ArrayList<Transfer>> mTransfers = new HashMap<String, ArrayList<Transfer>>();
	private final HashMap<String, ArrayList<String[]>> mMoves = new HashMap<String, ArrayList<String[]>>();
	private final HashMap<String, ArrayList<String[]>> mAllots = new HashMap<String, ArrayList<String[]>>();
	private final HashMap<String, ArrayList<String[]>> mWins = new HashMap<String, ArrayList<String[]>>();
	private int mSerial;

	/** A bank account of a fund account; flags: cxmm, qsmm, qzy_zjmm, qzy_yhmm, yzq_zjmm, yzq_yhmm (0 none asked). */
	static class Bank {
		String yhbm, yhmc, yhzh, password;
		int hbdm;
		BigDecimal balance;
		int[] flags = new int[6];
	}

	/** A fund account of the multi-account scheme; the trading one (zhlx 1) keeps no balance of its own. */
	static class Ledger {
		String zjzh, zhlxmc, yhbm, yhmc, yhzh;
		int zhlx, hbdm;
		BigDecimal balance = BigDecimal.ZERO;
	}

	static class Transfer {
		String serial, date, time;
		Bank bank;
		boolean in;
		BigDecimal amount;
	}

	public TradeSHPart(BrokerServer server) throws IOException {
		mServer = server;
		mTrade = server.trade;
		for (String[] f : BrokerServer.readData("detail.txt")) {
			if (f[0].equals("Q")) {
				mBooks.put(f[1] + "|" + f[2], f[3].split(";"));
			}
		}
		for (String[] f : BrokerServer.readData("trade_accounts.txt")) {
			if (f[0].equals("bank")) {
				Bank b = new Bank();
				b.yhbm = f[2];
				b.yhmc = f[3];
				b.yhzh = f[4];
				b.hbdm = Integer.parseInt(f[5]);
				b.password = f[6];
				b.balance = new BigDecimal(f[7]);
				for (int i = 0; i < 6; i++) {
					b.flags[i] = Integer.parseInt(f[8 + i]);
				}
				list(mBanks, f[1]).add(b);
			} else if (f[0].equals("ledger")) {
				Ledger l = new Ledger();
				l.zjzh = f[2];
				l.zhlx = Integer.parseInt(f[3]);
				l.zhlxmc = f[4];
				l.yhbm = f[5];
				l.yhmc = f[6];
				l.yhzh = f[7];
				l.hbdm = Integer.parseInt(f[8]);
				l.balance = new BigDecimal(f[9]);
				list(mLedgers, f[1]).add(l);
			} else if (f[0].equals("allot") || f[0].equals("win")) {
				list(f[0].equals("allot") ? mAllots : mWins, f[1]).add(f);
			}
		}
		mPrevStock = mTrade.handler(20);
		mPrevMax = mTrade.handler(26);
		mPrevCancel = mTrade.handler(28);
		mTrade.on(20, r -> {
			if (r.i(7) == 0 || r.i(7) == 1 || r.i(7) == 2) {
				stock(r);
			} else {
				pass(mPrevStock, r);
			}
		});
		mTrade.on(26, r -> {
			if (r.i(7) == 1 || r.i(7) == 2) {
				maxNum(r);
			} else {
				pass(mPrevMax, r);
			}
		});
		mTrade.on(28, r -> {
			TradeAccount.Order o = r.acc.order(r.s(10));
			if (o == null || o.market == 1 || o.market == 2) {
				cancel(r, o);
			} else {
				pass(mPrevCancel, r);
			}
		});
		mTrade.on(27, r -> entrust(r));
		mTrade.on(14, r -> ipo(r, list(mAllots, r.acc.id), true));
		mTrade.on(15, r -> ipo(r, list(mWins, r.acc.id), false));
		mTrade.on(16, r -> delivery(r));
		mTrade.on(40, r -> banks(r));
		mTrade.on(41, r -> transfer(r));
		mTrade.on(43, r -> bankBalance(r));
		mTrade.on(44, r -> transfers(r));
		mTrade.on(90, r -> ledgers(r));
		mTrade.on(91, r -> ledgerTransfer(r));
		mTrade.on(92, r -> collect(r));
		mTrade.on(93, r -> moves(r));
	}

	/** The list of an account in map (the caller holds the account's lock while it works on it). */
	private static <T> ArrayList<T> list(HashMap<String, ArrayList<T>> map, String key) {
		synchronized (map) {
			ArrayList<T> l = map.get(key);
			if (l == null) {
				l = new ArrayList<T>();
				map.put(key, l);
			}
			return l;
		}
	}

	private synchronized String serial() {
		return String.valueOf(++mSerial);
	}

	private static void pass(TradePart.Handler h, TradePart.Req r) throws IOException {
		if (h == null) {
			r.error("不支持该市场的委托");
		} else {
			h.handle(r);
		}
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static BigDecimal price(long v) {
		return BigDecimal.valueOf(v, 4);
	}

	// ---------------------------------------------------------------- securities and prices

	/** The A-share security of a market (0: either, a stock before an index), null when none. */
	private Stock find(int market, String code) {
		Stock found = null;
		for (Stock s : mServer.stocks()) {
			if ((s.market == 1 || s.market == 2) && (market == 0 || s.market == market) && s.code.equals(code)
					&& (found == null || found.zqlb == 1)) {
				found = s;
			}
		}
		return found;
	}

	/** {limit up, limit down} in 1/10000, {0, 0} when the security has none (bonds). */
	private static long[] limits(Stock s) {
		if (s.type == 6) {
			return new long[] { 0, 0 };
		}
		int pct = s.code.startsWith("300") || s.code.startsWith("688") ? 20 : 10;
		return new long[] { Math.round(s.yesterday * (100 + pct) / 10000.0) * 100,
				Math.round(s.yesterday * (100 - pct) / 10000.0) * 100 };
	}

	/** The currency of a security: 1 RMB, SH B shares 2 USD, SZ B shares 4 HKD. */
	private static int hbdm(Stock s) {
		return s.type != 3 ? 1 : s.market == 1 ? 2 : 4;
	}

	/** The five levels of a side (ask: the sellers') as {prices, volumes}; one level at the last price with no volume limit when the book has none. */
	private long[][] levels(Stock s, boolean ask) {
		String[] book = mBooks.get(s.market + "|" + s.code);
		long[][] ret = new long[2][];
		if (book == null) {
			ret[0] = new long[] { s.now };
			ret[1] = new long[] { Long.MAX_VALUE };
			return ret;
		}
		for (int k = 0; k < 2; k++) {
			String[] v = book[(ask ? 2 : 0) + k].split(",");
			ret[k] = new long[v.length];
			for (int i = 0; i < v.length; i++) {
				ret[k][i] = k == 0 ? Stock.price(v[i]) : Long.parseLong(v[i]);
			}
		}
		return ret;
	}

	private static String text(long price, int dot) {
		return price(price).setScale(dot, RoundingMode.HALF_UP).toPlainString();
	}

	/** 146/20: 9 name, 7 market, 6/15 currency, 31 type, 35 lot, 34 price step, 21 yesterday, 25 last, 29/30 limits, 40-59 the book. */
	private void stock(TradePart.Req r) throws IOException {
		Stock s = find(r.i(7), r.s(8));
		if (s == null || s.zqlb == 1) {
			r.error(s == null ? "证券代码不存在" : "指数不能委托");
			return;
		}
		long[] lim = limits(s);
		MDBF m = new MDBF();
		m.AddFieldString(8, s.code);
		m.AddFieldStringW(9, s.name);
		m.AddFieldINT(7, s.market);
		m.AddFieldINT(6, hbdm(s));
		m.AddFieldStringW(15, mTrade.currencyName(hbdm(s)));
		m.AddFieldINT(31, s.type);
		m.AddFieldINT(35, s.unit);
		m.AddFieldString(34, BigDecimal.ONE.movePointLeft(s.pricedot).toPlainString());
		m.AddFieldString(21, text(s.yesterday, s.pricedot));
		m.AddFieldString(25, text(s.now, s.pricedot));
		m.AddFieldString(29, text(lim[0], s.pricedot));
		m.AddFieldString(30, text(lim[1], s.pricedot));
		String[] book = mBooks.get(s.market + "|" + s.code);
		for (int side = 0; side < 2; side++) {
			long[][] lv = book == null ? null : levels(s, side == 1);
			for (int i = 0; i < 5; i++) {
				boolean has = lv != null && i < lv[0].length;
				m.AddFieldString(40 + side * 10 + i, text(has ? lv[0][i] : 0, s.pricedot));
				m.AddFieldString(45 + side * 10 + i, has ? String.valueOf(lv[1][i]) : "0");
			}
		}
		r.reply(m);
	}

	// ---------------------------------------------------------------- orders

	/** 1 buy, 2 sell, 39 exercise (pays the price), 9 conversion, 64 put-back (give up the bonds); else 0. */
	private static int side(int mmlb) {
		return mmlb == 1 || mmlb == 39 ? TradeAccount.BUY : mmlb == 2 || mmlb == 9 || mmlb == 64 ? TradeAccount.SELL : 0;
	}

	/** The cash frozen for a buy of qty at price, fees included. */
	private BigDecimal hold(Stock s, BigDecimal price, long qty) {
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
		return amount.add(mTrade.fee(s.market, hbdm(s), TradeAccount.BUY, amount));
	}

	/** 146/26: 23 and 31 the most that 21 mmlb may trade at price 20 (a market buy: at the limit up). */
	private void maxNum(TradePart.Req r) throws IOException {
		Stock s = find(r.i(7), r.s(8));
		int side = side(r.i(21));
		if (s == null || side == 0) {
			r.error(s == null ? "证券代码不存在" : "不支持的买卖类别");
			return;
		}
		long max = 0;
		if (side == TradeAccount.SELL) {
			TradeAccount.Position p = r.acc.position(s.market, s.code);
			max = p == null ? 0 : r.acc.sellable(p);
		} else {
			BigDecimal price = decimal(r.s(20));
			if (r.s(27).length() > 0 || price.signum() <= 0) {
				long up = limits(s)[0];
				price = price(up > 0 ? up : s.now);
			}
			BigDecimal cash = r.acc.available(hbdm(s));
			if (price.signum() > 0 && cash.signum() > 0) {
				max = cash.divide(price, 0, RoundingMode.DOWN).longValue() / s.unit * s.unit;
				while (max > 0 && hold(s, price, max).compareTo(cash) > 0) {
					max -= s.unit;
				}
			}
		}
		MDBF m = new MDBF();
		m.AddFieldString(8, s.code);
		m.AddFieldINT(7, s.market);
		m.AddFieldINT(23, (int) Math.min(max, Integer.MAX_VALUE));
		m.AddFieldString(31, String.valueOf(max));
		m.AddFieldINT(6, hbdm(s));
		r.reply(m);
	}

	/** 146/27: checks and enters an order and fills what the book gives; replies 10 its number. */
	private void entrust(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		TradeAccount a = r.acc;
		int mmlb = r.i(20), side = side(mmlb);
		int sjlb = r.s(27).length() > 0 ? r.i(27) : 0;
		long qty = r.i(21);
		BigDecimal price = decimal(r.s(22));
		Stock s = find(r.i(7), r.s(8));
		TradeAccount.Holder h = a.holder(r.i(7));
		String err = null;
		if (side == 0) {
			err = "不支持的买卖类别";
		} else if (s == null || s.zqlb == 1) {
			err = s == null ? "证券代码不存在" : "指数不能委托";
		} else if (h == null || !h.gdzh.equals(r.s(5))) {
			err = "股东账号不存在";
		} else if (qty <= 0) {
			err = "委托数量不正确";
		} else if (price.signum() <= 0 && sjlb == 0) {
			err = "委托价格不正确";
		}
		if (err != null) {
			r.error(err);
			return;
		}
		long[] lim = limits(s);
		boolean buy = side == TradeAccount.BUY;
		boolean trade = mmlb == 1 || mmlb == 2;
		TradeAccount.Position p = a.position(s.market, s.code);
		String[] agreement = mTrade.agreement(s.market, s.code);
		if (trade && sjlb == 0 && lim[0] > 0 && price.compareTo(price(lim[0])) > 0) {
			err = "委托价格超过涨停价" + text(lim[0], s.pricedot);
		} else if (trade && sjlb == 0 && lim[1] > 0 && price.compareTo(price(lim[1])) < 0) {
			err = "委托价格低于跌停价" + text(lim[1], s.pricedot);
		} else if (buy && qty % s.unit != 0) {
			err = "买入数量必须为" + s.unit + "股的整数倍";
		} else if (!buy && (p == null || a.sellable(p) < qty)) {
			err = "可卖数量不足";
		} else if (!buy && qty % s.unit != 0 && qty != a.sellable(p)) {
			err = "零股须一次全部卖出";
		} else if (buy && agreement != null && !a.signed.contains(Integer.valueOf(agreement[0]))) {
			err = "买入该证券须先签署《" + agreement[3] + "》";
		}
		BigDecimal hold = BigDecimal.ZERO;
		if (err == null && buy) {
			hold = hold(s, sjlb == 0 ? price : price(lim[0] > 0 ? lim[0] : s.now), qty);
			if (a.available(hbdm(s)).compareTo(hold) < 0) {
				err = "可用资金不足";
			}
		}
		if (err != null) {
			r.error(err);
			return;
		}
		TradeAccount.Order o = new TradeAccount.Order();
		o.gdzh = h.gdzh;
		o.market = s.market;
		o.hbdm = hbdm(s);
		o.code = s.code;
		o.name = s.name;
		o.mmlb = mmlb;
		o.buy = buy;
		o.qty = qty;
		o.price = price;
		o.hold = hold;
		o.mmlbName = mmlb == 39 ? "行权" : mmlb == 9 ? "转股" : mmlb == 64 ? "回售"
				: sjlb != 0 ? (buy ? "市价买入" : "市价卖出") : null;
		a.addOrder(o);
		if (trade) {
			match(a, o, s, sjlb);
		}
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	/**
	 * Fills an order against the other side of the book: a limit order at the levels within its
	 * price, the rest open; market orders as their type (sjlb) says.
	 */
	private void match(TradeAccount a, TradeAccount.Order o, Stock s, int sjlb) {
		long[][] lv = levels(s, o.buy);
		if (sjlb == 2) {
			// best own price: the rest waits at the own side's best level
			o.price = price(levels(s, !o.buy)[0][0]);
			return;
		}
		int depth = sjlb == 1 || sjlb == 3 ? 1 : lv[0].length;
		if (sjlb == 5) {
			long all = 0;
			for (int i = 0; i < depth; i++) {
				all += Math.min(lv[1][i], o.qty);
			}
			if (all < o.qty) {
				a.cancel(o);
				return;
			}
		}
		for (int i = 0; i < depth && o.open(); i++) {
			BigDecimal at = price(lv[0][i]);
			if (sjlb == 0 && (o.buy ? at.compareTo(o.price) > 0 : at.compareTo(o.price) < 0)) {
				break;
			}
			long n = Math.min(lv[1][i], o.qty - o.filled);
			BigDecimal amount = at.multiply(BigDecimal.valueOf(n));
			a.fill(o, n, at, mTrade.fee(o.market, o.hbdm, o.buy ? TradeAccount.BUY : TradeAccount.SELL, amount));
			if (sjlb == 1 || sjlb == 6) {
				o.price = at;
			}
		}
		if (o.open() && sjlb != 0 && sjlb != 1 && sjlb != 6) {
			a.cancel(o);
		}
	}

	/** 146/28: cancels the open rest of order 10. */
	private void cancel(TradePart.Req r, TradeAccount.Order o) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		if (o == null) {
			r.error("委托不存在");
		} else if (!o.open()) {
			r.error("该委托已" + (o.cancelled ? "撤销" : "成交") + "，不能撤单");
		} else {
			r.acc.cancel(o);
			r.reply(new MDBF());
		}
	}

	// ---------------------------------------------------------------- A-share lists

	private static String daysAgo(String days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(days));
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	/**
	 * 146/14 the allotment numbers (23 first, 24 count, 25 date), 15 the wins (23 quantity, 24
	 * price, 25 date) of the range 31/32, of market 7 when given; 8, 9, 7, 17.
	 */
	private void ipo(TradePart.Req r, List<String[]> rows, boolean allot) throws IOException {
		MDBF m = new MDBF();
		for (String[] f : rows) {
			String date = daysAgo(f[2]);
			int market = Integer.parseInt(f[3]);
			if (r.inRange(date, 31, 32) && (r.i(7) == 0 || r.i(7) == market) && (r.s(8).length() == 0 || r.s(8).equals(f[4]))) {
				m.NewRecord();
				m.AddFieldString(8, f[4]);
				m.AddFieldStringW(9, f[5]);
				m.AddFieldINT(7, market);
				m.AddFieldString(17, TradeAccount.marketName(market));
				m.AddFieldINT(23, Integer.parseInt(f[6]));
				if (allot) {
					m.AddFieldINT(24, Integer.parseInt(f[7]));
					m.AddFieldINT(25, Integer.parseInt(date));
				} else {
					m.AddFieldString(24, f[7]);
					m.AddFieldString(25, date);
				}
			}
		}
		r.list(m);
	}

	/**
	 * 146/16: a record per fill of the range 31/32 (of market 7 when given): 36, 10, 30, 31, 7,
	 * 17, 5, 8, 9, 21 as fills, 28 1 buy / 2 sell, 22 qty, 23 price, 24 amount, 25 fee, 26 the
	 * cash it moved, 27 the balance after, 6/15.
	 */
	private void delivery(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		HashSet<TradeAccount.Flow> used = new HashSet<TradeAccount.Flow>();
		for (TradeAccount.Fill f : r.acc.fills) {
			TradeAccount.Flow w = null;
			for (TradeAccount.Flow x : r.acc.flows) {
				if (w == null && !used.contains(x) && x.date.equals(f.date) && x.time.equals(f.time)
						&& x.code.equals(f.code) && Math.abs(x.qty) == f.qty) {
					w = x;
				}
			}
			if (w == null) {
				continue;
			}
			used.add(w);
			if (!r.inRange(f.date, 31, 32) || (r.i(7) != 0 && r.i(7) != f.market)) {
				continue;
			}
			TradeAccount.addTo(m, f, mTrade.currencyName(f.hbdm));
			m.AddFieldINT(28, w.qty > 0 ? 1 : 2);
			m.AddFieldString(26, TradeAccount.money(w.amount));
			m.AddFieldString(27, TradeAccount.money(w.balance));
		}
		r.list(m);
	}

	// ---------------------------------------------------------------- bank transfers

	private Bank bank(TradeAccount a, String yhbm, String yhzh, int hbdm) {
		for (Bank b : list(mBanks, a.id)) {
			if (b.yhbm.equals(yhbm) && (yhzh.length() == 0 || b.yhzh.equals(yhzh)) && b.hbdm == hbdm) {
				return b;
			}
		}
		return null;
	}

	/**
	 * 146/40: the bank accounts (of bank 20 when given): 20 yhbm, 21 yhmc, 22 yhzh, 6/15 currency,
	 * 23 cxmm, 42 qsmm, 24 qzy_zjmm, 25 qzy_yhmm, 26 yzq_zjmm, 27 yzq_yhmm (0 not asked, 1
	 * query or fund password, 2 fund or trade password, 3 not possible), 28 xgyhmm, 29 yhmmcd,
	 * 30 cxzzjg.
	 */
	private void banks(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Bank b : list(mBanks, r.acc.id)) {
			if (r.s(20).length() == 0 || r.s(20).equals(b.yhbm)) {
				m.NewRecord();
				m.AddFieldString(20, b.yhbm);
				m.AddFieldStringW(21, b.yhmc);
				m.AddFieldString(22, b.yhzh);
				m.AddFieldINT(6, b.hbdm);
				m.AddFieldStringW(15, mTrade.currencyName(b.hbdm));
				int[] ids = { 23, 42, 24, 25, 26, 27 };
				for (int i = 0; i < 6; i++) {
					m.AddFieldINT(ids[i], b.flags[i]);
				}
				m.AddFieldINT(28, 0);
				m.AddFieldINT(29, b.password.length());
				m.AddFieldINT(30, 0);
			}
		}
		r.list(m);
	}

	/** The passwords a bank operation asks for (flags: fund password, bank password); an error sent when one is wrong. */
	private boolean passwords(TradePart.Req r, Bank b, int fundFlag, int bankFlag) throws IOException {
		if (fundFlag == 3 || bankFlag == 3) {
			r.error("该银行不支持此业务");
		} else if (fundFlag != 0 && !r.acc.password.equals(r.s(36))) {
			r.error("资金密码错误");
		} else if (bankFlag != 0 && !b.password.equals(r.s(37))) {
			r.error("银行密码错误");
		} else {
			return true;
		}
		return false;
	}

	/** 146/41: moves 33 between the bank account and the cash (34: 1 into the securities account); 35 its serial number. */
	private void transfer(TradePart.Req r) throws IOException {
		TradeAccount a = r.acc;
		Bank b = bank(a, r.s(20), r.s(22), r.i(6));
		BigDecimal amount = decimal(r.s(33));
		boolean in = r.i(34) == 1;
		if (b == null) {
			r.error("银行账户不存在");
			return;
		}
		if (amount.signum() <= 0 || amount.scale() > 2) {
			r.error("转账金额不正确");
			return;
		}
		if (!passwords(r, b, b.flags[in ? 4 : 2], b.flags[in ? 5 : 3])) {
			return;
		}
		if (in ? b.balance.compareTo(amount) < 0 : a.available(b.hbdm).compareTo(amount) < 0) {
			r.error(in ? "银行余额不足" : "可取资金不足");
			return;
		}
		b.balance = in ? b.balance.subtract(amount) : b.balance.add(amount);
		a.move(in ? "银行转证券" : "证券转银行", b.hbdm, in ? amount : amount.negate());
		Transfer t = new Transfer();
		t.serial = serial();
		t.date = TradeAccount.today();
		t.time = TradeAccount.now();
		t.bank = b;
		t.in = in;
		t.amount = amount;
		list(mTransfers, a.id).add(t);
		MDBF m = new MDBF();
		m.AddFieldString(35, t.serial);
		r.reply(m);
	}

	/** 146/43: 40 the balance of a bank account. */
	private void bankBalance(TradePart.Req r) throws IOException {
		Bank b = bank(r.acc, r.s(20), r.s(22), r.i(6));
		if (b == null) {
			r.error("银行账户不存在");
			return;
		}
		if (!passwords(r, b, b.flags[1], b.flags[0])) {
			return;
		}
		MDBF m = new MDBF();
		m.AddFieldString(20, b.yhbm);
		m.AddFieldString(22, b.yhzh);
		m.AddFieldINT(6, b.hbdm);
		m.AddFieldString(40, TradeAccount.money(b.balance));
		r.reply(m);
	}

	/**
	 * 146/44: the transfers (serial 35 when given): 35, 30 date, 31 time, 20, 21, 22 the bank,
	 * 29 kind, 36 1 in / 2 out, 33 amount, 6/15 currency, 38 0 done, 41 its text, 1.
	 */
	private void transfers(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Transfer t : list(mTransfers, r.acc.id)) {
			if (r.s(35).length() == 0 || r.s(35).equals(t.serial)) {
				m.NewRecord();
				m.AddFieldString(35, t.serial);
				m.AddFieldString(30, t.date);
				m.AddFieldString(31, t.time);
				m.AddFieldString(20, t.bank.yhbm);
				m.AddFieldStringW(21, t.bank.yhmc);
				m.AddFieldString(22, t.bank.yhzh);
				m.AddFieldStringW(29, t.in ? "银行转证券" : "证券转银行");
				m.AddFieldINT(36, t.in ? 1 : 2);
				m.AddFieldString(33, TradeAccount.money(t.amount));
				m.AddFieldINT(6, t.bank.hbdm);
				m.AddFieldStringW(15, mTrade.currencyName(t.bank.hbdm));
				m.AddFieldINT(38, 0);
				m.AddFieldStringW(41, "成功");
				m.AddFieldString(1, r.acc.id);
			}
		}
		r.list(m);
	}

	// ---------------------------------------------------------------- multi-account (三方存管)

	private Ledger ledger(TradeAccount a, String zjzh, int hbdm) {
		for (Ledger l : list(mLedgers, a.id)) {
			if (l.zjzh.equals(zjzh) && l.hbdm == hbdm) {
				return l;
			}
		}
		return null;
	}

	/** The money of a ledger: the trading one has the account's cash. */
	private BigDecimal balance(TradeAccount a, Ledger l) {
		return l.zhlx == 1 ? a.cash(l.hbdm).balance : l.balance;
	}

	private BigDecimal available(TradeAccount a, Ledger l) {
		return l.zhlx == 1 ? a.available(l.hbdm) : l.balance;
	}

	/** Moves amount into (or, negative, out of) a ledger. */
	private void add(TradeAccount a, Ledger l, BigDecimal amount, String kind) {
		if (l.zhlx == 1) {
			a.move(kind, l.hbdm, amount);
		} else {
			l.balance = l.balance.add(amount);
		}
	}

	/** A move of today's list (146/93): zjzh, zhlxmc, amount, hbdm, time, note. */
	private void moved(TradeAccount a, Ledger l, BigDecimal amount, String note) {
		list(mMoves, a.id).add(new String[] { l.zjzh, l.zhlxmc, TradeAccount.money(amount), String.valueOf(l.hbdm),
				TradeAccount.today(), TradeAccount.now(), note });
	}

	/**
	 * 146/90: the fund accounts: 1 zjzh, 43 zhlx, 44 its name, 20, 21, 22 the bank, 6/15
	 * currency, 40 balance, 45 withdrawable, 46 available, 47 1 the settlement account, 48 its name.
	 */
	private void ledgers(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Ledger l : list(mLedgers, r.acc.id)) {
			m.NewRecord();
			m.AddFieldString(1, l.zjzh);
			m.AddFieldINT(43, l.zhlx);
			m.AddFieldStringW(44, l.zhlxmc);
			m.AddFieldString(20, l.yhbm);
			m.AddFieldStringW(21, l.yhmc);
			m.AddFieldString(22, l.yhzh);
			m.AddFieldINT(6, l.hbdm);
			m.AddFieldStringW(15, mTrade.currencyName(l.hbdm));
			m.AddFieldString(40, TradeAccount.money(balance(r.acc, l)));
			m.AddFieldString(45, TradeAccount.money(available(r.acc, l)));
			m.AddFieldString(46, TradeAccount.money(available(r.acc, l)));
			m.AddFieldINT(47, l.zhlx);
			m.AddFieldStringW(48, l.zhlx == 1 ? "结算账户" : "");
		}
		r.list(m);
	}

	/** 146/91: 33 from account 47 to account 48 (currency 6); 51/52 the serial numbers out and in. */
	private void ledgerTransfer(TradePart.Req r) throws IOException {
		TradeAccount a = r.acc;
		Ledger out = ledger(a, r.s(47), r.i(6)), in = ledger(a, r.s(48), r.i(6));
		BigDecimal amount = decimal(r.s(33));
		if (!a.password.equals(r.s(36))) {
			r.error("资金密码错误");
		} else if (out == null || in == null || out == in) {
			r.error("资金账号不存在");
		} else if (amount.signum() <= 0 || amount.scale() > 2) {
			r.error("转账金额不正确");
		} else if (available(a, out).compareTo(amount) < 0) {
			r.error("转出账户可用资金不足");
		} else {
			add(a, out, amount.negate(), "资金内转转出");
			add(a, in, amount, "资金内转转入");
			moved(a, out, amount.negate(), "转出至" + in.zjzh);
			moved(a, in, amount, "转入自" + out.zjzh);
			MDBF m = new MDBF();
			m.AddFieldString(51, serial());
			m.AddFieldString(52, serial());
			r.reply(m);
		}
	}

	/** 146/92: moves the money of the transfer accounts (currency 6) into the trading account 47; 33 the sum, 53 the message. */
	private void collect(TradePart.Req r) throws IOException {
		TradeAccount a = r.acc;
		Ledger to = ledger(a, r.s(47), r.i(6));
		if (!a.password.equals(r.s(36))) {
			r.error("资金密码错误");
			return;
		}
		if (to == null || to.zhlx != 1) {
			r.error("资金账号不存在");
			return;
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (Ledger l : list(mLedgers, a.id)) {
			if (l.zhlx == 0 && l.hbdm == to.hbdm && l.balance.signum() > 0) {
				BigDecimal v = l.balance;
				sum = sum.add(v);
				add(a, l, v.negate(), "");
				moved(a, l, v.negate(), "归集至" + to.zjzh);
			}
		}
		if (sum.signum() == 0) {
			r.error("转账台账没有可归集的资金");
			return;
		}
		add(a, to, sum, "资金归集");
		moved(a, to, sum, "资金归集");
		MDBF m = new MDBF();
		m.AddFieldString(33, TradeAccount.money(sum));
		m.AddFieldStringW(53, to.zjzh + " " + mTrade.currencyName(to.hbdm) + " 归集成功，归集金额：" + TradeAccount.money(sum));
		r.reply(m);
	}

	/** 146/93: today's moves between the fund accounts: 1, 44, 33 amount, 6/15, 30, 31, 53 note. */
	private void moves(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (String[] v : list(mMoves, r.acc.id)) {
			if (v[4].equals(TradeAccount.today())) {
				m.NewRecord();
				m.AddFieldString(1, v[0]);
				m.AddFieldStringW(44, v[1]);
				m.AddFieldString(33, v[2]);
				m.AddFieldINT(6, Integer.parseInt(v[3]));
				m.AddFieldStringW(15, mTrade.currencyName(Integer.parseInt(v[3])));
				m.AddFieldString(30, v[4]);
				m.AddFieldString(31, v[5]);
				m.AddFieldStringW(53, v[6]);
			}
		}
		r.list(m);
	}
}
