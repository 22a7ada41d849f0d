/*
 * Builds the A-share requests by overriding the HK_Trade_Request methods. Each override starts
 * from newRequest, which reads the current ZJZH and passwords from mMyApp.m_AccountInfo, adds the
 * operation's fields and queues the record with AddRequest. The helpers newEntrust, newDateQuery
 * and RZRQ_Query hold the field sets several requests share, so editing one changes every request
 * built on it. Request_QueryStock alone leaves out PassWord and also lists the reply fields it
 * wants. m_AccountInfo must be filled by the login before any request is built.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;

/**
 * The A-share (SH/SZ) trade requests: orders, queries, bank transfers, margin (RZRQ), the
 * suitability check, personal information and finance contracts, on top of the HK/US requests
 * it inherits. Each starts with 1 ZJZH, 2 PassWord and 16 DLPassWord and goes out as 146/child
 * (148/child for the finance contract); the reply comes back under the same child, which the
 * screens wait for. Common field ids: 5 gdzh, 7 market, 8 zqdm, 10 wtbh, 6 bz (currency),
 * 11/12 start/count, 31/32 start/end date.
 */
public class SH_Trade_Request extends HK_Trade_Request {

	/**
	 * The application is kept by the base class as mMyApp, which every request here reads the
	 * account from.
	 */
	public SH_Trade_Request(QLMobile app) {
		super(app);
	}

	/**
	 * m_AccountInfo is read anew on each call, so requests built after a re-login carry the new
	 * account without rebuilding this object.
	 */
	private MDBF newRequest() {
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		return dbf;
	}

	/**
	 * As the HK query, and also asks for 29/30 (limit up/down) and the five price levels the
	 * order page and its board show: 40-44 bid prices, 45-49 bid volumes, 50-54 ask prices,
	 * 55-59 ask volumes.
	 */
	@Override
	public int Request_QueryStock(String code, int market) {
		// Only ZJZH and DLPassWord are set here; PassWord, which newRequest adds everywhere else,
		// is left out of this query.
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(8, code);
		// Field 0 carries the wanted reply field ids as raw bytes. ids has eleven entries, so
		// array has 11 + 20 + 1 = 32 slots.
		byte[] ids = {9, 7, 31, 21, 25, 6, 34, 35, 15, 29, 30};
		byte[] array = new byte[ids.length + 20 + 1];
		System.arraycopy(ids, 0, array, 0, ids.length);
		// Fills slots 11 to 30 with ids 40 to 59, the twenty price and volume levels. The last
		// slot is never written and stays 0.
		for (int i = 0; i < 20; i++) {
			array[ids.length + i] = (byte) (40 + i);
		}
		dbf.AddFieldString(0, array);
		return AddRequest(146, 20, dbf);
	}

	//按代码查询持仓
	@Override
	public int Request_QueryHoldStock(String zqdm, int market) {
		// The holding of one security sends only market and code on top of the account fields,
		// under child 10.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(8, zqdm);
		return AddRequest(146, 10, dbf);
	}

	//市价委托最大可买可卖数量，sjlb为市价委托类别（两位数字）
	@Override
	public int Request_QueryMaxNum_SJWT(String gdzh, int market, String zqdm, String wtjg, int mmlb, int hbdm,
			int zqlb, int jypb, String sjlb) {
		// The field numbers differ from the order: here wtjg is in 20 and mmlb in 21, while
		// newEntrust puts mmlb in 20 and the price in 22. Do not reuse newEntrust for this
		// request.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldString(20, wtjg);
		dbf.AddFieldINT(21, mmlb);
		dbf.AddFieldINT(6, hbdm);
		// -1 means no jypb. Field 30 is then left out altogether rather than sent as -1.
		if (jypb != -1) {
			dbf.AddFieldINT(30, jypb);
		}
		dbf.AddFieldString(27, sjlb);
		return AddRequest(146, 26, dbf);
	}

	/**
	 * This is the shared body of the order requests, all of child 27: mmlb in 20, wtsl as an int
	 * in 21 and wtjg as text in 22. Each variant below adds exactly one field on top.
	 */
	private MDBF newEntrust(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb) {
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(20, mmlb);
		dbf.AddFieldINT(21, wtsl);
		dbf.AddFieldString(22, wtjg);
		return dbf;
	}

	//委托
	@Override
	public int Request_Entrust(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb) {
		// A plain limit order sends only the shared fields.
		return AddRequest(146, 27, newEntrust(gdzh, market, zqdm, wtjg, wtsl, mmlb));
	}

	//市价委托
	@Override
	public int Request_Entrust(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb, String sjwt) {
		// The market order is the same record plus sjwt in field 27, the field that carries sjlb
		// in the max-quantity query.
		MDBF dbf = newEntrust(gdzh, market, zqdm, wtjg, wtsl, mmlb);
		dbf.AddFieldString(27, sjwt);
		return AddRequest(146, 27, dbf);
	}

	//适当性委托
	@Override
	public int Request_Entrust_TS(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb, int tsbz) {
		// tsbz goes in 29. This is the flag that the 146/19 suitability reply carries back in
		// tagTrade_TS_19.tsbz.
		MDBF dbf = newEntrust(gdzh, market, zqdm, wtjg, wtsl, mmlb);
		dbf.AddFieldINT(29, tsbz);
		return AddRequest(146, 27, dbf);
	}

	//卖券还款（指定合约）
	@Override
	public int Request_Entrust_MQHK(String gdzh, int market, String zqdm, String wtjg, int wtsl, int mmlb,
			String wtbh) {
		// The margin contract to repay is named by wtbh in field 10, the field that holds an order
		// number elsewhere.
		MDBF dbf = newEntrust(gdzh, market, zqdm, wtjg, wtsl, mmlb);
		dbf.AddFieldString(10, wtbh);
		return AddRequest(146, 27, dbf);
	}

	//资金流水：A股为146/9，与历史资金查询相同
	@Override
	public int Request_QueryMList(int start, int num, String qsrq, String zzrq) {
		// The whole call is handed to Request_QueryHistoryCapital, so paging and date handling for
		// the cash flow live there.
		return Request_QueryHistoryCapital(start, num, qsrq, zzrq);
	}

	/**
	 * Puts in the date range and market shared by the allotment, lottery and delivery queries;
	 * each caller then adds one field of its own.
	 */
	private MDBF newDateQuery(String qsrq, String zzrq, int market) {
		MDBF dbf = newRequest();
		dbf.AddFieldString(31, qsrq);
		dbf.AddFieldString(32, zzrq);
		dbf.AddFieldINT(7, market);
		return dbf;
	}

	//新股配号
	@Override
	public int Request_QueryNewStock(String qsrq, String zzrq, String phdm, int market) {
		// phdm travels in field 8, the field that holds a security code in the other requests.
		MDBF dbf = newDateQuery(qsrq, zzrq, market);
		dbf.AddFieldString(8, phdm);
		return AddRequest(146, 14, dbf);
	}

	//中签查询
	@Override
	public int Request_QueryZhongQian(String qsrq, String zzrq, String zqdm, int market) {
		MDBF dbf = newDateQuery(qsrq, zzrq, market);
		dbf.AddFieldString(8, zqdm);
		return AddRequest(146, 15, dbf);
	}

	//交割单，flag放在20
	@Override
	public int Request_QueryJiaoGe(String qsrq, String zzrq, int flag, int market) {
		// flag goes as an int in field 20 rather than as a code in 8, unlike the two queries
		// above.
		MDBF dbf = newDateQuery(qsrq, zzrq, market);
		dbf.AddFieldINT(20, flag);
		return AddRequest(146, 16, dbf);
	}

	//适当性查询
	@Override
	public int Request_TS_Query_19(String zqdm, int market) {
		// This is the check run before a suitability order: it sends only code and market, under
		// child 19.
		MDBF dbf = newRequest();
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		return AddRequest(146, 19, dbf);
	}

	//适当性协议查询：22 xysy, 30 jjgsdm, 20 jjzh
	@Override
	public int Request_TS_Query_21(int xysy, String jjgsdm, String jjzh) {
		MDBF dbf = newRequest();
		dbf.AddFieldINT(22, xysy);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(20, jjzh);
		return AddRequest(146, 21, dbf);
	}

	//适当性协议签署：5, 7, 22 xysy, 30 jjgsdm, 20 jjzh, 8 jjdm, 23 dzlb, 24 ip, 25 mac
	@Override
	public int Request_TS_22(String gdzh, int market, int xysy, String jjgsdm, String jjzh, String jjdm, int dzlb,
			String local_ip, String mac_address) {
		// The ip and mac strings are sent as the caller passes them. The holder account and market
		// come first, and the agreement fields follow as in the 21 query.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldINT(22, xysy);
		dbf.AddFieldString(30, jjgsdm);
		dbf.AddFieldString(20, jjzh);
		dbf.AddFieldString(8, jjdm);
		dbf.AddFieldINT(23, dzlb);
		dbf.AddFieldString(24, local_ip);
		dbf.AddFieldString(25, mac_address);
		return AddRequest(146, 22, dbf);
	}

	/**
	 * Bank transfer fields: 20 yhbm, 22 yhzh, 6 hbdm, 33 amount, 34 direction (1 bank to
	 * securities, 0 securities to bank), 36 fund password, 37 bank password, 35 serial number.
	 * An empty bank code or serial number (callers pass null) means all.
	 */
	@Override
	public int Request_YZZZ_QueryBankAccount(String yhbm) {
		// Child 40 sends only the bank code. The transfer 41, balance 43 and history 44 requests
		// below share its field numbers.
		MDBF dbf = newRequest();
		dbf.AddFieldString(20, yhbm);
		return AddRequest(146, 40, dbf);
	}

	@Override
	public int Request_YZZZ_Transfer(String yhbm, String yhzh, int hbdm, String fsje, int zzfx, String zjmm,
			String yhmm) {
		// The amount fsje stays a string. zzfx is sent as given with no check that it is 0 or 1.
		MDBF dbf = newRequest();
		dbf.AddFieldString(20, yhbm);
		dbf.AddFieldString(22, yhzh);
		dbf.AddFieldINT(6, hbdm);
		dbf.AddFieldString(33, fsje);
		dbf.AddFieldINT(34, zzfx);
		dbf.AddFieldString(36, zjmm);
		dbf.AddFieldString(37, yhmm);
		return AddRequest(146, 41, dbf);
	}

	@Override
	public int Request_YZZZ_QueryBankMoney(String yhbm, String yhzh, int hbdm, String yhmm, String zjmm) {
		// The balance query sends the same bank and password fields as a transfer, minus the
		// amount and direction.
		MDBF dbf = newRequest();
		dbf.AddFieldString(20, yhbm);
		dbf.AddFieldString(22, yhzh);
		dbf.AddFieldINT(6, hbdm);
		dbf.AddFieldString(36, zjmm);
		dbf.AddFieldString(37, yhmm);
		return AddRequest(146, 43, dbf);
	}

	@Override
	public int Request_YZZZ_QueryTransfer(String lsh) {
		// The transfer history is filtered only by the serial number in field 35.
		MDBF dbf = newRequest();
		dbf.AddFieldString(35, lsh);
		return AddRequest(146, 44, dbf);
	}

	/**
	 * Multi-account (三方存管) fields: 43 zhlx, 36 fund password, 47 source account, 48 target
	 * account, 33 amount, 6 bz, 42 hblb.
	 */
	@Override
	public int Request_DFCG_QueryBankAccount() {
		// Child 90 lists the linked accounts with the login fields alone.
		return AddRequest(146, 90, newRequest());
	}

	@Override
	public int Request_DFCG_Transfer(int zhlx, String zjmm, String out, String in, String zzje, int bz, int hblb) {
		// out and in are the source and target accounts in 47 and 48. zhlx and hblb are passed
		// through as ints without checks.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(43, zhlx);
		dbf.AddFieldString(36, zjmm);
		dbf.AddFieldString(47, out);
		dbf.AddFieldString(48, in);
		dbf.AddFieldString(33, zzje);
		dbf.AddFieldINT(6, bz);
		dbf.AddFieldINT(42, hblb);
		return AddRequest(146, 91, dbf);
	}

	//资金归集
	@Override
	public int Request_DFCG_TransferAll(String zjzh, int zhlx, String zjmm, int bz, int hblb) {
		// The caller's zjzh goes in 47, the source-account field of a transfer, and no target
		// field 48 is sent.
		MDBF dbf = newRequest();
		dbf.AddFieldString(47, zjzh);
		dbf.AddFieldINT(43, zhlx);
		dbf.AddFieldString(36, zjmm);
		dbf.AddFieldINT(6, bz);
		dbf.AddFieldINT(42, hblb);
		return AddRequest(146, 92, dbf);
	}

	@Override
	public int Request_DFCG_QueryTodayDetail() {
		return AddRequest(146, 93, newRequest());
	}

	//融资融券列表查询：5 gdzh, 8 zqdm, 7 market, 6 bz, 11/12
	private int RZRQ_Query(int child, String gdzh, String zqdm, int market, int bz, int start, int num) {
		// Empty codes and a zero market or bz are still sent, so every margin list query carries
		// the same field set. For example, Request_RZRQ_Query_DanBao("600000", 1, 0, 20) goes out
		// as child 111 with gdzh "", bz 0, start 0 and num 20.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldINT(6, bz);
		dbf.AddFieldINT(11, start);
		dbf.AddFieldINT(12, num);
		return AddRequest(146, child, dbf);
	}

	//担保券
	@Override
	public int Request_RZRQ_Query_DanBao(String zqdm, int market, int start, int num) {
		// The collateral and target-security lists take no currency from the caller, so bz is sent
		// as 0 and gdzh as "".
		return RZRQ_Query(111, "", zqdm, market, 0, start, num);
	}

	//标的券
	@Override
	public int Request_RZRQ_Query_BiaoDi(String zqdm, int market, int start, int num) {
		return RZRQ_Query(112, "", zqdm, market, 0, start, num);
	}

	//融资负债
	@Override
	public int Request_RZRQ_Query_RZFuZhai(String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(113, "", zqdm, market, bz, start, num);
	}

	//融券负债
	@Override
	public int Request_RZRQ_Query_RQFuZhai(String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(114, "", zqdm, market, bz, start, num);
	}

	//资产负债
	@Override
	public int Request_RZRQ_Query_ZCFuZhai(int bz) {
		// The asset and liability summary is not paged; it sends only the currency bz, under child
		// 115.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(6, bz);
		return AddRequest(146, 115, dbf);
	}

	//未平仓合约
	@Override
	public int Request_RZRQ_Query_WPCContract(int bz, int start, int num) {
		// The contract lists send an empty code and market 0. Only the currency and paging come
		// from the caller.
		return RZRQ_Query(117, "", "", 0, bz, start, num);
	}

	//已平仓合约
	@Override
	public int Request_RZRQ_Query_YPCContract(int bz, int start, int num) {
		return RZRQ_Query(118, "", "", 0, bz, start, num);
	}

	//融资信用
	@Override
	public int Request_RZRQ_Query_RZXinYong(String gdzh, String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(120, gdzh, zqdm, market, bz, start, num);
	}

	//融券信用
	@Override
	public int Request_RZRQ_Query_RQXinYong(String gdzh, String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(121, gdzh, zqdm, market, bz, start, num);
	}

	//融资明细
	@Override
	public int Request_RZRQ_Query_RZDetail(String gdzh, String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(124, gdzh, zqdm, market, bz, start, num);
	}

	//融券明细
	@Override
	public int Request_RZRQ_Query_RQDetail(String gdzh, String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(125, gdzh, zqdm, market, bz, start, num);
	}

	//当日负债流水
	@Override
	public int Request_RZRQ_Query_TodayFuZhai(int start, int num) {
		// Today's debt flow sends every filter as blank or 0; only start and num vary.
		return RZRQ_Query(127, "", "", 0, 0, start, num);
	}

	//历史负债流水
	@Override
	public int Request_RZRQ_Query_HisFuZhai(int start, int num, String qsrq, String zzrq) {
		// This builds its own record because it needs the date range and none of the filter fields
		// RZRQ_Query adds.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(11, start);
		dbf.AddFieldINT(12, num);
		dbf.AddFieldString(31, qsrq);
		dbf.AddFieldString(32, zzrq);
		return AddRequest(146, 128, dbf);
	}

	//直接还券，hqsl放在21
	@Override
	public int Request_RZRQ_ZJHQ(String gdzh, String wtbh, String zqdm, int market, String hqsl) {
		// The contract is named by wtbh in 10, and the quantity hqsl stays a string in 21.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(10, wtbh);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(21, hqsl);
		return AddRequest(146, 132, dbf);
	}

	//单只证券负债
	@Override
	public int Request_RZRQ_Query_StockFuZhai(String gdzh, String zqdm, int market, int mmlb) {
		// mmlb goes in field 20, the same place newEntrust puts it for orders.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldINT(20, mmlb);
		return AddRequest(146, 134, dbf);
	}

	/**
	 * Collateral transfer: 5, 8, 7, 40 own branch, 41 own seat, 42 other fund account, 43 other
	 * holder account, 44 other branch, 45 other seat, 21 quantity, 46 pcbz, 47 direction.
	 */
	@Override
	public int Request_RZRQ_DBPHZ(String gdzh, String zqdm, int market, String bfyybdm, String bfxwhdm,
			String dfzjzh, String dfgdzh, String dfyybdm, String dfxwhdm, String ghsl, int pcbz, int hzlx) {
		// The bf fields describe this side and the df fields the other side. ghsl is a string
		// while pcbz and hzlx are ints.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(40, bfyybdm);
		dbf.AddFieldString(41, bfxwhdm);
		dbf.AddFieldString(42, dfzjzh);
		dbf.AddFieldString(43, dfgdzh);
		dbf.AddFieldString(44, dfyybdm);
		dbf.AddFieldString(45, dfxwhdm);
		dbf.AddFieldString(21, ghsl);
		dbf.AddFieldINT(46, pcbz);
		dbf.AddFieldINT(47, hzlx);
		return AddRequest(146, 135, dbf);
	}

	//直接还款：5 gdzh, 10 wtbh, 31 fzrq, 6 bz, 20 hkfs, 21 hksl
	@Override
	public int Request_RZRQ_ZJHK(String gdzh, String wtbh, String fzrq, int bz, int hkfs, String hksl) {
		// fzrq is sent in field 31, the field that holds a start date in the list queries. hkfs is
		// an int and hksl a string.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(10, wtbh);
		dbf.AddFieldString(31, fzrq);
		dbf.AddFieldINT(6, bz);
		dbf.AddFieldINT(20, hkfs);
		dbf.AddFieldString(21, hksl);
		return AddRequest(146, 131, dbf);
	}

	//担保品划转撤单：5, 8, 7, 40 bfyybdm, 10 wtbh
	@Override
	public int Request_RZRQ_DBPHZDisEntrust(String gdzh, String zqdm, int market, String bfyybdm, String wtbh) {
		// The transfer to cancel is named by wtbh together with this side's branch code in 40.
		MDBF dbf = newRequest();
		dbf.AddFieldString(5, gdzh);
		dbf.AddFieldString(8, zqdm);
		dbf.AddFieldINT(7, market);
		dbf.AddFieldString(40, bfyybdm);
		dbf.AddFieldString(10, wtbh);
		return AddRequest(146, 136, dbf);
	}

	//担保品划转流水
	@Override
	public int Request_RZRQ_Query_DBPHZLS(String gdzh, String zqdm, int market, int bz, int start, int num) {
		// The collateral transfer history reuses the shared list body with child 139.
		return RZRQ_Query(139, gdzh, zqdm, market, bz, start, num);
	}

	//资产负债2
	@Override
	public int Request_RZRQ_Query_ZCFuZhai_137(int bz) {
		// This sends the same record as Request_RZRQ_Query_ZCFuZhai but under child 137.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(6, bz);
		return AddRequest(146, 137, dbf);
	}

	//信用持仓
	@Override
	public int Request_RZRQ_Query_XinYongHold_138(String zqdm, int market, int bz, int start, int num) {
		return RZRQ_Query(138, "", zqdm, market, bz, start, num);
	}

	//合同签署：8 产品代码，27 合同编号
	@Override
	public int Request_FINANCE_40(String cpdm, String htdm) {
		// Finance contract requests go under main type 148 instead of 146, so their replies arrive
		// under 148 as well.
		MDBF dbf = newRequest();
		dbf.AddFieldString(8, cpdm);
		dbf.AddFieldString(27, htdm);
		return AddRequest(148, 40, dbf);
	}

	//合同文本，xysy放在22
	@Override
	public int Request_FINANCE_44(String cpdm, String htdm, int xysy) {
		// xysy tells which agreement text to fetch for the product and contract given in 8 and 27.
		MDBF dbf = newRequest();
		dbf.AddFieldString(8, cpdm);
		dbf.AddFieldString(27, htdm);
		dbf.AddFieldINT(22, xysy);
		return AddRequest(148, 44, dbf);
	}

	//客户信息查询，flag_qwxx放在20
	@Override
	public int Request_Trade_Query_200(int flag_qwxx) {
		// The customer information query sends only flag_qwxx on top of the login fields.
		MDBF dbf = newRequest();
		dbf.AddFieldINT(20, flag_qwxx);
		return AddRequest(146, 200, dbf);
	}

	//客户信息修改，字段与200的返回相同，last_dlzt放在46
	@Override
	public int Request_Trade_201(String name, String identifyNo, String address, String zip, String email,
			String phone, String mobilephone, String zy, String last_dlzt, String notice) {
		// name, address and zy go through AddFieldStringW, the rest through AddFieldString. notice
		// is added to 45 before last_dlzt to 46, the reverse of the parameter order, so check the
		// field ids when editing.
		MDBF dbf = newRequest();
		dbf.AddFieldStringW(21, name);
		dbf.AddFieldString(23, identifyNo);
		dbf.AddFieldStringW(24, address);
		dbf.AddFieldString(25, zip);
		dbf.AddFieldString(26, email);
		dbf.AddFieldString(27, phone);
		dbf.AddFieldString(28, mobilephone);
		dbf.AddFieldStringW(44, zy);
		dbf.AddFieldString(45, notice);
		dbf.AddFieldString(46, last_dlzt);
		return AddRequest(146, 201, dbf);
	}
}
