package obnonia.qlmobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ScrollLayout;

/**
 * The introduction pages that SplashActivity shows once after each upgrade (MainTabHost then
 * stores the version code, so they do not come again). A tap on the last page opens MainTabHost,
 * passing on the login notice (extra "notice") that the splash handed over.
 */
public class IntroduceActivity extends Activity {
	private static final String TAG = IntroduceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce);

		ScrollLayout pages = (ScrollLayout) findViewById(R.id.ScrollLayout);
		View last = pages.getChildAt(pages.getChildCount() - 1);
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeToMain();
			}
		});
	}

	private void changeToMain() {
		L.i(TAG, "changeToMain");
		Intent intent = new Intent(this, MainTabHost.class);
		String notice = getIntent().getStringExtra("notice");
		if (notice != null && notice.length() > 0)
			intent.putExtra("notice", notice);
		startActivity(intent);
		finish();
	}
}
