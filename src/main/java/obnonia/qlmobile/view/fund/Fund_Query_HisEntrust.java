/*
 * Lists fund orders between mDate_Start and mDate_End. hasDateRange keeps the date bar and its
 * start and end buttons, and every request carries the chosen dates.
 */
package obnonia.qlmobile.view.fund;

import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/** 历史委托: the fund orders between the chosen dates (reply 56), columns from config 10056. */
public class Fund_Query_HisEntrust extends Fund_Query_Entrust {
	public static final String TAG = "Fund_Query_HisEntrust";

	@Override
	protected void setQuery() {
		mMSGID = 56;
		_func_id = 10056;
	}

	@Override
	protected boolean hasDateRange() {
		return true;
	}

	@Override
	public void SendRequest(int isBrush) {
		if (prepareRequest(isBrush))
			Fund_Trade_Request.Request_QueryHisEntrust(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "", "", "",
					mDate_Start, mDate_End);
	}
}
