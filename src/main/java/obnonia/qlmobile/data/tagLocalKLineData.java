/*
 * Holds one candle as CMobileProt.candles fills it from a K-line reply, and the nested holder of
 * one moving-average line, whose data array has one slot per candle index up to MAX_KLINE_NUM.
 */
package obnonia.qlmobile.data;

/* K线 */

/**
 * One candle. Prices are integers in units of 1/10000 like the quote; date is yyyymmdd and time
 * hhmmss (minute cycles only).
 */
public class tagLocalKLineData {
	/** Most candles one request brings and the charts' work arrays hold. */
	public static final int MAX_KLINE_NUM = 400;

	public int date;
	public int time;
	public int open;
	public int high;
	public int low;
	public int close;
	public long volume;
	public long amount;
	/** Open interest (futures). */
	public long ccl;
	/** Settlement price (futures). */
	public int jsj;
	/** Ex-rights flag. */
	public int qrbz;
	/** Fund-flow indicators: buy-sell mood, main-force holding, direction and activity. */
	public int MMQ;
	public int ZLCC;
	public int ZLDX;
	public int ZLHYD;

	/** One moving average line of the K-line chart: its period, colour and values per candle. */
	public static class tagKAverageInfo {
		public int para;
		public int color;
		/**
		 * Always MAX_KLINE_NUM long, so a chart with more candles has no slot for the extra ones.
		 */
		public int[] data = new int[MAX_KLINE_NUM];
	}
}
