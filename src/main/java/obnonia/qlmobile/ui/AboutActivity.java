/*
 * Shows the about screen, with the add and search buttons hidden and a back button that finishes
 * the activity. The version line is built from the version string resource. Everything from its
 * first "(" onward is replaced by the application's trade code, platform and product values.
 */
package obnonia.qlmobile.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.R;

public class AboutActivity extends BaseActivity{
	private TextView mTitle;
	private TextView m_txt_Version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("关于");

		ImageButton btn =(ImageButton)findViewById(R.id.add_btn);
		btn.setVisibility(View.INVISIBLE);
		Button btn_search = (Button) findViewById(R.id.search_btn);
		btn_search.setVisibility(View.INVISIBLE);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		prepVersion();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers this screen's handler with the application each time it returns to the
		// foreground.
		mMyApp.setMainHandler(mHandler);
	}

	private void prepVersion(){
		m_txt_Version = (TextView)findViewById(R.id.txt_about_version);

		// Replace the part from "(" on with "<QSDM>.<platform>.<product>"
		String version = this.getResources().getText(R.string.version).toString();
		StringBuilder builder = new StringBuilder(version);
		// The version resource must contain "(". Otherwise indexOf returns -1 and delete throws.
		// Example: "3.1(build)" with values 7, 1 and 9 becomes "3.1 7.1.9".
		int ind = builder.indexOf("(");
		builder = builder.delete(ind, builder.length()).append(' ').append(mMyApp.mTradeQSDM).append('.').append(mMyApp.mPlatform)
				.append('.').append(mMyApp.mProduct);

		m_txt_Version.setText(builder.toString());

	}
}
