/*
 * Test support shared by the test classes. init changes a platform flag and the spinner behaviour,
 * and startApp takes the app from its splash screen to a ready main tab host. runUntil is the loop
 * every wait goes through: it steps Robolectric's main looper while real time passes for the app's
 * network threads. Activities the app asks for are only recorded under Robolectric, so startNext
 * and waitFor take those requests and build the activities themselves. texts flattens a view tree
 * into lines that tests search for what the screen shows.
 */
package obnonia.qlmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.SplashActivity;

/**
 * Plays the phone's part for tests and the start command under Robolectric: runs the main
 * looper while the app's network threads talk to the stand-in server, and starts the
 * activities that the app asks for, as the system would.
 */
public final class Host {
	private Host() {
	}

	/**
	 * Turns off the SDK-sandbox activity path of Android 15, which Robolectric does not carry and
	 * which LocalActivityManager (the tab hosts' ActivityGroup) goes through, and lets a spinner
	 * tell its listener of a selection at its next layout, as on a phone, not inside setSelection.
	 * Call before the first activity starts.
	 */
	public static void init() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
			Class<?> iface = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
			// Keeps the current flags object and forwards every method to it except
			// sandboxActivitySdkBasedContext, which answers false.
			final Object orig = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
			Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
					(p, m, a) -> m.getName().equals("sandboxActivitySdkBasedContext") ? Boolean.FALSE : m.invoke(orig, a));
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", proxy);
		} catch (ClassNotFoundException e) {
			// A missing flags class fails the start at once instead of leaving that path on.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the app as a phone does, with the login of user (password pwd) saved as the app
	 * saves it, and runs until the main screen shows and its start is over; null when the main
	 * screen does not show within 30 s. The start is over once the index marquee has its first
	 * values (145/23): they come on the quote link after the login's my-stock reply (145/53),
	 * whose message the my-stock list, shown first, then has had. A tab chosen before it would
	 * lose its list to the my-stock list's request that the message makes.
	 */
	public static MainTabHost startApp(String user, String pwd) {
		init();
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		// A null user starts the app with no saved login.
		if (user != null) {
			app.saveUser(user, pwd);
		}
		Robolectric.buildActivity(SplashActivity.class).setup();
		MainTabHost main = waitFor(MainTabHost.class, 30000);
		// main == null ends this wait at once, so a start with no main screen returns null without
		// another 30 s. Otherwise the wait holds until the first marquee entry's now leaves 0.
		runUntil(() -> main == null || app.mMarqueeIndexList.get(0).now != 0, 30000);
		return main;
	}

	/** Runs the main looper in steps of 50 ms until cond holds or ms of real time pass. */
	public static boolean runUntil(BooleanSupplier cond, long ms) {
		// Only real time bounds the loop. Each step moves the looper's clock 50 ms but sleeps only
		// 10 ms, so the clock runs ahead: a task posted 5 s ahead runs after 100 steps, about 1 s
		// of sleep plus work. A condition already true returns at once.
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// Once the condition holds, the tasks already due run once more, so the caller sees their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Starts the activity that the app asked for last, or returns null when it asked for none. */
	public static Activity startNext() {
		Application app = RuntimeEnvironment.getApplication();
		// Taking the intent removes it from the recorded starts, so each request is started at
		// most once.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the activity with the app's own intent through its start to a resumed,
			// visible state.
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs until the app asks for an activity of class c, then starts it. */
	public static <T extends Activity> T waitFor(final Class<T> c, long ms) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] found = new Intent[1];
		// Each poll takes one recorded start. Starts of other classes are taken and dropped, so a
		// later request for c is still found but the earlier ones are lost.
		runUntil(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		}, ms);
		// null when no start of c came within ms.
		if (found[0] == null) {
			return null;
		}
		return Robolectric.buildActivity(c, found[0]).setup().get();
	}

	/** The texts of the shown TextViews (buttons too) under v, one a line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view hides its whole subtree: both GONE and INVISIBLE stop the walk there.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are left out and the rest trimmed, one line each, in depth-first order.
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
