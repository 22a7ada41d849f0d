package obnonia.qlmobile.toolbar;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;

/**
 * A screen of tabs: a bar of tab buttons and a content area that shows the activity of the chosen
 * tab (hosted by the LocalActivityManager, so tabs keep their state) or any other activity put
 * there with startGroupActivity while the bar stays.
 *
 * Use: setContentView with a layout holding contentViewLayout (the content area), bottombar_frame
 * and in it bottomBar (the bar: a LinearLayout, or a scroll view around one); addTab for each tab;
 * initTab(width, barHeight); optionally setTabStyle and setTabBKImage; commit, which shows tab 0.
 * Every change of tab, by a tap or by setCurrentTab, is reported to onTabChanged. A tab without an
 * intent (e.g. "more") shows nothing itself: the selection stays and only onTabChanged is told.
 */
public class ScrollableTabActivity extends ActivityGroup {

	/** Tab style: icon above the name, all tabs across the width (the main bar). */
	public static final int STYLE_ICON = 0;
	/** Tab style: name only, at most MAX_TEXT_TABS tabs a screen, the rest scrolled to. */
	public static final int STYLE_TEXT = 1;
	private static final int MAX_TEXT_TABS = 4;
	private static final float TAB_TEXT_SIZE = 12;
	private static final int COLOR_TAB_BG = 0xFF202020;
	private static final int COLOR_TAB_HL = 0xFF3C5A82;

	protected LocalActivityManager activityManager;
	/** The content area. */
	protected ViewGroup contentViewLayout;
	/** Layout of a view put into the content area (subclasses may set margins). */
	protected RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/** Whether the last tab shown differs from the one before (false when a tab is shown again). */
	public boolean mTabChanged = false;
	/** Whether the last tab tapped or set is one without an intent. */
	protected boolean m_lastCheck_isMore = false;

	private static class Tab {
		String name;
		int menuId;
		Bitmap icon;
		int iconRes;
		Intent intent;
		View view;
	}

	private ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private int mCurrentTab = -1;
	private String mCurrentActivityId = "";
	private int mBarWidth;
	private int mBarHeight;
	private int mTabStyle = STYLE_ICON;
	private int mTabHLRes = 0;
	private int mTabBGRes = 0;
	private View mBarView;
	private LinearLayout mTabGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityManager = getLocalActivityManager();
	}

	public void addTab(String name, int menuId, Bitmap icon, Intent intent) {
		Tab tab = new Tab();
		tab.name = name;
		tab.menuId = menuId;
		tab.icon = icon;
		tab.intent = intent;
		mTabs.add(tab);
	}

	public void addTab(String name, int menuId, int iconRes, Intent intent) {
		Tab tab = new Tab();
		tab.name = name;
		tab.menuId = menuId;
		tab.iconRes = iconRes;
		tab.intent = intent;
		mTabs.add(tab);
	}

	/** Finds the containers of the content view and sets the size of the bar. */
	public void initTab(int width, int barHeight) {
		mBarWidth = width;
		mBarHeight = barHeight;
		contentViewLayout = (ViewGroup) findViewById(R.id.contentViewLayout);
		View bar = findViewById(R.id.bottomBar);
		mTabGroup = (LinearLayout) (bar instanceof LinearLayout ? bar : ((ViewGroup) bar).getChildAt(0));
		View frame = findViewById(R.id.bottombar_frame);
		mBarView = frame != null ? frame : bar;
	}

	public void setTabStyle(int style) {
		mTabStyle = style;
	}

	/** Backgrounds of the chosen tab and of the others; 0 keeps the built-in colours. */
	public void setTabBKImage(int hlRes, int bgRes) {
		mTabHLRes = hlRes;
		mTabBGRes = bgRes;
	}

	/** Builds the bar from the tabs added and shows the first tab. */
	public void commit() {
		mTabGroup.removeAllViews();
		int count = mTabs.size();
		if (count == 0)
			return;
		int tabWidth = mTabStyle == STYLE_TEXT ? mBarWidth / Math.min(count, MAX_TEXT_TABS) : mBarWidth / count;
		for (int i = 0; i < count; i++) {
			final int index = i;
			Tab tab = mTabs.get(i);
			tab.view = mTabStyle == STYLE_TEXT ? newTextTab(tab) : newIconTab(tab);
			tab.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			mTabGroup.addView(tab.view, new LinearLayout.LayoutParams(tabWidth, mBarHeight));
		}
		setCurrentTab(0);
	}

	private View newTextTab(Tab tab) {
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TAB_TEXT_SIZE + 2);
		text.setSingleLine(true);
		text.setText(tab.name);
		return text;
	}

	private View newIconTab(Tab tab) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(this);
		if (tab.icon != null)
			icon.setImageBitmap(tab.icon);
		else if (tab.iconRes != 0)
			icon.setImageResource(tab.iconRes);
		int size = mBarHeight * 3 / 5;
		layout.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TAB_TEXT_SIZE);
		text.setSingleLine(true);
		text.setTextColor(Color.WHITE);
		text.setText(tab.name);
		layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private void updateTabViews() {
		for (int i = 0; i < mTabs.size(); i++) {
			View v = mTabs.get(i).view;
			if (v == null)
				continue;
			boolean on = i == mCurrentTab;
			int res = on ? mTabHLRes : mTabBGRes;
			if (res != 0)
				v.setBackgroundResource(res);
			else
				v.setBackgroundColor(on ? COLOR_TAB_HL : COLOR_TAB_BG);
			if (v instanceof TextView)
				((TextView) v).setTextColor(on && mTabHLRes != 0 ? Color.BLACK : Color.WHITE);
		}
	}

	/** Called after every change of tab, with the tab index and its menu id. */
	public void onTabChanged(int index, int menuId) {
	}

	/** Shows tab index (again, if it is the current one) and reports it to onTabChanged. */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= mTabs.size())
			return;
		Tab tab = mTabs.get(index);
		m_lastCheck_isMore = tab.intent == null;
		if (tab.intent != null) {
			mTabChanged = index != mCurrentTab;
			mCurrentTab = index;
			updateTabViews();
			startGroupActivity(tabActivityId(tab), tab.intent);
		}
		onTabChanged(index, tab.menuId);
	}

	/** Selects tab index as a tap would, unless it is already the one shown. */
	public void checkCurrentTab(int index) {
		if (index < 0 || index >= mTabs.size())
			return;
		if (index == mCurrentTab && mCurrentActivityId.equals(tabActivityId(mTabs.get(index))))
			return;
		setCurrentTab(index);
	}

	public void setCurrentTabByMenuId(int menuId) {
		setCurrentTab(getTabIndexByMenuId(menuId));
	}

	/** The menu id of the current tab, or -1 before any tab is shown. */
	public int getCurrentTabByMenuId() {
		return mCurrentTab < 0 ? -1 : mTabs.get(mCurrentTab).menuId;
	}

	/** The index of the tab with menu id menuId, or -1. */
	public int getTabIndexByMenuId(int menuId) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).menuId == menuId)
				return i;
		}
		return -1;
	}

	/** The button of the tab with menu id menuId, or null. */
	public View getTabViewByMenuID(int menuId) {
		int index = getTabIndexByMenuId(menuId);
		return index < 0 ? null : mTabs.get(index).view;
	}

	public View getBarView() {
		return mBarView;
	}

	/** The id of the activity in the content area: a tab's or one given to startGroupActivity. */
	public String getCurrentActivityID() {
		return mCurrentActivityId;
	}

	/**
	 * Starts (or brings back) the activity id in the content area, in place of what is shown there;
	 * the tab bar and the current tab stay.
	 */
	public boolean startGroupActivity(String id, Intent intent) {
		Window window = activityManager.startActivity(id, intent);
		if (window == null)
			return false;
		View view = window.getDecorView();
		contentViewLayout.removeAllViews();
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		contentViewLayout.addView(view, contentViewLayoutParams);
		mCurrentActivityId = id;
		return true;
	}

	private static String tabActivityId(Tab tab) {
		return "Tab " + tab.menuId;
	}
}
