/*
 * Lists the funds, either all or the one whose code is typed, page by page using mStartPos and
 * mRequestNum. initContentView sets its own layout and the fields mMyApp, mParent and mContext
 * before setQuery and initCtrls run, so those can find its views. initCtrls shows the search bar
 * again after the base hides it.
 */
package obnonia.qlmobile.view.fund;

import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/**
 * 基金代码查询: the funds (reply 59: 30 company, 8 code, 9 name, 41 NAV), all of them or the
 * one typed in the code field, page by page; columns from config 10059. It has its own layout
 * (fund_query_ofcode), so Fund_Query_Base leaves the content to it.
 */
public class Fund_Query_OFCode extends Fund_Query_Entrust {
	public static final String TAG = "Fund_Query_OFCode";

	private EditText m_edit_code;

	@Override
	protected void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fund_query_ofcode);
		((TextView) findViewById(R.id.title)).setText(getIntent().getExtras().getString("Title"));
		mMyApp = (QLMobile) getApplication();
		mParent = this;
		mContext = this;
		m_edit_code = (EditText) findViewById(R.id.edit_code);
	}

	@Override
	protected void setQuery() {
		mMSGID = 59;
		_func_id = 10059;
	}

	@Override
	protected void initCtrls() {
		super.initCtrls();
		// the code filter and the query button stay
		m_search_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void SendRequest(int isBrush) {
		// The code field is read at each request, so later pages keep the typed filter.
		if (prepareRequest(isBrush))
			Fund_Trade_Request.Request_QueryCode(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "",
					m_edit_code.getText().toString(), mStartPos, mRequestNum);
	}
}
