/*
 * Turns the integer fixed-point quote fields into display strings and draws them. Colour pickers
 * compare a value against zero or a reference, and the string builders scale by 10^4 or a caller
 * unit through STD.DataToString, BigDecimal or fitNumber. DrawPrice and DrawZDF set the colour on
 * the caller's Paint and leave it set, while every Draw method restores the paint's alignment
 * after drawing. Asset pictures are decoded on every call, with nothing cached.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text and drawing helpers of the quote screens.
 *
 * Scales (as in data.tagLocalStockData): prices and other decimals are integers in units of
 * 1/10000 and are shown with pricedot decimals; percentages such as zdf and hsl are percent x
 * 10000; volumes are shares, shown in lots by dividing by the unit passed in; amounts are 1/100
 * yuan, shown in yuan by dividing by the unit of 100 that the callers pass in.
 * A value with no quote behind it is shown as "----".
 */
public class ViewTools {

	/** Shown for a value that has no quote behind it. */
	public static final String NO_VALUE = "----";

	/** Colours of the trade screens, which have a light background. */
	private static final int TRADE_UP = 0xFFD00000;
	private static final int TRADE_DOWN = 0xFF008000;
	private static final int TRADE_EQUAL = Color.BLACK;

	// ------------------------------------------------------------------ colours

	/** The colour of a signed change: red up, green down, white when zero. */
	public static int getColor(long v) {
		if (v > 0)
			return COLOR.PRICE_UP;
		if (v < 0)
			return COLOR.PRICE_DOWN;
		return Color.WHITE;
	}

	/** The colour of a value against its reference (yesterday's close); white when either is 0. */
	public static int getColor(long v, long ref) {
		// A zero on either side means a missing quote, not a real price of zero, so it stays
		// neutral instead of showing a full fall.
		if (v == 0 || ref == 0)
			return Color.WHITE;
		return getColor(v - ref);
	}

	/** The colour of the buy-sell mood (MMQ in units): red when buying dominates, green when selling. */
	public static int getMMQColor(double mmq) {
		if (mmq > 0)
			return COLOR.PRICE_UP;
		if (mmq < 0)
			return COLOR.PRICE_DOWN;
		return Color.WHITE;
	}

	/** Trade screen colour of a price against yesterday's close, both integers in 1/10000. */
	public static int getTradeColor(long price, long yesterday) {
		if (price == 0 || yesterday == 0 || price == yesterday)
			return TRADE_EQUAL;
		return price > yesterday ? TRADE_UP : TRADE_DOWN;
	}

	/** Trade screen colour of a price given as text ("12.35") against yesterday's close as text. */
	public static int getTradeColor(String price, String yesterday) {
		double p = STD.StringToDouble(price);
		double y = STD.StringToDouble(yesterday);
		// Unparsable text reads as 0, so it shows in the neutral colour.
		if (p == 0 || y == 0 || p == y)
			return TRADE_EQUAL;
		return p > y ? TRADE_UP : TRADE_DOWN;
	}

	// ------------------------------------------------------------------ prices and ratios

	/**
	 * A price (or a price difference) in 1/10000 with dot decimals, e.g. (123500, x, 2) gives
	 * "12.35". A zero price is "----" when now is 0 too (no trade yet); callers pass now = 0 to
	 * have only the price itself tested.
	 */
	public static String getStringByPrice(long price, long now, int dot) {
		// With now non-zero, a zero price is shown as a number: (0, 123500, 2) gives "0.00".
		if (price == 0 && now == 0)
			return NO_VALUE;
		return STD.DataToString(price, dot);
	}

	/**
	 * The change in percent of diff against base (both prices), e.g. (1235, 123500, now) gives
	 * "1.00%". No plus sign is added. bPercent appends "%"; bCheckNow gives "----" while now is
	 * 0 (no trade yet). A zero base gives "----".
	 */
	public static String getZDF(long diff, long base, long now, boolean bPercent, boolean bCheckNow) {
		if (base == 0 || (bCheckNow && now == 0))
			return NO_VALUE;
		// Computes diff x 100 / base rounded half up to two decimals: (1235, 123500) gives 123500
		// / 123500 = "1.00". A negative diff keeps its minus sign, and BigDecimal keeps large
		// products from overflowing.
		BigDecimal v = BigDecimal.valueOf(diff).multiply(BigDecimal.valueOf(100))
				.divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP);
		return v.toPlainString() + (bPercent ? "%" : "");
	}

	/** A percentage kept as percent x 10000 (zdf), e.g. 12300 gives "1.23%" (bPercent) or "1.23". */
	public static String getRate(long rate, boolean bPercent) {
		return STD.DataToString(rate, 2) + (bPercent ? "%" : "");
	}

	/**
	 * A holding ratio of the main-force columns, kept as percent x 100 (10000 is 100%): 1234
	 * gives "12.34". bDot2 keeps two decimals (else none); bSign puts "+" before a rise.
	 */
	public static String getRateLongHu(long rate, boolean bDot2, boolean bSign) {
		// valueOf(rate, 2) is rate / 100; without bDot2 it rounds half up to a whole number, so
		// 1250 gives "13". A zero gets no sign, and a negative value already carries "-".
		String s = BigDecimal.valueOf(rate, 2).setScale(bDot2 ? 2 : 0, RoundingMode.HALF_UP)
				.toPlainString();
		return (bSign && rate > 0 ? "+" : "") + s;
	}

	/** Turnover kept as percent x 10000, e.g. 25600 gives "2.56%" (bPercent) or "2.56". */
	public static String getHSL(long hsl, boolean bPercent) {
		return STD.DataToString(hsl, 2) + (bPercent ? "%" : "");
	}

	/** Turnover of a volume against the float shares, both in shares; "----" without float shares. */
	public static String getHSL(long volume, long ltgb, boolean bPercent) {
		if (ltgb <= 0)
			return NO_VALUE;
		// Computes volume x 100 / ltgb to two decimals: 500000 of 20000000 float shares gives
		// "2.50".
		BigDecimal v = BigDecimal.valueOf(volume).multiply(BigDecimal.valueOf(100))
				.divide(BigDecimal.valueOf(ltgb), 2, RoundingMode.HALF_UP);
		return v.toPlainString() + (bPercent ? "%" : "");
	}

	/**
	 * v divided by div with dot decimals, e.g. (12345, 2, 10000) gives "1.23". bShowZero false
	 * shows a zero value as "----".
	 */
	public static String getStringByInt(long v, int dot, int div, boolean bShowZero) {
		if (v == 0 && !bShowZero)
			return NO_VALUE;
		BigDecimal d = BigDecimal.valueOf(v);
		// The division rounds straight to dot decimals, so (12345, 2, 10000) is 1.2345 rounded to
		// "1.23". With a div of 0 or 1 the value is only given decimals: (5, 2, 1) gives "5.00".
		if (div > 1)
			d = d.divide(BigDecimal.valueOf(div), Math.max(dot, 0), RoundingMode.HALF_UP);
		return d.setScale(Math.max(dot, 0), RoundingMode.HALF_UP).toPlainString();
	}

	/** A net amount of the fund-flow bars (1/100 yuan) in 万元, fitted to 6 characters. */
	public static String getStringByLongHu(long amount) {
		// Divides 1/100 yuan by 100 for yuan and by 10000 for 万: 123456789 gives 123.456789, whose
		// three integer digits leave room for two decimals, "123.46".
		return fitNumber(amount / 1000000.0, 6, 2, false);
	}

	/**
	 * The price one HK tick above (up) or below a price in 1/10000, by the exchange's spread
	 * table: 0.001 up to 0.25, 0.005 to 0.50, 0.01 to 10, 0.02 to 20, 0.05 to 100, 0.1 to 200,
	 * 0.2 to 500, 0.5 to 1000, 1 to 2000, 2 to 5000, 5 above. A price never falls below 0.01.
	 */
	public static int getHKPriceByStep(int price, boolean up) {
		int[] bounds = { 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000,
				50000000 };
		int[] steps = { 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };
		int i = 0;
		// Going up, a price on a bound takes the step of the band above it; going down, of the band below.
		while (i < bounds.length && (up ? price >= bounds[i] : price > bounds[i]))
			i++;
		// Going up from 2500 passes the first bound and takes step 50, giving 2550; going down
		// from 2500 stays in the first band with step 10, giving 2490. Past the last bound, i
		// equals bounds.length, which indexes the final step.
		int p = up ? price + steps[i] : price - steps[i];
		// The floor of 100 applies in both directions, so 105 going down gives 100, not 95.
		return p < 100 ? 100 : p;
	}

	// ------------------------------------------------------------------ volumes and amounts

	/**
	 * A volume in shares shown in lots (v / unit when unit > 1) and shortened with 万 or 亿 to fit
	 * width digits, e.g. (123456700, m, 100, 6) gives "123.46万". bShowZero false shows 0 as "----".
	 */
	public static String getStringByVolume(long v, int market, int unit, int width, boolean bShowZero) {
		if (v == 0 && !bShowZero)
			return NO_VALUE;
		// v / unit is integer division, so part lots are dropped: 150 shares at unit 100 count as
		// 1 lot.
		return fitNumber(unit > 1 ? (double) (v / unit) : v, width, 2, true);
	}

	/** Same as getStringByVolume, for amounts. */
	public static String getStringByAmount(long v, int market, int unit, int width, boolean bShowZero) {
		return getStringByVolume(v, market, unit, width, bShowZero);
	}

	/** A share count (e.g. open interest) as it is, not divided by the unit, fitted to width digits. */
	public static String getStringByGu_unprocess(long v, int market, int unit, int width, boolean bShowZero) {
		if (v == 0 && !bShowZero)
			return NO_VALUE;
		return fitNumber(v, width, 2, true);
	}

	/** A volume in lots fitted to 6 digits (the tick and order-book columns). */
	public static String getVolume(long v, int market, int unit, boolean bShowZero) {
		return getStringByVolume(v, market, unit, 6, bShowZero);
	}

	/**
	 * v fitted to width digits: with bUnit as an integer while its integer part fits, else in 万
	 * (below 10^8) or 亿 with as many decimals (up to maxDot) as still fit; without bUnit as a plain number
	 * with the decimals that fit.
	 */
	private static String fitNumber(double v, int width, int maxDot, boolean bUnit) {
		String sign = v < 0 ? "-" : "";
		double a = Math.abs(v);
		// Without bUnit there is no 万/亿 shortening; only the decimals shrink to fit the width.
		if (!bUnit)
			return sign + withDecimals(a, width, maxDot);
		// An integer part that fits the width is shown whole, rounded, with no decimals.
		if (digits(a) <= width)
			return sign + Math.round(a);
		if (a < 100000000)
			return sign + withDecimals(a / 10000, width, maxDot) + "万";
		// 123456789012 becomes 1234.56789012; four integer digits leave 6 - 4 - 1 = 1 decimal,
		// giving "1234.6亿".
		return sign + withDecimals(a / 100000000, width, maxDot) + "亿";
	}

	private static int digits(double a) {
		// Counts the integer digits of a non-negative value; fitNumber passes only absolute
		// values.
		return String.valueOf((long) a).length();
	}

	private static String withDecimals(double a, int width, int maxDot) {
		// The 1 leaves room for the decimal point; with no room the value is rounded to an
		// integer, e.g. 12345.67 at width 6 gives "12346".
		int dot = Math.max(0, Math.min(maxDot, width - digits(a) - 1));
		return BigDecimal.valueOf(a).setScale(dot, RoundingMode.HALF_UP).toPlainString();
	}

	// ------------------------------------------------------------------ dates and times

	/** A yyyymmdd date as "yyyy-MM-dd"; other text comes back unchanged. */
	public static String formatDate(String date) {
		if (date == null || date.length() != 8)
			return date == null ? "" : date;
		// Only the length is checked, so any eight characters are split 4-2-2.
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	/** An hhmmss time (e.g. "93005") as "09:30:05", or an hhmm time ("930") as "09:30". */
	public static String formatTime(String time) {
		if (time == null || time.length() == 0 || time.length() > 6)
			return time == null ? "" : time;
		if (time.length() <= 4) {
			// Left-pads with zeros to four or six characters: "930" becomes "0930" and "5" becomes
			// "0005", shown as "00:05"; five characters pad to six, so "93005" becomes "093005".
			String t = "0000".substring(time.length()) + time;
			return t.substring(0, 2) + ":" + t.substring(2);
		}
		String t = "000000".substring(time.length()) + time;
		return t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4);
	}

	// ------------------------------------------------------------------ sizes and pictures

	/** Height in pixels of a line of text of the given size. */
	public static int getFontHeight(float size) {
		Paint paint = new Paint();
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height, rounded up to whole
		// pixels.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** Pixels to density-independent pixels. */
	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value: 75 px at density 2.0 gives
		// 37.5 + 0.5 = 38.
		return (int) (px / density + 0.5f);
	}

	/** A picture from the assets (e.g. the tab icons), or null when it cannot be read. */
	public static Bitmap getBitmapFromFile(Context context, String fileName) {
		return decodeAsset(context, fileName, null);
	}

	/** A picture from the assets decoded without an alpha channel (RGB 565), or null. */
	public static Bitmap getBitmapFromFile_NoAlpha(Context context, String fileName) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return decodeAsset(context, fileName, opts);
	}

	private static Bitmap decodeAsset(Context context, String fileName, BitmapFactory.Options opts) {
		if (fileName == null || fileName.length() == 0)
			return null;
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName.trim());
			// The name is trimmed before opening; a stream that is not a decodable picture also
			// makes decodeStream return null.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			L.e("ViewTools", "getBitmapFromFile--->" + fileName + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// ------------------------------------------------------------------ drawing

	/**
	 * Draws text between left and right by the paint's alignment (LEFT at left, RIGHT at right,
	 * CENTER in the middle). With bottom > top the text is centred between top and bottom, else
	 * its line starts at top.
	 */
	public static void DrawText(Canvas canvas, String text, int left, int right, int top, int bottom, Paint paint) {
		if (text == null)
			return;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textH = fm.descent - fm.ascent;
		float h = bottom > top ? bottom - top : textH;
		// ascent is negative, so subtracting it moves the baseline down to where the text's top
		// meets the box. E.g. top 10, bottom 50, ascent -30 and descent 8 give textH 38 and h 40,
		// so the baseline is 10 + 1 + 30 = 41.
		float baseline = top + (h - textH) / 2 - fm.ascent;
		float x;
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.CENTER)
			x = (left + right) / 2f;
		else if (align == Paint.Align.RIGHT)
			x = right;
		else
			x = left;
		canvas.drawText(text, x, baseline, paint);
	}

	/** Draws text right-aligned at right with its line starting at top; the paint's alignment is kept. */
	private static void drawRight(Canvas canvas, String text, int right, int top, Paint paint) {
		Paint.Align old = paint.getTextAlign();
		paint.setTextAlign(Paint.Align.RIGHT);
		// Passing right for both edges puts the text at right whatever the alignment; bottom 0
		// selects the top-start form whenever top is not negative.
		DrawText(canvas, text, right, right, top, 0, paint);
		// The paint belongs to the caller, so its alignment is put back for later drawing.
		paint.setTextAlign(old);
	}

	/**
	 * Draws a price right-aligned at right, its line starting at y (getStringByPrice with now). Its
	 * colour follows the price against yesterday unless bKeepColor or yesterday is 0, then the
	 * paint's colour is used.
	 */
	public static void DrawPrice(Canvas canvas, int right, int y, long price, long now, long yesterday,
			int dot, Paint paint, boolean bKeepColor) {
		// Sets the colour on the caller's paint, which keeps it after this call.
		if (!bKeepColor && yesterday != 0)
			paint.setColor(getColor(price, yesterday));
		drawRight(canvas, getStringByPrice(price, now, dot), right, y, paint);
	}

	/** Draws a change in percent (getZDF) right-aligned at right; coloured by its sign unless bKeepColor. */
	public static void DrawZDF(Canvas canvas, int right, int y, long diff, long now, long base,
			boolean bPercent, boolean bCheckNow, Paint paint, boolean bKeepColor) {
		if (!bKeepColor)
			paint.setColor(getColor(diff));
		drawRight(canvas, getZDF(diff, base, now, bPercent, bCheckNow), right, y, paint);
	}

	/** Draws a volume in lots right-aligned at right, in the paint's colour. */
	public static void DrawVolume(Canvas canvas, int right, int y, long volume, int market, int unit, Paint paint) {
		drawRight(canvas, getStringByVolume(volume, market, unit, 6, true), right, y, paint);
	}

	/** Draws an amount (1/100 yuan) in yuan right-aligned at right, in the paint's colour. */
	public static void DrawAmount(Canvas canvas, int right, int y, long amount, int market, Paint paint) {
		// Unit 100 turns 1/100 yuan into yuan before the value is fitted to six digits.
		drawRight(canvas, getStringByAmount(amount, market, 100, 6, true), right, y, paint);
	}
}
