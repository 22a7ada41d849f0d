package stubserver;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.STD;

/**
 * Stand-in for the broker's servers: one security of stubs/data/stocks.txt with its quote.
 * Prices are in units of 1/10000 as the app keeps them (12.35 is 123500).
 */
public class Stock {
	public final int market;
	public final String code;
	public final String name;
	/** 1 index, 0 stock */
	public final int zqlb;
	public final int pricedot;
	/** shares a lot */
	public final int unit;
	public int yesterday, open, high, low, now;
	/** shares; 1/100 yuan (HK$), the scale of the app's quote screens (they divide amounts by 100) */
	public long volume, amount;
	/** the sorted list it is in (145/17 field 8), see stocks.txt */
	public final int type;
	/** short key of the search (pinyin initials) */
	public final String py;
	/** codes of the boards it belongs to */
	public final String[] boards;
	/** further quote fields by id (turnover, main-force values), as the app keeps them */
	public final LinkedHashMap<Integer, Long> more = new LinkedHashMap<Integer, Long>();

	public Stock(String[] f) {
		market = Integer.parseInt(f[0]);
		code = f[1];
		name = f[2];
		zqlb = Integer.parseInt(f[3]);
		pricedot = Integer.parseInt(f[4]);
		unit = Integer.parseInt(f[5]);
		yesterday = price(f[6]);
		open = price(f[7]);
		high = price(f[8]);
		low = price(f[9]);
		now = price(f[10]);
		volume = Long.parseLong(f[11]);
		amount = Long.parseLong(f[12]) * 100;
		type = Integer.parseInt(f[13]);
		py = f[14];
		boards = f[15].length() == 0 ? new String[0] : f[15].split(";");
		for (String kv : f[16].length() == 0 ? new String[0] : f[16].split(",")) {
			int id = Integer.parseInt(kv.substring(0, kv.indexOf('=')));
			String v = kv.substring(kv.indexOf('=') + 1);
			// 106 and 107 count days; the other fields are decimals kept x10000
			more.put(id, id == 106 || id == 107 ? Long.parseLong(v) : price(v));
		}
	}

	/**
	 * Adds a record with the quote as CMobileProt's quote parser reads it: 1 code, 11 short name,
	 * 12 name, 1000 market, 1001 zqlb, 1002 pricedot, 1003 unit, 1004 sessions, then 4 date,
	 * 3 last close, 2 open, 7 high, 6 low, 5 now, 17 change, 23 change % (x10000), 9 volume, 10 amount.
	 */
	public synchronized void addTo(MDBF m) {
		m.NewRecord();
		m.AddFieldString(1, code);
		m.AddFieldStringW(11, name);
		m.AddFieldStringW(12, name);
		m.AddFieldINT(1000, market);
		m.AddFieldINT(1001, zqlb);
		m.AddFieldINT(1002, pricedot);
		m.AddFieldINT(1003, unit);
		m.AddFieldString(1004, market == 3 ? "570,720,780,960" : "570,690,780,900");
		m.AddFieldINT(4, STD.getCurDate(System.currentTimeMillis()));
		m.AddFieldINT(3, yesterday);
		m.AddFieldINT(2, open);
		m.AddFieldINT(7, high);
		m.AddFieldINT(6, low);
		m.AddFieldINT(5, now);
		m.AddFieldINT(17, now - yesterday);
		m.AddFieldINT(23, yesterday == 0 ? 0 : (int) ((now - yesterday) * 1000000L / yesterday));
		m.AddFieldINT(9, volume);
		m.AddFieldINT(10, amount);
	}

	static int price(String s) {
		return new BigDecimal(s).movePointRight(4).intValue();
	}
}
