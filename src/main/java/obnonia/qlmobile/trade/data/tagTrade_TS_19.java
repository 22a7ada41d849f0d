/*
 * A holder for one suitability reply; reset clears it between checks.
 */
package obnonia.qlmobile.trade.data;

/**
 * Reply of the suitability (TS) check 146/19 for one security: 8 zqdm, 20 tsbz, 7 market,
 * 19 msg, 21 czlb, 22 xysy (0, 4 and 6 let the order go on).
 */
public class tagTrade_TS_19 {
	public String zqdm;
	public String msg;
	public int tsbz;
	public int market;
	public int czlb;
	public int xysy;

	public tagTrade_TS_19() {
		reset();
	}

	/**
	 * After reset xysy is 0, which is among the values that let the order go on.
	 */
	public void reset() {
		zqdm = "";
		msg = "";
		tsbz = 0;
		market = 0;
		czlb = 0;
		xysy = 0;
	}
}
