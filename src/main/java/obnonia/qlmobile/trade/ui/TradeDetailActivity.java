/*
 * Builds its rows once in onCreate, reading both shared fields a single time, so later changes to
 * them do not alter a page already shown.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;

/**
 * Detail of one list row: a "name  value" line per field. The row comes from
 * mMyApp.mDetailDatas (field name to value) and the order of the lines from mMyApp.mDetailTag,
 * both set by the list just before it starts this screen; the extra "Title" is the caption.
 */
public class TradeDetailActivity extends Activity {
	public static final String TAG = TradeDetailActivity.class.getSimpleName();

	QLMobile mMyApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_detail);

		mMyApp = (QLMobile) getApplication();

		TextView title = (TextView) findViewById(R.id.detail_title);
		Bundle bundle = getIntent().getExtras();
		// Without the extra, the caption keeps the text from the layout.
		if (bundle != null && bundle.getString("Title") != null)
			title.setText(bundle.getString("Title"));

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// one row per field: name 2/5 and value 3/5 of the width
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_scroll);
		Map<String, String> datas = mMyApp.mDetailDatas;
		CharSequence[] tags = mMyApp.mDetailTag;
		// If either field is null, no rows are added and only the caption and back button remain.
		if (datas != null && tags != null) {
			for (int i = 0; i < tags.length; i++) {
				// A tag missing from the map gives an empty value cell, so every tag still gets a
				// row; map entries with no tag are not shown.
				String value = datas.get(tags[i].toString());

				LinearLayout row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(0, 6, 0, 6);
				row.addView(newCell(tags[i].toString() + "："),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				row.addView(newCell(value == null ? "" : value),
						new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
				layout.addView(row);
			}
		}
	}

	private TextView newCell(String text) {
		TextView view = new TextView(this);
		view.setTextColor(Color.BLACK);
		view.setText(text);
		return view;
	}
}
