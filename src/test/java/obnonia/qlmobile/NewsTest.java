/*
 * Robolectric tests that log in with Host.startApp, open the information tab through info() and
 * check what it shows against a BrokerServer. The server is started once for the whole class, so
 * every test sees the same news and index data. Each test waits with Host.runUntil until the
 * adapters hold the expected rows, then asserts. rows() reads adapter data, while tap() and drag()
 * act like a finger. After acting, tap() and drag() give the app 100 ms through a runUntil whose
 * condition never holds, so the loads they start can proceed before the next step.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.ui.InfoActivity;
import obnonia.qlmobile.ui.InfoDetailActivity;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MyListItemView;
import obnonia.qlmobile.ui.StockInfoActivity;
import stubserver.BrokerServer;

/** The information tab (index grid, news categories, paged titles) and the news detail against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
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
	public void categoriesShowAndACategoryShowsItsTitlesNewestFirst() {
		// Logs in by phone number and password, then switches to the information screen.
		Activity info = info(Host.startApp("13800000001", "123456"));
		GridView nav = info.findViewById(R.id.gallery_webnav);
		ListView titles = info.findViewById(R.id.listview);
		// Waits for both the five category cells and the first page of 50 titles, since they can
		// arrive in either order.
		assertTrue(Host.runUntil(() -> rows(nav, 0).size() == 5 && rows(titles, 1).size() == 50, 10000));
		assertEquals(List.of("证券头条", "新股申购", "研究报告", "公司要闻", "国际财经"), rows(nav, 0));
		// the first category: 55 items, the newest 50 shown
		assertEquals("2024-06-14 17:00:00", rows(titles, 0).get(0));
		assertEquals("5月新增人民币贷款9500亿元", rows(titles, 1).get(0));
		assertEquals("M2同比增长7%......", rows(titles, 2).get(0));

		// Position 3 is 公司要闻; its four titles replace the whole list rather than being appended.
		tap(nav, 3);
		assertTrue(Host.runUntil(() -> rows(titles, 1).size() == 4, 10000));
		assertEquals(List.of("贵州茅台：2023年度分红方案实施", "宁德时代：发布新一代储能产品", "腾讯控股：连续回购股份",
				"浦发银行：召开年度股东大会"), rows(titles, 1));
	}

	@Test
	public void scrollingDownLoadsTheRestOfTheCategory() {
		Activity info = info(Host.startApp("13800000001", "123456"));
		ListView titles = info.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rows(titles, 1).size() == 50, 10000));
		// each scroll that stops asks for 50 titles from the first row shown, while fewer than the total are held
		for (int i = 0; i < 30 && rows(titles, 1).size() < 55; i++) {
			drag(titles, 100, titles.getHeight() - 10, 100, 10);
			Host.runUntil(() -> rows(titles, 1).size() == 55, 500);
		}
		assertEquals(55, rows(titles, 1).size());
		// Pages asked from the first shown row overlap titles already held; 55 distinct titles
		// proves none was added twice.
		assertEquals(55, new HashSet<String>(rows(titles, 1)).size());
		// the oldest item of the category is last
		assertEquals("2024-04-15 15:05:00", rows(titles, 0).get(54));
	}

	@Test
	public void aTitleOpensItsBodyAndNextShowsTheFollowingItem() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity info = info(main);
		GridView nav = info.findViewById(R.id.gallery_webnav);
		ListView titles = info.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rows(nav, 0).size() == 5 && rows(titles, 1).size() == 50, 10000));
		// Position 4 is 国际财经, which holds three items.
		tap(nav, 4);
		assertTrue(Host.runUntil(() -> rows(titles, 1).size() == 3, 10000));

		// Opens the middle item (index 1), so both prev and next have a neighbour.
		tap(titles, 1);
		InfoDetailActivity detail = detail(main);
		TextView body = detail.findViewById(R.id.txt_content);
		assertTrue(Host.runUntil(() -> body.getText().toString().startsWith("欧洲央行宣布"), 10000));
		assertEquals("国际财经", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("欧洲央行五年来首次降息", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("2024-06-07 06:30:00", ((TextView) detail.findViewById(R.id.txt_date)).getText().toString());

		detail.findViewById(R.id.btn_next).performClick();
		assertTrue(Host.runUntil(() -> body.getText().toString().startsWith("美国供应管理协会"), 10000));
		assertEquals("美国5月ISM制造业指数为48.7", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		// The item after index 1 is index 2, the last of three, so next is disabled.
		assertFalse(detail.findViewById(R.id.btn_next).isEnabled());
		detail.findViewById(R.id.btn_prev).performClick();
		assertTrue(Host.runUntil(() -> body.getText().toString().startsWith("欧洲央行宣布"), 10000));

		// back to the list; another title opens in the same detail screen
		detail.findViewById(R.id.btn_back).performClick();
		// Back returns to one of the tab screens, whose ids start with "Tab".
		assertTrue(Host.runUntil(() -> main.getCurrentActivityID().startsWith("Tab"), 5000));
		tap(titles, 0);
		assertTrue(Host.runUntil(() -> body.getText().toString().startsWith("美联储宣布"), 10000));
		// The same detail activity (the `detail` captured earlier) is reused, so its views are
		// queried again without looking it up.
		assertEquals("Info Detial", main.getCurrentActivityID());
		// Index 0 is the first item, so prev is disabled.
		assertFalse(detail.findViewById(R.id.btn_prev).isEnabled());
	}

	@Test
	public void indexGridShowsTheIndicesAndOpensOne() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity info = info(main);
		GridView grid = info.findViewById(R.id.gallery_market);
		// Column 1 reads "-" until the quote arrives; waiting for the first cell to change means
		// the quotes have been filled.
		assertTrue(Host.runUntil(() -> !rows(grid, 1).get(0).startsWith("-"), 10000));
		assertEquals(List.of("上证指数", "深证成指", "创业板指", "中小板指", "恒生指数", "国企指数"), rows(grid, 0));
		// 上证指数 3061.35 against 3050.12 yesterday
		assertEquals("3061.35 0.37%", rows(grid, 1).get(0));

		// Position 4 is 恒生指数; opening it makes code 999999 in market 3 the app's current stock.
		tap(grid, 4);
		assertTrue(Host.runUntil(() -> "Stock Info".equals(main.getCurrentActivityID()), 5000));
		assertTrue(main.getLocalActivityManager().getActivity("Stock Info") instanceof StockInfoActivity);
		QLMobile app = (QLMobile) main.getApplication();
		assertEquals("999999", app.getCurrStockData().code);
		assertEquals(3, app.getCurrStockData().market);
	}

	/**
	 * Selects the tab of menu id 1 and returns its activity. The wait's result is ignored; the
	 * assertTrue below reports the failure instead.
	 */
	private static Activity info(MainTabHost main) {
		assertNotNull(main);
		main.setCurrentTabByMenuId(1);
		Host.runUntil(() -> main.getLocalActivityManager().getActivity(main.getCurrentActivityID()) instanceof InfoActivity, 10000);
		Activity a = main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
		assertTrue(a instanceof InfoActivity);
		return a;
	}

	/**
	 * Waits up to 5 s for the activity id "Info Detial" to become current, then returns that
	 * activity from the local activity manager.
	 */
	private static InfoDetailActivity detail(MainTabHost main) {
		assertTrue(Host.runUntil(() -> "Info Detial".equals(main.getCurrentActivityID()), 5000));
		return (InfoDetailActivity) main.getLocalActivityManager().getActivity("Info Detial");
	}

	/** Field col of each row of a list or grid (titles: 0 date and time, 1 title, 2 summary), without the loading row. */
	private static List<String> rows(AdapterView<?> v, int col) {
		// Adapter items that are not ListData (the loading row) are skipped. A null adapter gives
		// an empty list, so the wait conditions can poll before the list is filled; a null field
		// reads as "".
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			if (v.getAdapter().getItem(i) instanceof MyListItemView.ListData) {
				MyListItemView.ListData d = (MyListItemView.ListData) v.getAdapter().getItem(i);
				ret.add(d.getField(col) == null ? "" : d.getField(col).name);
			}
		}
		return ret;
	}

	/** Taps item pos as a finger does. */
	private static void tap(AdapterView<?> v, int pos) {
		// getChildAt indexes only the shown children, hence the offset by the first visible
		// position; pos must be on screen.
		View item = v.getChildAt(pos - v.getFirstVisiblePosition());
		v.performItemClick(item, pos, v.getItemIdAtPosition(pos));
		Host.runUntil(() -> false, 100);
	}

	/** A finger drag on v from (x0, y0) to (x1, y1) in steps. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share down time t. Ten moves 20 ms apart walk in equal steps (e.g. from
		// height − 10 up to y 10), and the up comes at 220 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		Host.runUntil(() -> false, 100);
	}
}
