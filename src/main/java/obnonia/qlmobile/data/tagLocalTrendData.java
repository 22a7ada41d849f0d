/*
 * Holds one intraday point as CMobileProt.points fills it; a point is written field by field, so
 * fields missing from an update keep their earlier values.
 */
package obnonia.qlmobile.data;

/* 分时 */

/**
 * One intraday point. now and average are prices in units of 1/10000; lb (volume ratio) is in
 * units of 1/10000 too. Volumes are shares and amounts are yuan.
 */
public class tagLocalTrendData {
	public int now;
	public int average;
	public long volume;
	public long amount;
	/** Volume ratio. */
	public int lb;
	/** Red-green bar of an index (advance pressure), drawn up when positive. */
	public int hlz;
	/** Futures: volume opened and closed in the minute, and open interest. */
	public long kc;
	public long pc;
	public long jrccl;
	/** Total bid volume and total ask volume. */
	public long WBZL;
	public long WSZL;
	/** Main-force fund flow. */
	public long ZLZJL;
	/** Accumulated main-force direction. */
	public int LJZLDX;
	/** Fund speed of buys and of sells. */
	public int BUY_CASH_SPEED;
	public int SELL_CASH_SPEED;
}
