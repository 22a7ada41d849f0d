package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import obnonia.qlmobile.data.MDBF;

/**
 * Stand-in for the broker's trade server: the credit accounts of margin trading (融资融券), on
 * the trade core (TradePart, TradeAccount) and after the A-share part (TradeSHPart), whose 26
 * and 27 it extends. Requests are those of trade.data.SH_Trade_Request:
 * <ul>
 * <li>27 the margin orders of a credit account (20 mmlb): 48 financed buy (the credit lends its
 * cost: a financing contract), 49 short sell (the credit lends the shares: a loan contract), 50
 * buy to cover (the shares bought go back to the loans), 51 sell to repay (the proceeds repay
 * the financing, contract 10 first when named); a margin order fills at once at the last price
 * when its limit reaches it, else stays open (28 cancels it). 26: the most of mmlb 48-51 and 53
 * (direct return), with 25 the line left, 26 the shares owed, 27 the money owed, 31 the shares
 * held. Other orders go on to the A-share part.</li>
 * <li>131 direct repayment (20 hkfs: 0 by amount 21, oldest contract first; 1 contract 10),
 * 132 direct return of 21 shares of code 8 from the account's own holding, 134 the shares owed
 * of a code (22); 135 collateral transfer of 21 shares (47: 1 from the ordinary account, 2 back
 * to it), done at once and open until the day's end, 136 cancels it (moves them back), 139 the
 * transfers.</li>
 * <li>Lists: 111 collateral securities, 112 / 120 / 121 the margin targets, 113 / 124 open
 * financing contracts, 114 / 125 open loan contracts, 117 all open contracts, 118 closed ones,
 * 115 / 137 assets and debts, 127 today's debt movements, 128 those of the range 31/32, 138 the
 * holdings of the ordinary account (what a transfer to the credit account takes).</li>
 * </ul>
 * Contract records: 10 number, 8, 9, 7, 17, 5, 6/15 currency, 20 kind (1 融资, 2 融券), 29 its
 * name, 21 / 30 opening date, 31 due date, 32 closing date, 24 amount lent (loans: at the sale),
 * 23 shares lent, 26 money owed (loans: the value of the shares owed), 22 shares owed, 27 interest.
 * Data: the credit and target lines of stubs/data/trade_accounts.txt.
 */
public class TradeRZRQPart {
	private final TradePart mTrade;
	private final TradePart.Handler mPrevEntrust, mPrevMax;
	/** credit zjzh -> its credit */
	private final HashMap<String, Credit> mCredits = new HashMap<String, Credit>();
	/** the margin targets: market, code, rz ratio, rq ratio, lendable shares, collateral rate */
	private final ArrayList<String[]> mTargets = new ArrayList<String[]>();
	private int mSeq;

	static class Credit {
		TradeAccount normal;
		BigDecimal rzLine, rqLine, rate;
		final ArrayList<Contract> contracts = new ArrayList<Contract>();
		final ArrayList<Move> moves = new ArrayList<Move>();
		final ArrayList<Transfer> transfers = new ArrayList<Transfer>();
	}

	static class Contract {
		String no, date, closed = "", code, name, gdzh;
		int market, hbdm, kind;
		BigDecimal amount, owed;
		long qty, owedQty;
	}

	/** a debt movement (127, 128) */
	static class Move {
		String date, time, kind, code, name;
		int market;
		BigDecimal amount = BigDecimal.ZERO;
		long qty;
	}

	static class Transfer {
		String wtbh, date, time, gdzh, code, name;
		int market, direct;
		long qty;
		boolean cancelled;
	}

	public TradeRZRQPart(BrokerServer server) throws IOException {
		mTrade = server.trade;
		for (String[] f : BrokerServer.readData("trade_accounts.txt")) {
			if (f[0].equals("credit")) {
				Credit c = new Credit();
				c.normal = mTrade.account(f[2]);
				c.rzLine = new BigDecimal(f[3]);
				c.rqLine = new BigDecimal(f[4]);
				c.rate = new BigDecimal(f[5]);
				mCredits.put(f[1], c);
			} else if (f[0].equals("target")) {
				mTargets.add(java.util.Arrays.copyOfRange(f, 1, f.length));
			}
		}
		mPrevEntrust = mTrade.handler(27);
		mPrevMax = mTrade.handler(26);
		mTrade.on(27, r -> {
			if (credit(r) != null && r.i(20) >= 48 && r.i(20) <= 51) {
				entrust(r, credit(r));
			} else {
				mPrevEntrust.handle(r);
			}
		});
		mTrade.on(26, r -> {
			if (credit(r) != null && (r.i(21) >= 48 && r.i(21) <= 51 || r.i(21) == 53)) {
				maxNum(r, credit(r));
			} else {
				mPrevMax.handle(r);
			}
		});
		on(131, (r, c) -> repay(r, c));
		on(132, (r, c) -> giveBack(r, c));
		on(134, (r, c) -> {
			MDBF m = new MDBF();
			m.AddFieldString(8, r.s(8));
			m.AddFieldString(22, String.valueOf(owedQty(c, r.i(7), r.s(8))));
			r.reply(m);
		});
		on(135, (r, c) -> transfer(r, c));
		on(136, (r, c) -> cancelTransfer(r, c));
		on(139, (r, c) -> transfers(r, c));
		on(111, (r, c) -> targets(r, 0));
		on(112, (r, c) -> targets(r, 1));
		on(120, (r, c) -> targets(r, 1));
		on(121, (r, c) -> targets(r, 2));
		on(113, (r, c) -> contracts(r, c, 1, true));
		on(124, (r, c) -> contracts(r, c, 1, true));
		on(114, (r, c) -> contracts(r, c, 2, true));
		on(125, (r, c) -> contracts(r, c, 2, true));
		on(117, (r, c) -> contracts(r, c, 0, true));
		on(118, (r, c) -> contracts(r, c, 0, false));
		on(115, (r, c) -> assets(r, c));
		on(137, (r, c) -> assets(r, c));
		on(127, (r, c) -> moves(r, c, true));
		on(128, (r, c) -> moves(r, c, false));
		on(138, (r, c) -> {
			MDBF m = new MDBF();
			synchronized (c.normal) {
				for (TradeAccount.Position p : c.normal.stocks) {
					if ((p.market == 1 || p.market == 2) && (r.s(8).length() == 0 || r.s(8).equals(p.code))) {
						c.normal.addTo(m, p, mTrade.last(p.market, p.code, p.cost), mTrade.currencyName(p.hbdm));
					}
				}
			}
			r.list(m);
		});
	}

	interface CreditHandler {
		void handle(TradePart.Req r, Credit c) throws IOException;
	}

	private void on(int child, CreditHandler h) {
		mTrade.on(child, r -> {
			Credit c = credit(r);
			if (c == null) {
				r.error("该账号不是融资融券账户");
			} else {
				h.handle(r, c);
			}
		});
	}

	private Credit credit(TradePart.Req r) {
		return r.acc.att == 5 ? mCredits.get(r.acc.id) : null;
	}

	private static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private String[] target(int market, String code) {
		for (String[] t : mTargets) {
			if (Integer.parseInt(t[0]) == market && t[1].equals(code)) {
				return t;
			}
		}
		return null;
	}

	private BigDecimal owed(Credit c, int kind) {
		BigDecimal v = BigDecimal.ZERO;
		for (Contract k : c.contracts) {
			if (k.kind == kind && k.closed.length() == 0) {
				v = v.add(kind == 1 ? k.owed : mTrade.last(k.market, k.code, BigDecimal.ZERO).multiply(BigDecimal.valueOf(k.owedQty)));
			}
		}
		return v;
	}

	private long owedQty(Credit c, int market, String code) {
		long v = 0;
		for (Contract k : c.contracts) {
			if (k.kind == 2 && k.closed.length() == 0 && k.market == market && k.code.equals(code)) {
				v += k.owedQty;
			}
		}
		return v;
	}

	private void move(Credit c, String kind, Contract k, BigDecimal amount, long qty) {
		Move w = new Move();
		w.date = TradeAccount.today();
		w.time = TradeAccount.now();
		w.kind = kind;
		w.code = k.code;
		w.name = k.name;
		w.market = k.market;
		w.amount = amount;
		w.qty = qty;
		c.moves.add(w);
	}

	/** Repays amount of the financing contracts (only contract no when given), oldest first; what was repaid. */
	private BigDecimal repayDebt(Credit c, String no, BigDecimal amount, String kind) {
		BigDecimal done = BigDecimal.ZERO;
		for (Contract k : c.contracts) {
			if (k.kind == 1 && k.closed.length() == 0 && (no.length() == 0 || k.no.equals(no)) && amount.compareTo(done) > 0) {
				BigDecimal x = k.owed.min(amount.subtract(done));
				k.owed = k.owed.subtract(x);
				done = done.add(x);
				move(c, kind, k, x.negate(), 0);
				if (k.owed.signum() == 0) {
					k.closed = TradeAccount.today();
				}
			}
		}
		return done;
	}

	/** Returns qty shares of a code to the loan contracts, oldest first; what was returned. */
	private long returnShares(Credit c, int market, String code, long qty, String kind) {
		long done = 0;
		for (Contract k : c.contracts) {
			if (k.kind == 2 && k.closed.length() == 0 && k.market == market && k.code.equals(code) && done < qty) {
				long x = Math.min(k.owedQty, qty - done);
				k.owedQty -= x;
				done += x;
				move(c, kind, k, BigDecimal.ZERO, -x);
				if (k.owedQty == 0) {
					k.closed = TradeAccount.today();
				}
			}
		}
		return done;
	}

	private void takeShares(TradeAccount a, TradeAccount.Position p, long qty) {
		p.qty -= qty;
		if (p.qty == 0) {
			a.stocks.remove(p);
		}
	}

	private static TradeAccount.Position addShares(TradeAccount a, TradeAccount.Holder h, int market, String code, String name, long qty, BigDecimal cost) {
		TradeAccount.Position p = a.position(market, code);
		if (p == null) {
			p = new TradeAccount.Position();
			p.market = market;
			p.hbdm = h.hbdm;
			p.gdzh = h.gdzh;
			p.code = code;
			p.name = name;
			p.cost = cost;
			a.stocks.add(p);
		}
		p.qty += qty;
		return p;
	}

	// ---------------------------------------------------------------- orders

	/** 146/26 of the margin kinds: 23 the most, 25 the line left (48, 49), 26 shares owed, 27 money owed, 31 shares held. */
	private void maxNum(TradePart.Req r, Credit c) throws IOException {
		Stock s = mTrade.quote(r.i(7), r.s(8));
		if (s == null) {
			r.error("证券代码不存在");
			return;
		}
		int mmlb = r.i(21);
		BigDecimal price = decimal(r.s(20));
		if (price.signum() <= 0) {
			price = mTrade.last(s.market, s.code, BigDecimal.ONE);
		}
		TradeAccount.Position p = r.acc.position(s.market, s.code);
		long held = p == null ? 0 : r.acc.sellable(p);
		long owedQty = owedQty(c, s.market, s.code);
		BigDecimal line = mmlb == 48 ? c.rzLine.subtract(owed(c, 1)) : c.rqLine.subtract(owed(c, 2));
		long max;
		if (mmlb == 48 || mmlb == 49) {
			max = target(s.market, s.code) == null ? 0 : line.divide(price, 0, RoundingMode.DOWN).longValue() / s.unit * s.unit;
		} else if (mmlb == 50) {
			max = Math.min(owedQty, r.acc.available(1).divide(price, 0, RoundingMode.DOWN).longValue());
		} else if (mmlb == 51) {
			max = held;
		} else {
			max = Math.min(owedQty, held);
		}
		MDBF m = new MDBF();
		m.AddFieldString(8, s.code);
		m.AddFieldINT(7, s.market);
		m.AddFieldINT(23, (int) max);
		m.AddFieldString(25, TradeAccount.money(line));
		m.AddFieldString(26, String.valueOf(owedQty));
		m.AddFieldString(27, TradeAccount.money(owed(c, 1)));
		m.AddFieldString(31, String.valueOf(held));
		m.AddFieldINT(6, 1);
		r.reply(m);
	}

	/** 146/27 of mmlb 48-51: checks, enters and (at the last price when the limit reaches it) fills. */
	private void entrust(TradePart.Req r, Credit c) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		TradeAccount a = r.acc;
		int mmlb = r.i(20);
		long qty = r.i(21);
		BigDecimal price = decimal(r.s(22));
		Stock s = mTrade.quote(r.i(7), r.s(8));
		TradeAccount.Holder h = a.holder(r.i(7));
		boolean buy = mmlb == 48 || mmlb == 50;
		String err = null;
		if (s == null || s.zqlb == 1) {
			err = "证券代码不存在";
		} else if (h == null || !h.gdzh.equals(r.s(5))) {
			err = "股东账号不存在";
		} else if (qty <= 0 || qty % s.unit != 0) {
			err = "委托数量必须为" + s.unit + "股的整数倍";
		} else if (price.signum() <= 0) {
			err = "委托价格不正确";
		} else if ((mmlb == 48 || mmlb == 49) && target(s.market, s.code) == null) {
			err = "该证券不是" + (mmlb == 48 ? "融资" : "融券") + "标的";
		} else if (mmlb == 48 && price.multiply(BigDecimal.valueOf(qty)).compareTo(c.rzLine.subtract(owed(c, 1))) > 0) {
			err = "融资额度不足";
		} else if (mmlb == 49 && price.multiply(BigDecimal.valueOf(qty)).compareTo(c.rqLine.subtract(owed(c, 2))) > 0) {
			err = "融券额度不足";
		} else if (mmlb == 50 && qty > owedQty(c, s.market, s.code)) {
			err = "买券数量超过融券负债";
		} else if (mmlb == 50 && a.available(1).compareTo(price.multiply(BigDecimal.valueOf(qty))) < 0) {
			err = "可用资金不足";
		} else if (mmlb == 51 && (a.position(s.market, s.code) == null || a.sellable(a.position(s.market, s.code)) < qty)) {
			err = "可卖数量不足";
		}
		if (err != null) {
			r.error(err);
			return;
		}
		TradeAccount.Order o = new TradeAccount.Order();
		o.gdzh = h.gdzh;
		o.market = s.market;
		o.hbdm = 1;
		o.code = s.code;
		o.name = s.name;
		o.mmlb = mmlb;
		o.buy = buy;
		o.qty = qty;
		o.price = price;
		o.mmlbName = new String[] { "融资买入", "融券卖出", "买券还券", "卖券还款" }[mmlb - 48];
		if (mmlb == 50) {
			o.hold = price.multiply(BigDecimal.valueOf(qty));
		}
		a.addOrder(o);
		BigDecimal last = mTrade.last(s.market, s.code, price);
		if (buy ? price.compareTo(last) >= 0 : price.compareTo(last) <= 0) {
			fill(a, c, o, h, last, r.s(10));
		}
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	private void fill(TradeAccount a, Credit c, TradeAccount.Order o, TradeAccount.Holder h, BigDecimal at, String no) {
		BigDecimal amount = at.multiply(BigDecimal.valueOf(o.qty));
		BigDecimal fee = mTrade.fee(o.market, o.hbdm, o.buy ? TradeAccount.BUY : TradeAccount.SELL, amount);
		Contract k = new Contract();
		k.no = o.wtbh;
		k.date = TradeAccount.today();
		k.code = o.code;
		k.name = o.name;
		k.gdzh = o.gdzh;
		k.market = o.market;
		k.hbdm = o.hbdm;
		k.kind = o.mmlb == 48 ? 1 : 2;
		if (o.mmlb == 49) {
			addShares(a, h, o.market, o.code, o.name, o.qty, at);
		}
		a.fill(o, o.qty, at, fee);
		if (o.mmlb == 48) {
			// the credit pays the buy: the cash comes back as the contract's debt
			k.amount = amount.add(fee);
			k.owed = k.amount;
			a.move("融资借款", o.hbdm, k.amount);
			c.contracts.add(k);
			move(c, "融资买入", k, k.amount, 0);
		} else if (o.mmlb == 49) {
			k.amount = amount;
			k.owed = BigDecimal.ZERO;
			k.qty = o.qty;
			k.owedQty = o.qty;
			c.contracts.add(k);
			move(c, "融券卖出", k, BigDecimal.ZERO, o.qty);
		} else if (o.mmlb == 50) {
			takeShares(a, a.position(o.market, o.code), returnShares(c, o.market, o.code, o.qty, "买券还券"));
		} else {
			BigDecimal paid = repayDebt(c, no == null ? "" : no, amount.subtract(fee), "卖券还款");
			if (paid.signum() > 0) {
				a.move("卖券还款", o.hbdm, paid.negate());
			}
		}
	}

	/** 146/131: repays financing debt with cash (20 hkfs 1: contract 10 only) of amount 21. */
	private void repay(TradePart.Req r, Credit c) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		BigDecimal amount = decimal(r.s(21));
		String no = r.i(20) == 1 ? r.s(10) : "";
		if (amount.signum() <= 0) {
			r.error("还款金额不正确");
		} else if (r.acc.available(1).compareTo(amount) < 0) {
			r.error("可用资金不足");
		} else {
			BigDecimal paid = repayDebt(c, no, amount, "直接还款");
			if (paid.signum() == 0) {
				r.error(no.length() > 0 ? "合约编号不存在" : "没有融资负债");
				return;
			}
			r.acc.move("直接还款", 1, paid.negate());
			MDBF m = new MDBF();
			m.AddFieldString(10, String.valueOf(++mSeq));
			m.AddFieldString(33, TradeAccount.money(paid));
			r.reply(m);
		}
	}

	/** 146/132: returns 21 shares of code 8 from the own holding to the loans. */
	private void giveBack(TradePart.Req r, Credit c) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		long qty = decimal(r.s(21)).longValue();
		TradeAccount.Position p = r.acc.position(r.i(7), r.s(8));
		if (qty <= 0) {
			r.error("还券数量不正确");
		} else if (qty > owedQty(c, r.i(7), r.s(8))) {
			r.error("还券数量超过融券负债");
		} else if (p == null || r.acc.sellable(p) < qty) {
			r.error("可用股份不足");
		} else {
			takeShares(r.acc, p, returnShares(c, r.i(7), r.s(8), qty, "直接还券"));
			MDBF m = new MDBF();
			m.AddFieldString(10, String.valueOf(++mSeq));
			r.reply(m);
		}
	}

	// ---------------------------------------------------------------- collateral transfers

	/** Moves qty shares from one account to the other; false when the source has fewer free. */
	private static boolean moveShares(TradeAccount from, TradeAccount to, int market, String code, long qty) {
		TradeAccount.Position p = from.position(market, code);
		TradeAccount.Holder h = to.holder(market);
		if (p == null || h == null || from.sellable(p) < qty) {
			return false;
		}
		String name = p.name;
		BigDecimal cost = p.cost;
		p.qty -= qty;
		if (p.qty == 0) {
			from.stocks.remove(p);
		}
		addShares(to, h, market, code, name, qty, cost);
		return true;
	}

	/** 146/135: 47 direction (1 ordinary to credit, 2 back), 21 shares of code 8. */
	private void transfer(TradePart.Req r, Credit c) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		long qty = decimal(r.s(21)).longValue();
		int direct = r.i(47);
		TradeAccount.Position p = (direct == 1 ? c.normal : r.acc).position(r.i(7), r.s(8));
		if (qty <= 0) {
			r.error("划转数量不正确");
			return;
		}
		boolean done;
		synchronized (c.normal) {
			done = direct == 1 ? moveShares(c.normal, r.acc, r.i(7), r.s(8), qty)
					: direct == 2 && moveShares(r.acc, c.normal, r.i(7), r.s(8), qty);
		}
		if (!done) {
			r.error("可划转数量不足");
			return;
		}
		Transfer t = new Transfer();
		t.wtbh = String.valueOf(++mSeq);
		t.date = TradeAccount.today();
		t.time = TradeAccount.now();
		t.gdzh = r.s(5);
		t.market = r.i(7);
		t.code = r.s(8);
		t.name = p.name;
		t.direct = direct;
		t.qty = qty;
		c.transfers.add(t);
		MDBF m = new MDBF();
		m.AddFieldString(10, t.wtbh);
		r.reply(m);
	}

	/** 146/136: cancels transfer 10 of today: the shares go back. */
	private void cancelTransfer(TradePart.Req r, Credit c) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Transfer t = null;
		for (Transfer x : c.transfers) {
			if (x.wtbh.equals(r.s(10))) {
				t = x;
			}
		}
		if (t == null || t.cancelled || !t.date.equals(TradeAccount.today())) {
			r.error(t == null ? "委托不存在" : "该划转已撤销或已交收，不能撤单");
			return;
		}
		boolean done;
		synchronized (c.normal) {
			done = t.direct == 1 ? moveShares(r.acc, c.normal, t.market, t.code, t.qty)
					: moveShares(c.normal, r.acc, t.market, t.code, t.qty);
		}
		if (!done) {
			r.error("划入的股份已卖出，不能撤单");
			return;
		}
		t.cancelled = true;
		r.reply(new MDBF());
	}

	/** 146/139: the transfers: 10, 30, 31, 5, 7, 17, 8, 9, 20 direction, 21 its name, 38 shares, 40 status, 41 its text. */
	private void transfers(TradePart.Req r, Credit c) throws IOException {
		MDBF m = new MDBF();
		for (Transfer t : c.transfers) {
			m.NewRecord();
			m.AddFieldString(10, t.wtbh);
			m.AddFieldString(30, t.date);
			m.AddFieldString(31, t.time);
			m.AddFieldString(5, t.gdzh);
			m.AddFieldINT(7, t.market);
			m.AddFieldString(17, TradeAccount.marketName(t.market));
			m.AddFieldString(8, t.code);
			m.AddFieldStringW(9, t.name);
			m.AddFieldINT(20, t.direct);
			m.AddFieldStringW(21, t.direct == 1 ? "普通转信用" : "信用转普通");
			m.AddFieldINT(38, (int) t.qty);
			m.AddFieldINT(40, t.cancelled ? 3 : 0);
			m.AddFieldStringW(41, t.cancelled ? "已撤" : "已报");
		}
		r.list(m);
	}

	// ---------------------------------------------------------------- lists

	/** 111 (which 0: collateral, 26 its rate), 112/120 (1: financing targets, 26 and 28 margin ratio), 121 (2: loan targets, 22 lendable). */
	private void targets(TradePart.Req r, int which) throws IOException {
		MDBF m = new MDBF();
		for (String[] t : mTargets) {
			int market = Integer.parseInt(t[0]);
			Stock s = mTrade.quote(market, t[1]);
			if ((r.i(7) == 0 || r.i(7) == market) && (r.s(8).length() == 0 || r.s(8).equals(t[1])) && s != null) {
				m.NewRecord();
				m.AddFieldString(8, t[1]);
				m.AddFieldStringW(9, s.name);
				m.AddFieldINT(7, market);
				m.AddFieldString(17, TradeAccount.marketName(market));
				m.AddFieldINT(6, 1);
				m.AddFieldString(26, which == 0 ? t[5] : which == 1 ? t[2] : t[3]);
				m.AddFieldString(28, which == 0 ? t[5] : which == 1 ? t[2] : t[3]);
				m.AddFieldStringW(27, "正常");
				m.AddFieldINT(22, Integer.parseInt(t[4]));
			}
		}
		r.list(m);
	}

	/** Contracts of a kind (0 both), open or closed. */
	private void contracts(TradePart.Req r, Credit c, int kind, boolean open) throws IOException {
		MDBF m = new MDBF();
		for (Contract k : c.contracts) {
			if ((kind == 0 || k.kind == kind) && (k.closed.length() == 0) == open
					&& (r.s(8).length() == 0 || r.s(8).equals(k.code))) {
				BigDecimal last = mTrade.last(k.market, k.code, BigDecimal.ZERO);
				m.NewRecord();
				m.AddFieldString(10, k.no);
				m.AddFieldString(8, k.code);
				m.AddFieldStringW(9, k.name);
				m.AddFieldINT(7, k.market);
				m.AddFieldString(17, TradeAccount.marketName(k.market));
				m.AddFieldString(5, k.gdzh);
				m.AddFieldINT(6, k.hbdm);
				m.AddFieldStringW(15, mTrade.currencyName(k.hbdm));
				m.AddFieldINT(20, k.kind);
				m.AddFieldStringW(29, k.kind == 1 ? "融资" : "融券");
				m.AddFieldString(21, k.date);
				m.AddFieldString(30, k.date);
				m.AddFieldString(31, due(k.date));
				m.AddFieldString(32, k.closed);
				m.AddFieldString(24, TradeAccount.money(k.amount));
				m.AddFieldINT(23, (int) k.qty);
				m.AddFieldString(26, TradeAccount.money(k.kind == 1 ? k.owed : last.multiply(BigDecimal.valueOf(k.owedQty))));
				m.AddFieldINT(22, (int) k.owedQty);
				m.AddFieldString(27, TradeAccount.money(interest(c, k)));
			}
		}
		r.list(m);
	}

	private static String due(String date) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(f.parse(date));
			cal.add(Calendar.DAY_OF_MONTH, 180);
			return f.format(cal.getTime());
		} catch (java.text.ParseException e) {
			return "";
		}
	}

	/** Interest of the days held so far (rate % a year over 360 days) on the amount lent. */
	private static BigDecimal interest(Credit c, Contract k) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			long days = (f.parse(TradeAccount.today()).getTime() - f.parse(k.date).getTime()) / 86400000L;
			return k.amount.multiply(c.rate).multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
		} catch (java.text.ParseException e) {
			return BigDecimal.ZERO;
		}
	}

	/** 115 / 137: 6/15, 20 and 34 balance, 21 available, 23 market value, 22 assets, 26 financing debt, 27 loan debt, 24/25 lines left, 29 maintenance ratio %. */
	private void assets(TradePart.Req r, Credit c) throws IOException {
		TradeAccount a = r.acc;
		BigDecimal value = BigDecimal.ZERO;
		for (TradeAccount.Position p : a.stocks) {
			value = value.add(mTrade.last(p.market, p.code, p.cost).multiply(BigDecimal.valueOf(p.qty)));
		}
		BigDecimal assets = a.cash(1).balance.add(value);
		BigDecimal debt = owed(c, 1).add(owed(c, 2));
		MDBF m = new MDBF();
		m.AddFieldINT(6, 1);
		m.AddFieldStringW(15, mTrade.currencyName(1));
		m.AddFieldString(20, TradeAccount.money(a.cash(1).balance));
		m.AddFieldString(34, TradeAccount.money(a.cash(1).balance));
		m.AddFieldString(21, TradeAccount.money(a.available(1)));
		m.AddFieldString(23, TradeAccount.money(value));
		m.AddFieldString(22, TradeAccount.money(assets));
		m.AddFieldString(26, TradeAccount.money(owed(c, 1)));
		m.AddFieldString(27, TradeAccount.money(owed(c, 2)));
		m.AddFieldString(24, TradeAccount.money(c.rzLine.subtract(owed(c, 1))));
		m.AddFieldString(25, TradeAccount.money(c.rqLine.subtract(owed(c, 2))));
		m.AddFieldString(29, debt.signum() == 0 ? "-"
				: assets.multiply(BigDecimal.valueOf(100)).divide(debt, 2, RoundingMode.HALF_UP).toPlainString());
		r.reply(m);
	}

	/** 127 today's, 128 the range's debt movements: 30, 31, 29 kind, 8, 9, 7, 17, 26 amount, 22 shares. */
	private void moves(TradePart.Req r, Credit c, boolean today) throws IOException {
		MDBF m = new MDBF();
		for (Move w : c.moves) {
			if (today ? w.date.equals(TradeAccount.today()) : r.inRange(w.date, 31, 32)) {
				m.NewRecord();
				m.AddFieldString(30, w.date);
				m.AddFieldString(31, w.time);
				m.AddFieldStringW(29, w.kind);
				m.AddFieldString(8, w.code);
				m.AddFieldStringW(9, w.name);
				m.AddFieldINT(7, w.market);
				m.AddFieldString(17, TradeAccount.marketName(w.market));
				m.AddFieldString(26, TradeAccount.money(w.amount));
				m.AddFieldINT(22, (int) w.qty);
			}
		}
		r.list(m);
	}
}
