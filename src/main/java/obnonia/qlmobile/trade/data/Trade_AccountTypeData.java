/*
 * Name, value and market of one account type, either left empty or parsed from a comma-separated
 * settings string.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.tools.STD;

/**
 * One account type choice of the trade login (e.g. 1 = 资金账号) with the market it logs into.
 */
public class Trade_AccountTypeData {
	public String name = "";
	public int value;
	public int market;

	public Trade_AccountTypeData() {
	}

	/**
	 * From "name,value,market", the form the login settings are saved in.
	 */
	public Trade_AccountTypeData(String str) {
		// For example, "资金账号,1,0" gives name 资金账号, value 1 and market 0.
		name = STD.GetValue(str, 1, ',');
		value = STD.GetValueInt(str, 2, ',');
		market = STD.GetValueInt(str, 3, ',');
	}
}
