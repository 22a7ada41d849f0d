package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;

import obnonia.qlmobile.data.MDBF;

/**
 * Stand-in for the broker's trade server: one account of stubs/data/trade_accounts.txt and what
 * happens on it while the server runs. It holds the holder accounts per market, the cash per
 * currency, the positions, and the orders, fills and movements that the order parts make; the
 * trade lists (146/2-13) are written from them. The part that places orders sets an order's
 * hold (the cash frozen for its unfilled rest) and calls fill and cancel; frozen cash and
 * sellable quantities follow from the open orders. Callers hold the account's lock (TradePart
 * runs every request under it).
 *
 * Markets: 1 SH A shares, 2 SZ A shares, 9 HK, 32-35 US (NYSE, NASDAQ, AMEX, OTC). Currencies
 * (hbdm): 1 RMB, 2 USD, 4 HKD. Money is kept with 2 decimals, prices with 3.
 */
public class TradeAccount {
	public static final int BUY = 1, SELL = 2;

	public final String id;
	public String password;
	/** 0 ordinary, 5 margin (融资融券): the attribute the login must name */
	public final int att;
	/** 1 none, 4 token (token is its seed), 5 one-time code by SMS to mobile */
	public final int safeType;
	public final String token;
	/** 146/1 fields 34 (0: no trade password asked at each order) and 35 (1: first login) */
	public int needPassword, firstLogin;
	public String name, yybdm, idNo, address, zip, email, phone, mobile, job = "", notice = "";
	/** 预留信息 (146/210, 211) */
	public String reserved = "";
	/** the last login (date, time, IP, MAC), shown at the next */
	public String lastDate = "", lastTime = "", lastIp = "", lastMac = "";
	/** the suitability agreements (xysy) signed (146/22) */
	public final HashSet<Integer> signed = new HashSet<Integer>();
	/** the SMS one-time code of 146/207, "" when none is pending; token clock drift in steps */
	public String smsCode = "";
	public int tokenDrift;

	public final ArrayList<Holder> holders = new ArrayList<Holder>();
	public final LinkedHashMap<Integer, Cash> cash = new LinkedHashMap<Integer, Cash>();
	public final ArrayList<Position> stocks = new ArrayList<Position>();
	public final ArrayList<Order> orders = new ArrayList<Order>();
	public final ArrayList<Fill> fills = new ArrayList<Fill>();
	public final ArrayList<Flow> flows = new ArrayList<Flow>();
	private int mSeq;

	/** A holder (shareholder) account of a market; hbdm its currency. */
	public static class Holder {
		public int market, hbdm;
		public String gdzh;
	}

	/** held: cash frozen outside orders (e.g. a withdrawal being made) */
	public static class Cash {
		public int hbdm;
		public BigDecimal balance = BigDecimal.ZERO, held = BigDecimal.ZERO;
	}

	public static class Position {
		public int market, hbdm;
		public String gdzh, code, name;
		public long qty;
		/** average cost a share, fees included */
		public BigDecimal cost = BigDecimal.ZERO;
	}

	/**
	 * An order. mmlb is the type sent and shown (field 20; 1 buy, 2 sell, other values for the
	 * special kinds), buy its side for cash and stock; hold the cash still frozen for a buy.
	 */
	public static class Order {
		public String wtbh, date, time, gdzh, code, name, mmlbName;
		public int market, hbdm, mmlb, jypb;
		public boolean buy, cancelled;
		public BigDecimal price = BigDecimal.ZERO, hold = BigDecimal.ZERO;
		public long qty, filled;

		public boolean open() {
			return !cancelled && filled < qty;
		}

		/** 0 已报, 1 部成, 2 已成, 3 已撤, 4 部撤 */
		public int status() {
			return filled >= qty ? 2 : cancelled ? (filled > 0 ? 4 : 3) : (filled > 0 ? 1 : 0);
		}
	}

	public static class Fill {
		public String cjbh, wtbh, date, time, gdzh, code, name, mmlbName;
		public int market, hbdm, mmlb;
		public long qty;
		public BigDecimal price, amount, fee;
	}

	/** A cash movement (amount not 0) and / or a stock movement (qty not 0), with the balances after. */
	public static class Flow {
		public String date, time, kind, code = "", name = "";
		public int hbdm, market;
		public BigDecimal amount = BigDecimal.ZERO, balance = BigDecimal.ZERO;
		public long qty, stockBalance;
	}

	/** f: the fields of an "account" line after its kind */
	TradeAccount(String[] f) {
		id = f[0];
		password = f[1];
		name = f[2];
		att = Integer.parseInt(f[3]);
		safeType = Integer.parseInt(f[4]);
		token = f[5];
		mobile = f[6];
		needPassword = Integer.parseInt(f[7]);
		firstLogin = Integer.parseInt(f[8]);
		yybdm = f[9];
		idNo = f[10];
		address = f[11];
		zip = f[12];
		email = f[13];
		phone = f[14];
	}

	public static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String price(BigDecimal v) {
		return v.setScale(3, RoundingMode.HALF_UP).toPlainString();
	}

	public static String marketName(int market) {
		switch (market) {
		case 1:
			return "上海A股";
		case 2:
			return "深圳A股";
		case 9:
			return "香港";
		case 32:
			return "纽约证券交易所";
		case 33:
			return "纳斯达克";
		case 34:
			return "美国证券交易所";
		case 35:
			return "场外交易市场";
		default:
			return "";
		}
	}

	/** The holder account of a market, null when the account has none. */
	public Holder holder(int market) {
		for (Holder h : holders) {
			if (h.market == market) {
				return h;
			}
		}
		return null;
	}

	/** The cash of a currency (a new empty one when the account had none). */
	public Cash cash(int hbdm) {
		Cash c = cash.get(hbdm);
		if (c == null) {
			c = new Cash();
			c.hbdm = hbdm;
			cash.put(hbdm, c);
		}
		return c;
	}

	/** Cash frozen: the holds of the open buy orders in the currency and the cash's own hold. */
	public BigDecimal frozen(int hbdm) {
		BigDecimal v = cash(hbdm).held;
		for (Order o : orders) {
			if (o.open() && o.buy && o.hbdm == hbdm) {
				v = v.add(o.hold);
			}
		}
		return v;
	}

	public BigDecimal available(int hbdm) {
		return cash(hbdm).balance.subtract(frozen(hbdm));
	}

	public Position position(int market, String code) {
		for (Position p : stocks) {
			if (p.market == market && p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	/** Shares that may be sold: the position less the unfilled rest of its open sell orders. */
	public long sellable(Position p) {
		long v = p.qty;
		for (Order o : orders) {
			if (o.open() && !o.buy && o.market == p.market && o.code.equals(p.code)) {
				v -= o.qty - o.filled;
			}
		}
		return v;
	}

	/** Enters a new order: gives it its number, date and time. The caller has checked it and set its hold. */
	public Order addOrder(Order o) {
		o.wtbh = String.valueOf(++mSeq);
		o.date = today();
		o.time = now();
		if (o.mmlbName == null) {
			o.mmlbName = o.buy ? "买入" : "卖出";
		}
		orders.add(o);
		return o;
	}

	public Order order(String wtbh) {
		for (Order o : orders) {
			if (o.wtbh.equals(wtbh)) {
				return o;
			}
		}
		return null;
	}

	/** Cancels the unfilled rest of an open order; its hold is freed. */
	public void cancel(Order o) {
		o.cancelled = true;
		o.hold = BigDecimal.ZERO;
	}

	/**
	 * Fills qty of an open order at price with fee: moves cash and stock, frees the matching part
	 * of the hold, and writes the fill and the movement.
	 */
	public Fill fill(Order o, long qty, BigDecimal price, BigDecimal fee) {
		BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
		long rest = o.qty - o.filled;
		Cash c = cash(o.hbdm);
		Position p = position(o.market, o.code);
		if (o.buy) {
			BigDecimal free = o.hold.multiply(BigDecimal.valueOf(qty)).divide(BigDecimal.valueOf(rest), 2, RoundingMode.HALF_UP);
			o.hold = o.hold.subtract(free);
			c.balance = c.balance.subtract(amount).subtract(fee);
			if (p == null) {
				p = new Position();
				p.market = o.market;
				p.hbdm = o.hbdm;
				p.gdzh = o.gdzh;
				p.code = o.code;
				p.name = o.name;
				stocks.add(p);
			}
			p.cost = p.cost.multiply(BigDecimal.valueOf(p.qty)).add(amount).add(fee)
					.divide(BigDecimal.valueOf(p.qty + qty), 4, RoundingMode.HALF_UP);
			p.qty += qty;
		} else {
			c.balance = c.balance.add(amount).subtract(fee);
			p.qty -= qty;
			if (p.qty == 0) {
				stocks.remove(p);
			}
		}
		o.filled += qty;

		Fill f = new Fill();
		f.cjbh = String.valueOf(++mSeq);
		f.wtbh = o.wtbh;
		f.date = today();
		f.time = now();
		f.gdzh = o.gdzh;
		f.market = o.market;
		f.hbdm = o.hbdm;
		f.code = o.code;
		f.name = o.name;
		f.mmlb = o.mmlb;
		f.mmlbName = o.mmlbName;
		f.qty = qty;
		f.price = price;
		f.amount = amount;
		f.fee = fee;
		fills.add(f);

		Flow w = new Flow();
		w.date = f.date;
		w.time = f.time;
		w.kind = "证券" + o.mmlbName;
		w.hbdm = o.hbdm;
		w.amount = o.buy ? amount.add(fee).negate() : amount.subtract(fee);
		w.balance = c.balance;
		w.market = o.market;
		w.code = o.code;
		w.name = o.name;
		w.qty = o.buy ? qty : -qty;
		w.stockBalance = p.qty;
		flows.add(w);
		return f;
	}

	/** A cash movement that is no trade (a transfer, a dividend...): changes the balance and writes it. */
	public Flow move(String kind, int hbdm, BigDecimal amount) {
		Cash c = cash(hbdm);
		c.balance = c.balance.add(amount);
		Flow w = new Flow();
		w.date = today();
		w.time = now();
		w.kind = kind;
		w.hbdm = hbdm;
		w.amount = amount;
		w.balance = c.balance;
		flows.add(w);
		return w;
	}

	// ---------------------------------------------------------------- list records

	/** 146/10: 7 market, 17 its name, 5 gdzh, 8 code, 9 name, 21 qty, 22 sellable, 23/34 cost, 24 last, 25 value, 26 P/L, 39 P/L %, 6/15 currency, 84 qty for the value. */
	public void addTo(MDBF m, Position p, BigDecimal last, String hbmc) {
		BigDecimal qty = BigDecimal.valueOf(p.qty);
		BigDecimal value = last.multiply(qty);
		BigDecimal cost = p.cost.multiply(qty);
		m.NewRecord();
		m.AddFieldINT(7, p.market);
		m.AddFieldString(17, marketName(p.market));
		m.AddFieldString(5, p.gdzh);
		m.AddFieldString(8, p.code);
		m.AddFieldStringW(9, p.name);
		m.AddFieldINT(21, (int) p.qty);
		m.AddFieldINT(22, (int) sellable(p));
		m.AddFieldString(23, price(p.cost));
		m.AddFieldString(24, price(last));
		m.AddFieldString(25, money(value));
		m.AddFieldString(26, money(value.subtract(cost)));
		m.AddFieldINT(30, 0);
		m.AddFieldString(34, price(p.cost));
		m.AddFieldINT(35, 0);
		m.AddFieldINT(6, p.hbdm);
		m.AddFieldStringW(15, hbmc);
		m.AddFieldINT(37, 0);
		m.AddFieldString(38, money(cost));
		m.AddFieldString(39, cost.signum() == 0 ? "0.00"
				: money(value.subtract(cost).multiply(BigDecimal.valueOf(100)).divide(cost, 2, RoundingMode.HALF_UP)));
		m.AddFieldINT(84, (int) p.qty);
		m.AddFieldINT(20, 0);
		m.AddFieldINT(60, 0);
	}

	/**
	 * 146/5-7: 10 wtbh, 30 date, 31 time, 7 market, 17 its name, 5 gdzh, 8 code, 9 name, 20 mmlb,
	 * 21 its name, 39 price, 38 qty, 22 filled, 40 status, 41 its text, 49 1 = no change, 60
	 * jypb, 6/15 currency.
	 */
	public static void addTo(MDBF m, Order o, String hbmc) {
		m.NewRecord();
		m.AddFieldString(10, o.wtbh);
		m.AddFieldString(30, o.date);
		m.AddFieldString(31, o.time);
		m.AddFieldINT(7, o.market);
		m.AddFieldString(17, marketName(o.market));
		m.AddFieldString(5, o.gdzh);
		m.AddFieldString(8, o.code);
		m.AddFieldStringW(9, o.name);
		m.AddFieldINT(20, o.mmlb);
		m.AddFieldStringW(21, o.mmlbName);
		m.AddFieldString(39, price(o.price));
		m.AddFieldINT(38, (int) o.qty);
		m.AddFieldINT(22, (int) o.filled);
		m.AddFieldINT(40, o.status());
		m.AddFieldStringW(41, new String[] { "已报", "部成", "已成", "已撤", "部撤" }[o.status()]);
		m.AddFieldINT(49, o.open() ? 0 : 1);
		m.AddFieldINT(60, o.jypb);
		m.AddFieldINT(6, o.hbdm);
		m.AddFieldStringW(15, hbmc);
	}

	/** 146/3, 4: 36 cjbh, 10 wtbh, 30 date, 31 time, 7, 17, 5, 8, 9, 20, 21 as orders, 22 qty, 23 price, 24 amount, 25 fee, 6/15. */
	public static void addTo(MDBF m, Fill f, String hbmc) {
		m.NewRecord();
		m.AddFieldString(36, f.cjbh);
		m.AddFieldString(10, f.wtbh);
		m.AddFieldString(30, f.date);
		m.AddFieldString(31, f.time);
		m.AddFieldINT(7, f.market);
		m.AddFieldString(17, marketName(f.market));
		m.AddFieldString(5, f.gdzh);
		m.AddFieldString(8, f.code);
		m.AddFieldStringW(9, f.name);
		m.AddFieldINT(20, f.mmlb);
		m.AddFieldStringW(21, f.mmlbName);
		m.AddFieldINT(22, (int) f.qty);
		m.AddFieldString(23, price(f.price));
		m.AddFieldString(24, money(f.amount));
		m.AddFieldString(25, money(f.fee));
		m.AddFieldINT(6, f.hbdm);
		m.AddFieldStringW(15, hbmc);
	}

	/**
	 * 146/8, 9, 12, 13: 30 date, 31 time, 29 kind, 28 1 in / 2 out, 26 amount (12: qty), 27
	 * balance after (12: stock balance), 7, 8, 9, 6/15.
	 */
	public static void addTo(MDBF m, Flow w, boolean stock, String hbmc) {
		int sign = stock ? Long.signum(w.qty) : w.amount.signum();
		m.NewRecord();
		m.AddFieldString(30, w.date);
		m.AddFieldString(31, w.time);
		m.AddFieldStringW(29, w.kind);
		m.AddFieldINT(28, sign < 0 ? 2 : 1);
		m.AddFieldString(26, stock ? String.valueOf(w.qty) : money(w.amount));
		m.AddFieldString(27, stock ? String.valueOf(w.stockBalance) : money(w.balance));
		m.AddFieldINT(7, w.market);
		m.AddFieldString(8, w.code);
		m.AddFieldStringW(9, w.name);
		m.AddFieldINT(6, w.hbdm);
		m.AddFieldStringW(15, hbmc);
	}
}
