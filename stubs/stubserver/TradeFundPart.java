/*
 * Serves the fund and contract requests from memory. The constructor reads the data file once into
 * company, fund and contract tables and into per-account clients, then registers one handler a
 * request type with the trade core. Each handler finds the caller's Client by trade account id and
 * makes an empty one on first use, so orders, new fund accounts and signatures last only while the
 * process runs. Every fund order except an 认购 of an issuing fund is priced and settled within its
 * own request.
 */
package stubserver;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import obnonia.qlmobile.data.MDBF;

/**
 * Stand-in for the broker's trade server: the open-end funds (146/50-65) and the finance product
 * contracts (148/40-44) of a logged-in trade account, from stubs/data/funds.txt. Requests carry
 * 20 the fund account, 30 the fund company, 8 the fund code (Fund_Trade_Request).
 * <ul>
 * <li>50 认购, 51 申购 (22 the amount), 52 赎回 (22 the shares), 53 转换 (8 out, 21 in, 22 the
 * shares): reply 10 the order number. 认购 of an issuing fund stays open with its money held
 * (TradeAccount.Cash.held); the others are confirmed at once at the fund's net value: cash moves
 * (TradeAccount.move), shares change. 64 cancels an open order (10); 65 sets the dividend
 * method (29) of a holding. These check the trade password (2) and the fund account.</li>
 * <li>54 holdings (8 narrows): 20 jjzh, 8, 9, 38 shares, 39 available, 40 cost a share, 41 nav,
 * 42 value, 43 P/L, 44 cost a share, 45 cost, 30, 31, 29 method (int), 46 its name.</li>
 * <li>55 today's orders, 56 those of a range (31/32): 10, 34 date, 35 time, 20, 30, 31, 8, 9,
 * 21 business, 33 amount, 38 shares, 36 target fund, 40 status (0 open, 2 confirmed, 3
 * cancelled), 41 its text. 57 the confirmations of a range: 10, 34, 20, 30, 8, 9, 21, 23 nav,
 * 22 shares, 24 amount, 25 fee.</li>
 * <li>58 fund accounts: 20, 30, 31, 79 name, 80 cert type (int), 81 cert number, 82 sex (int,
 * 0 male), 83 address, 84 zip, 85 email, 86 phone, 89 mobile. 59 funds (8, 30 narrow; paged by
 * 11/12): 8, 9, 30, 31, 41 nav, 48 status text, 49 least amount. 60 companies: 30, 31.
 * 61 opens a fund account at company 30 (20 an existing number, else a new one) for the
 * client's own name (79) and certificate (81): reply 20. 63 the risk assessment: 91 level, 92
 * its name, 93 date, 94 score, 95 remark (no record when none).</li>
 * <li>148/41 the contracts still to sign and 42 those signed: 8 cpdm, 9 cpmc, 27 htbh, 28
 * htmc, 20 state, 34 the items to read ("name|type|url|time;...", TradeDataClass.analy_148_45),
 * 42 also 29 date, 30 time. 44 the text of contract 27 (one paragraph a record, field 43); 40
 * signs it (8, 27): reply 19 the message.</li>
 * </ul>
 */
public class TradeFundPart {
	static final int RG = 50, SG = 51, SH = 52, ZH = 53;
	private static final String[] STATUS = { "已报", "", "已确认", "已撤单" };
	private static final String[] FHFS = { "红利再投资", "现金分红" };
	private static final int RMB = 1;

	static class Fund {
		String code, name, company;
		BigDecimal nav, buyFee, sellFee, min;
		int status;
	}

	static class Account {
		String jjzh, company, name, certNo, address, zip, email, phone, mobile;
		int certType, sex;
	}

	static class Share {
		String code;
		BigDecimal shares, cost;
		int fhfs;
	}

	/** amount: the money paid (认购, 申购) or paid out (赎回, 转换); shares: those bought, or sold / converted out */
	static class Order {
		String wtbh, date, time, code, to = "";
		int kind, status;
		BigDecimal amount = BigDecimal.ZERO, shares = BigDecimal.ZERO, nav = BigDecimal.ZERO, fee = BigDecimal.ZERO;
	}

	static class Contract {
		String htbh, cpdm, cpmc, htmc, text;
		StringBuilder clauses = new StringBuilder();
	}

	/** What one trade account holds here. */
	static class Client {
		final ArrayList<Account> accounts = new ArrayList<Account>();
		final LinkedHashMap<String, Share> shares = new LinkedHashMap<String, Share>();
		final ArrayList<Order> orders = new ArrayList<Order>();
		/** htbh -> {date, time} */
		final LinkedHashMap<String, String[]> signed = new LinkedHashMap<String, String[]>();
		String[] risk;
	}

	private final TradePart mTrade;
	private final LinkedHashMap<String, String> mCompanies = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, Fund> mFunds = new LinkedHashMap<String, Fund>();
	private final LinkedHashMap<String, Contract> mContracts = new LinkedHashMap<String, Contract>();
	private final HashMap<String, Client> mClients = new HashMap<String, Client>();
	private int mSeq = 100000, mAccountSeq;

	public TradeFundPart(TradePart trade) throws IOException {
		mTrade = trade;
		for (String[] f : BrokerServer.readData("funds.txt")) {
			if (f[0].equals("company")) {
				mCompanies.put(f[1], f[2]);
			} else if (f[0].equals("fund")) {
				Fund d = new Fund();
				d.code = f[1];
				d.name = f[2];
				d.company = f[3];
				d.nav = new BigDecimal(f[4]);
				d.status = Integer.parseInt(f[5]);
				d.buyFee = new BigDecimal(f[6]);
				d.sellFee = new BigDecimal(f[7]);
				d.min = new BigDecimal(f[8]);
				mFunds.put(d.code, d);
			} else if (f[0].equals("contract")) {
				Contract c = new Contract();
				c.htbh = f[1];
				c.cpdm = f[2];
				c.cpmc = f[3];
				c.htmc = f[4];
				c.text = f[5];
				mContracts.put(c.htbh, c);
			} else if (f[0].equals("clause")) {
				StringBuilder sb = mContracts.get(f[1]).clauses;
				sb.append(sb.length() > 0 ? ";" : "").append(f[2]).append('|').append(f[3]).append('|').append(f[4]).append('|').append(f[5]);
			} else {
				load(f);
			}
		}
		trade.on(RG, r -> entrust(r));
		trade.on(SG, r -> entrust(r));
		trade.on(SH, r -> entrust(r));
		trade.on(ZH, r -> entrust(r));
		trade.on(64, r -> cancel(r));
		trade.on(65, r -> setBonus(r));
		trade.on(54, r -> holdings(r));
		trade.on(55, r -> orders(r, true, false));
		trade.on(56, r -> orders(r, false, false));
		trade.on(57, r -> orders(r, false, true));
		trade.on(58, r -> accounts(r));
		trade.on(59, r -> funds(r));
		trade.on(60, r -> companies(r));
		trade.on(61, r -> openAccount(r));
		trade.on(63, r -> risk(r));
		trade.on148(40, r -> sign(r));
		trade.on148(41, r -> contracts(r, false));
		trade.on148(42, r -> contracts(r, true));
		trade.on148(44, r -> contractText(r));
	}

	private void load(String[] f) {
		TradeAccount acc = mTrade.account(f[1]);
		Client c = client(acc.id);
		if (f[0].equals("fundaccount")) {
			Account a = new Account();
			a.jjzh = f[2];
			a.company = f[3];
			a.name = acc.name;
			a.certNo = acc.idNo;
			// the 17th digit of a resident ID: odd for a man
			a.sex = acc.idNo.length() == 18 && (acc.idNo.charAt(16) - '0') % 2 == 0 ? 1 : 0;
			a.address = acc.address;
			a.zip = acc.zip;
			a.email = acc.email;
			a.phone = acc.phone;
			a.mobile = acc.mobile;
			c.accounts.add(a);
		} else if (f[0].equals("share")) {
			Share s = new Share();
			s.code = f[2];
			s.shares = new BigDecimal(f[3]);
			s.cost = new BigDecimal(f[4]);
			s.fhfs = Integer.parseInt(f[5]);
			c.shares.put(s.code, s);
		} else if (f[0].equals("order")) {
			Order o = new Order();
			o.wtbh = String.valueOf(++mSeq);
			o.date = f[2];
			o.time = f[3];
			o.code = f[4];
			o.kind = Integer.parseInt(f[5]);
			confirm(o, mFunds.get(o.code), new BigDecimal(f[6]), new BigDecimal(f[7]));
			c.orders.add(o);
		} else if (f[0].equals("risk")) {
			c.risk = java.util.Arrays.copyOfRange(f, 2, f.length);
		} else if (f[0].equals("signed")) {
			c.signed.put(f[2], new String[] { f[3], f[4] });
		}
	}

	private synchronized Client client(String zjzh) {
		Client c = mClients.get(zjzh);
		if (c == null) {
			c = new Client();
			mClients.put(zjzh, c);
		}
		return c;
	}

	private static Account account(Client c, String company) {
		for (Account a : c.accounts) {
			if (a.company.equals(company)) {
				return a;
			}
		}
		return null;
	}

	/** Fills in a confirmed order: value is the amount of a buy, the shares of a sale. */
	private static void confirm(Order o, Fund f, BigDecimal value, BigDecimal nav) {
		o.nav = nav;
		o.status = 2;
		if (o.kind == RG || o.kind == SG) {
			o.amount = value;
			BigDecimal net = value.divide(BigDecimal.ONE.add(f.buyFee), 2, RoundingMode.HALF_UP);
			o.fee = value.subtract(net);
			o.shares = net.divide(nav, 2, RoundingMode.DOWN);
		} else {
			o.shares = value;
			BigDecimal gross = value.multiply(nav).setScale(2, RoundingMode.HALF_UP);
			o.fee = gross.multiply(f.sellFee).setScale(2, RoundingMode.HALF_UP);
			o.amount = gross.subtract(o.fee);
		}
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String money(BigDecimal v) {
		return TradeAccount.money(v);
	}

	private static String nav(BigDecimal v) {
		return v.setScale(4, RoundingMode.HALF_UP).toPlainString();
	}

	/** The fund of field 8 and the client's fund account at its company (field 20 when given); null after an error reply. */
	private Object[] fundAndAccount(TradePart.Req r, Client c, String code) throws IOException {
		Fund f = mFunds.get(code);
		if (f == null) {
			r.error("基金代码" + code + "不存在");
			return null;
		}
		Account a = account(c, f.company);
		if (a == null) {
			r.error("您尚未开立" + mCompanies.get(f.company) + "的基金账户，请先开户");
			return null;
		}
		if (r.s(20).length() > 0 && !r.s(20).equals(a.jjzh)) {
			r.error("基金账号" + r.s(20) + "与基金公司不符");
			return null;
		}
		return new Object[] { f, a };
	}

	/** 146/50 认购, 51 申购, 52 赎回, 53 转换. */
	private void entrust(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Client c = client(r.acc.id);
		Object[] fa = fundAndAccount(r, c, r.s(8));
		if (fa == null) {
			return;
		}
		Fund f = (Fund) fa[0];
		int kind = r.head.ChildType;
		BigDecimal value = number(r.s(22));
		if (value.signum() <= 0) {
			r.error(kind == RG || kind == SG ? "委托金额不正确" : "委托份额不正确");
			return;
		}
		if (kind == RG ? f.status != 1 : f.status != 0) {
			r.error(f.status == 1 ? f.name + "正在发行，只能认购" : f.name + "不在发行期，请申购");
			return;
		}
		Order o = new Order();
		o.code = f.code;
		o.kind = kind;
		if (kind == RG || kind == SG) {
			if (value.compareTo(f.min) < 0) {
				r.error((kind == RG ? "认购" : "申购") + "金额不能低于" + money(f.min) + "元");
				return;
			}
			if (r.acc.available(RMB).compareTo(value) < 0) {
				r.error("可用资金不足，可用" + money(r.acc.available(RMB)) + "元");
				return;
			}
		} else {
			Share s = c.shares.get(f.code);
			if (s == null || s.shares.compareTo(value) < 0) {
				r.error("可用份额不足，可用" + (s == null ? "0.00" : money(s.shares)) + "份");
				return;
			}
		}
		Fund to = null;
		if (kind == ZH) {
			to = mFunds.get(r.s(21));
			if (to == null || to == f || !to.company.equals(f.company) || to.status != 0) {
				r.error(to == null ? "转入基金代码" + r.s(21) + "不存在" : "只能转换为同一基金公司的其他开放基金");
				return;
			}
			o.to = to.code;
		}
		o.wtbh = String.valueOf(++mSeq);
		o.date = TradeAccount.today();
		o.time = TradeAccount.now();
		if (kind == RG) {
			o.amount = value;
			r.acc.cash(RMB).held = r.acc.cash(RMB).held.add(value);
		} else {
			confirm(o, f, value, f.nav);
			settle(r.acc, c, o, f, to);
		}
		c.orders.add(o);
		MDBF m = new MDBF();
		m.AddFieldString(10, o.wtbh);
		r.reply(m);
	}

	/** Moves the cash and the shares of a confirmed order. */
	private static void settle(TradeAccount acc, Client c, Order o, Fund f, Fund to) {
		if (o.kind == RG || o.kind == SG) {
			acc.move(o.kind == RG ? "基金认购" : "基金申购", RMB, o.amount.negate());
			add(c, f.code, o.shares, o.amount);
			return;
		}
		Share s = c.shares.get(f.code);
		s.shares = s.shares.subtract(o.shares);
		if (s.shares.signum() == 0) {
			c.shares.remove(f.code);
		}
		if (to == null) {
			acc.move("基金赎回", RMB, o.amount);
		} else {
			add(c, to.code, o.amount.divide(to.nav, 2, RoundingMode.DOWN), o.amount);
		}
	}

	private static void add(Client c, String code, BigDecimal shares, BigDecimal cost) {
		Share s = c.shares.get(code);
		if (s == null) {
			s = new Share();
			s.code = code;
			s.shares = s.cost = BigDecimal.ZERO;
			c.shares.put(code, s);
		}
		BigDecimal total = s.shares.add(shares);
		s.cost = s.cost.multiply(s.shares).add(cost).divide(total, 4, RoundingMode.HALF_UP);
		s.shares = total;
	}

	/** 146/64: cancels the open order 10 (an 认购 of an issuing fund); its held money is freed. */
	private void cancel(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Client c = client(r.acc.id);
		for (Order o : c.orders) {
			if (o.wtbh.equals(r.s(10))) {
				if (o.status != 0) {
					r.error("委托" + o.wtbh + STATUS[o.status] + "，不能撤单");
					return;
				}
				o.status = 3;
				TradeAccount.Cash cash = r.acc.cash(RMB);
				cash.held = cash.held.subtract(o.amount);
				MDBF m = new MDBF();
				m.AddFieldString(10, o.wtbh);
				m.AddFieldStringW(19, "委托" + o.wtbh + "已撤单");
				r.reply(m);
				return;
			}
		}
		r.error("委托" + r.s(10) + "不存在");
	}

	/** 146/65: the dividend method 29 of the held fund 8. */
	private void setBonus(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Client c = client(r.acc.id);
		if (fundAndAccount(r, c, r.s(8)) == null) {
			return;
		}
		Share s = c.shares.get(r.s(8));
		if (s == null) {
			r.error("您未持有该基金，不能设置分红方式");
			return;
		}
		if (r.i(29) != 0 && r.i(29) != 1) {
			r.error("分红方式不正确");
			return;
		}
		s.fhfs = r.i(29);
		MDBF m = new MDBF();
		m.AddFieldStringW(19, "分红方式已设为" + FHFS[s.fhfs]);
		r.reply(m);
	}

	/** 146/54 */
	private void holdings(TradePart.Req r) throws IOException {
		Client c = client(r.acc.id);
		MDBF m = new MDBF();
		for (Share s : c.shares.values()) {
			Fund f = mFunds.get(s.code);
			if (r.s(8).length() > 0 && !r.s(8).equals(s.code)) {
				continue;
			}
			BigDecimal value = s.shares.multiply(f.nav);
			BigDecimal cost = s.shares.multiply(s.cost);
			m.NewRecord();
			m.AddFieldString(20, account(c, f.company).jjzh);
			m.AddFieldString(8, f.code);
			m.AddFieldStringW(9, f.name);
			m.AddFieldString(38, money(s.shares));
			m.AddFieldString(39, money(s.shares));
			m.AddFieldString(40, nav(s.cost));
			m.AddFieldString(41, nav(f.nav));
			m.AddFieldString(42, money(value));
			m.AddFieldString(43, money(value.subtract(cost)));
			m.AddFieldString(44, nav(s.cost));
			m.AddFieldString(45, money(cost));
			m.AddFieldString(30, f.company);
			m.AddFieldStringW(31, mCompanies.get(f.company));
			m.AddFieldINT(29, s.fhfs);
			m.AddFieldStringW(46, FHFS[s.fhfs]);
		}
		r.list(m);
	}

	private static String kindName(int kind) {
		return kind == RG ? "认购" : kind == SG ? "申购" : kind == SH ? "赎回" : "转换";
	}

	/** 146/55 today's orders, 56 a range's (31/32), 57 a range's confirmations. */
	private void orders(TradePart.Req r, boolean today, boolean confirmed) throws IOException {
		Client c = client(r.acc.id);
		String day = TradeAccount.today();
		MDBF m = new MDBF();
		for (Order o : c.orders) {
			if (!(today ? o.date.equals(day) : r.inRange(o.date, 31, 32)) || confirmed && o.status != 2) {
				continue;
			}
			Fund f = mFunds.get(o.code);
			m.NewRecord();
			m.AddFieldString(10, o.wtbh);
			m.AddFieldString(34, o.date);
			m.AddFieldString(20, account(c, f.company).jjzh);
			m.AddFieldString(30, f.company);
			m.AddFieldStringW(31, mCompanies.get(f.company));
			m.AddFieldString(8, f.code);
			m.AddFieldStringW(9, f.name);
			m.AddFieldStringW(21, kindName(o.kind));
			if (confirmed) {
				m.AddFieldString(23, nav(o.nav));
				m.AddFieldString(22, money(o.shares));
				m.AddFieldString(24, money(o.amount));
				m.AddFieldString(25, money(o.fee));
			} else {
				m.AddFieldString(35, o.time);
				m.AddFieldString(33, o.kind == RG || o.kind == SG || o.status == 2 ? money(o.amount) : "");
				m.AddFieldString(38, o.kind != RG && (o.kind != SG || o.status == 2) ? money(o.shares) : "");
				m.AddFieldString(36, o.to);
				m.AddFieldINT(40, o.status);
				m.AddFieldStringW(41, STATUS[o.status]);
			}
		}
		r.list(m);
	}

	/** 146/58 */
	private void accounts(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Account a : client(r.acc.id).accounts) {
			m.NewRecord();
			m.AddFieldString(20, a.jjzh);
			m.AddFieldString(30, a.company);
			m.AddFieldStringW(31, mCompanies.get(a.company));
			m.AddFieldStringW(79, a.name);
			m.AddFieldINT(80, a.certType);
			m.AddFieldString(81, a.certNo);
			m.AddFieldINT(82, a.sex);
			m.AddFieldStringW(83, a.address);
			m.AddFieldString(84, a.zip);
			m.AddFieldString(85, a.email);
			m.AddFieldString(86, a.phone);
			m.AddFieldString(89, a.mobile);
		}
		r.list(m);
	}

	/** 146/59: the funds, of code 8 and company 30 when given. */
	private void funds(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (Fund f : mFunds.values()) {
			if (r.s(8).length() > 0 && !f.code.startsWith(r.s(8)) || r.s(30).length() > 0 && !r.s(30).equals(f.company)) {
				continue;
			}
			m.NewRecord();
			m.AddFieldString(8, f.code);
			m.AddFieldStringW(9, f.name);
			m.AddFieldString(30, f.company);
			m.AddFieldStringW(31, mCompanies.get(f.company));
			m.AddFieldString(41, nav(f.nav));
			m.AddFieldStringW(48, f.status == 1 ? "发行" : "正常");
			m.AddFieldString(49, money(f.min));
		}
		r.list(m);
	}

	/** 146/60 */
	private void companies(TradePart.Req r) throws IOException {
		MDBF m = new MDBF();
		for (String code : mCompanies.keySet()) {
			if (r.s(30).length() == 0 || r.s(30).equals(code)) {
				m.NewRecord();
				m.AddFieldString(30, code);
				m.AddFieldStringW(31, mCompanies.get(code));
			}
		}
		r.list(m);
	}

	/** 146/61 */
	private void openAccount(TradePart.Req r) throws IOException {
		if (!r.tradePassword()) {
			return;
		}
		Client c = client(r.acc.id);
		String company = r.s(30);
		if (!mCompanies.containsKey(company)) {
			r.error("请选择基金公司");
			return;
		}
		if (account(c, company) != null) {
			r.error("您已开立" + mCompanies.get(company) + "的基金账户" + account(c, company).jjzh);
			return;
		}
		if (!r.s(79).equals(r.acc.name) || !r.s(81).equalsIgnoreCase(r.acc.idNo)) {
			r.error("姓名或证件号码与客户资料不符");
			return;
		}
		if (r.s(83).trim().length() == 0 || r.s(84).trim().length() == 0) {
			r.error("请填写联系地址和邮政编码");
			return;
		}
		Account a = new Account();
		a.company = company;
		synchronized (this) {
			a.jjzh = r.s(20).length() > 0 ? r.s(20) : String.format("1%s9%05d", company, ++mAccountSeq);
		}
		a.name = r.s(79);
		a.certType = r.i(80);
		a.certNo = r.s(81);
		a.sex = r.i(82);
		a.address = r.s(83);
		a.zip = r.s(84);
		a.email = r.s(85);
		a.phone = r.s(86);
		a.mobile = r.s(89);
		c.accounts.add(a);
		MDBF m = new MDBF();
		m.AddFieldString(20, a.jjzh);
		r.reply(m);
	}

	/** 146/63 */
	private void risk(TradePart.Req r) throws IOException {
		String[] k = client(r.acc.id).risk;
		MDBF m = new MDBF();
		if (k != null) {
			m.NewRecord();
			m.AddFieldString(91, k[0]);
			m.AddFieldStringW(92, k[1]);
			m.AddFieldString(93, k[2]);
			m.AddFieldString(94, k[3]);
			m.AddFieldStringW(95, k[4]);
		}
		r.reply(m);
	}

	/** 148/41 the contracts still to sign, 42 those signed. */
	private void contracts(TradePart.Req r, boolean signed) throws IOException {
		Client c = client(r.acc.id);
		MDBF m = new MDBF();
		for (Contract h : mContracts.values()) {
			String[] when = c.signed.get(h.htbh);
			if (signed != (when != null)) {
				continue;
			}
			m.NewRecord();
			m.AddFieldString(8, h.cpdm);
			m.AddFieldStringW(9, h.cpmc);
			m.AddFieldString(27, h.htbh);
			m.AddFieldStringW(28, h.htmc);
			m.AddFieldStringW(20, signed ? "已签署" : "未签署");
			m.AddFieldStringW(34, h.clauses.toString());
			if (signed) {
				m.AddFieldString(29, when[0]);
				m.AddFieldString(30, when[1]);
			}
		}
		r.list(m);
	}

	private Contract contract(TradePart.Req r) throws IOException {
		Contract h = mContracts.get(r.s(27));
		if (h == null || !h.cpdm.equals(r.s(8))) {
			r.error("合同" + r.s(27) + "不存在");
			return null;
		}
		return h;
	}

	/** 148/44 */
	private void contractText(TradePart.Req r) throws IOException {
		Contract h = contract(r);
		if (h == null) {
			return;
		}
		MDBF m = new MDBF();
		m.NewRecord();
		m.AddFieldStringW(43, h.htmc + "\n");
		for (String para : h.text.split("\\\\n")) {
			m.NewRecord();
			m.AddFieldStringW(43, para + "\n");
		}
		r.reply(m);
	}

	/** 148/40 */
	private void sign(TradePart.Req r) throws IOException {
		Contract h = contract(r);
		if (h == null) {
			return;
		}
		Client c = client(r.acc.id);
		if (c.signed.containsKey(h.htbh)) {
			r.error("《" + h.htmc + "》已签署");
			return;
		}
		c.signed.put(h.htbh, new String[] { TradeAccount.today(), TradeAccount.now() });
		MDBF m = new MDBF();
		m.AddFieldStringW(19, "《" + h.htmc + "》签署成功");
		r.reply(m);
	}
}
