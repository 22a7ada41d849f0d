/*
 * Starts the BrokerServer and builds the launcher SplashActivity. Waits up to 30 s for
 * MainTabHost, then lets the app run 3 s more. Prints the texts of the main window and draws its
 * decor view into target/start.png. The server is stopped in the finally block, whatever fails
 * before it.
 */
package obnonia.qlmobile;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.SplashActivity;
import stubserver.BrokerServer;

/**
 * The start command (see README): starts the stand-in broker server, launches the app at its
 * launcher activity as a phone would, runs until the main screen shows, prints what it shows
 * and saves a screenshot as target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		BrokerServer server = new BrokerServer();
		server.start();
		try {
			Host.init();
			Robolectric.buildActivity(SplashActivity.class).setup();
			// waitFor gives null when the screen does not come within 30000 ms, and the assert
			// reports that with its message.
			MainTabHost main = Host.waitFor(MainTabHost.class, 30000);
			assertNotNull("the main screen did not show", main);
			// A condition that never holds makes runUntil spend its whole 3000 ms, so the app's
			// work of the first seconds on the main screen goes into the picture.
			Host.runUntil(() -> false, 3000);
			View root = main.getWindow().getDecorView();
			System.out.println("== the main screen shows ==");
			System.out.print(Host.texts(root));
			// 720 × 1280 px is the configured 360dp × 640dp at xhdpi, where one dp is two pixels.
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			// Drawing real pixels into the bitmap relies on the NATIVE graphics mode set on the
			// class.
			root.draw(new Canvas(bmp));
			// The path is relative to the working directory, and FileOutputStream throws if the
			// target folder does not exist.
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== screenshot: " + png.getAbsolutePath() + " ==");
		} finally {
			server.stop();
		}
	}
}
