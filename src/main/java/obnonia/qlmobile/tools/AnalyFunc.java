package obnonia.qlmobile.tools;

/**
 * Indicator helpers of the charts. Each one replaces the first n entries of the array with
 * the indicator of those entries, in place. Work is done in double and every output is rounded
 * half away from zero, so the rounding of one entry does not carry into the next.
 */
public class AnalyFunc {

	private static long round(double v) {
		return (long) (v >= 0 ? v + 0.5 : v - 0.5);
	}

	/** Exponential average: Y0 = X0, Yi = (2 * Xi + (period - 1) * Yi-1) / (period + 1). */
	public static void EMA(int[] a, int n, int period) {
		n = Math.min(n, a.length);
		if (n <= 0 || period <= 0)
			return;
		double y = a[0];
		for (int i = 1; i < n; i++) {
			y = (2.0 * a[i] + (period - 1) * y) / (period + 1);
			a[i] = (int) round(y);
		}
	}

	/**
	 * Simple moving average over the last period entries. The first period - 1 entries, which
	 * have no full window, get the average of the entries so far.
	 */
	public static void MA(int[] a, int n, int period) {
		n = Math.min(n, a.length);
		if (n <= 0 || period <= 0)
			return;
		long[] src = new long[n];
		for (int i = 0; i < n; i++)
			src[i] = a[i];
		ma(src, n, period);
		for (int i = 0; i < n; i++)
			a[i] = (int) src[i];
	}

	public static void MA(long[] a, int n, int period) {
		n = Math.min(n, a.length);
		if (n <= 0 || period <= 0)
			return;
		ma(a, n, period);
	}

	private static void ma(long[] a, int n, int period) {
		long[] src = new long[n];
		System.arraycopy(a, 0, src, 0, n);
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += src[i];
			if (i >= period)
				sum -= src[i - period];
			a[i] = round(sum / Math.min(i + 1, period));
		}
	}

	/**
	 * Weighted smoothing as in the RSI: Y0 = X0, Yi = (weight * Xi + (period - weight) * Yi-1) /
	 * period.
	 */
	public static void SMA(long[] a, int n, int period, int weight) {
		n = Math.min(n, a.length);
		if (n <= 0 || period <= 0)
			return;
		double y = a[0];
		for (int i = 1; i < n; i++) {
			y = ((double) weight * a[i] + (double) (period - weight) * y) / period;
			a[i] = round(y);
		}
	}
}
