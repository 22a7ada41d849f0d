/*
 * Holds one trading account's data, parsed from MDBF record sets by reading fixed column indexes.
 * Each Set method clears its own collection, then visits every record with Goto(i) and appends one
 * inner-class object per row; some also update a count field or a lookup map. The get methods do
 * linear scans over those lists, so they return stale or empty results until the matching Set
 * method has run. cur_OFAccountInfo is written by both SetAccountInfo and setOFAccountInfo, so
 * whichever runs later wins. BankNum is written by both bank loaders.
 */
package obnonia.qlmobile.trade.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * ClassName: AccountInfo
 * Description: 账户信息类
 */
public class AccountInfo {
	//////////////////////////////////////////////////////////////////
	public ArrayList<TradeFeeCal.stFeeInfo> stFee=new ArrayList<TradeFeeCal.stFeeInfo>();

	//////////////////////////////////////////////////////////////////
	public double [] m_CCSZ=new double[20];
	
	/**
	 * Zeroes all 20 slots in place and keeps the same array, so references to m_CCSZ stay valid;
	 * no other method in this class writes to it.
	 */
	public void resetCCSZ()
	{
		int n; for (n=0;n<m_CCSZ.length;n++) m_CCSZ[n]=0;
	}

	/**
	 * NeedTradePassword and FirstLogin are set only by SetAccountInfo, from columns 34 and 35 of
	 * the first record.
	 */
	public int NeedTradePassword;
	public int FirstLogin;  
	public String FirstLoginMsg;
	/**
	 * Bounds the loop in getAccount, so it must not exceed stockHolderInfo.size();
	 * SetStockHolderInfo sets it to the record count it just loaded, which keeps the two equal.
	 */
	public int StockHolderNum;
	/**
	 * Set by SetMultiBankInfo from the zjzh of a row whose zhlx is 1; with several such rows the
	 * last one wins, and with none it keeps its earlier value.
	 */
	public String ZJZH_JYTZ=new String();
	//资金账号
	public String ZJZH=new String(); 
	//姓名
	public String NAME=new String();

	//交易日期
	public String Trade_Date=new String();


	/**
	 * No method in this class assigns these fields; they hold whatever callers store in them.
	 */
	public String PassWord=new String();
	public String DLPassWord=new String();
	public String YYBDM=new String();
	public String IDCARD=new String(); 
	public String Address=new String(); 
	public String PostCode=new String(); 
	public String EMail=new String();
	public String Phone=new String();
	public String Mobile=new String();

//获取各种信息

	public String getAccount(int market) {
		// Returns the gdzh of the first holder whose jysc equals market, or an empty string when
		// none matches or nothing is loaded.
		String retval="";
		for(int i=0; i<StockHolderNum; i++){
			if(market == stockHolderInfo.get(i).jysc){
				retval = stockHolderInfo.get(i).gdzh;
				break;
			}
		}
		return retval;
	};

	/**
	 * Returns the first MoneyInfo whose currency code matches, or null when none does, so callers
	 * must check for null before using the result.
	 */
	public MoneyInfo getMoneyInfo(int type) {
		for(int i=0; i<moneyInfo.size(); i++)
		{
			if(type == moneyInfo.get(i).hbdm)return moneyInfo.get(i);
		}
		return null;
	};

	/**
	 * A non-static inner class, so each instance belongs to an AccountInfo; SetStockInfo creates
	 * one per holdings record.
	 */
	public class StockInfo {
		public int jysc;//交易市场
		public String scmc=new String();//市场名称
		public String zqdm=new String(); //证券代码
		public String zqmc=new String(); //证券名称
		public int zqye;  //证券余额
		public int kyye;  //可用余额
		public String ccjj=new String();  //持仓均价
		public String zxj=new String(); 
		public long zqye_for_zsz; //计算总资产用
		public String sszqsz=new String();//市值
		public String fdyk=new String();//浮动盈亏
		public String mrdj=new String(); //买入定价
		public String mcdj=new String(); //卖出定价
		public String ycdj=new String(); //预存定价
		public int wssye; //未上市余额
		public String wssjg=new String(); //未上市价格
		public String wsssz=new String(); //未上市市值
		public String ccbl=new String(); //持仓比例
		public String cbj=new String(); //成本价
		public int sskyyekz; //T0不允许卖出 1 不可卖
		public int hbdm; //币种代码
		public String hbmc=new String(); //币种名称

		public String ysxyk=new String(); //预售限盈亏
		public int dqygs;
		public String mrcb=new String(); //买入成本
		public String ykbl=new String(); //盈亏比例

		public String zxsz=new String(); // 最新市值
}

	/**
	 * One row from SetStockHolderInfo: gdzh comes from column 5, hbdm from column 6 and jysc from
	 * column 7.
	 */
	public class StockHolderInfo {
		public String gdzh=new String();
		public int jysc; 
		public int hbdm; 
	};

	/**
	 * All amounts are kept as the strings read from the record, and nothing here parses them; rows
	 * are matched by hbdm in getMoneyInfo and getAvailableMoney.
	 */
	public class MoneyInfo {
		public int hbdm;
		public String hbmc=new String();
		public String kyzj=new String();
		public String zjye=new String();
		public String zzc=new String();
		public String zsz=new String();
		public String djzj=new String();
		public String jsye=new String();
		public String xyed=new String();
		public String ajjz=new String();  //按计价折算市值
		public String qsszjz=new String();//忽略研报债券市值后的总资产
		public String kqzj=new String();
		public String zjye_for_zsz=new String();
		public String hl=new String();
	};

	/**
	 * Filled with the same column mapping by both SetBankInfo and SetBankInfo_KXCT; yhmmcd comes
	 * from column 29 and the flags from columns 23 to 28, 30 and 42.
	 */
	public class BankInfo {
		public String yhbm=new String();
		public String yhmc=new String();
		public String yhzh=new String();
		public String hbmc=new String();
		public int hbdm;
		public int yhmmcd;//银行密码长度代码
		public int cxmm_flag;
		public int qsmm_flag;
		public int qzy_zjmm_flag;
		public int qzy_yhmm_flag;
		public int yzq_zjmm_flag;
		public int yzq_yhmm_flag;
		public int xgyhmm_flag;
		public int cxzzjg_flag;
	};

	/**
	 * BankNum holds the record count of whichever bank loader ran last, because SetBankInfo and
	 * SetBankInfo_KXCT both assign it.
	 */
	public int BankNum;
	public int StockNum;
	public int multiBankNum;

	public ArrayList<MoneyInfo> moneyInfo=new ArrayList<MoneyInfo>();
	public ArrayList<StockHolderInfo> stockHolderInfo=new ArrayList<StockHolderInfo>();
	/**
	 * A separate shallow copy of _ary_stockInfo is published each load, so a list reference a
	 * caller obtained earlier keeps the old rows instead of being cleared.
	 */
	public ArrayList<StockInfo> stockInfo=new ArrayList<StockInfo>();
	private ArrayList<StockInfo> _ary_stockInfo=new ArrayList<StockInfo>();


	public ArrayList<BankInfo> bankInfo=new ArrayList<BankInfo>();
	public ArrayList<BankInfo> bankInfo_KXCT=new ArrayList<BankInfo>();
	public class MultiBankInfo {
		public String zjzh=new String();//资金账号
		public int zhlx;
		public String zhlxmc=new String();
		public String yhbm=new String();
		public String yhmc=new String();
		public String yhzh=new String();
		public int hbdm;
		public String hbmc=new String();
		public String zjye=new String();
		public String kqzj=new String();
		public String kyzj=new String();
		public int jszh_flag;
		public String jszhmc=new String();
	};
	public ArrayList<MultiBankInfo> multibankInfo=new ArrayList<MultiBankInfo>();
	
	/**
	 * Maps each bank name to the currency names of its rows; LinkedHashMap keeps banks in
	 * first-seen order, and a repeated row appends the same currency name again.
	 */
	public Map<String, ArrayList<String>> mapBankMoney = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Groups bank rows by currency code, with autoboxed Integer keys; rows keep their load order
	 * inside each list.
	 */
	public Map<Integer, ArrayList<BankInfo>> mapBankMoney_KXCT = new LinkedHashMap<Integer, ArrayList<BankInfo>>();
	
	/**
	 * Starts as an empty object, and this class only ever replaces it with a filled one, so it is
	 * never null here.
	 */
	public OFAccountInfo cur_OFAccountInfo=new OFAccountInfo();
	public class OFAccountInfo {
		public String OFAccount=new String();//场外账号
		public String TACode=new String();//基金公司代码
		public String TAName=new String();
		public String name=new String();
		public int certType=0;
		public String certCode=new String();
		public int sex=0;
		public String address=new String();
		public String postCode=new String();
		public String email=new String();
		public String phone=new String();
		public String headphone=new String();
	};
	/**
	 * This field shares its name with the inner class; Java picks the type in new OFAccountInfo()
	 * and the field in OFAccountInfo.clear().
	 */
	public ArrayList<OFAccountInfo> OFAccountInfo=new ArrayList<OFAccountInfo>();

	public class OFundInfo {
		public String jjzh=new String();//场外账号
		public String zqdm=new String();//证券代码
		public String zqmc=new String(); //证券名称
		public String sjfe=new String();
		public String kyfe=new String();
		public String ccjj=new String();
		public String zrjz=new String();
		public String jjsz=new String();//市值
		public String fdyk=new String();//浮动盈亏
		public String cbj=new String();
		public String mrcb=new String();
		public String jjgs=new String();
		public String jjgsmc=new String();
		public int fhfs;
	};
	/**
	 * Shares its name with the OFundInfo class; the context decides which one is meant, as with
	 * OFAccountInfo above.
	 */
	public ArrayList<OFundInfo> OFundInfo=new ArrayList<OFundInfo>();

	/**
	 * Filled by SetAccountInfo from columns 56, 59, 57 and 58 in that order.
	 */
	public String lastDate = new String();
	public String lastTime = new String();
	public String lastIP = new String();
	public String lastMAC = new String();

	public void SetAccountInfo(MDBF dbf){
		// Only the first record is read; any further rows in dbf are ignored.
		dbf.GotoFirst();
		ZJZH=dbf.GetFieldValueString(1);
		NAME=dbf.GetFieldValueString(23);
		YYBDM=dbf.GetFieldValueString(4);

		NeedTradePassword=dbf.GetFieldValueINT(34);
		FirstLogin=dbf.GetFieldValueINT(35);
		FirstLoginMsg=dbf.GetFieldValueString(50);
		Trade_Date = dbf.GetFieldValueString(21);
		lastDate=dbf.GetFieldValueString(56);
		lastTime=dbf.GetFieldValueString(59);
		lastIP=dbf.GetFieldValueString(57);
		lastMAC=dbf.GetFieldValueString(58);

		// Built from the same first record, with OFAccount set to ZJZH. TACode, TAName, certType
		// and sex keep their defaults because this record has no columns for them.
		OFAccountInfo info=new OFAccountInfo();

		info.OFAccount=ZJZH;
		info.name=dbf.GetFieldValueString(23);
		info.certCode=dbf.GetFieldValueString(28);
		info.address=dbf.GetFieldValueString(29);
		info.postCode=dbf.GetFieldValueString(30);
		info.email=dbf.GetFieldValueString(31);
		info.phone=dbf.GetFieldValueString(32);
		info.headphone=dbf.GetFieldValueString(33);

		// When ZJZH is empty the previous cur_OFAccountInfo is kept, including one set earlier by
		// setOFAccountInfo.
		if(info.OFAccount!=null && info.OFAccount.length()>0){
			cur_OFAccountInfo=info;
		}

	}

	public void SetStockHolderInfo(MDBF dbf){
		// Clearing first makes a reload replace the old holders rather than append to them;
		// StockHolderNum is updated only after the loop.
		stockHolderInfo.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			// Goto positions dbf on record i; every GetFieldValue call after it reads that record.
			dbf.Goto(i);
			StockHolderInfo si=new StockHolderInfo();
			si.gdzh=dbf.GetFieldValueString(5);
			si.jysc=dbf.GetFieldValueINT(7);
			si.hbdm=dbf.GetFieldValueINT(6);
			stockHolderInfo.add(si);
		}	
		StockHolderNum = num;
	}

	public void ClearBankInfo_KXCT(){
		// Empties both KXCT collections but leaves BankNum at its old count.
		if(bankInfo_KXCT!=null)bankInfo_KXCT.clear();
		if(mapBankMoney_KXCT!=null)mapBankMoney_KXCT.clear();
	}
	
	public void SetBankInfo_KXCT(MDBF dbf){
		bankInfo_KXCT.clear();
		mapBankMoney_KXCT.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			BankInfo bi=new BankInfo();
			bi.yhbm=dbf.GetFieldValueString(20);
			bi.yhmc=dbf.GetFieldValueString(21);
			bi.yhzh=dbf.GetFieldValueString(22);
			bi.hbdm=dbf.GetFieldValueINT(6);
			bi.hbmc=dbf.GetFieldValueString(15);
			bi.cxmm_flag=dbf.GetFieldValueINT(23);
			bi.qsmm_flag=dbf.GetFieldValueINT(42);
			bi.qzy_zjmm_flag=dbf.GetFieldValueINT(24);
			bi.qzy_yhmm_flag=dbf.GetFieldValueINT(25);
			bi.yzq_zjmm_flag=dbf.GetFieldValueINT(26);
			bi.yzq_yhmm_flag=dbf.GetFieldValueINT(27);
			bi.xgyhmm_flag=dbf.GetFieldValueINT(28);
			bi.yhmmcd=dbf.GetFieldValueINT(29);
			bi.cxzzjg_flag=dbf.GetFieldValueINT(30);



			// Logged once per row, so the count line repeats num times.
			L.d("BankInfo_KXCT", "count = " + num);
			L.d("BankInfo_KXCT", ""+bi.yhbm+", "+bi.yhmc+", "+bi.yhzh+", "+bi.hbdm + 
					", "+bi.hbmc+", "+bi.cxmm_flag+", "+bi.qsmm_flag+", "+bi.qzy_zjmm_flag+", "+bi.qzy_yhmm_flag+", "+
					bi.yzq_zjmm_flag+", "+bi.yzq_yhmm_flag+", "+bi.xgyhmm_flag+
					", "+bi.yhmmcd+", "+bi.cxzzjg_flag);


			bankInfo_KXCT.add(bi);
			// Example: rows with hbdm 1, 2, 1 give {1:[row0,row2], 2:[row1]}, while bankInfo_KXCT
			// keeps all three rows in order.
			ArrayList<BankInfo> list =mapBankMoney_KXCT.get(bi.hbdm);
			if (list!=null){
				list.add(bi);
			}else {
			    list = new ArrayList<BankInfo>();
				list.add(bi);
				mapBankMoney_KXCT.put(bi.hbdm, list);
			}
		}	
		BankNum = num;
	}

	public void SetBankInfo(MDBF dbf){
		bankInfo.clear();
		mapBankMoney.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			BankInfo bi=new BankInfo();
			bi.yhbm=dbf.GetFieldValueString(20);
			bi.yhmc=dbf.GetFieldValueString(21);
			bi.yhzh=dbf.GetFieldValueString(22);
			bi.hbdm=dbf.GetFieldValueINT(6);
			bi.hbmc=dbf.GetFieldValueString(15);
			bi.cxmm_flag=dbf.GetFieldValueINT(23);
			bi.qsmm_flag=dbf.GetFieldValueINT(42);
			bi.qzy_zjmm_flag=dbf.GetFieldValueINT(24);
			bi.qzy_yhmm_flag=dbf.GetFieldValueINT(25);
			bi.yzq_zjmm_flag=dbf.GetFieldValueINT(26);
			bi.yzq_yhmm_flag=dbf.GetFieldValueINT(27);
			bi.xgyhmm_flag=dbf.GetFieldValueINT(28);
			bi.yhmmcd=dbf.GetFieldValueINT(29);
			bi.cxzzjg_flag=dbf.GetFieldValueINT(30);

			L.d("BankInfo", "count = " + num);
			L.d("BankInfo", ""+bi.yhbm+", "+bi.yhmc+", "+bi.yhzh+", "+bi.hbdm + 
					", "+bi.hbmc+", "+bi.cxmm_flag+", "+bi.qsmm_flag+", "+bi.qzy_zjmm_flag+", "+bi.qzy_yhmm_flag+", "+
					bi.yzq_zjmm_flag+", "+bi.yzq_yhmm_flag+", "+bi.xgyhmm_flag+
					", "+bi.yhmmcd+", "+bi.cxzzjg_flag);


			bankInfo.add(bi);
			// Example: rows (bank A, RMB), (bank A, USD), (bank B, RMB) give {A:[RMB, USD],
			// B:[RMB]}.
			ArrayList<String> list =mapBankMoney.get(bi.yhmc);
			if (list!=null){
				list.add(bi.hbmc);
			}else {
			    list = new ArrayList<String>();
				list.add(bi.hbmc);
				mapBankMoney.put(bi.yhmc, list);
			}
		}	
		BankNum = num;
	}

	public void SetMultiBankInfo(MDBF dbf){
		multibankInfo.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			MultiBankInfo bi=new MultiBankInfo();
			bi.zjzh=dbf.GetFieldValueString(1);
			bi.zhlx=dbf.GetFieldValueINT(43);
			bi.zhlxmc=dbf.GetFieldValueString(44);
			bi.yhbm=dbf.GetFieldValueString(20);
			bi.yhmc=dbf.GetFieldValueString(21);
			bi.yhzh=dbf.GetFieldValueString(22);
			bi.hbdm=dbf.GetFieldValueINT(6);
			bi.hbmc=dbf.GetFieldValueString(15);
			bi.zjye=dbf.GetFieldValueString(40);
			bi.kqzj=dbf.GetFieldValueString(45);
			bi.kyzj=dbf.GetFieldValueString(46);
			bi.jszh_flag=dbf.GetFieldValueINT(47);
			bi.jszhmc=dbf.GetFieldValueString(48);

			// Only rows with account type 1 update ZJZH_JYTZ; other rows are still added to
			// multibankInfo.
			if(bi.zhlx==1){
				ZJZH_JYTZ=bi.zjzh;
			}

			L.d("multiBankInfo", "count = " + num);
			L.d("multiBankInfo", ""+bi.zjzh+", "+bi.zhlxmc+", "+bi.yhbm+ 
					", "+bi.yhbm+", "+bi.yhmc+", "+bi.yhzh+", "+bi.hbdm+
					", "+bi.hbmc+", "+bi.zjye+", "+bi.kqzj+", "+bi.kyzj+", "+
					bi.jszh_flag+", "+bi.jszhmc);

			multibankInfo.add(bi);
		}	
		multiBankNum = num;
	}

	/**
	 * Keeps no separate count field; moneyInfo.size() is the number of currencies loaded.
	 */
	public void SetMoneyInfo(MDBF dbf){
		moneyInfo.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			MoneyInfo mi=new MoneyInfo();
			mi.hbdm = dbf.GetFieldValueINT(6); // 币种代码
			mi.hbmc = dbf.GetFieldValueString(15); // 币种名称
			mi.zjye = dbf.GetFieldValueString(20); // 资金余额
			mi.kyzj = dbf.GetFieldValueString(21); // 可用资金
			mi.zzc = dbf.GetFieldValueString(22); // 总资产
			mi.zsz = dbf.GetFieldValueString(23); // 总市值
			mi.djzj = dbf.GetFieldValueString(24); // 冻结资金
			mi.jsye = dbf.GetFieldValueString(25);
			mi.xyed = dbf.GetFieldValueString(26); // 信用额度
			mi.ajjz = dbf.GetFieldValueString(27); //按计价折算市值   		
			mi.qsszjz=dbf.GetFieldValueString(28);//忽略研报债券市值后的总资产
			mi.kqzj=dbf.GetFieldValueString(29);
			mi.zjye_for_zsz=dbf.GetFieldValueString(34);
			mi.hl=dbf.GetFieldValueString(31);
			moneyInfo.add(mi);	
		}		
	}

	/**
	 * Uses the same lookup as getMoneyInfo but returns kyzj, or an empty string instead of null
	 * when no currency matches.
	 */
	public String getAvailableMoney(int MoneyType) {

		MoneyInfo mi = null;
		String retval="";
		for(int i=0; i<moneyInfo.size(); i++)
		{
			mi = moneyInfo.get(i);
			if(mi.hbdm==MoneyType) {
				retval = mi.kyzj;
				break;
			}
		}
		return retval;
	};

	public void SetStockInfo(MDBF dbf){
		// Rows are built in the private list first, and stockInfo is replaced only after every row
		// has been read.
		_ary_stockInfo.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			StockInfo si=new StockInfo();
			si.jysc=dbf.GetFieldValueINT(7);// 市场代码
			si.scmc=dbf.GetFieldValueString(17);// 市场名称
			si.zqdm=dbf.GetFieldValueString(8); //证券代码
			si.zqmc=dbf.GetFieldValueString(9); //证券名称
			si.zqye=dbf.GetFieldValueINT(21);  //证券余额
			si.kyye=dbf.GetFieldValueINT(22);  //可用余额
			si.ccjj=dbf.GetFieldValueString(23);  //持仓均价
			si.zxj=dbf.GetFieldValueString(24);  //最新价
			si.sszqsz=dbf.GetFieldValueString(25);  //市值
			si.fdyk=dbf.GetFieldValueString(26);  //浮动盈亏
			si.mrdj=dbf.GetFieldValueString(27);  //买入定价
			si.mcdj=dbf.GetFieldValueString(28);  //卖出定价
			si.ycdj=dbf.GetFieldValueString(29);  //预存定价
			si.wssye=dbf.GetFieldValueINT(30);  //未上市余额
			si.wssjg=dbf.GetFieldValueString(31);  //未上市价格
			si.wsssz=dbf.GetFieldValueString(32);  //未上市市值
			si.ccbl=dbf.GetFieldValueString(33);  //持仓比例
			si.cbj=dbf.GetFieldValueString(34);  //成本价
			si.sskyyekz=dbf.GetFieldValueINT(35);  //T0不允许卖出 1 不可卖
			si.hbdm=dbf.GetFieldValueINT(6);  //币种代码
			si.hbmc=dbf.GetFieldValueString(15);  //币种名称
			si.ysxyk=dbf.GetFieldValueString(36);
			si.dqygs=dbf.GetFieldValueINT(37);
			si.mrcb=dbf.GetFieldValueString(38);
			si.ykbl=dbf.GetFieldValueString(39);

			// Only zxj and cbj are passed through STD.ValueString with 3; the other price strings
			// stay as read.
			si.zxj = STD.ValueString(si.zxj, 3);
			si.cbj = STD.ValueString(si.cbj, 3);
			si.zqye_for_zsz=dbf.GetFieldValueINT(84);

			_ary_stockInfo.add(si);	
		}		
		// The clone is a new list holding the same StockInfo objects.
		stockInfo = (ArrayList<StockInfo>) _ary_stockInfo.clone();
		StockNum=num;
	}

	/**
	 * Fee rules are rebuilt from scratch each call; every row becomes one TradeFeeCal.stFeeInfo in
	 * record order.
	 */
	public void SetFeeInfo(MDBF dbf){
		stFee.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			String strSFBL =dbf.GetFieldValueString(22);
			String strZDSF =dbf.GetFieldValueString(23);
			String strZXSF =dbf.GetFieldValueString(24);

			// Empty strings are replaced with "0" so that Double.valueOf does not throw on ""; for
			// example an empty rate becomes 0.0. A non-empty, non-numeric value still throws
			// NumberFormatException.
			if ( strSFBL.length() <= 0)
				strSFBL = "0";

			if ( strZDSF.length() <= 0)
				strZDSF = "0";

			if ( strZXSF.length() <= 0)
				strZXSF = "0";
			dbf.GetFieldValueINT(6);
			// The int column values are widened to long to match the stFeeInfo constructor.
			long lExchangeNum = dbf.GetFieldValueINT(7);
			long lMoneyType = dbf.GetFieldValueINT(6);
			long BSType = dbf.GetFieldValueINT(21);
			double dFeeRate = Double.valueOf(strSFBL);
			double MaxFee = Double.valueOf(strZDSF);
			double MinFee = Double.valueOf(strZXSF);
			String szFeeName = dbf.GetFieldValueString(20);
			TradeFeeCal.stFeeInfo si = new TradeFeeCal.stFeeInfo (lExchangeNum, lMoneyType, BSType, dFeeRate, MaxFee, MinFee, szFeeName);
			stFee.add(si);	
		}		

	}

	/**
	 * Every row with a non-empty account replaces cur_OFAccountInfo, so the last such row
	 * overrides the one SetAccountInfo set.
	 */
	public void setOFAccountInfo(MDBF dbf){
		OFAccountInfo.clear();
		int num=dbf.GetRecNum() ;
		// Logged at error level even on success, once per call.
		L.e("AccountInfo", "setOFAccountInfo--->num = " + num);
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			OFAccountInfo info=new OFAccountInfo();

			info.OFAccount=dbf.GetFieldValueString(20);
			info.TACode=dbf.GetFieldValueString(30);
			info.TAName=dbf.GetFieldValueString(31);
			info.name=dbf.GetFieldValueString(79);
			info.certType=dbf.GetFieldValueINT(80);
			info.certCode=dbf.GetFieldValueString(81);
			info.sex=dbf.GetFieldValueINT(82);
			info.address=dbf.GetFieldValueString(83);
			info.postCode=dbf.GetFieldValueString(84);
			info.email=dbf.GetFieldValueString(85);
			info.phone=dbf.GetFieldValueString(86);
			info.headphone=dbf.GetFieldValueString(89);

			if(info.OFAccount!=null && info.OFAccount.length()>0){
				cur_OFAccountInfo=info;
			}

			L.d("AccountInfo", "setOFAccountInfo--->num = " + num+", "+info.OFAccount+", "+info.TACode+", "+info.TAName +
					", "+info.name+", "+info.certType+", "+info.certCode+", "+info.sex+", "+info.address+", "+
					info.postCode+", "+info.email+", "+info.phone+", "+info.headphone);

			OFAccountInfo.add(info);	
		}		


	}

	/**
	 * Matches TACode exactly, since compareTo is 0 only for equal strings; returns an empty string
	 * when nothing matches. A null argument throws NullPointerException if any entry is present.
	 */
	public String getOFAccount(String TACode) {
		String retval="";

		for(int i=0; i<OFAccountInfo.size(); i++)
		{
			if(OFAccountInfo.get(i).TACode.compareTo(TACode)==0){
				retval = OFAccountInfo.get(i).OFAccount;
				break;
			}

		}
		return retval;
	}

	/**
	 * Clears and reloads the fund holdings; no count field is kept, so OFundInfo.size() is the
	 * count.
	 */
	public void SetOFundInfo(MDBF dbf){
		OFundInfo.clear();
		int num=dbf.GetRecNum() ;
		for(int i=0;i<num;i++){
			dbf.Goto(i);
			OFundInfo si=new OFundInfo();
			si.jjzh=dbf.GetFieldValueString(20);
			si.sjfe=dbf.GetFieldValueString(38);
			si.kyfe=dbf.GetFieldValueString(39);
			si.zqdm=dbf.GetFieldValueString(8); //证券代码
			si.zqmc=dbf.GetFieldValueString(9); //证券名称
			si.ccjj=dbf.GetFieldValueString(40);  //持仓均价
			si.zrjz=dbf.GetFieldValueString(41);
			si.jjsz=dbf.GetFieldValueString(42);  //市值
			si.fdyk=dbf.GetFieldValueString(43);  //浮动盈亏
			si.cbj=dbf.GetFieldValueString(44);  //成本价
			si.mrcb=dbf.GetFieldValueString(45);

			si.jjgs=dbf.GetFieldValueString(30);
			si.jjgsmc=dbf.GetFieldValueString(31);
			si.fhfs = dbf.GetFieldValueINT(29);	
			OFundInfo.add(si);	
		}		
	}

	/**
	 * Returns "0" when no fund matches zqdm, unlike getOFAccount, which returns an empty string; a
	 * null zqdm throws NullPointerException if any holding is loaded.
	 */
	public String getOFundKYFE(String zqdm) {
		String retval="0";

		for(int i=0; i<OFundInfo.size(); i++)
		{
			if(OFundInfo.get(i).zqdm.compareTo(zqdm)==0){
				retval = OFundInfo.get(i).kyfe;
				break;
			}

		}
		return retval;
	}
}
