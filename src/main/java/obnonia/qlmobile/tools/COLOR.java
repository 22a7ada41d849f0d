package obnonia.qlmobile.tools;

/**
 * ARGB colours of the quote charts and lists. The charts draw on black, so every colour is a
 * bright one. As on Chinese markets, red means up and green means down.
 */
public class COLOR {
	/** Price or change above the reference (red). */
	public static final int PRICE_UP = 0xFFFF3333;
	/** Price or change below the reference (green). */
	public static final int PRICE_DOWN = 0xFF00CC00;
	/** Rising candle body and wick (red; falling candles are cyan in KLineView). */
	public static final int KLINE_UP = 0xFFFF3333;
	/** Start of the title-bar gradient, which fades to black. */
	public static final int COLOR_SHADE = 0xFF24344C;
	/** Background of the date or time box under the cursor; its text is white. */
	public static final int COLOR_TIME = 0xFF2E5E9E;
	/** Volume-ratio line (its caption is yellow). */
	public static final int COLOR_LB = 0xFFFFFF00;
	/** Open-interest line (its caption is yellow). */
	public static final int COLOR_CCL = 0xFFFFFF00;
	/** Average-price line of the intraday chart, beside the white price line. */
	public static final int COLOR_AVG = 0xFFFFCC00;
}
