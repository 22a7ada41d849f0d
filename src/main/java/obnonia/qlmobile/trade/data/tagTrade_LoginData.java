/*
 * A plain holder filled by TradeLoginDataMgr.getGlobalLoginData. name and password start as "", so
 * they are not null unless set so.
 */
package obnonia.qlmobile.trade.data;

/**
 * What a trade login (or request 207) sends: account type, attribute, market, safety type, user
 * and password.
 */
public class tagTrade_LoginData {
	public int type;
	public int att;
	public int market;
	public int safetype;
	public String name = "";
	public String password = "";
}
