/*
 * A plain pair; getGlobalLoginData copies value into tagTrade_LoginData.safetype.
 */
package obnonia.qlmobile.trade.data;

/**
 * One safety type choice of the trade login: 1 = none, 4 = token, 5 = SMS code.
 */
public class Trade_SafeTypeData {
	public String name = "";
	public int value;
}
