/*
 * Lists fund trades between mDate_Start and mDate_End. hasDateRange keeps the date bar and its
 * start and end buttons, and every request carries the chosen dates.
 */
package obnonia.qlmobile.view.fund;

import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/** 历史成交: the fund trades between the chosen dates (reply 57), columns from config 10057. */
public class Fund_Query_HisBargain extends Fund_Query_Entrust {
	public static final String TAG = "Fund_Query_HisBargain";

	@Override
	protected void setQuery() {
		mMSGID = 57;
		_func_id = 10057;
	}

	@Override
	protected boolean hasDateRange() {
		return true;
	}

	@Override
	public void SendRequest(int isBrush) {
		if (prepareRequest(isBrush))
			Fund_Trade_Request.Request_QueryBargain(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "",
					mDate_Start, mDate_End);
	}
}
