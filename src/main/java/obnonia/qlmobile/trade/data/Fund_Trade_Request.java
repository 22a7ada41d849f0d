/*
 * Builds the fund requests and queues them. Each public method starts from newRequest, which puts
 * the account's ZJZH and both passwords into a fresh MDBF. It then adds its own fund fields and
 * hands the record to the caller's Trade_Request under main type 146 and a child type chosen per
 * operation. The methods keep no state, so the same Trade_Request and AccountInfo can serve any
 * number of calls. The int returned is whatever AddRequest gives back for the queued record.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.data.MDBF;

/**
 * The fund (OF) requests, sent through the given trade connection. Each starts with the account
 * fields 1 ZJZH, 2 PassWord and 16 DLPassWord of the given AccountInfo; the fund fields are
 * 20 jjzh (fund account), 30 jjgsdm (fund company), 8 jjdm (fund code), 11/12 start/count and
 * 31/32 start/end date. The reply comes back under the same child type.
 */
public class Fund_Trade_Request {

	/**
	 * Every fund request goes through here, so changing these three fields changes all of them at
	 * once. The AccountInfo fields are read when the request is built, so a later login change
	 * affects only later requests.
	 */
	private static MDBF newRequest(AccountInfo info) {
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, info.ZJZH);
		dbf.AddFieldString(2, info.PassWord);
		dbf.AddFieldString(16, info.DLPassWord);
		return dbf;
	}

	//基金转换
	public static int Request_ExChange(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String zqdm, String zhdm, String zhfe) {
		// Field 8 carries the fund being converted out of, and the target fund has its own field.
		// The share count stays a string, so the caller's formatting reaches the record unchanged.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldString(21, zhdm);//转入基金代码
		dbf.AddFieldString(22, zhfe);//转换份额
		return net.AddRequest(146, 53, dbf);
	}

	//认购(50)、申购(51)、赎回(52)：22 金额或份额
	public static int Request_Entrust(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String jjdm, String amount, int child) {
		// The caller picks the child, so this one body serves subscription 50, purchase 51 and
		// redemption 52. For example, a purchase of "1000.00" goes out as child 51 with that text
		// in 22. Any other child value is sent unchecked with the same fields.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, jjdm);
		dbf.AddFieldString(22, amount);
		return net.AddRequest(146, child, dbf);
	}

	//撤单：10 委托编号
	public static int Request_DisEntrust(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String jjdm, String wtbh) {
		// The order to cancel is named by wtbh. The account, company and fund fields are the same
		// as in the order, under child 64.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, jjdm);
		dbf.AddFieldString(10, wtbh);
		return net.AddRequest(146, 64, dbf);
	}

	//分红方式设置：29 分红方式
	public static int Request_SetBonus(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String jjdm, int fhfs) {
		// fhfs is the only non-paging fund value sent with AddFieldINT; the codes and accounts all
		// go as strings.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, jjdm);
		dbf.AddFieldINT(29, fhfs);
		return net.AddRequest(146, 65, dbf);
	}

	//基金持仓
	public static int Request_QueryHold(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String zqdm, int start) {
		// Holdings are paged by start in field 11 only. Unlike Request_QueryCode, no count field
		// 12 is sent.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(11, start);
		return net.AddRequest(146, 54, dbf);
	}

	//当日委托
	public static int Request_QueryEntrust(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String zqdm, String wtbh) {
		// Today's orders can be narrowed by wtbh in field 10. The history query below sends the
		// same fields plus the date range.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldString(10, wtbh);
		return net.AddRequest(146, 55, dbf);
	}

	//历史委托
	public static int Request_QueryHisEntrust(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String zqdm, String wtbh, String qsrq, String zzrq) {
		// qsrq and zzrq go in 31 and 32 exactly as the caller formats them; no date checking or
		// conversion is done here.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldString(10, wtbh);
		dbf.AddFieldString(31, qsrq);
		dbf.AddFieldString(32, zzrq);
		return net.AddRequest(146, 56, dbf);
	}

	//历史成交
	public static int Request_QueryBargain(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String zqdm, String qsrq, String zzrq) {
		// Trade history has no wtbh filter, only the fund filters and the date range, under child
		// 57.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldString(31, qsrq);
		dbf.AddFieldString(32, zzrq);
		return net.AddRequest(146, 57, dbf);
	}

	//基金账户
	public static int Request_QueryAccount(Trade_Request net, AccountInfo info) {
		// The account list needs nothing beyond the three account fields from newRequest.
		return net.AddRequest(146, 58, newRequest(info));
	}

	//基金代码信息
	public static int Request_QueryCode(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String jjdm, int start, int num) {
		// start in 11 and num in 12 let the caller walk the code list page by page by moving start
		// forward by num.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(8, jjdm);
		dbf.AddFieldINT(11, start);
		dbf.AddFieldINT(12, num);
		return net.AddRequest(146, 59, dbf);
	}

	//基金公司
	public static int Request_QueryCompany(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm) {
		// Companies are asked for with only the fund account and the company code on top of the
		// login fields.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		return net.AddRequest(146, 60, dbf);
	}

	/**
	 * Opens a fund account (jjzh empty = a new one) with the fields of the 58 reply: 79 name,
	 * 80 certType, 81 certCode, 82 sex, 83 address, 84 zip, 85 email, 86 phone, 87 work phone,
	 * 88 home phone, 89 mobile, 90 fax.
	 */
	public static int Request_OpenAccount(Trade_Request net, AccountInfo info, String jjzh, String jjgsdm,
			String name, String certType, String certNo, String sex, String address, String zip,
			String email, String phone, String workPhone, String homePhone, String mobile, String fax) {
		// name and address go through AddFieldStringW while every other field uses AddFieldString.
		// Keep that split when adding free-text fields.
		MDBF dbf = newRequest(info);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldStringW(79, name);
		dbf.AddFieldString(80, certType);
		dbf.AddFieldString(81, certNo);
		dbf.AddFieldString(82, sex);
		dbf.AddFieldStringW(83, address);
		dbf.AddFieldString(84, zip);
		dbf.AddFieldString(85, email);
		dbf.AddFieldString(86, phone);
		dbf.AddFieldString(87, workPhone);
		dbf.AddFieldString(88, homePhone);
		dbf.AddFieldString(89, mobile);
		dbf.AddFieldString(90, fax);
		return net.AddRequest(146, 61, dbf);
	}
}
