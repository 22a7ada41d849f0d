package obnonia.qlmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.MsgPrompt;
import obnonia.qlmobile.ui.MyListItemView;
import obnonia.qlmobile.ui.StockInfoActivity;
import obnonia.qlmobile.ui.StockSetting;
import obnonia.qlmobile.ui.StockSortList;
import stubserver.BrokerServer;
import stubserver.Stock;

/**
 * The quote lists (my stocks, stock setting, search, HK, main force, market sort lists) against
 * the stand-in. Each test has a fresh stand-in, so the users' my-stock lists start from
 * stubs/data/mystocks.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteListTest {
	/** The A-shares of the stand-in: SH and SZ stocks (types 2, 4 and 8). */
	private static final Predicate<Stock> A_SHARES = s -> (s.market == 1 || s.market == 2) && (s.type == 2 || s.type == 4 || s.type == 8);

	BrokerServer server;

	@Before
	public void startServer() throws Exception {
		// the prompt's dialog is static: one left by an earlier test's app would keep a new one away
		MsgPrompt.dismissShow();
		server = new BrokerServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void myStocksShowTheUsersListWithQuotesSortedByAHeaderTap() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity list = screen(main, 2);
		HVListView lv = list.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> codes(lv).size() == 4 && !cell(lv, 0, 2).startsWith("-"), 10000));
		assertEquals(List.of("600000", "000001", "600519", "00700"), codes(lv));
		assertEquals(List.of("浦发银行", "7.20", "0.08", "1.12%"), List.of(cell(lv, 0, 1), cell(lv, 0, 2), cell(lv, 0, 3), cell(lv, 0, 4)));

		// 涨跌幅 once: ascending change, then again: descending
		List<String> mine = List.of("1:600000", "2:000001", "1:600519", "3:00700");
		List<String> up = order(s -> mine.contains(s.market + ":" + s.code), QuoteListTest::change);
		tapHeader(list, "涨跌幅");
		waitRows(lv, up);
		tapHeader(list, "涨跌幅↓");
		waitRows(lv, reversed(up));

		// the market moves: the server's push brings the new price to the open list
		Stock pf = server.stock(1, "600000");
		synchronized (pf) {
			pf.now = 72600;
		}
		assertTrue(Host.runUntil(() -> cell(lv, codes(lv).indexOf("600000"), 2).equals("7.26"), 8000));

		// the columns scroll sideways with the header
		drag(lv, 250, 40, 50, 40);
		assertTrue(lv.getHeadScrollX() > 0);

		// a row opens the stock's detail
		tapRow(lv, 0);
		assertStockInfo(main, "600000", 1);
	}

	@Test
	public void aStockAddedInTheSearchAppearsAndARemovedOneGoes() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity list = screen(main, 2);
		HVListView lv = list.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> codes(lv).size() == 4, 10000));
		list.findViewById(R.id.search_btn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView found = pop.findViewById(R.id.searchlist);

		keys(pop, R.id.btn_601, R.id.btn_3, R.id.btn_1, R.id.btn_8);
		assertTrue(Host.runUntil(() -> results(found).equals(List.of("601318 中国平安")), 10000));
		operate(found, 0); // +
		keys(pop, R.id.btn_del_1, R.id.btn_del_1, R.id.btn_del_1, R.id.btn_del_1, R.id.btn_del_1, R.id.btn_del_1);
		keys(pop, R.id.btn_600, R.id.btn_0, R.id.btn_0, R.id.btn_0);
		assertTrue(Host.runUntil(() -> results(found).equals(List.of("600000 浦发银行")), 10000));
		operate(found, 0); // -
		back(pop);

		List<String> want = List.of("000001", "600519", "00700", "601318");
		assertTrue(Host.runUntil(() -> codes(lv).equals(want) && !cell(lv, 3, 2).startsWith("-"), 10000));
		assertEquals("42.56", cell(lv, 3, 2));
	}

	@Test
	public void aSearchWithNoMatchShowsAnEmptyResult() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity list = screen(main, 2);
		list.findViewById(R.id.search_btn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView found = pop.findViewById(R.id.searchlist);
		keys(pop, R.id.btn_601);
		assertTrue(Host.runUntil(() -> results(found).size() == 4, 10000));
		keys(pop, R.id.btn_9);
		assertTrue(Host.runUntil(() -> results(found).isEmpty(), 10000));
		assertEquals("6019", ((TextView) pop.findViewById(R.id.search_edit)).getText().toString());
	}

	@Test
	public void aReorderInStockSettingIsKept() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity list = screen(main, 2);
		HVListView lv = list.findViewById(R.id.listview);
		// the delete prompt names the stock as the app stores it: the list's codes show before its
		// quote reply, which fills the stored names while the list shows
		List<PublicData.STOCKINFO> mine = ((QLMobile) main.getApplication()).getMyStockList();
		assertTrue(Host.runUntil(() -> codes(lv).size() == 4 && mine.stream().allMatch(s -> s.name.length() > 0), 15000));
		list.findViewById(R.id.setting_btn).performClick();
		Activity setting = over(main, StockSetting.class);
		ListView sl = setting.findViewById(R.id.stock_setting_list);
		assertTrue(Host.runUntil(() -> settingRows(sl).equals(List.of("600000 浦发银行", "000001 平安银行", "600519 贵州茅台", "00700 腾讯控股")), 10000));

		// drag 00700 by its grabber to the top, then delete 平安银行 with its icon
		View grab = sl.getChildAt(3).findViewById(R.id.iconimg);
		float x = grab.getLeft() + grab.getWidth() / 2f;
		drag(sl, x, sl.getChildAt(3).getTop() + grab.getBottom() / 2f, x, sl.getChildAt(0).getTop() + 5);
		assertEquals(List.of("00700 腾讯控股", "600000 浦发银行", "000001 平安银行", "600519 贵州茅台"), settingRows(sl));
		View del = sl.getChildAt(2).findViewById(R.id.del_btn);
		tap(sl, del.getLeft() + del.getWidth() / 2f, sl.getChildAt(2).getTop() + del.getBottom() / 2f);
		dialog("是否删除  000001 平安银行?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> settingRows(sl).equals(List.of("00700 腾讯控股", "600000 浦发银行", "600519 贵州茅台")), 10000);
		assertEquals(List.of("00700 腾讯控股", "600000 浦发银行", "600519 贵州茅台"), settingRows(sl));

		// back: my stocks show the new order (as the server keeps it), and so does the setting again
		setting.findViewById(R.id.btn_back).performClick();
		new Instrumentation().callActivityOnResume(main);
		List<String> want = List.of("00700", "600000", "600519");
		assertTrue(Host.runUntil(() -> codes(lv).equals(want) && !cell(lv, 0, 2).startsWith("-"), 10000));
		list.findViewById(R.id.setting_btn).performClick();
		Activity again = over(main, StockSetting.class);
		ListView sl2 = again.findViewById(R.id.stock_setting_list);
		assertTrue(Host.runUntil(() -> settingRows(sl2).equals(List.of("00700 腾讯控股", "600000 浦发银行", "600519 贵州茅台")), 10000));
	}

	@Test
	public void theHongKongListSortedByChangeFollowsTheData() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity hk = screen(main, 12);
		HVListView lv = hk.findViewById(R.id.listview);
		List<String> board = codesOf(s -> s.market == 3 && s.type == 10);
		waitRows(lv, board);

		List<String> up = order(s -> s.market == 3 && s.type == 10, QuoteListTest::change);
		tapHeader(hk, "涨跌幅");
		waitRows(lv, up);
		tapHeader(hk, "涨跌幅↓");
		waitRows(lv, reversed(up));

		// 香港国企: the members of board 505001, in the order still chosen
		click(hk.findViewById(R.id.sub_title), "香港国企");
		waitRows(lv, reversed(order(s -> List.of(s.boards).contains("505001"), QuoteListTest::change)));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theASharesListPagesOnWhenScrolled() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity sort = screen(main, 3);
		HVListView lv = sort.findViewById(R.id.listview);
		List<String> all = codesOf(A_SHARES);
		assertTrue(all.size() > 10);
		waitRows(lv, all.subList(0, 10));
		for (int i = 0; i < 5 && codes(lv).size() < all.size(); i++) {
			int held = codes(lv).size();
			drag(lv, 150, lv.getHeight() - 20, 150, 20);
			// the scroll that stops asks for the rows from the first one shown: the list grows
			Host.runUntil(() -> codes(lv).size() > held, 10000);
		}
		assertEquals(all, codes(lv));

		// a new sort starts again from its first page, with no row of the old order left below it
		List<String> up = order(A_SHARES, QuoteListTest::change);
		tapHeader(sort, "涨跌幅");
		waitRows(lv, up.subList(0, 10));
		int pos = lv.getLastVisiblePosition() - 1;
		tapRow(lv, pos);
		assertStockInfo(main, up.get(pos), up.get(pos).startsWith("6") ? 1 : 2);
	}

	@Test
	public void aSectorOpensItsMembers() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		StockSortList sort = (StockSortList) screen(main, 3);
		click(sort.m_subTitle_Top, "板块");
		HVListView boards = sort.mLayoutStockList_BanKuai.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> codes(boards).size() == 10 && codes(boards).get(0).equals("880301"), 10000));
		assertEquals("银行", cell(boards, 0, 1));
		assertEquals("4", cell(boards, 0, 5)); // its members that rose

		tapRow(boards, 0);
		HVListView members = sort.mLayoutStockList_BanKuai.findViewById(R.id.layout_bankuai_chengfen).findViewById(R.id.listview);
		List<String> want = codesOf(s -> List.of(s.boards).contains("880301"));
		waitRows(members, want);
		tapRow(members, 1);
		assertStockInfo(main, want.get(1), 1);
	}

	@Test
	public void withoutTheL2RightTheMainForceTabShowsThePrompt() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		screen(main, 2);
		main.setCurrentTabByMenuId(5);
		assertNotNull(dialog(main.getString(R.string.rights_ql)));
		assertTrue(MsgPrompt.isMsgShowing());
		assertEquals(2, main.getCurrentTabByMenuId());
	}

	@Test
	public void withTheL2RightTheMainForceRankingShows() {
		server.grantRights("13800000002", BrokerServer.RIGHT_L2);
		MainTabHost main = Host.startApp("13800000002", "888888");
		Activity zl = screen(main, 5);
		assertEquals("ZhuliSortList", zl.getClass().getSimpleName());
		HVListView lv = zl.findViewById(R.id.listview);
		List<String> up = order(A_SHARES, QuoteListTest::change);
		waitRows(lv, up.subList(0, 10));
		// 主力增减 (ZLZJ, field 102), tapped once the list has paged on: the new order starts alone
		drag(lv, 150, lv.getHeight() - 20, 150, 20);
		assertTrue(Host.runUntil(() -> codes(lv).size() > 10, 10000));
		tapHeader(zl, "主力增减");
		List<String> zlzj = order(A_SHARES, s -> s.more.get(102));
		waitRows(lv, zlzj.subList(0, 10));
		Stock first = server.stocks().stream().filter(s -> A_SHARES.test(s) && s.code.equals(zlzj.get(0))).findFirst().get();
		assertEquals(String.format("%.3f", first.more.get(102) / 10000.0), cell(lv, 0, 5));
	}

	@Test
	public void theOtherMarketPanelsListTheirSecurities() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		StockSortList sort = (StockSortList) screen(main, 3);
		String[] tops = { "指数", "港股", "期货", "全球" };
		View[] panels = { sort.mLayoutStockList_ZhiShu, sort.mLayoutStockList_HK, sort.mLayoutStockList_QiHuo, sort.mLayoutStockList_QuanQiu };
		List<List<String>> want = List.of(codesOf(s -> s.market <= 2 && s.type == 1), codesOf(s -> s.market == 3 && s.type == 10),
				codesOf(s -> s.market == 4 && s.type == 40), codesOf(s -> s.market == 10));
		for (int i = 0; i < tops.length; i++) {
			click(sort.m_subTitle_Top, tops[i]);
			waitRows(panels[i].findViewById(R.id.listview), want.get(i));
		}
		click(sort.mLayoutStockList_QuanQiu, "国际外汇");
		HVListView fx = sort.mLayoutStockList_QuanQiu.findViewById(R.id.listview);
		waitRows(fx, codesOf(s -> s.market == 5));
	}

	@Test
	public void theRadarSubTabShowsTheNewsOfMyStocks() {
		MainTabHost main = Host.startApp("13800000001", "123456");
		Activity list = screen(main, 2);
		click(list.findViewById(R.id.sub_title), "资讯");
		View radar = list.findViewById(R.id.layout_radar_list);
		ListView rl = radar.findViewById(R.id.listview);
		assertTrue(Host.runUntil(() -> rl.getAdapter().getCount() == 8, 10000));
		assertEquals("贵州茅台：2023年年度权益分派实施公告", ((Map<?, ?>) rl.getAdapter().getItem(0)).get("title"));
		tapRow(rl, 0);
		TextView content = radar.findViewById(R.id.content);
		assertTrue(Host.runUntil(() -> content.getText().toString().startsWith("贵州茅台公告，2023年度每股派发现金红利30.876元"), 10000));
	}

	/** Starts the screen of class c that the main screen asked for, pausing the main screen as the system does. */
	private static <T extends Activity> T over(MainTabHost main, Class<T> c) {
		new Instrumentation().callActivityOnPause(main);
		T a = Host.waitFor(c, 5000);
		assertNotNull(a);
		return a;
	}

	/** The shown dialog with message text, once it shows (null when it does not within 5 s). */
	private static AlertDialog dialog(String text) {
		AlertDialog[] found = new AlertDialog[1];
		Host.runUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				View m = d.findViewById(android.R.id.message);
				if (d.isShowing() && m instanceof TextView && ((TextView) m).getText().toString().equals(text)) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		}, 5000);
		return found[0];
	}

	/** Waits until list lv shows the rows of the codes want. */
	private static void waitRows(ListView lv, List<String> want) {
		Host.runUntil(() -> codes(lv).equals(want), 10000);
		assertEquals(want, codes(lv));
	}

	/**
	 * Shows the tab of menu id menu and returns its screen once its list shows rows: the replies
	 * of the list it asks for first would go to a list chosen before they come.
	 */
	private static Activity screen(MainTabHost main, int menu) {
		main.setCurrentTabByMenuId(menu);
		assertTrue(Host.runUntil(() -> {
			Activity shown = main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
			return main.getCurrentTabByMenuId() == menu && shown != null && !codes(shown.findViewById(R.id.listview)).isEmpty();
		}, 10000));
		return main.getLocalActivityManager().getActivity(main.getCurrentActivityID());
	}

	private static void assertStockInfo(MainTabHost main, String code, int market) {
		assertTrue(Host.runUntil(() -> "Stock Info".equals(main.getCurrentActivityID()), 5000));
		Activity info = main.getLocalActivityManager().getActivity("Stock Info");
		assertTrue(info instanceof StockInfoActivity);
		QLMobile app = (QLMobile) info.getApplication();
		assertEquals(code, app.getCurrStockData().code);
		assertEquals(market, app.getCurrStockData().market);
	}

	/** The codes of stocks.txt that pass p, in its order. */
	private List<String> codesOf(Predicate<Stock> p) {
		ArrayList<String> ret = new ArrayList<String>();
		for (Stock s : server.stocks()) {
			if (p.test(s)) {
				ret.add(s.code);
			}
		}
		return ret;
	}

	/** Clicks the shown view under root whose text is text. */
	private static void click(View root, String text) {
		View v = find(root, w -> w instanceof TextView && ((TextView) w).getText().toString().equals(text));
		assertNotNull(text, v);
		v.performClick();
		Host.runUntil(() -> false, 100);
	}

	/** Presses the keys of the search keypad. */
	private static void keys(View pop, int... ids) {
		for (int id : ids) {
			pop.findViewById(id).performClick();
		}
	}

	/** "code name" of the rows of the search result. */
	@SuppressWarnings("unchecked")
	private static List<String> results(ListView found) {
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			Map<String, String> m = (Map<String, String>) found.getAdapter().getItem(i);
			ret.add(m.get("code") + " " + m.get("name"));
		}
		return ret;
	}

	/** Taps the +/- button of search result row pos. */
	private static void operate(ListView found, int pos) {
		Host.runUntil(() -> found.getChildCount() > pos, 2000);
		found.getChildAt(pos).findViewById(R.id.btn_operator).performClick();
		Host.runUntil(() -> false, 100);
	}

	/** Presses the back key in the popup. */
	private static void back(View pop) {
		View root = pop.getRootView();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.runUntil(() -> false, 100);
	}

	/** "code name" of the rows of the stock setting list. */
	@SuppressWarnings("unchecked")
	private static List<String> settingRows(ListView sl) {
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; sl.getAdapter() != null && i < sl.getAdapter().getCount(); i++) {
			Map<String, String> m = (Map<String, String>) sl.getAdapter().getItem(i);
			ret.add(m.get("code") + " " + m.get("name"));
		}
		return ret;
	}

	/** A finger tap on v at (x, y). */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.runUntil(() -> false, 300);
	}

	/** The codes of stocks.txt that pass p, in the ascending order of key (stable). */
	private List<String> order(Predicate<Stock> p, ToDoubleFunction<Stock> key) {
		ArrayList<Stock> l = new ArrayList<Stock>();
		for (Stock s : server.stocks()) {
			if (p.test(s)) {
				l.add(s);
			}
		}
		l.sort(Comparator.comparingDouble(key));
		ArrayList<String> ret = new ArrayList<String>();
		for (Stock s : l) {
			ret.add(s.code);
		}
		return ret;
	}

	private static double change(Stock s) {
		return (s.now - s.yesterday) / (double) s.yesterday;
	}

	private static List<String> reversed(List<String> l) {
		ArrayList<String> r = new ArrayList<String>(l);
		java.util.Collections.reverse(r);
		return r;
	}

	/** Taps the list header with text head. */
	private static void tapHeader(Activity a, String head) {
		TextView t = find(a.findViewById(R.id.listheader), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(head));
		assertNotNull(head, t);
		t.performClick();
	}

	/** Taps shown row pos of a list with a finger. */
	private static void tapRow(ListView lv, int pos) {
		View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
		tap(lv, row.getLeft() + 10, (row.getTop() + row.getBottom()) / 2f);
	}

	/** A finger drag on v from (x0, y0) to (x1, y1) in steps. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
		Host.runUntil(() -> false, 100);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Predicate<View> p) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (p.test(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), p);
				if (r != null) {
					return (T) r;
				}
			}
		}
		return null;
	}

	/** The codes of the rows of a quote list (the first cell of each row). */
	private static List<String> codes(ListView lv) {
		ArrayList<String> ret = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof MyListItemView.ListData) {
				ret.add(cell(lv, i, 0));
			}
		}
		return ret;
	}

	/** Cell col of row (0 code, 1 name, 2 now, ...). */
	private static String cell(ListView lv, int row, int col) {
		MyListItemView.ListData d = (MyListItemView.ListData) lv.getAdapter().getItem(row);
		return d.getField(col) == null ? "" : d.getField(col).name;
	}
}
