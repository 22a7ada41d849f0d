/*
 * Builds a title-less dialog whose lines are filled in onCreate from two fields of the application
 * object. Whatever the caller stored in mDetailTag and mDetailDatas before show() decides what is
 * listed, and the OK button only dismisses the dialog.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Dialog;
import android.content.Context;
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
 * The row detail of TradeDetailActivity as a dialog over the list: one "name：value" line per
 * entry of mMyApp.mDetailTag, values from mMyApp.mDetailDatas.
 */
public class TradeDetailDialog extends Dialog {

	private QLMobile mMyApp;
	private String mTitle;

	public TradeDetailDialog(Context context, String title) {
		super(context);
		// The detail data lives on the application object, so it is fetched once here. The context
		// must belong to a QLMobile application, or the cast throws.
		mMyApp = (QLMobile) context.getApplicationContext();
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_detail_dialog);

		((TextView) findViewById(R.id.detail_title)).setText(mTitle);

		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_scroll);
		Map<String, String> datas = mMyApp.mDetailDatas;
		CharSequence[] tags = mMyApp.mDetailTag;
		// If either field is null, the scroll area stays empty and the dialog still shows its
		// title and button.
		if (datas != null && tags != null) {
			for (int i = 0; i < tags.length; i++) {
				// Lines keep the order of mDetailTag. A tag with no entry in the map still gets a
				// line, with an empty value: tag 代码 with no value shows "代码：".
				String value = datas.get(tags[i].toString());
				TextView line = new TextView(getContext());
				line.setText(tags[i] + "：" + (value == null ? "" : value));
				layout.addView(line);
			}
		}

		Button btn = (Button) findViewById(R.id.button_ok);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
