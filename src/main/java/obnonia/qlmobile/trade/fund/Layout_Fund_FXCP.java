/*
 * Builds a caption/value grid with a refresh button, asks for the risk assessment as soon as it is
 * constructed and again on each refresh, and fills the value column from the reply's first record.
 * The request and its reply go through the app's shared trade connection: sendRequest registers
 * mHandler, and mHandler copies the fields into mJJFXJB before writing them to the text views in
 * caption order. Error replies with a non-empty text are shown in a prompt.
 */
package obnonia.qlmobile.trade.fund;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.JJFXJB;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 风险测评: shows the client's fund risk assessment, asked with the account fields as 146/63.
 * The reply record gives 91 FXJB (level code), 92 FXJBMC (level name), 93 CPRQ (date),
 * 94 FXCSDF (score) and 95 BZ (remark).
 */
public class Layout_Fund_FXCP extends LinearLayout {
	public static final String TAG = "Layout_Fund_FXCP";
	public static final int MSG_RISK = 63;

	/**
	 * Its length sizes m_txt_values and must match the five-element values array built in the
	 * handler.
	 */
	private static final String[] CAPTIONS = {"风险级别：", "级别代码：", "测评日期：", "测评得分：", "备    注："};

	private QLMobile mMyApp;
	private Context mContext;
	private TextView[] m_txt_values = new TextView[CAPTIONS.length];
	public JJFXJB mJJFXJB;

	public Layout_Fund_FXCP(Context context) {
		super(context);
		mContext = context;
		mMyApp = (QLMobile) context.getApplicationContext();
		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);

		for (int i = 0; i < CAPTIONS.length; i++) {
			LinearLayout line = new LinearLayout(context);
			TextView caption = new TextView(context);
			caption.setText(CAPTIONS[i]);
			line.addView(caption);
			m_txt_values[i] = new TextView(context);
			line.addView(m_txt_values[i]);
			addView(line);
		}
		Button refresh = new Button(context);
		refresh.setText("刷  新");
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendRequest();
			}
		});
		addView(refresh);

		sendRequest();
	}

	public void sendRequest() {
		// Registers mHandler with the app before every query, so the reply to this query is
		// handled there.
		mMyApp.setTradeHandler(mHandler);
		mMyApp.mTradeNet.Request_Query(146, MSG_RISK, 0, 1, 0, 0, null, null);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200 && msg.arg1 == MSG_RISK) {
				MDBF mdbf = (MDBF) msg.obj;
				mJJFXJB = new JJFXJB();
				mdbf.GotoFirst();
				mJJFXJB.FXJB = mdbf.GetFieldValueString(91);
				// With zero records the level name falls back to 未测评; the other fields are still
				// read from the positioned record.
				mJJFXJB.FXJBMC = mdbf.GetRecNum() > 0 ? mdbf.GetFieldValueString(92) : "未测评";
				mJJFXJB.CPRQ = mdbf.GetFieldValueString(93);
				mJJFXJB.FXCSDF = mdbf.GetFieldValueString(94);
				mJJFXJB.BZ = mdbf.GetFieldValueString(95);
				// The order follows CAPTIONS, so the level name comes before the level code even
				// though the code is read first.
				String[] values = {mJJFXJB.FXJBMC, mJJFXJB.FXJB, mJJFXJB.CPRQ, mJJFXJB.FXCSDF, mJJFXJB.BZ};
				for (int i = 0; i < values.length; i++)
					m_txt_values[i].setText(values[i]);
			} else if (msg.what == 201) {
				String err = (String) msg.obj;
				if (err.length() > 0)
					MsgPrompt.showMsg(mContext, "提示", err);
			}
			super.handleMessage(msg);
		}
	};
}
