/*
 * Holds one account's name and password plus four optional fields. The two-argument constructor
 * leaves those fields as empty strings and zeros.
 */
package obnonia.qlmobile.data;

/**
 * @Description 账号类，可多个账号登录
 */
public class HQAccount {
	public String name = new String();
	public String password = new String();
	public String qsmc = new String();
	public int qsdm = 0;
	public String yybmc = new String();
	public int yybdm = 0;
	
	public HQAccount(String n, String p){
		name = n;
		password = p;
	}
	
	public HQAccount(String n, String p, String qsmcVal, int qsdmVal, String yybmcVal, int yybdmVal){
		name = n;
		password = p;
		qsmc = qsmcVal;
		qsdm = qsdmVal;
		yybmc = yybmcVal;
		yybdm = yybdmVal;
	}
}
