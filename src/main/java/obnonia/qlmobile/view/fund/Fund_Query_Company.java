/*
 * Lists the fund companies by reusing Fund_Query_Entrust's list code; only setQuery's reply and
 * config and the request sent differ.
 */
package obnonia.qlmobile.view.fund;

import obnonia.qlmobile.trade.data.Fund_Trade_Request;

/** 基金公司查询: the fund companies (reply 60: 30 code, 31 name), columns from config 10060. */
public class Fund_Query_Company extends Fund_Query_Entrust {
	public static final String TAG = "Fund_Query_Company";

	@Override
	protected void setQuery() {
		mMSGID = 60;
		_func_id = 10060;
	}

	@Override
	public void SendRequest(int isBrush) {
		if (prepareRequest(isBrush))
			Fund_Trade_Request.Request_QueryCompany(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "");
	}
}
