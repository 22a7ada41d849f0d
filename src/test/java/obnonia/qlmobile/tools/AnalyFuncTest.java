/*
 * Checks AnalyFunc's in-place moving averages on small arrays against hand-traced results, and
 * STD's field splitting, key=value lookup, fixed-point formatting and date-time packing.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chart indicators and the STD parsing and formatting rules that the screens rest on. */
public class AnalyFuncTest {

	@Test
	public void emaKeepsFullPrecisionBetweenSteps() {
		// period 3: weight 2/4 on the new value. 10, 10.5, 11.25, 12.125 round to 10, 11, 11, 12;
		// an integer recurrence would carry 11 and give 11.5 -> 12 at index 2.
		int[] a = { 10, 11, 12, 13, 99 };
		// Only the first 4 elements are processed, so the fifth, 99, stays unchanged.
		AnalyFunc.EMA(a, 4, 3);
		assertArrayEquals(new int[] { 10, 11, 11, 12, 99 }, a);
	}

	@Test
	public void maAndSmaInPlace() {
		int[] a = { 1, 2, 3, 4, 5 };
		// Window 3 over 5 elements; the first two average the shorter prefixes.
		AnalyFunc.MA(a, 5, 3);
		// 1, (1+2)/2 = 1.5 -> 2, then full windows 2, 3, 4
		assertArrayEquals(new int[] { 1, 2, 2, 3, 4 }, a);

		long[] b = { 0, 6, 0, 6 };
		// Period 3 with weight 1 on the new value.
		AnalyFunc.SMA(b, 4, 3, 1);
		// Y = (X + 2 * Yprev) / 3: 0, 2, 1.333 -> 1, (6 + 2.667) / 3 = 2.889 -> 3
		assertArrayEquals(new long[] { 0, 2, 1, 3 }, b);
	}

	@Test
	public void stdParsesAddressesAndFormatsValues() {
		// "ip:port|name|permission": the port is read atoi-style from "8888|name|1".
		String addr = "127.0.0.1:8888|行情一|1";
		assertEquals("127.0.0.1", STD.GetValue(addr, 1, ':'));
		assertEquals(8888, STD.GetValueInt(addr, 2, ':'));
		// A field past the last separator gives "".
		assertEquals("", STD.GetValue(addr, 3, ':'));
		String para = "type=1,addr1=127.0.0.1:8888|a|1,addr2=";
		assertEquals(1, STD.GetParaInt(para, "type", '=', ','));
		assertEquals("127.0.0.1:8888|a|1", STD.GetPara(para, "addr1", '=', ','));
		// A key that is absent gives "".
		assertEquals("", STD.GetPara(para, "addr3", '=', ','));
		// values in units of 1/10000
		assertEquals("1.23", STD.DataToString(12345, 2));
		assertEquals("-0.50", STD.DataToString(-5000, 2));
		assertEquals("---", STD.ValueString("---", 2));
		assertEquals("12.500", STD.ValueString("12.5", 3));
		// Date and time are packed into milliseconds and read back unchanged.
		long ms = STD.getDataTime(20240315, 93005);
		assertEquals(20240315, STD.getCurDate(ms));
		assertEquals(93005, STD.getCurTime(ms));
		assertEquals("2024-03-15 09:30:05", STD.getStringDateyymmddhhmmss(ms));
		// 570 minutes is 9 × 60 + 30, hence 09:30.
		assertEquals("09:30", STD.getTimeSringhhmm(570));
	}
}
