/*
 * A name and value pair, either left empty or parsed from a comma-separated settings string.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.tools.STD;

/**
 * One account attribute choice of the trade login (e.g. 0 = 普通, 5 = 融资融券).
 */
public class Trade_AccountAttData {
	public String name = "";
	public int value;

	public Trade_AccountAttData() {
	}

	/**
	 * From "name,value", the form the login settings are saved in.
	 */
	public Trade_AccountAttData(String str) {
		// For example, "普通,0" gives name 普通 and value 0.
		name = STD.GetValue(str, 1, ',');
		value = STD.GetValueInt(str, 2, ',');
	}
}
