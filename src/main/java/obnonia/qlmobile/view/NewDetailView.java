/*
 * Hosts a ScrollLayout holding a DetailView page and a LongHuView page, plus two indicator views
 * that mark which page is showing. initView creates the handler before the pages, so the handler
 * exists before any page change can be reported. A page change comes either from the ScrollLayout
 * listener or through setCurPage. Each change records the page index and posts message 150, and
 * the handler then swaps the on and off backgrounds of the two indicators. updateAllData simply
 * forwards to both pages.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ScrollLayout;

public class NewDetailView extends LinearLayout {
	public final static String TAG = NewDetailView.class.getSimpleName();

	public NewDetailView(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;

		initView();
	}

	public NewDetailView(Context context, AttributeSet attr) {
		super(context, attr);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;

		initView();
	}

	protected QLMobile mMyApp;
	protected Context mContext;
	protected View mView;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		L.i(TAG, "onFinishInflate");
	}

	protected Handler mHandler;
	public void initHandler() {
		// Created without a Looper argument, so it binds to the Looper of the thread running the
		// constructor, and indicator updates run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 150:
					int viewid = msg.arg1;
					View page0 = (View)findViewById(R.id.page0);
					View page1 = (View)findViewById(R.id.page1);
					// Any page index other than 0 or 1 leaves both indicators unchanged.
					if (viewid == PAGEINDEX_DETAIL) {
						page0.setBackgroundResource(R.drawable.on);
						page1.setBackgroundResource(R.drawable.off);
					}
					else if (viewid == PAGEINDEX_LONGHU) {
						page0.setBackgroundResource(R.drawable.off);
						page1.setBackgroundResource(R.drawable.on);
					}
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	public void initView() {
		L.i(TAG, "initView");

		if (null == mView) {
			// Inflated only once; later initView calls reuse the existing view.
			mView = LayoutInflater.from(mContext).inflate(R.layout.stockinfo_newdetail, null);
			addView(mView);
		}

		initHandler();
		initCtrlsListener();
		initCtrls();
	}

	public final static int PAGEINDEX_DETAIL = 0;
	public final static int PAGEINDEX_LONGHU = 1;
	public int mPageIndex = PAGEINDEX_DETAIL;

	public ScrollLayout mScrollLayout;
	public DetailView mDetailView;
	public LongHuView mLongHuView;
	public void initCtrls() {
		L.i(TAG, "initCtrls");

		// Searched from this view, which reaches into the inflated layout added above.
		mScrollLayout = (ScrollLayout)findViewById(R.id.scrollLayout);
		// Pages are added in this order, so the detail page is child 0 and the LongHuView child 1,
		// matching PAGEINDEX_DETAIL and PAGEINDEX_LONGHU.
		if (null == mDetailView) {
			mDetailView = new DetailView(mContext);
			mScrollLayout.addView(mDetailView);
		}
		if (null == mLongHuView) {
			mLongHuView = new LongHuView(mContext);
			mScrollLayout.addView(mLongHuView);
		}

		// Every page change the ScrollLayout reports updates mPageIndex and the indicators.
		mScrollLayout.onChangeListener = new ScrollLayout.onScrollChangedListener() {
			@Override
			public void onChangeEvent(int viewid) {
				setCurPagePoint(viewid);
			}
		};
	}

	public void initCtrlsListener() {}

	public void updateAllData() {
		if (null != mDetailView) {
			mDetailView.updateAllData();
		}
		if (null != mLongHuView) {
			mLongHuView.updateAllData();
		}
	}

	public void resetCtrls() {

	}

	public void setCurPagePoint(int id) {
		mPageIndex = id;
		if (mHandler != null) {
			// mPageIndex changes at once, but the indicator swap is posted and runs later on the
			// handler's thread.
			Message msg = mHandler.obtainMessage();
			msg.what = 150;
			msg.arg1 = id;
			mHandler.sendMessage(msg);
		}
	}

	public void setCurPage(int id) {
		// Does nothing until initCtrls has found the ScrollLayout.
		if (mScrollLayout != null) {
			mScrollLayout.setToScreen(id);
			setCurPagePoint(id);
		}
	}
}
