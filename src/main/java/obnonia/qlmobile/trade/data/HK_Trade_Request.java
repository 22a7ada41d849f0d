/*
 * Builds trade requests by overriding each Trade_Request builder. Every method creates a fresh
 * MDBF, fills it with numbered fields, and passes it to the inherited AddRequest along with 146
 * and a per-operation number. The method returns whatever AddRequest returns. ZJZH at id 1 and
 * DLPassWord at id 16, both read from mMyApp.m_AccountInfo, go into every builder except
 * Request_ChangePsw, which puts only ZJZH. PassWord at id 2 is added by only some builders.
 * Nothing is kept between calls, so each request carries whatever m_AccountInfo holds at the
 * moment it is built.
 */
package obnonia.qlmobile.trade.data;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;

public class HK_Trade_Request extends Trade_Request {
    
    /**
     * mMyApp, which every builder below reads, is not declared in this class and so comes from
     * Trade_Request or one of its ancestors; the constructor only forwards app upward.
     */
    public HK_Trade_Request(QLMobile app)
    {
        super(app);
    }
    
    //资金查询
    @Override
    public int Request_QueryMoney()
    {
        // Takes no arguments of its own: the request holds only the account fields at ids 1, 2 and
        // 16 and is sent under operation number 2.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        return AddRequest(146, 2, dbf);
    }
    
    //股票查询
    @Override
    public int Request_QueryStock(String code, int market)
    {
        // Unlike Request_QueryMoney, this request leaves out PassWord at id 2. The market goes in
        // as an int at id 7 and the code as a string at id 8.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(7, market);
        dbf.AddFieldString(8, code);
        // ids of the fields wanted in the reply, zero-terminated
        byte[] array = new byte[12];
        // Eleven ids fill indexes 0 to 10. Index 11 is never written and keeps Java's default 0,
        // which supplies the terminator. To add one more id, the array must grow to 13, or the new
        // id would overwrite that terminator.
        array[0] = 9;
        array[1] = 7;
        array[2] = 31;
        array[3] = 21;
        array[4] = 25;
        array[5] = 6;
        array[6] = 34;
        array[7] = 50;
        array[8] = 40;
        array[9] = 35;
        array[10] = 15;
        // The id list is sent under field id 0 through the AddFieldString overload that takes a
        // byte array rather than a String.
        dbf.AddFieldString(0, array);
        return AddRequest(146, 20, dbf);
    }
    
    @Override    //查询成交
    public int Request_QueryBargain(int start ,int num)
    {
        // start and num go in unchanged at ids 11 and 12; for example, start 0 and num 20 send 0
        // and 20. The same id pair is used by the history, holding, merge, SList and MList
        // queries.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        return AddRequest(146, 3, dbf);
    }
    
    @Override    //查询历史成交
    public int Request_QueryHistoryBargain(int start,int num,String qsrq,String zzrq)
    {
        // The date pair goes in at ids 31 and 32 here and in Request_QueryBargainMerge. Same-named
        // dates go to 20 and 21 in SList, MList and IPO_Query_Appliable, and to 53 and 54 in
        // KXCT_82. Ids belong to each operation, so a copied builder must keep its own ids.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        dbf.AddFieldString(31, qsrq);
        dbf.AddFieldString(32,zzrq);
        return AddRequest(146, 4, dbf);
    }
    
    @Override    //查询持仓
    public int Request_QueryHoldStock(int start, int num)
    {
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        // The market is fixed at 0 here instead of being taken from the caller.
        dbf.AddFieldINT(7, 0);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        
        return AddRequest(146, 10, dbf);
    }
    
    @Override    //最大委托可买可卖数量查询
    public int Request_QueryMaxNum(String gdzh, int market, String zqdm, String wtjg, int mmlb,int hbdm,int zqlb,int jypb)
    {
        // gdzh is supplied by the caller here, while Request_Entrust_HK looks it up itself. In
        // this request wtjg sits at id 20 and mmlb at id 21, the reverse of the order-entry
        // builders.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(5, gdzh);
        dbf.AddFieldINT(7, market);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldString(20, wtjg);
        dbf.AddFieldINT(21, mmlb);
        dbf.AddFieldINT(6,hbdm);
        // A jypb of -1 leaves id 30 out of the request entirely, so no value is sent. Any other
        // value, including 0, is added as given.
        if (jypb != -1)
        {
           dbf.AddFieldINT(30, jypb);
        }
        return AddRequest(146, 26, dbf);
    }

    //港股委托
    @Override
    public int Request_Entrust_HK(
        int mmlb, String zqdm, String wtjg, int wtsl, int market, int jypb, int unit,int hbdm)
    {
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        // The gdzh value is not a parameter here; it comes from getAccount for the given market
        // and is added at id 5 as returned.
        String gdzh = mMyApp.m_AccountInfo.getAccount(market);
        dbf.AddFieldString(5, gdzh);
        // The layout is mmlb at 20, zqdm at 8, wtsl at 21 and wtjg at 22. Request_ChangeEntrust,
        // Request_Entrust_US and Request_QueryTax repeat this layout. jypb at 23, unit at 26 and
        // hbdm at 6 are added only in this request.
        dbf.AddFieldINT(20, mmlb);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldINT(21, wtsl);
        dbf.AddFieldString(22, wtjg);
        dbf.AddFieldINT(7, market);
        dbf.AddFieldINT(23, jypb);
        dbf.AddFieldINT(26, unit);
        dbf.AddFieldINT(6, hbdm);
        return AddRequest(146, 32, dbf);
    }
    
    @Override    //撤单
    public int Request_DisEntrust(String gdzh, String wtbh, String wtrq,String zqdm, int scdm, int mmlb,int wtsl,String wtjg,int jypb)
    {
        // scdm goes in at id 7, the id the other builders use for market. The mmlb, wtsl, wtjg and
        // jypb values move to ids 25, 22, 23 and 24, which differ from the order-entry layout.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(7, scdm);
        dbf.AddFieldString(5, gdzh);
        dbf.AddFieldString(10, wtbh);
        dbf.AddFieldString(8,zqdm);
        dbf.AddFieldINT(25, mmlb);
        dbf.AddFieldINT(22,wtsl);
        dbf.AddFieldString(23,wtjg);
        dbf.AddFieldINT(24, jypb);
        return AddRequest(146, 28, dbf);
    }
    
    //更改委托
    @Override
    public int Request_ChangeEntrust(String wtbh, String zqdm, String wtjg, int wtsl, int mmlb)
    {
        // The order is identified by wtbh at id 10. No market or account field beyond the three
        // account values is sent, and the request goes under operation number 31.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(10, wtbh);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldString(22, wtjg);
        dbf.AddFieldINT(21, wtsl);
        dbf.AddFieldINT(20, mmlb);
        return AddRequest(146, 31, dbf);
    }
    //更改委托
    @Override
    public int Request_ChangeEntrust_US(String wtbh, String zqdm, String wtjg, int wtsl, int mmlb, int market, int jypb, int bz)
    {
        // Sends the same fields and the same operation number 31 as Request_ChangeEntrust, and
        // adds market at 7, bz at 6, and jypb at 60 rather than the 23 used in Request_Entrust_HK.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(10, wtbh);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldString(22, wtjg);
        dbf.AddFieldINT(21, wtsl);
        dbf.AddFieldINT(20, mmlb);
        dbf.AddFieldINT(7, market);
        dbf.AddFieldINT(60, jypb);
        dbf.AddFieldINT(6, bz);
        return AddRequest(146, 31, dbf);
    }

    @Override    //查询成交汇总
    public int Request_QueryBargainMerge(int start,int num,String qsrq, String zzrq)
    {
        // Matches Request_QueryHistoryBargain except that PassWord at id 2 is left out and the
        // operation number is 11.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        dbf.AddFieldString(31, qsrq);
        dbf.AddFieldString(32,zzrq);
        return AddRequest(146, 11, dbf);
    }

    @Override
    public int Request_QuerySList(int start,int num,String qsrq, String zzrq)
    {
        // Request_QuerySList and Request_QueryMList build identical field sets and differ only in
        // operation number, 12 here and 13 below.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        dbf.AddFieldString(20, qsrq);
        dbf.AddFieldString(21,zzrq);
        return AddRequest(146, 12, dbf);
    }

    @Override
    public int Request_QueryMList(int start,int num,String qsrq, String zzrq)
    {
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(11, start);
        dbf.AddFieldINT(12, num);
        dbf.AddFieldString(20, qsrq);
        dbf.AddFieldString(21,zzrq);
        return AddRequest(146, 13, dbf);
    }

    @Override    //密码修改
    public int Request_ChangePsw(int mmms,int mmlb,String ydlmm,String xdlmm, String yjymm,String xjymm)
    {
        // This is the only builder that omits both PassWord and DLPassWord from m_AccountInfo. The
        // old and new values travel as arguments at ids 20 to 23, with mmms at 24 and mmlb at 25.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldINT(24, mmms);
        dbf.AddFieldINT(25, mmlb);
        dbf.AddFieldString(20,ydlmm);
        dbf.AddFieldString(21,xdlmm);
        dbf.AddFieldString(22, yjymm);
        dbf.AddFieldString(23,xjymm);
        return AddRequest(146, 30, dbf);
    }

    @Override    //交收费用
    public int Request_QueryExpense()
    {
        // Sends only the two account fields at ids 1 and 16 under operation number 34.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        return AddRequest(146, 34, dbf);
    }

    @Override
    public int Request_IPO_Query_Appliable(String qsrq,String zzrq){
        // The IPO queries use operation numbers 160 to 164. The four that take zqdm have identical
        // bodies apart from that number, each putting the code at id 8.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(20,qsrq);
        dbf.AddFieldString(21,zzrq);
        return AddRequest(146, 160, dbf);
    }

    @Override
    public int Request_IPO_Query_DetailInfo(String zqdm){
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(8,zqdm);
        return AddRequest(146, 161, dbf);
    }

    @Override
    public int Request_IPO_Query_Applied(String zqdm){
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(8,zqdm);
        return AddRequest(146, 162, dbf);
    }

    @Override
    public int Request_IPO_Query_BuyScheme(String zqdm){
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(8,zqdm);
        return AddRequest(146, 163, dbf);
    }

    @Override
    public int Request_IPO_Query_InterestRate(String zqdm){
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(8,zqdm);
        return AddRequest(146, 164, dbf);
    }
    @Override
    public int Request_IPO_Buy_NewStock(String zqdm,int sglb,String rzzs,String rzbl,String sqsl,String sqje,String sqfy,String yjje){
        // All amount and ratio values go in as strings at ids 41 to 45 and 63, so their formatting
        // is left to the caller; only sglb at id 40 is an int.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(8,zqdm);
        dbf.AddFieldINT(40,sglb);
        dbf.AddFieldString(41, rzzs);
        dbf.AddFieldString(42, rzbl);
        dbf.AddFieldString(43, sqsl);
        dbf.AddFieldString(44, sqje);
        dbf.AddFieldString(45, sqfy);
        dbf.AddFieldString(63, yjje);
        return AddRequest(146, 165, dbf);
    }

    //更改申购
    @Override
    public int Request_IPO_ChangeEntrust(String wth,String zqdm,int sglb,String rzzs,String rzbl,String sqsl,String sqje,String sqfy,String yjje){
        // Sends the same fields as Request_IPO_Buy_NewStock plus wth at id 10, which identifies
        // the existing application, under operation number 166.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(10,wth);
        dbf.AddFieldString(8,zqdm);
        dbf.AddFieldINT(40,sglb);
        dbf.AddFieldString(41, rzzs);
        dbf.AddFieldString(42, rzbl);
        dbf.AddFieldString(43, sqsl);
        dbf.AddFieldString(44, sqje);
        dbf.AddFieldString(45, sqfy);
        dbf.AddFieldString(63, yjje);
        return AddRequest(146, 166, dbf);
    }

    //撤销申购
    @Override
    public int Request_IPO_DisEntrust(String wth,String zqdm,int sglb,String rzzs,String rzbl,String sqsl,String sqje,String sqfy,String yjje){
        // The field set matches Request_IPO_ChangeEntrust exactly; only the operation number
        // differs, 167 instead of 166.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(10,wth);
        dbf.AddFieldString(8,zqdm);
        dbf.AddFieldINT(40,sglb);
        dbf.AddFieldString(41, rzzs);
        dbf.AddFieldString(42, rzbl);
        dbf.AddFieldString(43, sqsl);
        dbf.AddFieldString(44, sqje);
        dbf.AddFieldString(45, sqfy);
        dbf.AddFieldString(63, yjje);
        return AddRequest(146, 167, dbf);
    }

    //美股委托
    @Override
    public int Request_Entrust_US(
        int mmlb, String zqdm, String wtjg, int wtsl, int market)
    {
        // Unlike Request_Entrust_HK, this request sends no gdzh, jypb, unit or hbdm, only the
        // shared order layout plus market at id 7, under operation number 35.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(20, mmlb);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldINT(21, wtsl);
        dbf.AddFieldString(22, wtjg);
        dbf.AddFieldINT(7, market);
        return AddRequest(146, 35, dbf);
    }
    //费用查询
    @Override
    public int Request_QueryTax(int mmlb, String zqdm, String wtjg, int wtsl, int market, int bz, int jypb, String wtrq){
        // Builds the Request_Entrust_US layout and adds bz at 6, jypb at 23 and wtrq at 24, sent
        // under operation number 36.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(20, mmlb);
        dbf.AddFieldString(8, zqdm);
        dbf.AddFieldINT(21, wtsl);
        dbf.AddFieldString(22, wtjg);
        dbf.AddFieldINT(7, market);
        dbf.AddFieldINT(6, bz);
        dbf.AddFieldINT(23, jypb);
        dbf.AddFieldString(24, wtrq);
        return AddRequest(146, 36, dbf);
    }
    @Override
    public int Request_KXCT_80(int cqkfs, String yhbh){
    		// The KXCT builders send operation numbers 80 to 84, matching their method suffixes.
    		// cqkfs goes in as an int at id 51 and yhbh at id 20.
    		MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(51, cqkfs);
        dbf.AddFieldString(20,yhbh);
        return AddRequest(146, 80, dbf);
    }
    @Override
    public int Request_KXCT_81(int cqkfs, String czlx, int bz, String money, String yhbh, String yhzh, String date, String beizhu){
		// money goes in as a string at id 33, so its formatting is left to the caller. yhzh at 22,
		// date at 52 and beizhu at 66 are used only by this request.
		MDBF dbf = new MDBF();
		dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
		dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
		dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
		dbf.AddFieldINT(51, cqkfs);
		dbf.AddFieldString(50,czlx);
		dbf.AddFieldINT(6, bz);
		dbf.AddFieldString(33, money);
		dbf.AddFieldString(20, yhbh);
		dbf.AddFieldString(22,yhzh);
		dbf.AddFieldString(52, date);
		dbf.AddFieldString(66, beizhu);
        return AddRequest(146, 81, dbf);
    }
    @Override
    public int Request_KXCT_82(int bz, String qsrq, String zzrq){
        // bz is sent at id 6 and the date pair at ids 53 and 54.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(6, bz);
        dbf.AddFieldString(53, qsrq);
        dbf.AddFieldString(54, zzrq);
        return AddRequest(146, 82, dbf);
    }
    @Override
    public int Request_KXCT_83(int bz){
        // The only field beyond the three account values is bz at id 6.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldINT(6, bz);
        return AddRequest(146, 83, dbf);
    }

    @Override
    public int Request_KXCT_84(String lsh){
        // The single argument lsh is placed at id 35.
        MDBF dbf = new MDBF();
        dbf.AddFieldString(1, mMyApp.m_AccountInfo.ZJZH);
        dbf.AddFieldString(2, mMyApp.m_AccountInfo.PassWord);
        dbf.AddFieldString(16, mMyApp.m_AccountInfo.DLPassWord);
        dbf.AddFieldString(35, lsh);
        return AddRequest(146, 84, dbf);
    }
}
