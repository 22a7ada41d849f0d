/*
 * Tests the stock detail screen against a BrokerServer shared by the class. openMyStock taps a row
 * of the my-stock list and waits for the trend and the deals. Each test then switches segments by
 * their label and reads the views or the data QLMobile holds. Prices are integers in
 * ten-thousandths, shown with two decimals, so 72000 shows as 7.20. Hong Kong prices show three
 * decimals. Because the server is shared, the price test puts its stock back in a finally block.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalKLineData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.StockInfoActivity;
import stubserver.BrokerServer;
import stubserver.Stock;

/** The stock detail screen (trend, deals, K-line, HK ten prices, prev/next) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {
	/**
	 * One server for all tests of the class.
	 */
	static BrokerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BrokerServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void trendShowsTheMinutesLastPriceAndFivePrices() {
		StockInfoActivity a = openMyStock(Host.startApp("13800000001", "123456"), 0);
		QLMobile app = (QLMobile) a.getApplication();
		assertEquals("浦发银行", text(a, R.id.name));
		// There are 31 minute points. Index 0 is the first minute at 71500 (7.15) and index 30 the
		// latest at 72000, which the last-price and best-bid fields show as 7.20.
		assertEquals(31, app.getTrendNum());
		assertEquals(71500, app.getTrendData(0).now);
		assertEquals(72000, app.getTrendData(30).now);
		assertEquals("7.20", text(a, R.id.txt_zxj));
		assertEquals("7.20", text(a, R.id.maij1_price));
		assertEquals("7.21", text(a, R.id.maic1_price));
		assertEquals("2.53亿", text(a, R.id.txt_1_3)); // 成交额 253441200 yuan, as the lists show it

		// the market moves: the server's push brings the new price to the open screen
		Stock s = server.stock(1, "600000");
		// The object is locked because the server reads it from its own threads.
		synchronized (s) {
			s.now = 72300;
		}
		try {
			assertTrue(Host.runUntil(() -> "7.23".equals(text(a, R.id.txt_zxj)), 8000));
		} finally {
			// The price is put back whatever happens, since the other tests expect a last price of
			// 72000.
			synchronized (s) {
				s.now = 72000;
			}
		}
	}

	@Test
	public void dealsListShowsTheLastDealsOfTheDay() {
		StockInfoActivity a = openMyStock(Host.startApp("13800000001", "123456"), 0);
		ViewGroup rows = a.findViewById(R.id.layout_zhubidetail).findViewById(R.id.layout_content);
		// The list fills to 15 rows, oldest first: row 0 is 09:55 and row 14, the latest, is
		// 10:00.
		assertTrue(Host.runUntil(() -> rows.getChildCount() == 15, 15000));
		ViewGroup last = (ViewGroup) rows.getChildAt(14);
		assertEquals("10:00", ((TextView) last.getChildAt(0)).getText().toString());
		assertEquals("7.20", ((TextView) last.getChildAt(1)).getText().toString());
		assertEquals("09:55", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	@Test
	public void klineShowsDaysThenWeeks() {
		StockInfoActivity a = openMyStock(Host.startApp("13800000001", "123456"), 0);
		QLMobile app = (QLMobile) a.getApplication();
		segment(a, "K线").performClick();
		assertTrue(Host.runUntil(() -> app.getKLineNum() == 21, 15000));
		// A copy of the 21 day bars, taken before the week request changes what the app holds.
		ArrayList<tagLocalKLineData> days = new ArrayList<tagLocalKLineData>(app.getKLineData());
		assertEquals(72000, days.get(20).close);
		assertEquals(71200, days.get(19).close);
		HashSet<LocalDate> weeks = new HashSet<LocalDate>();
		long volume = 0;
		for (tagLocalKLineData k : days) {
			// with(MONDAY) maps each day to the Monday of its week, so the set holds one entry per
			// week and its size is the number of week bars to expect. volume sums all the days.
			weeks.add(date(k.date).with(DayOfWeek.MONDAY));
			volume += k.volume;
		}

		menu(a, "周期");
		// Item 1 of the period dialog is the week period.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.runUntil(() -> app.getKLineNum() == weeks.size(), 15000));
		List<tagLocalKLineData> w = app.getKLineData();
		// A week bar opens at its first day's open and closes at its last day's close. It carries
		// the date of its last day and holds the summed volume of its days.
		assertEquals(days.get(0).open, w.get(0).open);
		assertEquals(72000, w.get(w.size() - 1).close);
		assertEquals(days.get(20).date, w.get(w.size() - 1).date);
		assertEquals(volume, w.stream().mapToLong(k -> k.volume).sum());
	}

	@Test
	public void hkTenPricesAndBrokerSeatsWithTheHkRight() {
		// The right is given on the shared server before the login that reads it.
		server.grantRights("13900000009", BrokerServer.RIGHT_HK);
		StockInfoActivity a = openMyStock(Host.startApp("13900000009", "666666"), 1);
		assertEquals("汇丰控股", text(a, R.id.name));
		segment(a, "十档").performClick();
		View board = a.findViewById(R.id.layout_priceboard);
		// The board is ready once it is shown and its tenth ask price is filled.
		assertTrue(Host.runUntil(() -> board.isShown() && text(board, R.id.maic10_price).length() > 0, 15000));
		assertEquals("61.600", text(board, R.id.maij1_price));
		assertEquals("61.650", text(board, R.id.maic1_price));
		assertEquals("62.100", text(board, R.id.maic10_price));

		TextView seat = a.findViewById(R.id.scrolllayout_buy).findViewById(R.id.btn_1_2);
		// A broker seat shows a four-digit number.
		assertTrue(seat.getText().toString().matches("\\d{4}"));
		// obtain(downTime, eventTime, action, x, y, metaState) builds a press at (1, 1) inside the
		// seat.
		seat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		QLMobile app = (QLMobile) a.getApplication();
		// The press makes the app ask for the seat's broker company, and the code of the reply
		// must match the seat's number.
		assertTrue(Host.runUntil(() -> seat.getText().toString().equals(app.m_tagBrokerCompany.code), 15000));
		assertTrue(app.m_tagBrokerCompany.name.endsWith("有限公司"));
	}

	@Test
	public void mainForceWithTheL2RightShowsTheAveragePriceOfEachOrderSize() {
		server.grantRights("13900000009", BrokerServer.RIGHT_L2);
		StockInfoActivity a = openMyStock(Host.startApp("13900000009", "666666"), 0);
		// 188.62 is 319923837 / 1696124 rounded to two decimals. The row's other numbers are only
		// checked for their form.
		segment(a, "主力").performClick();
		// detail.txt Z row of 300750: the largest buy orders dealt 1696124 shares for 319923837 yuan
		assertTrue(Host.runUntil(() -> Host.texts(a.getWindow().getDecorView()).matches("(?s).*\n特大\n21\n\\d+\n\\d+%\n188.62\n.*"), 15000));
	}

	@Test
	public void nextAndPrevStockMoveAlongTheList() {
		StockInfoActivity a = openMyStock(Host.startApp("13800000001", "123456"), 0);
		QLMobile app = (QLMobile) a.getApplication();
		// nav_right opens the next row of the list. Its last trend point, 105200 (10.52), shows
		// that its own trend came and not the previous stock's.
		a.findViewById(R.id.nav_right).performClick();
		assertTrue(Host.runUntil(() -> app.getTrendNum() == 31 && app.getTrendData(30).now == 105200, 15000));
		assertEquals("平安银行", text(a, R.id.name));
		assertEquals("000001", text(a, R.id.code));

		// the replies of one stock go into the app's current stock as they come: a user sees the
		// stock before moving on, so the test waits for 浦发银行 before the second step back
		a.findViewById(R.id.nav_left).performClick();
		assertTrue(Host.runUntil(() -> app.getTrendNum() == 31 && app.getTrendData(30).now == 72000, 15000));
		a.findViewById(R.id.nav_left).performClick();
		// The stock reached by the second step back is known by its last price, 3056000.
		assertTrue(Host.runUntil(() -> app.getTrendNum() == 31 && app.getTrendData(30).now == 3056000, 15000));
		assertEquals("腾讯控股", text(a, R.id.name));
		// no HK right: no ten-price segment
		assertNotNull(segment(a, "K线"));
		// Without the HK right the segment bar has K线 but no 十档, so segment returns null.
		assertNull(segment(a, "十档"));
	}

	@Test
	public void klineOfACodeTheServerDoesNotHoldShowsItsError() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		tagLocalStockData cur = ((QLMobile) main.getApplication()).getCurrStockData();
		// Clearing the current stock and then setting market, code and name makes it a stock whose
		// K-line the server lacks.
		cur.clear();
		cur.market = 1;
		cur.code = "600999";
		cur.name_w = "招商证券";
		main.changeToStockInfoView(12);
		StockInfoActivity a = (StockInfoActivity) main.getLocalActivityManager().getActivity("Stock Info");
		segment(a, "K线").performClick();
		assertTrue(Host.runUntil(() -> "没有该证券的K线数据".equals(toast()), 15000));
		// The failed request leaves no K-line bars in the app.
		assertEquals(0, ((QLMobile) a.getApplication()).getKLineNum());
	}

	/** Taps row `row` of the my-stock list as a user does; returns the detail screen once its trend came. */
	@Test
	public void f10OpensTheCompanyPageAtTheServersAddress() throws Exception {
		StockInfoActivity a = openMyStock(Host.startApp("13800000001", "123456"), 0);
		segment(a, "F10").performClick();
		// The WebView may sit anywhere under the decor view, so it is found by type. The wait
		// lasts until it has loaded a URL.
		assertTrue(Host.runUntil(() -> {
			View shown = findView(a.getWindow().getDecorView(), WebView.class);
			return shown != null && shadowOf((WebView) shown).getLastLoadedUrl() != null;
		}, 15000));
		WebView web = (WebView) findView(a.getWindow().getDecorView(), WebView.class);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18007/hpf10/f10.aspx?key=600000,sh", url);
		// the page the WebView loads from the stand-in's F10 server
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			// The page is fetched with the JDK from the same URL the WebView was given, and read
			// as UTF-8.
			String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			assertTrue(page, page.contains("浦发银行 公司概况"));
		}
	}

	/**
	 * Depth-first search in child order: returns v itself when it is an instance of c, else the
	 * first match below it, else null.
	 */
	private static View findView(View v, Class<?> c) {
		if (c.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findView(((ViewGroup) v).getChildAt(i), c);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static StockInfoActivity openMyStock(MainTabHost main, int row) {
		assertNotNull(main);
		QLMobile app = (QLMobile) main.getApplication();
		// Menu id 2 is the my-stock list (MyStockList).
		main.setCurrentTabByMenuId(2);
		Activity list = main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
		// The row must exist in the app's list and have a price (now not 0) before it is tapped.
		ListView lv = list.findViewById(R.id.listview);
		// the list takes no tap while it shows its loading row (it loads again when the tab shows)
		assertTrue(Host.runUntil(() -> app.getStockDataList().size() > row && app.getStockDataList().get(row).now != 0
				&& lv.getFooterViewsCount() == 0, 10000));
		// The row's view comes from the adapter, and position and id are both row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		assertTrue(Host.runUntil(() -> "Stock Info".equals(main.getCurrentActivityID()), 15000));
		StockInfoActivity a = (StockInfoActivity) main.getLocalActivityManager().getActivity("Stock Info");
		// the screen opens on the segment shown last (QLMobile.tabId); the user picks 走势
		segment(a, "走势").performClick();
		// Callers read the trend and the deals, so both must have arrived.
		assertTrue(Host.runUntil(() -> app.getTrendNum() > 0 && app.getDealData().size() > 0, 15000));
		return a;
	}

	/** The button of the segment bar with text t, or null. */
	private static View segment(Activity a, String t) {
		// Only direct children of segcontrol are checked, and the whole label must match.
		ViewGroup bar = a.findViewById(R.id.segcontrol);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** Opens the options menu of a and picks the item titled t, as the menu key and a tap do. */
	private static void menu(Activity a, String t) {
		// onPrepareOptionsMenu fills the empty RoboMenu as it would before the menu shows. Titles
		// are CharSequence, hence contentEquals.
		RoboMenu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (t.contentEquals(item.getTitle())) {
				a.onOptionsItemSelected(item);
				return;
			}
		}
		// A missing title fails the test instead of doing nothing.
		throw new AssertionError("no menu item " + t);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The message of the app's toast dialog (CustomToast) shown last, or null. */
	private static String toast() {
		// Only the latest dialog is read; the result is null when there is none or it has no
		// R.id.message view.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.message);
		return t == null ? null : t.getText().toString();
	}

	private static LocalDate date(int yyyymmdd) {
		// yyyymmdd / 10000 is the year, / 100 % 100 the month and % 100 the day.
		return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
	}
}
