/*
 * Stateless static helpers shared by the other classes. They look up fields in delimited strings
 * and parse them as C-style integers, copy byte buffers that hold NUL-terminated UTF-8 text, and
 * convert between epoch milliseconds and packed yyyymmdd/hhmmss integers in the default time zone.
 * They also format fixed-point values through BigDecimal. No method keeps state, so they may be
 * called in any order.
 */
package obnonia.qlmobile.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Static helpers in the manner of the C runtime: field and parameter parsing, C-string and
 * buffer copies, dates and times, and number formatting.
 *
 * Scales used by the callers: quote values (prices, indicator values, percentages) are kept as
 * integers in units of 1/10000, so DataToString(12345, 2) gives "1.23". Times travel as epoch
 * milliseconds; dates as yyyymmdd and times as hhmmss integers in the local time zone.
 */
public class STD {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Field idx (1-based) of s split by sep, or "" when s has fewer fields.
	 * For example GetValue("a,b,,d", 2, ',') gives "b" and GetValue("a,b", 3, ',') gives "".
	 */
	public static String GetValue(String s, int idx, char sep) {
		if (s == null || idx < 1)
			return "";
		int start = 0;
		// Skips idx - 1 separators; running out of them before field idx means the field does not
		// exist.
		for (int i = 1; i < idx; i++) {
			int p = s.indexOf(sep, start);
			if (p < 0)
				return "";
			start = p + 1;
		}
		int end = s.indexOf(sep, start);
		if (end < 0)
			end = s.length();
		return s.substring(start, end);
	}

	/** Field idx of s read like atoi: "8888|name|1" gives 8888, text with no digits gives 0. */
	public static int GetValueInt(String s, int idx, char sep) {
		return atoi(GetValue(s, idx, sep));
	}

	/**
	 * Value of key in a list such as "type=1,addr1=1.2.3.4:80" (eq '=', sep ','), or "" when the
	 * key is absent. Keys are compared after trimming blanks.
	 */
	public static String GetPara(String s, String key, char eq, char sep) {
		if (s == null || key == null)
			return "";
		int start = 0;
		// The <= lets an empty last item after a trailing separator be examined; start then passes
		// the length and the loop ends.
		while (start <= s.length()) {
			int end = s.indexOf(sep, start);
			if (end < 0)
				end = s.length();
			String item = s.substring(start, end);
			int p = item.indexOf(eq);
			// The first matching item wins, and only the key is trimmed: "a= 5" returns " 5",
			// which atoi still reads as 5.
			if (p >= 0 && item.substring(0, p).trim().equals(key))
				return item.substring(p + 1);
			start = end + 1;
		}
		return "";
	}

	public static int GetParaInt(String s, String key, char eq, char sep) {
		return atoi(GetPara(s, key, eq, sep));
	}

	/** C atoi: leading blanks, an optional sign, then digits up to the first other character. */
	private static int atoi(String s) {
		if (s == null)
			return 0;
		int i = 0, n = s.length();
		while (i < n && Character.isWhitespace(s.charAt(i)))
			i++;
		boolean neg = false;
		if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
			neg = s.charAt(i) == '-';
			i++;
		}
		long v = 0;
		while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
			v = v * 10 + (s.charAt(i) - '0');
			// Stops once the magnitude passes int range so the long cannot overflow; the clamp
			// below then gives MAX_VALUE or, after negation, MIN_VALUE. "-2147483648" stops at
			// 2147483648, becomes exactly MIN_VALUE and is returned as is.
			if (v > Integer.MAX_VALUE)
				break;
			i++;
		}
		if (neg)
			v = -v;
		if (v > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		if (v < Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		return (int) v;
	}

	/** The UTF-8 text in b from off up to the first NUL, reading at most maxLen bytes. */
	public static String strcpy(byte[] b, int off, int maxLen) {
		if (b == null || off >= b.length)
			return "";
		// A negative maxLen reads nothing; a window running past the array ends at b.length, so
		// text with no NUL ends there.
		int end = Math.min(b.length, off + Math.max(maxLen, 0));
		int i = off;
		while (i < end && b[i] != 0)
			i++;
		return new String(b, off, i - off, UTF8);
	}

	public static void memset(byte[] b) {
		if (b != null)
			Arrays.fill(b, (byte) 0);
	}

	public static void memset(int[] a) {
		if (a != null)
			Arrays.fill(a, 0);
	}

	/** Copies the first n bytes of src to the start of dst. */
	public static void memcpy(byte[] dst, byte[] src, int n) {
		System.arraycopy(src, 0, dst, 0, n);
	}

	public static void bytecpy(byte[] dst, int dOff, byte[] src, int sOff, int n) {
		System.arraycopy(src, sOff, dst, dOff, n);
	}

	/** Now, in epoch milliseconds (the unit of the server time in the login reply). */
	public static long getCurDataTime() {
		return System.currentTimeMillis();
	}

	private static Calendar calendar(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c;
	}

	/** The local date of ms as yyyymmdd, e.g. 20240315. */
	public static int getCurDate(long ms) {
		Calendar c = calendar(ms);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/** The local time of ms as hhmmss, e.g. 93005 for 09:30:05. */
	public static int getCurTime(long ms) {
		Calendar c = calendar(ms);
		return c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100
				+ c.get(Calendar.SECOND);
	}

	/** The epoch milliseconds of a local yyyymmdd date and hhmmss time; the inverse of the above. */
	public static long getDataTime(int date, int time) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field, so the result is a whole second;
		// the month is date / 100 % 100 minus 1 because Calendar counts months from 0.
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 10000, time / 100 % 100,
				time % 100);
		return c.getTimeInMillis();
	}

	/** "yyyy-MM-dd HH:mm:ss", fixed width so that such strings sort in time order. */
	public static String getStringDateyymmddhhmmss(long ms) {
		Calendar c = calendar(ms);
		return c.get(Calendar.YEAR) + "-" + getNumString(c.get(Calendar.MONTH) + 1) + "-"
				+ getNumString(c.get(Calendar.DAY_OF_MONTH)) + " "
				+ getNumString(c.get(Calendar.HOUR_OF_DAY)) + ":"
				+ getNumString(c.get(Calendar.MINUTE)) + ":"
				+ getNumString(c.get(Calendar.SECOND));
	}

	/** A yyyymmdd date as its eight digits, e.g. 20100101 gives "20100101". */
	public static String getDateSringyyyymmdd(int date) {
		return String.format("%08d", date);
	}

	/** A mmdd date and an hhmm time as "MM-dd HH:mm", e.g. (315, 935) gives "03-15 09:35". */
	public static String getStringDateMinmmddhhmm(int mmdd, int hhmm) {
		return getNumString(mmdd / 100) + "-" + getNumString(mmdd % 100) + " "
				+ getNumString(hhmm / 100) + ":" + getNumString(hhmm % 100);
	}

	/** A minute of the day as "HH:mm", e.g. 570 gives "09:30". */
	public static String getTimeSringhhmm(int minute) {
		// Hours do not wrap: 1500 gives "25:00".
		return getNumString(minute / 60) + ":" + getNumString(minute % 60);
	}

	/** v in units of 1/10000 with dot decimals, rounded half up: (12345, 2) gives "1.23". */
	public static String DataToString(long v, int dot) {
		// valueOf(v, 4) is exactly v times 10^-4, so the only rounding is here, with ties going
		// away from zero: (12350, 2) gives "1.24" and (-12350, 2) gives "-1.24". A negative dot
		// counts as 0.
		return BigDecimal.valueOf(v, 4).setScale(Math.max(dot, 0), RoundingMode.HALF_UP)
				.toPlainString();
	}

	public static String LongtoString(long v) {
		return Long.toString(v);
	}

	/** At least two digits, zero padded: 5 gives "05", 12 gives "12". */
	public static String getNumString(int v) {
		// Negative values are not padded: -5 gives "-5".
		return v >= 0 && v < 10 ? "0" + v : String.valueOf(v);
	}

	/**
	 * A number held as text, reformatted with dot decimals ("12.5", 3 gives "12.500"). Text
	 * that is not a number, such as "---", comes back unchanged.
	 */
	public static String ValueString(String s, int dot) {
		if (s == null)
			return "";
		try {
			// BigDecimal also takes exponent forms, so ("1E3", 2) gives "1000.00"; empty text
			// throws and comes back as "".
			return new BigDecimal(s.trim()).setScale(Math.max(dot, 0), RoundingMode.HALF_UP)
					.toPlainString();
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/** Text to double; empty or non-numeric text gives 0. */
	public static double StringToDouble(String s) {
		if (s == null)
			return 0;
		try {
			// parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", which pass
			// through as those doubles.
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float StringToValue(String s) {
		return (float) StringToDouble(s);
	}
}
