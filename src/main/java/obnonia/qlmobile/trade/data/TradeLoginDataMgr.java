/*
 * Keeps the last login user and password in static fields set by setUserData. getGlobalLoginData
 * joins them with the application's current account type, attribute and safety type into a new
 * tagTrade_LoginData.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.app.QLMobile;

/**
 * Holds the user and password of the last trade login and joins them with the account type,
 * attribute and safety type chosen on the login page.
 */
public class TradeLoginDataMgr {
	/**
	 * These are static, so they outlive any screen; they stay "" until setUserData is called.
	 */
	private static String mUser = "";
	private static String mPassword = "";

	public static tagTrade_LoginData getGlobalLoginData(QLMobile app) {
		tagTrade_LoginData obj = new tagTrade_LoginData();
		// mCur_AccountType and mCur_AccountAtt are read without null checks, so they must be
		// chosen before this is called.
		obj.type = app.mCur_AccountType.value;
		obj.market = app.mCur_AccountType.market;
		obj.att = app.mCur_AccountAtt.value;
		// the safety type exists only when the login page shows its row
		obj.safetype = app.mCur_SafeType != null ? app.mCur_SafeType.value : 0;
		obj.name = mUser;
		obj.password = mPassword;
		return obj;
	}

	public static void setUserData(String user, String pwd) {
		mUser = user;
		mPassword = pwd;
	}
}
