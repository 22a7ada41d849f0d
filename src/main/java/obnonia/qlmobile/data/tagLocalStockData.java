/*
 * Holds the latest quote of one security. Reply parsing feeds each id through setValue, which
 * records it in mValues or mTexts and also sets the named field when the id has one. getCurData
 * later turns an id into display text and colour, preferring the named field, then text from the
 * reply, then the recorded number. The session helpers convert between minutes of the day and
 * trend points using tradetime. clear and copy reset or duplicate the whole state, arrays and
 * recorded maps included.
 */
package obnonia.qlmobile.data;

import java.util.HashMap;

import android.graphics.Color;

import obnonia.qlmobile.tools.COLOR;
import obnonia.qlmobile.tools.STD;

/* 行情 */

/**
 * The quote of one security.
 *
 * Scales: prices and the other decimal values are integers in units of 1/10000 (12.35 is
 * 123500); pricedot is the number of decimals shown. Percentages are percent x 10000 (1.23% is
 * 12300). Volumes are shares, amounts are 1/100 yuan (the screens divide them by 100). tradetime holds the trading sessions as
 * [start, end] pairs of minutes of the day, tradetimenum pairs in all.
 *
 * Markets: 1 SH, 2 SZ, 3 HK, 4 CF (financial futures), 5 FX (forex), 6 IC (foreign futures),
 * 7 QH (commodity futures), 8 ZB, 9 BZ (sector boards), 10 ZS (global indices). zqlb 1 marks an
 * index.
 *
 * The quote replies carry values keyed by the field ids of the request; the decoder hands each
 * one to setValue(id, ...), which keeps it for getCurData(id) (the list and detail columns) and
 * sets the named field that the id stands for:
 * 1 code, 11 name_w (short name), 12 name (text);
 * 2 open, 3 yesterday, 5 now, 6 low, 7 high, 17 zd, 70 upprice, 71 downprice, 18 average,
 * 163 last settlement, 503 settlement (prices);
 * 4 hqdate (yyyymmdd); 8 realvol, 9 volume, 62 inner volume, 75 out (outer volume), 41 bid-ask
 * difference, 80 ltgb (float shares), 83 total shares, 501 open interest, 502 its change,
 * 504 last open interest, 505 opened, 506 closed, 507 opened now, 508 closed now (volumes);
 * 10 amount, 84 float value, 85 total value (amounts);
 * 23 zdf, 15 hsl (turnover), 40 bid-ask ratio (percentages);
 * 14 volume ratio, 16 P/E, 87 net assets per share, 88 earnings per share (decimals);
 * 42 index_up, 43 unchanged, 44 index_down, 27 ldflag (counts);
 * 101 MMQ, 102 ZLZJ, 103 RZJ5, 104 RZJ10, 105 RZJ20 (decimals), 106 RNH10, 107 ZLLH (counts).
 * Depth, broker queues, fund-flow arrays, pricedot, unit and the sessions are set directly.
 */
public class tagLocalStockData {

	public String code = "";
	public String name = "";
	public String name_w = "";
	public byte market;
	public byte zqlb;

	public int now;
	public int yesterday;
	public int open;
	public int high;
	public int low;
	public int zd;
	public int zdf;
	public int upprice;
	public int downprice;
	/**
	 * clear() restores these defaults; getCurData divides volumes by unit.
	 */
	public int pricedot = 2;
	public int unit = 100;
	public int hsl;
	public int ldflag;
	public int hqdate;
	public int index_up;
	public int index_down;

	public long volume;
	public long amount;
	public long out;
	public long realvol;
	public long ltgb;

	public int[] buyprice = new int[5];
	public int[] sellprice = new int[5];
	public long[] buyvolume = new long[5];
	public long[] sellvolume = new long[5];
	public int[] buyprice10 = new int[10];
	public int[] sellprice10 = new int[10];
	public long[] buyvolume10 = new long[10];
	public long[] sellvolume10 = new long[10];
	/** HK broker queues: 40 broker numbers a side. */
	public int[] broker_buy = new int[40];
	public int[] broker_sell = new int[40];

	public int MMQ;
	public int ZLZJ;
	public int RZJ5;
	public int RZJ10;
	public int RZJ20;
	public int RNH10;
	public int ZLLH;
	/** Deal counts of the four order sizes, buys in 0..3 and sells in 4..7. */
	public int[] BuySellGold = new int[8];
	public long[] VolumeGold = new long[8];
	public long[] AmountGold = new long[8];
	/** Net amounts of the four order sizes. */
	public long[] AmountMMC = new long[4];
	/** Holding ratios in pairs, four bars. */
	public int[] flccbl = new int[8];

	/**
	 * tradetime holds at most three [start, end] pairs of minutes of the day; only the first
	 * tradetimenum pairs are valid.
	 */
	public int tradetimenum;
	public int[] tradetime = new int[6];

	/**
	 * Every id given to setValue is recorded here, numbers in mValues and text in mTexts, so
	 * getCurData can show ids that have no named field.
	 */
	private HashMap<Integer, Long> mValues = new HashMap<Integer, Long>();
	private HashMap<Integer, String> mTexts = new HashMap<Integer, String>();

	/** One display cell: its text and ARGB colour. */
	public static class tagListItemStockData {
		public String data = "--";
		public int color = Color.WHITE;
	}

	public boolean isHuShen() {
		return market == 1 || market == 2;
	}

	public boolean isHK() {
		return market == 3;
	}

	public boolean isQQZS() {
		return market == 10;
	}

	public boolean IsIndex() {
		return zqlb == 1 || isQQZS();
	}

	public boolean IsQH_GuZhi() {
		return market == 4;
	}

	public boolean IsQH_GuoWai() {
		return market == 6;
	}

	public boolean IsQH_ShangPin() {
		return market == 7;
	}

	public boolean IsQH() {
		return IsQH_GuZhi() || IsQH_GuoWai() || IsQH_ShangPin();
	}

	public boolean IsWaiHui() {
		return market == 5;
	}

	public boolean IsBZ() {
		return market == 9;
	}

	/** Keeps a text field of a reply and sets the named field of its id. */
	public void setValue(int id, String text) {
		// null is stored as an empty string, so getCurData never shows null text.
		if (text == null)
			text = "";
		mTexts.put(id, text);
		switch (id) {
		case 1: code = text; break;
		case 11: name_w = text; break;
		case 12: name = text; break;
		default: break;
		}
	}

	/** Keeps a numeric field of a reply and sets the named field of its id. */
	public void setValue(int id, long v) {
		mValues.put(id, v);
		// The named int fields keep only the low 32 bits of v, while mValues holds the full value.
		int i = (int) v;
		switch (id) {
		case 2: open = i; break;
		case 3: yesterday = i; break;
		case 4: hqdate = i; break;
		case 5: now = i; break;
		case 6: low = i; break;
		case 7: high = i; break;
		case 8: realvol = v; break;
		case 9: volume = v; break;
		case 10: amount = v; break;
		case 15: hsl = i; break;
		case 17: zd = i; break;
		case 23: zdf = i; break;
		case 27: ldflag = i; break;
		case 42: index_up = i; break;
		case 44: index_down = i; break;
		case 70: upprice = i; break;
		case 71: downprice = i; break;
		case 75: out = v; break;
		case 80: ltgb = v; break;
		case 101: MMQ = i; break;
		case 102: ZLZJ = i; break;
		case 103: RZJ5 = i; break;
		case 104: RZJ10 = i; break;
		case 105: RZJ20 = i; break;
		case 106: RNH10 = i; break;
		case 107: ZLLH = i; break;
		default: break;
		}
	}

	/** The value of a numeric id: the named field when the id has one, else what the reply held. */
	private Long numeric(int id) {
		// For ids with a named field the field is read instead of mValues, so values written to
		// the field directly also show in getCurData; other ids give null when never received.
		switch (id) {
		case 2: return (long) open;
		case 3: return (long) yesterday;
		case 5: return (long) now;
		case 6: return (long) low;
		case 7: return (long) high;
		case 8: return realvol;
		case 9: return volume;
		case 10: return amount;
		case 15: return (long) hsl;
		case 17: return (long) zd;
		case 23: return (long) zdf;
		case 27: return (long) ldflag;
		case 42: return (long) index_up;
		case 44: return (long) index_down;
		case 70: return (long) upprice;
		case 71: return (long) downprice;
		case 75: return out;
		case 80: return ltgb;
		case 101: return (long) MMQ;
		case 102: return (long) ZLZJ;
		case 103: return (long) RZJ5;
		case 104: return (long) RZJ10;
		case 105: return (long) RZJ20;
		case 106: return (long) RNH10;
		case 107: return (long) ZLLH;
		default: return mValues.get(id);
		}
	}

	/** Volumes and amounts shortened with 万 and 亿, e.g. 123456 gives "12.35万". */
	private static String bigNumber(long v) {
		// The scale is chosen from the magnitude, so negative values get the same suffix as
		// positive ones; values of 100000000 and more are divided by 10000 before formatting with
		// the 亿 suffix.
		long a = Math.abs(v);
		if (a >= 100000000L)
			return STD.DataToString(v / 10000, 2) + "亿";
		if (a >= 10000L)
			return STD.DataToString(v, 2) + "万";
		return String.valueOf(v);
	}

	private static int signColor(long v) {
		return v > 0 ? COLOR.PRICE_UP : (v < 0 ? COLOR.PRICE_DOWN : Color.WHITE);
	}

	/**
	 * The text and colour of field id for a list or detail column (ids in the class comment).
	 * A missing value, or a price of 0 (no trade yet), shows "--".
	 */
	public tagListItemStockData getCurData(int id) {
		tagListItemStockData item = new tagListItemStockData();
		// Code and names come from their fields, so an empty one shows "--".
		if (id == 1 || id == 11 || id == 12) {
			String s = id == 1 ? code : (id == 11 ? name_w : name);
			item.data = (s == null || s.length() == 0) ? "--" : s;
			return item;
		}
		// Any other id that arrived as text is shown as it came, before numbers are tried.
		if (mTexts.containsKey(id)) {
			item.data = mTexts.get(id);
			return item;
		}
		Long value = numeric(id);
		if (value == null)
			return item;
		long v = value;
		// A unit of 0 or less counts as 1, so the volume division can not fail.
		int lot = unit > 0 ? unit : 1;
		switch (id) {
		case 2: case 3: case 5: case 6: case 7: case 18:
		case 70: case 71: case 163: case 503:
			// A price of 0 keeps "--"; otherwise the colour compares with yesterday, e.g. now
			// 123500 against yesterday 120000 is PRICE_UP, while yesterday (3) and last settlement
			// (163) stay white.
			if (v != 0) {
				item.data = STD.DataToString(v, pricedot);
				if (id != 3 && id != 163)
					item.color = signColor(v - yesterday);
			}
			break;
		case 17:
			// zd and zdf depend on now rather than their own value, so a zero change still gets
			// text once there is a trade, while a security without a trade shows "--".
			if (now != 0) {
				item.data = STD.DataToString(v, pricedot);
				item.color = signColor(v);
			}
			break;
		case 23:
			if (now != 0) {
				item.data = STD.DataToString(v, 2) + "%";
				item.color = signColor(v);
			}
			break;
		case 15:
		case 14: case 16: case 87: case 88: case 101:
			item.data = STD.DataToString(v, 2);
			break;
		case 40:
			item.data = STD.DataToString(v, 2);
			item.color = signColor(v);
			break;
		case 102: case 103: case 104: case 105:
			item.data = STD.DataToString(v, 3);
			item.color = signColor(v);
			break;
		// Volume ids are divided by the lot first, e.g. 123456 shares with unit 100 pass 1234 to
		// bigNumber; inner volume (62) always takes the down colour and outer volume (75) the up
		// colour.
		case 8: case 9: case 41: case 62: case 75:
			item.data = bigNumber(v / lot);
			if (id == 41)
				item.color = signColor(v);
			else if (id == 62)
				item.color = COLOR.PRICE_DOWN;
			else if (id == 75)
				item.color = COLOR.PRICE_UP;
			break;
		// Amounts are kept in 1/100 yuan and divided by 100 first.
		case 10: case 84: case 85:
			item.data = bigNumber(v / 100);
			break;
		// Share counts and futures volumes are shortened without any division.
		case 80: case 83:
		case 501: case 502: case 504: case 505: case 506: case 507: case 508:
			item.data = bigNumber(v);
			break;
		default:
			item.data = String.valueOf(v);
			break;
		}
		return item;
	}

	/** Trading minutes of the day: the length of all sessions, e.g. 240 for SH and SZ. */
	public int getTradeMinute() {
		// Example: sessions 570-690 and 780-900 give 120 + 120 = 240; the loop also stops at the
		// end of tradetime, whatever tradetimenum says.
		int n = 0;
		for (int i = 0; i < tradetimenum && 2 * i + 1 < tradetime.length; i++)
			n += tradetime[2 * i + 1] - tradetime[2 * i];
		return n;
	}

	/**
	 * The minute of the day of trend point p (0 to getTradeMinute()). Point 0 is the first open;
	 * a session's last point is shared with the next session's open, so for SH with 09:30-11:30
	 * and 13:00-15:00 point 120 is 11:30, point 121 is 13:01 and point 240 is 15:00.
	 */
	public int getMinuteFromPoint_New(int p) {
		// Without sessions every point maps to minute 0.
		if (tradetimenum <= 0)
			return 0;
		int last = 0;
		for (int i = 0; i < tradetimenum && 2 * i + 1 < tradetime.length; i++) {
			int len = tradetime[2 * i + 1] - tradetime[2 * i];
			// p <= len puts a session's last point in that session, so the next session starts at
			// its open plus 1; a negative p is held at the open, and a p past the close returns
			// the last close.
			if (p <= len)
				return tradetime[2 * i] + (p > 0 ? p : 0);
			p -= len;
			last = tradetime[2 * i + 1];
		}
		return last;
	}

	/**
	 * The trend point of a minute of the day, counted from 1: the first open gives 1, so the trend
	 * index is the result minus 1. A minute between sessions counts as the end of the earlier
	 * one, a minute before the open gives 1 and one after the close gives getTradeMinute() + 1.
	 */
	public int getTimePoint(int minute) {
		int base = 0;
		for (int i = 0; i < tradetimenum && 2 * i + 1 < tradetime.length; i++) {
			int start = tradetime[2 * i], end = tradetime[2 * i + 1];
			// Example with 570-690 and 780-900: minute 571 gives 2, 690 gives 121, 700 falls in
			// the break and also gives 121, 781 gives 122, and 901 gives 241.
			if (minute <= start)
				return base + 1;
			if (minute <= end)
				return base + minute - start + 1;
			base += end - start;
		}
		return base + 1;
	}

	/**
	 * Arrays are replaced, not zeroed, so a reference taken to an old array keeps its old
	 * contents.
	 */
	public void clear() {
		code = "";
		name = "";
		name_w = "";
		market = 0;
		zqlb = 0;
		now = yesterday = open = high = low = zd = zdf = upprice = downprice = 0;
		pricedot = 2;
		unit = 100;
		hsl = ldflag = hqdate = index_up = index_down = 0;
		volume = amount = out = realvol = ltgb = 0;
		buyprice = new int[5];
		sellprice = new int[5];
		buyvolume = new long[5];
		sellvolume = new long[5];
		buyprice10 = new int[10];
		sellprice10 = new int[10];
		buyvolume10 = new long[10];
		sellvolume10 = new long[10];
		broker_buy = new int[40];
		broker_sell = new int[40];
		MMQ = ZLZJ = RZJ5 = RZJ10 = RZJ20 = RNH10 = ZLLH = 0;
		BuySellGold = new int[8];
		VolumeGold = new long[8];
		AmountGold = new long[8];
		AmountMMC = new long[4];
		flccbl = new int[8];
		tradetimenum = 0;
		tradetime = new int[6];
		mValues.clear();
		mTexts.clear();
	}

	/** Makes this a copy of src; arrays and kept fields are copied, not shared. */
	public void copy(tagLocalStockData src) {
		// A null source or the object itself leaves this object unchanged.
		if (src == null || src == this)
			return;
		code = src.code;
		name = src.name;
		name_w = src.name_w;
		market = src.market;
		zqlb = src.zqlb;
		now = src.now;
		yesterday = src.yesterday;
		open = src.open;
		high = src.high;
		low = src.low;
		zd = src.zd;
		zdf = src.zdf;
		upprice = src.upprice;
		downprice = src.downprice;
		pricedot = src.pricedot;
		unit = src.unit;
		hsl = src.hsl;
		ldflag = src.ldflag;
		hqdate = src.hqdate;
		index_up = src.index_up;
		index_down = src.index_down;
		volume = src.volume;
		amount = src.amount;
		out = src.out;
		realvol = src.realvol;
		ltgb = src.ltgb;
		buyprice = src.buyprice.clone();
		sellprice = src.sellprice.clone();
		buyvolume = src.buyvolume.clone();
		sellvolume = src.sellvolume.clone();
		buyprice10 = src.buyprice10.clone();
		sellprice10 = src.sellprice10.clone();
		buyvolume10 = src.buyvolume10.clone();
		sellvolume10 = src.sellvolume10.clone();
		broker_buy = src.broker_buy.clone();
		broker_sell = src.broker_sell.clone();
		MMQ = src.MMQ;
		ZLZJ = src.ZLZJ;
		RZJ5 = src.RZJ5;
		RZJ10 = src.RZJ10;
		RZJ20 = src.RZJ20;
		RNH10 = src.RNH10;
		ZLLH = src.ZLLH;
		BuySellGold = src.BuySellGold.clone();
		VolumeGold = src.VolumeGold.clone();
		AmountGold = src.AmountGold.clone();
		AmountMMC = src.AmountMMC.clone();
		flccbl = src.flccbl.clone();
		tradetimenum = src.tradetimenum;
		tradetime = src.tradetime.clone();
		// The recorded maps are copied too, so later setValue calls on either object do not show
		// in the other.
		mValues = new HashMap<Integer, Long>(src.mValues);
		mTexts = new HashMap<Integer, String>(src.mTexts);
	}
}
