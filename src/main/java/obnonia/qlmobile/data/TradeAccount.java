/*
 * Holds one trade sub-account: a name, a password and three int fields. Neither constructor sets
 * the password, so it stays an empty string.
 */
package obnonia.qlmobile.data;

/**
 * @Description 交易子账号类
 */
public class TradeAccount {
	
	public String name = new String();
	public String password = new String();
	public int att = 0;
	public int type = 0;// 0-未保存，1-保存过，用来实现是否自动登录
	public int market = 0;
	
	public TradeAccount(String n){
		name = n;
	}
	
	public TradeAccount(String n, int a, int t, int m){
		name = n;
		att = a;
		type = t;
		market = m;
	}
}
