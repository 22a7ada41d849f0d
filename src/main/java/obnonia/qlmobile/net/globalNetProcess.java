/*
 * Builds binary request packets for a stock market data, account, mail and price-alert server, and
 * hands each finished buffer to the connection object's addSendData. Quote requests go through the
 * CMobileProt.MakeRequest_* encoders. Several of these append one after another into a single
 * buffer at a running offset, so one send carries a batch of sub-requests. Other requests first
 * pack their fields into an MDBF or LineStep body at offset 16, then wrap the whole buffer with
 * CMobileProt.MakeEncryptPackage or MakeMultiPackage. State shared between calls lives on the
 * connection object: session ID, current page ID, the request code counter that session requests
 * advance, and mRequestFlagCount slots that record which code carried which sub-request. Login,
 * registration and certificate packets pass zero for page, session and request code instead.
 */
package obnonia.qlmobile.net;

import android.os.Build;
import android.util.Xml;

import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import obnonia.qlmobile.data.LineStep;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.data.PublicData;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.STD;

/**
 * Holds only static builders. Apart from getLoginData and getLoginData_FromCertify, which fill a
 * buffer supplied by the caller, each packet builder allocates a fresh output buffer per call. The
 * only state carried from one call to the next is therefore on the connection object passed in.
 */
public class globalNetProcess {
	/**
	 * Log tag for the L calls that use it; it resolves to the simple class name.
	 */
	public static final String TAG = globalNetProcess.class.getSimpleName();
	
	/**
	 * The private constructor blocks instantiation, so every member is reached statically.
	 */
	private globalNetProcess() {}
	
	/**
	 * Maps a sort type to a one-byte field ID. 4 gives 15; 6 and 7 map to themselves; 8 through 14
	 * map in order to 101 through 107. Any other value, 5 included, falls through to the 0 at the
	 * end.
	 */
	static private byte getFieldbySort(int sortType)
	{
		switch(sortType)
		{
		case 4:
			return 15;
		case 6:
			return 6;
		case 7:
			return 7;
		case 8:
			return 101;
		case 9:
			return 102;
		case 10:
			return 103;
		case 11:
			return 104;
		case 12:
			return 105;
		case 13:
			return 106;
		case 14:
			return 107;
		}
		return 0;
	}
	
	/**
	 * Sends one MakeRequest_12 batch for a window of stocklist starting at baseid, under page ID
	 * 12. It uses the push and fix field-ID lists held on mMyApp.
	 */
	static public int RequestStockList(global_net_class netClass, ArrayList<PublicData.STOCKINFO> stocklist, int baseid, int num)
	{
		byte[] outbuf = new byte[8000];		
		// Clamps num so the window never runs past the end of the list. With 30 stocks, baseid 25
		// and num 10, only entries 25 to 29 are sent.
		if(num > stocklist.size() - baseid)
			num = stocklist.size() - baseid;		
		// The encoder gets fresh STOCKINFO objects that carry only market and code, never the
		// caller's full entries.
		PublicData.STOCKINFO[] stock = new PublicData.STOCKINFO[num];
		for(int i=0; i<num; i++)
		{
			stock[i] = new PublicData.STOCKINFO();
			stock[i].market = stocklist.get(baseid + i).market;
			stock[i].code = stocklist.get(baseid + i).code;
		}
		
		// RequestSortList, Request17, RequestZhuliSort and RequestIndexList read the same two
		// arrays; their lengths travel as separate arguments.
		byte[] push = netClass.mMyApp.hq_cfg_reqids;
		byte[] fix = netClass.mMyApp.hq_cfg_reqids_fix;
		// The page ID is stored on the connection as well as written into the packet. Builders
		// that never set their own, such as RequestIndexPush or the MDBF news requests, reuse
		// whatever value this left behind.
		netClass.mPageId = 12;
		// Post-increment: the packet carries the current code and the counter moves on. The
		// encoder writes from offset 0, and its return value is the length handed to addSendData.
		int datalen = CMobileProt.MakeRequest_12(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
				stock, num, fix.length, fix, push.length, push, outbuf, 0);
		L.w("qlmobile", "send...[145, 12]");
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}
	
	/**
	 * Queues a MakeRequest_10 and a MakeRequest_14 back to back in one buffer under the page ID
	 * already on the connection. Their request codes go into mRequestFlagCount slots 0 and 3.
	 */
	static public int Request10(global_net_class netClass, int market, String code)	{
		byte[] outbuf = new byte[8000];		
		byte[] fix = {};//fix股票信息
		byte[] push;//动态信息
		int datalen = 0;	

		//***请求十档数据***
		netClass.mRequestCode++;
		// Both branches build the same request with empty fix and push lists; m_hkrights only
		// changes the log line.
		if (netClass.mMyApp.m_hkrights==2)
		{
				L.d(TAG, "Request10--->m_hkrights==2");
				push = new byte[] {};//动态信息
				// The slot is written before the post-increment, so it holds exactly the code this
				// sub-request carries.
				netClass.mRequestFlagCount[0] = netClass.mRequestCode;
				// datalen is still 0, so this request lands at the start of outbuf. Its length is
				// added so the next encoder appends right after it.
				datalen += CMobileProt.MakeRequest_10(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId,
				market, code, fix.length, fix, push.length, push, outbuf, datalen);
		}
		
		else
		{
			 L.d(TAG, "Request10--->m_hkrights!=2");
			 push = new byte[] {};//动态信息
			 netClass.mRequestFlagCount[0] = netClass.mRequestCode;
			 datalen += CMobileProt.MakeRequest_10(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId,
			market, code, fix.length, fix, push.length, push, outbuf, datalen);
		}
		// Field IDs 1 to 4 go with a fixed 15 in the position that RequestDetailData fills from
		// its count parameter.
		byte[] fieldid = new byte[]{1, 2, 3, 4};
		netClass.mRequestFlagCount[3] = netClass.mRequestCode;
		datalen += CMobileProt.MakeRequest_14(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
				market, code, 15, fieldid.length, fieldid, outbuf, datalen);
		
		// A single send covers both sub-requests, and its length is their combined size.
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * MakeRequest_17 sort-list request under page ID 18. This one pre-increments: a counter at 5
	 * becomes 6 and 6 is sent. RequestSortList instead sends 5 and leaves 6.
	 */
	public static int Request17(global_net_class net_class, int market, int board, int sort, int startpos, int num) 	{
		byte[] outbuf = new byte[8000];
		
		byte[] push = net_class.mMyApp.hq_cfg_reqids;
		byte[] fix = net_class.mMyApp.hq_cfg_reqids_fix;
		net_class.mPageId = 18;
		int requseCode = ++net_class.mRequestCode;
		int datalen = CMobileProt.MakeRequest_17(net_class.mSessionID, requseCode, net_class.mPageId, 
                		market, board, sort, startpos, num, fix.length, fix, 
                		push.length, push, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 17]");
		net_class.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * MakeRequest_24 request that takes the board as a string, with an empty fix list and no push
	 * list, under page ID 19. It pre-increments the counter like Request17.
	 */
	public static int Request24(global_net_class net_class, String board, int sort, int dir, int startpos, int num, String code) 	{
		byte[] outbuf = new byte[8000];
		
		byte[] fix = new byte[]{};

		net_class.mPageId = 19;
		int requseCode = ++net_class.mRequestCode;
		int datalen = CMobileProt.MakeRequest_24(net_class.mSessionID, requseCode, net_class.mPageId, 
		board, sort, dir, startpos, num, code, fix.length, fix, outbuf, 0);
		
		net_class.addSendData(outbuf, 0, datalen);
		return 0;
	}
	
	/**
	 * Convenience overload that sends under page ID 17.
	 */
	public static int RequestSortList(global_net_class netClass, int mType, int objID, int sortType, int startpos, int num){
			return RequestSortList(netClass, mType, objID, sortType, startpos, num, 17);
	}
	
	/**
	 * Same MakeRequest_17 encoding as Request17, but the caller chooses the page ID and the
	 * counter is post-incremented.
	 */
	public static int RequestSortList(global_net_class netClass, int mType, int objID, int sortType, int startpos, int num, int pageid){
		byte[] outbuf = new byte[8000];
		
		byte[] push = netClass.mMyApp.hq_cfg_reqids;
		byte[] fix = netClass.mMyApp.hq_cfg_reqids_fix;
		netClass.mPageId = pageid;
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_17(netClass.mSessionID, requseCode, netClass.mPageId, 
				mType, objID, sortType, startpos, num, fix.length, fix, 
				push.length, push, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 17]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Same MakeRequest_17 sort request as RequestSortList, always under page ID 100.
	 */
	public static int RequestZhuliSort(global_net_class netClass, int mType, int objID, int sortType, int startpos, int num, boolean userRights){
		byte[] outbuf = new byte[8000];
		
		byte[] push = netClass.mMyApp.hq_cfg_reqids;
		byte[] fix = netClass.mMyApp.hq_cfg_reqids_fix;
		netClass.mPageId = 100;
		
		int datalen = CMobileProt.MakeRequest_17(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
				mType, objID, sortType, startpos, num, fix.length, fix, 
				push.length, push, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 17]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	/**
	 * Packs three sub-requests for one stock into one buffer under page ID func. First comes a
	 * MakeRequest_10 with explicit push and fix lists, then a MakeRequest_33 whose field list
	 * depends on func and zqlb, then a four-field MakeRequest_14. Their codes land in
	 * mRequestFlagCount slots 0, 1 and 3.
	 */
	public static int RequestTrendData(global_net_class netClass, int market, String code, int zqlb, int func)	{
		byte[] outbuf = new byte[8000];
		netClass.mPageId = func;

		//得到分时页面数据
		byte[] push = new byte[128]; 
		byte[] fix = new byte[128]; 
			
		int fix_num = 0, push_num = 0;
		push[push_num++] = 9;//成交量
		push[push_num++] = 10;//成交额
		
		push[push_num++] = 5;//现 手
		push[push_num++] = 17;//内盘
		push[push_num++] = 2;//开
		push[push_num++] = 7;//最
		push[push_num++] = 6;//低
		push[push_num++] = 3;//昨
		push[push_num++] = 4;//本地时间
		push[push_num++] = 18;//外盘
		push[push_num++] = 21;//值
		push[push_num++] = 14;//外盘
		push[push_num++] = 70;//主卖1
		push[push_num++] = 71;//主买1
		push[push_num++] = 15;//委卖1
		push[push_num++] = 40;//micro 距离开盘
		push[push_num++] = 75;//换手
		push[push_num++] = 62;//LFE
		push[push_num++] = 74;//量比
		push[push_num++] = 8;//内盘
		push[push_num++] = 87;//实际内盘
		push[push_num++] = 16;//委买1
		push[push_num++] = 88;//实际外盘
		push[push_num++] = 83;//买买手数
		push[push_num++] = 80;//卖卖手数
		push[push_num++] = 41;
		push[push_num++] = 42;
		push[push_num++] = 43;
		push[push_num++] = 44;
		push[push_num++] = 47;
		push[push_num++] = 84;
		push[push_num++] = 85;
		push[push_num++] = 27;			
		//买入价1 卖出价1 买入量1 卖出量1
		push[push_num++] = -96;
		push[push_num++] = -95;
		push[push_num++] = -94;
		push[push_num++] = -93;

		// These five fix IDs are always sent; the func check below may add two more.
		fix[fix_num++] = 12;//股票名称
		fix[fix_num++] = 11;//股票简称
		fix[fix_num++] = 1;//股票代码
		fix[fix_num++] = 19;//停牌	
		fix[fix_num++] = 20;	/// 开盘竞价信息

		// func 101 with zqlb 1 adds two push and two fix IDs, giving 39 push and 7 fix. func 101
		// with any other zqlb adds three push IDs, giving 40 push. Any other func keeps 37 push
		// and 5 fix.
		if (func==101&&zqlb==1){
			push[push_num++] = (byte)77;
			push[push_num++] = (byte)108;
			fix[fix_num++] = 99;
			fix[fix_num++] = 100;
		}
		else if (func==101){
			push[push_num++] = (byte)102;
			push[push_num++] = (byte)77;
			push[push_num++] = (byte)108;
			fix[fix_num++] = 99;
			fix[fix_num++] = 100;
		}
				
		int datalen = 0, size = 0;
		// Slot 0 gets the code before the increment on the next line, so it matches the
		// MakeRequest_10 packet.
		netClass.mRequestFlagCount[0] = netClass.mRequestCode;
		int requseCode = netClass.mRequestCode++;
		datalen = CMobileProt.MakeRequest_10(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, fix_num, fix, 
				push_num, push, outbuf, 0);
		
		//请求昨收用
		byte[] fieldid;
		// Four cases pick the MakeRequest_33 field list: func 101 with zqlb 1 gives 9 IDs, func
		// 101 otherwise gives 10, other func with zqlb 1 gives 9, and the rest give 8. Each array
		// is sized to exactly the IDs written, so fieldid.length is the count sent.
		if (func==101&&zqlb==1){
			fieldid = new byte[9];
			fieldid[size++] = 1;//股票代码
			fieldid[size++] = 2;//股票名称
			fieldid[size++] = 9;//成交量
			fieldid[size++] = 10;//成交额
			fieldid[size++] = 5;//现手
			fieldid[size++] = 14;//均价
			fieldid[size++] = 15;//沪B昨收
			fieldid[size++] = 19;//沪B停牌
			fieldid[size++] = 21;//沪
			// An error-level log that only names the branch taken; it has no effect on the packet.
			L.e(TAG, "RequestTrendData_33_1");
		}		
		else if (func==101){
			fieldid = new byte[10];
			fieldid[size++] = 1;//股票代码
			fieldid[size++] = 2;//股票名称
			fieldid[size++] = 9;//成交量
			fieldid[size++] = 10;//成交额
			fieldid[size++] = 5;//现手
			fieldid[size++] = 16;//港股昨收
			fieldid[size++] = 17;//港股终
			fieldid[size++] = 18;
			fieldid[size++] = 14;//均价
			fieldid[size++] = 15;//昨收
			L.e(TAG, "RequestTrendData_33_2");
		}
		else{
			
			if (zqlb==1){
				fieldid = new byte[9];
				fieldid[size++] = 1;//股票代码
				fieldid[size++] = 2;//股票名称
				fieldid[size++] = 9;//成交量
				fieldid[size++] = 10;//成交额
				fieldid[size++] = 5;//现手
				fieldid[size++] = 22;//开
				fieldid[size++] = 23;//最
				fieldid[size++] = 24;//低
				fieldid[size++] = 21;//沪
				L.e(TAG, "RequestTrendData_33_3");
			}
			else{
				fieldid = new byte[8];
				fieldid[size++] = 1;//股票代码
				fieldid[size++] = 2;//股票名称
				fieldid[size++] = 9;//成交量
				fieldid[size++] = 10;//成交额
				fieldid[size++] = 5;//现手
				fieldid[size++] = 22;//开
				fieldid[size++] = 23;//最
				fieldid[size++] = 24;//低
				L.e(TAG, "RequestTrendData_33_4");
			}
		}
			
		
		// Slot 1 records the MakeRequest_33 code, which is the code right after the
		// MakeRequest_10's.
		netClass.mRequestFlagCount[1] = netClass.mRequestCode;
		requseCode = netClass.mRequestCode++;
		// Appended at the current datalen with a fixed 0 argument, so it follows the
		// MakeRequest_10 bytes in the same buffer.
		datalen += CMobileProt.MakeRequest_33(netClass.mSessionID, requseCode, netClass.mPageId, 
			market, code, 0, fieldid.length, fieldid, outbuf, datalen);
		

		// size is reset because the same counter indexes the new four-entry array.
		size =0;
		fieldid = new byte[4];
		fieldid[size++] = 1;//股票代码
		fieldid[size++] = 2;//股票名称
		fieldid[size++] = 3;//股票简称
		fieldid[size++] = 4;//前收盘价
		netClass.mRequestFlagCount[3] = netClass.mRequestCode;
	 	requseCode = netClass.mRequestCode++; 
		// The third sub-request ends at offset datalen, and the total length covers all three.
		datalen += CMobileProt.MakeRequest_14(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, 15, fieldid.length, fieldid, outbuf, datalen);

		
		L.w("qlmobile", "send...[145, 33_14]");
		netClass.addSendData(outbuf, 0, datalen);
		return 0;
	}
		
	/**
	 * Two sub-requests share one buffer under page ID func: an empty MakeRequest_10, then a
	 * MakeRequest_31 for cycle, time and count carrying a field list. Their codes go into
	 * mRequestFlagCount slots 0 and 2.
	 */
	public static int RequestKLineData(global_net_class netClass, int market, String code, int zqlb, int cycle, int time, int count, int func, int product)	{
		byte[] outbuf = new byte[8000];
		netClass.mPageId = func;

		//***请求静态数据***
		byte[] push = new byte[] {};
		byte[] fix = new byte[] {};

		netClass.mRequestFlagCount[0] = netClass.mRequestCode;
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_10(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, fix.length, fix, 
				push.length, push, outbuf, 0);
		
		byte[] fieldid;			
		// count_field is a byte index; the largest list written here has 12 entries, well inside
		// its range.
		byte count_field = 0;
		// func 102 gets a 9-entry list. Otherwise product 0x0101 gets 12 entries, ending in 30,
		// and any other product gets the same first 11.
		if (func==102)//历史K线
		{
			fieldid = new byte[9];
			fieldid[count_field++] = 11;//股票简称
			fieldid[count_field++] = 12;//股票名称
			
			fieldid[count_field++] = 13;
			fieldid[count_field++] = 14;//平均价，后复权价
			fieldid[count_field++] = 15;//昨收
			
			fieldid[count_field++] = 20;
			fieldid[count_field++] = 24;
			fieldid[count_field++] = 23;
			fieldid[count_field++] = 22;
		}
		else
		{
			if(product!=0x0101)
			{
				fieldid = new byte[11];
				fieldid[count_field++] = 11;//股票简称
				fieldid[count_field++] = 12;//股票名称
				fieldid[count_field++] = 13;
				fieldid[count_field++] = 14;
				fieldid[count_field++] = 15;
				fieldid[count_field++] = 17;//总手
				fieldid[count_field++] = 6;//金额
				fieldid[count_field++] = 16;//内盘
				fieldid[count_field++] = 17;//外盘		
				
				fieldid[count_field++] = 28;
				fieldid[count_field++] = 29;
			}
			else
			{
				fieldid = new byte[12];
				fieldid[count_field++] = 11;//股票简称
				fieldid[count_field++] = 12;//股票名称
				fieldid[count_field++] = 13;
				fieldid[count_field++] = 14;
				fieldid[count_field++] = 15;
				fieldid[count_field++] = 17;//总手
				fieldid[count_field++] = 6;//金额
				fieldid[count_field++] = 16;//内盘
				fieldid[count_field++] = 17;//外盘	
				
				fieldid[count_field++] = 28;
				fieldid[count_field++] = 29;
				fieldid[count_field++] = 30;
			}
		}
		// Slot 2 is written only here, so it always reflects the last K-line request.
		netClass.mRequestFlagCount[2] = netClass.mRequestCode;
		requseCode = netClass.mRequestCode++;
		// 0x1 and 0 are fixed arguments around cycle; time and count come straight from the
		// caller. The result is appended after the MakeRequest_10 bytes.
		datalen += CMobileProt.MakeRequest_31(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, 0x1, cycle, 0, time, count, fieldid.length, fieldid, outbuf, datalen);
		
		L.w("qlmobile", "send...[145, 31]");
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}		

	/**
	 * Sends an empty MakeRequest_10 followed by a four-field MakeRequest_14 using the caller's
	 * count, under page ID 14. The codes go into mRequestFlagCount slots 0 and 3.
	 */
	public static int RequestDetailData(global_net_class netClass, int market, String code, int count)	{
		byte[] outbuf = new byte[8000];
		netClass.mPageId = 14;

		//***请求静态数据***
		byte[] push = new byte[] {};
		byte[] fix = new byte[] {};

		netClass.mRequestFlagCount[0] = netClass.mRequestCode;
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_10(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, fix.length, fix, 
				push.length, push, outbuf, 0);
		int size=0;
		byte[] fieldid = new byte[4];
		fieldid[size++] = 1;//股票代码
		fieldid[size++] = 2;//股票名称
		fieldid[size++] = 3;//股票简称
		fieldid[size++] = 4;//前收盘价
		netClass.mRequestFlagCount[3] = netClass.mRequestCode;
		requseCode = netClass.mRequestCode++;		
		datalen += CMobileProt.MakeRequest_14(netClass.mSessionID, requseCode, netClass.mPageId, 
				market, code, count, fieldid.length, fieldid, outbuf, datalen);		
		
		L.w("qlmobile", "send...[145, 14]");
		netClass.addSendData(outbuf, 0, datalen);
		return 0;
	}		

	/**
	 * Builds the same two sub-requests as RequestDetailData; the only difference is page ID 103.
	 */
	public static int RequestLongHuDetailData(global_net_class netClass, int market, String code, int count)	{
				byte[] outbuf = new byte[8000];
				netClass.mPageId = 103;

				//***请求静态数据***
				byte[] push = new byte[] {};
				byte[] fix = new byte[] {};

				netClass.mRequestFlagCount[0] = netClass.mRequestCode;
				int requseCode = netClass.mRequestCode++;
				int datalen = CMobileProt.MakeRequest_10(netClass.mSessionID, requseCode, netClass.mPageId, 
						market, code, fix.length, fix, 
						push.length, push, outbuf, 0);
				int size=0;
				byte[] fieldid = new byte[4];
				fieldid[size++] = 1;//股票代码
				fieldid[size++] = 2;//股票名称
				fieldid[size++] = 3;//股票简称
				fieldid[size++] = 4;//前收盘价
				netClass.mRequestFlagCount[3] = netClass.mRequestCode;
				requseCode = netClass.mRequestCode++;		
				datalen += CMobileProt.MakeRequest_14(netClass.mSessionID, requseCode, netClass.mPageId, 
						market, code, count, fieldid.length, fieldid, outbuf, datalen);		
				
				L.w("qlmobile", "send...[145, 14]");
				netClass.addSendData(outbuf, 0, datalen);
				return 0;
	}	
	
	/**
	 * Single MakeRequest_11 that carries only a code string, under page ID 11, with the counter
	 * post-incremented.
	 */
	public static int RequestStockList(global_net_class netClass, String code){
		byte[] outbuf = new byte[8000];
		netClass.mPageId = 11;		
		int datalen = CMobileProt.MakeRequest_11(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
                		code, outbuf, 0);
		L.w("qlmobile", "send...[145, 11]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	//泡泡
	public static int RequestRadarMulList(global_net_class netClass, String codeList, int start_index, int need_num)
	{
		// 512 bytes in total. With 16 bytes held back at the front, MakePackage may use at most
		// 496 for the body.
		byte[] outbuf = new byte[512];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(71, codeList);  //股票代码列表
		mdbf.AddFieldINT(28, start_index);  //起始请求位置，从0开始
		mdbf.AddFieldINT(29, need_num);  //本次需要的个数
		// Field 0 with an empty byte array is added here, as in the other radar and news requests.
		mdbf.AddFieldString(0, new byte[]{});  //类型列表
		netClass.mPageId = 96;
		int offset_begin = 16;
		// The body is written starting at offset 16, and the third argument caps its size at what
		// remains of the buffer.
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		// Wrapping happens only when packing succeeded. The length handed over is body plus 16, so
		// the wrapper covers the reserved head too: a 40-byte body gives 56. The request code is
		// consumed only on this path. A negative packing result skips wrapping and reaches
		// addSendData unchanged.
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 96, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);

		L.w("qlmobile", "send...[145, 96]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Sends type, code and key as MDBF fields under page ID 81. The start position is fixed at 0,
	 * and key goes into field 29, the slot the inline comment describes as a count.
	 */
	public static int RequestRadarList(global_net_class netClass, int type, String code, int key)	{
		byte[] outbuf = new byte[512];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(26, type);  //请求类型
		mdbf.AddFieldString(27, code);  //股票代码
		mdbf.AddFieldINT(28, 0);  //起始请求位置，从0开始
		mdbf.AddFieldINT(29, key);  //本次需要的个数
		mdbf.AddFieldString(0, new byte[]{});  //类型列表
		netClass.mPageId = 81;
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 81, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		
		L.w("qlmobile", "send...[145, 81]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Sends the long index in field 22 under page ID 82, using the same pack-then-wrap steps.
	 */
	public static int RequestRadarContent(global_net_class netClass, long index)	{
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(22, index);  //主键ID
		netClass.mPageId = 82;
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 82, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[145, 82]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	
	/**
	 * 发送手机验证
	 * @param logindata
	 * @param user
	 * @param password
	 */
	public static int Request_SMS_Qualify(global_net_class netClass, PublicData.LoginData logindata, String user, String password){
		// Packs the shared login fields and wraps them with function 20. Page, session and request
		// code are all zero and the last flag is 1, so no request code is consumed. The 1024-byte
		// buffer leaves 1008 bytes for the body.
		byte[] senddata = new byte[1024];

		MDBF mdbf = prepareLoginMDBF(logindata, user, password);

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 20, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 20]");
		netClass.addSendData(senddata, 0, datalen);		
		
		return 0;
	}
	
	/**
	 * 发送手机注册
	 * @param logindata
	 * @param user
	 */
	public static int Request_SMS_Register(global_net_class netClass, PublicData.LoginData logindata, String user){
		// Same packet shape as Request_SMS_Qualify, with an empty password and function 21.
		byte[] senddata = new byte[1024];

		MDBF mdbf = prepareLoginMDBF(logindata, user, "");

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 21, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 21]");
		netClass.addSendData(senddata, 0, datalen);		
		
		return 0;
	}
	
	/**
	 * Builds the login packet (function 0) into the caller's senddata but doesn't send it. The
	 * body may use senddata.length minus 16 bytes. The return value is the wrapped length, or
	 * MakePackage's negative result when packing failed; the caller passes it on.
	 */
	static public int getLoginData(byte[] senddata, int offset, PublicData.LoginData logindata, String user, String password){
		L.i("qlmobile", "RequestLogin--->getLoginData --- user: " + user + " password: ***");

		MDBF mdbf = prepareLoginMDBF(logindata, user, password);

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length - offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 0, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		return datalen;
	}
	
	/**
	 * Fills the field set shared by the login and SMS requests. Platform and product go out as one
	 * combined mtype in field 42, the device model and OS release as one "MODEL:RELEASE" string in
	 * field 21, then device ID, user, broker codes, password, device token and the token-creation
	 * flag.
	 */
	static public MDBF prepareLoginMDBF(PublicData.LoginData logindata, String user, String password){
		MDBF mdbf = new MDBF();
		int mtype = getSystemMType(logindata.platform, logindata.product);
		mdbf.AddFieldINT(42, mtype);
		mdbf.AddFieldString(20, logindata.version);
		mdbf.AddFieldString(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
		mdbf.AddFieldString(47, logindata.deviceid);
		mdbf.AddFieldString(33, user);
		mdbf.AddFieldINT(51, logindata.qsdm);
		mdbf.AddFieldINT(68, logindata.yybdm);
		mdbf.AddFieldString(23, password);
		mdbf.AddFieldString(67, logindata.deviceToken);
		L.e("deviceToken", "login:"+logindata.deviceToken);
		mdbf.AddFieldINT(69, logindata.if_create_deviceToken);
		
		L.d("qlmobile", "mtype: " + mtype + ", product: " + logindata.product + 
    			", platform: " + logindata.platform);
    	L.d("qlmobile", "logindata.deviceid: " + logindata.deviceid);
    	L.d("qlmobile", "logindata.qsdm: " + logindata.qsdm);
    	L.d("qlmobile", "logindata.yybdm: " + logindata.yybdm);
    	L.d("qlmobile", "logindata.version: " + logindata.version);
    	L.d("qlmobile", "logindata.phone: " + user + ", logindata.password: ***");
		
		return mdbf;
	}
	
	/**
	 * Puts platform in the high 16 bits and product in the low 16 bits. Platform 2 with product
	 * 0x0101 gives 0x20101, which is 131329. A product wider than 16 bits would OR into the
	 * platform bits.
	 */
	static public int getSystemMType(int platform, int product){
		return platform<<16 | product;
	}
	
	/**
	 * Register packet (function 1) carrying only version and phone number, sent without session or
	 * request code.
	 */
	public static int Request_Register(global_net_class netClass, String version, String user)
	{
		byte[] senddata = new byte[1024];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(20, version);//版本号
		mdbf.AddFieldString(33, user);//手机号
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length - offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 1, 0, 0, 0, 
					senddata, 0, datalen + offset_begin, 1);			
		
		L.w("qlmobile", "send...[144, 1]");
		netClass.addSendData(senddata, 0, datalen);		
		
		return 0;
	}
	
	/**
	 * Same two-field body as Request_Register, sent as function 2.
	 */
	public static int Request_GetPsw(global_net_class netClass, String version, String user){
		byte[] senddata = new byte[1024];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(20, version);//版本号
		mdbf.AddFieldString(33, user);//手机号
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length - offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 2, 0, 0, 0, 
					senddata, 0, datalen + offset_begin, 1);			
		
		L.w("qlmobile", "send...[144, 2]");
		netClass.addSendData(senddata, 0, datalen);		
		
		
		return 0;		
	}	
	
	/**
	 * Sends the whole list in one MakeRequest_12 under page ID 21, with empty fix and push lists.
	 * An empty list becomes a zero-stock request.
	 */
	public static int RequestIndex(global_net_class netClass, ArrayList<PublicData.STOCKINFO>  stocklist) 	{
		byte[] outbuf = new byte[8000];
		int num = stocklist.size();
		PublicData.STOCKINFO[] stock = new PublicData.STOCKINFO[num];
		for(int i=0; i<num; i++)
		{
			stock[i] = new PublicData.STOCKINFO();
			stock[i].market = stocklist.get(i).market;
			stock[i].code = stocklist.get(i).code;
		}
		
		byte[] fix = new byte[]{};
		byte[] push = new byte[]{};
		netClass.mPageId = 21;
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_12(netClass.mSessionID, requseCode, netClass.mPageId, 
		stock, num, fix.length, fix, push.length, push, outbuf, 0);
		L.w("qlmobile", "send...[145, 12]");
		netClass.addSendData(outbuf, 0, datalen);		
		
		return 0;
	}

	/**
	 * Passes the caller's array and num straight to MakeRequest_36 under page ID 36. Unlike
	 * RequestStockList, num is not clamped to the array length.
	 */
	public static int RequestStockData(global_net_class netClass, PublicData.STOCKINFO[] stocklist, int num) 	{
		byte[] outbuf = new byte[8000];
		
		byte[] fix = new byte[]{};
		netClass.mPageId = 36;		
		int datalen = CMobileProt.MakeRequest_36(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
		stocklist, num, fix.length, fix, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 36]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Same MakeRequest_36 request as RequestStockData, under page ID 11.
	 */
	public static int RequestStockData_MyStockSetting(global_net_class netClass, PublicData.STOCKINFO[] stocklist, int num) 	{
		byte[] outbuf = new byte[8000];
		
		byte[] fix = new byte[]{};
		netClass.mPageId = 11;		
		int datalen = CMobileProt.MakeRequest_36(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
		stocklist, num, fix.length, fix, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 36]");
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	
	
	/**
	 * Sends market and code for every entry through MakeRequest_23 in a 512-byte buffer. It
	 * doesn't set a page ID, so the packet carries whatever the last builder stored on the
	 * connection.
	 */
	public static int RequestIndexPush(global_net_class netClass, ArrayList<tagLocalStockData>  stocklist) 	{
		byte[] outbuf = new byte[512];
		int num = stocklist.size();
		PublicData.STOCKINFO[] stock = new PublicData.STOCKINFO[num];
		for(int i=0; i<num; i++)
		{
			stock[i] = new PublicData.STOCKINFO();
			stock[i].market = stocklist.get(i).market;
			stock[i].code = stocklist.get(i).code;
		}
		
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_23(netClass.mSessionID, requseCode, netClass.mPageId, 
		stock, num, outbuf, 0);
		netClass.addSendData(outbuf, 0, datalen);		
		
		return 0;
	}	

	//上传自选股
	public static int UploadMyStock(global_net_class netClass, String user, String version, int product, int platform, 
			ArrayList<PublicData.STOCKINFO> stock) {
		
		// Returns -1 before building anything when the connection has no handler; this is the only
		// result other than 0.
		if (netClass.getHandler() == null)
			return -1;
		
		byte[] outbuf = new byte[8000];
		int mType = getSystemMType(platform, product);
		// Stocks go out 500 per packet. 1203 stocks give 2 full packets plus a remainder of 203,
		// so 3 packets in all. 1000 stocks give exactly 2.
		final int maxnum_per_tiem = 500;
		int total_num = stock.size();
		int one_pack = total_num/maxnum_per_tiem;
		if(total_num%maxnum_per_tiem > 0) one_pack++;
		// An empty list still produces one packet, so the upload always reaches the server at
		// least once.
		if(total_num == 0) one_pack = 1;
		
		for(int i=0; i<one_pack; i++){
			int num = maxnum_per_tiem;
			// Only the packet that would overrun the total takes the remainder. For 1203 stocks,
			// packet 2 needs 1500 > 1203 and carries 203. For 1000, packet 1 needs 1000, which is
			// not over, so it keeps 500. For 0 stocks the single packet carries 0.
			if((i+1)*maxnum_per_tiem > total_num)
				num = total_num%maxnum_per_tiem;
			
			PublicData.STOCKINFO[] stockdata = new PublicData.STOCKINFO[num];		
			for(int j=0; j<num; j++){
				stockdata[j] = new PublicData.STOCKINFO();
				stockdata[j].market = stock.get(i*maxnum_per_tiem + j).market;
				stockdata[j].code = stock.get(i*maxnum_per_tiem + j).code;
			}
			
			L.i("qlmobile", "UploadMyStock --- num: " + num);
			
			// The buffer is reused across packets, so it is cleared first; otherwise bytes from a
			// longer earlier packet would remain.
			STD.memset(outbuf);
			int requseCode = netClass.mRequestCode++;
			// Each packet gets its own request code and carries the packet count one_pack plus its
			// zero-based index i, alongside the fixed 0 and 1 arguments and the combined mType.
			int datalen = CMobileProt.MakeRequest_51(netClass.mSessionID, requseCode, netClass.mPageId, 0, 1, 
					user, version, mType, stockdata, num, outbuf, 0, one_pack, i);
			
			L.w("qlmobile", "send...[145, 51]");
			netClass.addSendData(outbuf, 0, datalen);	
		}
		
		return 0;
	}

	//下载自选股
	public static int DownloadMyStock(global_net_class netClass, long version, String user, String client, int product, int platform) {
		// Single MakeRequest_52 carrying the long version, user, client string and combined mType,
		// under the connection's current page ID.
		byte[] outbuf = new byte[8000];		
	
		int mType = getSystemMType(platform, product);
		int requseCode = netClass.mRequestCode++;
		int datalen = CMobileProt.MakeRequest_52(netClass.mSessionID, requseCode, netClass.mPageId, 0, 1, 
		version, user, client, mType, outbuf, 0);
		
		L.w("qlmobile", "send...[145, 52]");
		netClass.addSendData(outbuf, 0, datalen);	
			
		return 0;
	}

	//新闻金刚区类型(类型待定)
	public static int RequestNewsTypeList(global_net_class netClass, int groupID, String online_value){
		// MDBF request with function 85 that sends the group ID and online value under the current
		// page ID.
		byte[] outbuf = new byte[512];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(31, groupID);  //橱窗类型组ID
		mdbf.AddFieldString(36, online_value);  //在线号码
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 85, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Same wrap-and-send steps, but the body is encoded by LineStep instead of MDBF. Unlike most
	 * builders here, it returns the packet length.
	 */
	public static int Request53(global_net_class netClass, PublicData.LoginData logindata, String user, 
			int actionType, int date, int time, String code){

		
		L.d("qlmobile", "Request53--->actionType = " + actionType + 
				", user = " + user + 
				", date = " + date + " " + time +
				", code = " + code +
				", version = " + logindata.version + 
				", platform = " + logindata.platform + 
				", product = " + logindata.product + "" + logindata.qsdm_4X);
		
		byte[] outbuf = new byte[8000];
		LineStep lineStep = new LineStep();
		lineStep.AddFieldInt(1, actionType);
		lineStep.AddFieldString(2, user);
		// Date and time go into one field, 3, through AddFieldDateTime.
		lineStep.AddFieldDateTime(3, date, time);
		lineStep.AddFieldString(4, code);//正股代码(以分号分隔 格式00001;09999)
		lineStep.AddFieldString(6, logindata.version);
		lineStep.AddFieldInt(7, logindata.platform);
		lineStep.AddFieldInt(8, logindata.product);
		// qsdm_4X is sent as its decimal string here, while UploadSettings and downloadSettings
		// send it as an int in field 24.
		lineStep.AddFieldString(9,String.valueOf(logindata.qsdm_4X));
		
		int offset_begin = 16;
		// GetData plays MakePackage's role: it writes the body at offset 16 and returns its
		// length, or a negative value that skips wrapping.
		int datalen = lineStep.GetData(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 53, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		// Returns the wrapped length, so a caller can see a negative packing result.
		return datalen;
	}		
	
	//新闻多条数据
	public static int RequestNewsMulList(global_net_class netClass, String idlist, int include_zhaiyao, int last_time){
		// News detail list request with function 91; the 0 or 1 summary flag goes in field 29.
		byte[] outbuf = new byte[512];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(38, idlist);  //ID列表组
		mdbf.AddFieldINT(29, include_zhaiyao);  //是否需要包含摘要，1-需要，0-不要
		mdbf.AddFieldINT(39, last_time);  //最后获取时间
		mdbf.AddFieldString(0, new byte[]{});  //类型列表
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 91, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	
	//新闻内容
	public static int RequestNewsContent(global_net_class netClass, int id, String Download_flag){
		// News content request with function 87. Field 0 is added first here; the packing order
		// follows the AddField calls.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(0, new byte[]{});  //类型列表
		mdbf.AddFieldINT(32, id);  //新闻ID
		mdbf.AddFieldString(36, Download_flag);  //标志组
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 87, netClass.mPageId, 
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}	
	
	//新闻标题
	public static int RequestNewsTitle(global_net_class netClass, int id, int startpos, int desNum, String Download_flag, int last_time){
		// News title page request with function 86, carrying start position and count in fields 28
		// and 29.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();		
		mdbf.AddFieldString(0, new byte[]{});  //类型列表
		mdbf.AddFieldINT(32, id);  //新闻组类型ID
		mdbf.AddFieldINT(28, startpos);  //起始请求位置
		mdbf.AddFieldINT(29, desNum);  //请求个数
		mdbf.AddFieldString(36, Download_flag);  //标志组
		mdbf.AddFieldINT(39, last_time);  //最后获取时间
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 86, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	//意见反馈
	public static int Request_UploadNote(global_net_class netClass, String version, int product, 
			int platform, String user, String contact, String note)	{
		// Feedback request with function 94. The 8000-byte buffer leaves 7984 bytes for the
		// free-text body. Contact and note go through AddFieldStringW, the other strings through
		// AddFieldString. Field numbers are per function: here 23 holds the model string, which
		// prepareLoginMDBF puts in 21.
		byte[] outbuf = new byte[8000];			
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(20, version);  //版本号
		mdbf.AddFieldString(23, Build.MODEL + ":" + Build.VERSION.RELEASE); //机器型号
		mdbf.AddFieldINT(21, platform);  //平台类型
		mdbf.AddFieldINT(22, product);  //产品类型
		mdbf.AddFieldString(24, user);  //手机号
		mdbf.AddFieldStringW(25, contact);  //联系方式
		mdbf.AddFieldStringW(26, note);  //意见内容
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 94, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	/**
	 * Same window and clamp as RequestStockList, but it reads tagLocalStockData entries and sends
	 * under page ID 21.
	 */
	public static int RequestIndexList(global_net_class netClass, ArrayList<tagLocalStockData>  stocklist, int baseid, int num) 	{
		byte[] outbuf = new byte[8000];
		if(num > stocklist.size() - baseid)
			num = stocklist.size() - baseid;
		PublicData.STOCKINFO[] stock = new PublicData.STOCKINFO[num];
		for(int i=0; i<num; i++)
		{
			stock[i] = new PublicData.STOCKINFO();
			stock[i].market = stocklist.get(baseid + i).market;
			stock[i].code = stocklist.get(baseid + i).code;
		}
		
		byte[] push = netClass.mMyApp.hq_cfg_reqids;
		byte[] fix = netClass.mMyApp.hq_cfg_reqids_fix;
		netClass.mPageId = 21;
		int datalen = CMobileProt.MakeRequest_12(netClass.mSessionID, netClass.mRequestCode++, netClass.mPageId, 
				stock, num, fix.length, fix, push.length, push, outbuf, 0);
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}	
	//+++++++++++++++++++++++++++++++++++++++++++++
	//+++++++我的证券商++++++++++++++++++++++++++++++++
	//+++++++++++++++++++++++++++++++++++++++++++++	
	//清算大区列表 40
	//查询清算营业部列表41
	//根据营业部代码查询详细信息42
	
	//取得所有清算大区 40
	public static int Request_Service_ListQS(global_net_class netClass)	{
		// Sends an empty MDBF body with function 40; packing still runs so the wrapper gets a
		// valid length.
		byte[] outbuf = new byte[8000];;
		MDBF mdbf = new MDBF();

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 40, netClass.mPageId, netClass.mSessionID,
				netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	//根据清算大区获得营业部信息 41
	public static int Request_Service_ListYYB(global_net_class netClass, int QSDM_2X)	{
		// Function 41, with the single code in field 22.
		byte[] outbuf = new byte[8000];;
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(22, QSDM_2X);  //清算商代码
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 41, netClass.mPageId, netClass.mSessionID,
				netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	//营业部详细信息 42
	public static int Request_Service_InfoYYB(global_net_class netClass, int QSDM_4X, int yybdm)	{
		// Function 42, with both codes in fields 22 and 25.
		byte[] outbuf = new byte[8000];;
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(22, QSDM_4X);  //清算商代码
		mdbf.AddFieldINT(25, yybdm);  //营业部代码
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 42, netClass.mPageId, netClass.mSessionID,
				netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	//+++++++++++++++++++++++++++++++++++++++++++++
	//+++++++客户端站内信++++++++++++++++++++++++++++++++
	//+++++++++++++++++++++++++++++++++++++++++++++	
	//站内信列表    100
	//删除          102
	//站内信反馈    106
	//最大信息编号  107
	//系统广播信息  108
	//线程组详细信息109
	
	
	//站内信列表    100
	public static int RequestMailList(Mail_Request netClass, String user, String online_value, long last_mail_id, int last_time)	
	{
		// The request time and the in-progress flag are set on the Mail_Request before packing, so
		// they change even if packing fails.
		long now_time = System.currentTimeMillis();
		netClass.setRequestMailTime(now_time);
		netClass.setRequestMailNow(true);
		
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(23, user);  //用户名
		// The long mail ID goes through AddFieldINT, as in RequestMail.
		mdbf.AddFieldINT(20, last_mail_id);  //最后的邮件ID
		mdbf.AddFieldINT(27, last_time);
		mdbf.AddFieldString(44, online_value);  //在线字段
		
		L.i("qlmobile", "RequestMailList user: " + user + "" + last_mail_id+ "" + online_value);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 100, netClass.mPageId, 
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	

	//单封站内信 101
	public static int RequestMail(Mail_Request netClass, String user, String online_value, long mailID)
	{
		// Single-mail request with function 101, keyed by the mail ID in field 20.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(23, user);  //用户名
		mdbf.AddFieldINT(20, mailID);  //邮件ID
		mdbf.AddFieldString(44, online_value);  //在线字段
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 101, netClass.mPageId, 
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	//删除 102
	public static int RequestDeleteMail(Mail_Request netClass, String user, String online_value, String IDs){
		// Uses 1024 bytes, leaving 1008 for the body, because the ID list can be long. Field 20
		// holds the ID string here, where RequestMail puts a number in field 20.
		byte[] outbuf = new byte[1024];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(23, user);  //用户名
		mdbf.AddFieldString(20, IDs);  //删除邮件ID串，格式: 004;008;
		mdbf.AddFieldString(44, online_value); //在线字段
		
		int offset_begin = 16;
		
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 102, netClass.mPageId, 
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	//发送邮件 103
	public static int SendMail(Mail_Request netClass, String fromUser, String toUser, String title, String content, 
			String online_value, int type, String from_mail, String stock, String strategy, String ext)	{
		// Mail send with function 103. Title, content and stock go through AddFieldStringW, the
		// others through AddFieldString; type is the only numeric field.
		byte[] outbuf = new byte[8000];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(24, fromUser);  //发件人用户名
		mdbf.AddFieldString(23, toUser);  //收件人用户名
		mdbf.AddFieldStringW(25, title);  //标题
		mdbf.AddFieldStringW(26, content); //内容
		mdbf.AddFieldString(44, online_value);  //在线字段
		mdbf.AddFieldINT(50, type);  //发件类型
		mdbf.AddFieldString(51, from_mail); //原始信ID
		mdbf.AddFieldStringW(54, stock);  //关联码
		mdbf.AddFieldString(55, strategy);  //策略代码
		mdbf.AddFieldString(56, ext);  //扩展类型
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 103, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	//证券商信息 104
	public static int RequestBrokerInformation(Mail_Request netClass, String user, String online_value)	{
		// Broker information request with function 104. The user name goes in field 31 here rather
		// than 23 as in the mail list.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(31, user);  //用户名
		mdbf.AddFieldString(44, online_value);  //在线字段
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 104, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	//站内信反馈   106
	public static int Request_Mail_106(Mail_Request netClass, String fromUser, String toUser, String title, String content, 
			String online_value, String contact_info, String from_mail, String stock, String strategy, String ext)	{
		// 16 reserved bytes plus one full 8000-byte chunk, so the largest chunk fits after the
		// head.
		byte[] outbuf = new byte[16 + 8000];
		
		//信息如果过长,就分拆多份
				byte[] real_data = getRequestFromXML_106(fromUser, toUser, title, content, 
						online_value, contact_info, from_mail, stock, strategy, ext);
				// The XML bytes are cut into 8000-byte chunks. 17000 bytes give 2 full chunks and
				// a 1000-byte last one, 3 in all; 16000 bytes give 2 full chunks with left 0.
				int total = real_data.length;
				int max_queue_size = 8000;
				int one_pack = total/max_queue_size;
				int left = total%max_queue_size;
				if(total%max_queue_size > 0) one_pack++;
				if(total == 0) one_pack = 1;
				for(int j=0; j<one_pack; j++){
					// The buffer is reused for each chunk and cleared first, so a short last chunk
					// leaves no earlier bytes behind.
					STD.memset(outbuf);
					int offset = j*max_queue_size;
					int len = max_queue_size;
					// Only the final chunk shrinks, and only when there is a remainder; otherwise
					// every chunk is a full 8000 bytes.
					if(j == one_pack - 1 && left > 0) len = left;
					// Each chunk is copied to offset 16, leaving the same 16-byte head as the MDBF
					// builders.
					STD.bytecpy(outbuf,16, real_data, offset, len);
					
					int jsizehead = 16;
					int jsize = len + jsizehead;
					
					// Every chunk is wrapped with MakeMultiPackage, gets its own request code and
					// carries the chunk count and its zero-based index j.
					int datalen = CMobileProt.MakeMultiPackage(144, 106, netClass.mPageId,
						netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, jsize, 0, one_pack, j);
					L.w("qlmobile", "send...[144, 106]");
					netClass.addSendData(outbuf, 0, datalen);
				}
		
			return 0;
	}	
	
	/**
	 * Returns the request XML as bytes, or null when writeXml_106 produced null or an empty
	 * string.
	 */
	private static byte[] getRequestFromXML_106(String fromUser, String toUser, String title, String content, 
			String online_value, String contact_info, String from_mail, String stock, String strategy, String ext)	{
		byte[] ret = null;
		
		String requestxml = writeXml_106(fromUser, toUser, title, content, online_value, contact_info, 
				from_mail, stock, strategy, ext);

		if(requestxml!=null&&requestxml.length()>0)
		{
			// getBytes() with no argument encodes with the platform default charset.
			ret = requestxml.getBytes();		
		}
		else{		
			L.e(TAG, "getRequestFromXML_106--->str==null!");
		}
		
		return ret;
	}
	
	/**
	 * Serializes the mail fields as child elements of one request element.
	 */
	private static String writeXml_106(String fromUser, String toUser, String title, String content, 
			String online_value, String contact_info, String from_mail, String stock, String strategy, String ext) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		String result = null;
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			serializer.startTag("", "request");
			
			serializer.startTag("", "from");
			// from, to, online and typeid are written without a null check. title, content,
			// sourcemail, goldcode, producttype and ext turn null into an empty string.
			serializer.text(fromUser);
			serializer.endTag("", "from");
			
			serializer.startTag("", "to");
			serializer.text(toUser);
			serializer.endTag("", "to");
			
			serializer.startTag("", "title");
			serializer.text((null != title)?title:"");
			serializer.endTag("", "title");
			
			serializer.startTag("", "content");
			serializer.text((null != content)?content:"");
			serializer.endTag("", "content");
			
			serializer.startTag("", "online");
			serializer.text(online_value);
			serializer.endTag("", "online");
			
			serializer.startTag("", "typeid");
			// contact_info is written under the typeid element.
			serializer.text(contact_info);
			serializer.endTag("", "typeid");
						
			serializer.startTag("", "sourcemail");
			serializer.text((null != from_mail)?from_mail:"");
			serializer.endTag("", "sourcemail");
			
			serializer.startTag("", "goldcode");
			serializer.text((null != stock)?stock:"");
			serializer.endTag("", "goldcode");
			
			serializer.startTag("", "producttype");
			serializer.text((null != strategy)?strategy:"");
			serializer.endTag("", "producttype");
			
			serializer.startTag("", "ext");
			serializer.text((null != ext)?ext:"");
			serializer.endTag("", "ext");
			
			serializer.endTag("", "request");
			serializer.endDocument();
					
			result = writer.toString();
			// Keeps the text from "<request" onward, which drops the XML declaration that
			// startDocument writes.
			result = result.substring(result.indexOf("<request"), result.length());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}		
	
	//该用户站内信更新时间线    107
	public static int Request_Mail_107(Mail_Request netClass, String user, String online_value)	{
		// Functions 107, 108 and 109 send the same two-field body (user in 31, online value in
		// 44); only the function number differs.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(31, user);  //用户名
		mdbf.AddFieldString(44, online_value);  //在线字段
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 107, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	//系统信息更新时间线     108
	public static int Request_Mail_108(Mail_Request netClass, String user, String online_value)	{
		// Function 108, with the same body as Request_Mail_107.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(31, user);  //用户名
		mdbf.AddFieldString(44, online_value);  //在线字段
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 108, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	

	//线程号时间线           109
	public static int Request_Mail_109(Mail_Request netClass, String user, String online_value)	{
		// Function 109, with the same body as Request_Mail_107.
		byte[] outbuf = new byte[512];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(31, user);  //用户名
		mdbf.AddFieldString(44, online_value);  //在线字段
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 109, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	// 邮件交互 通用邮件接口 120
	public static int Request_Mail_120(Mail_Request netClass, String fromUser, String toUser, String title, String content, 
			String online_value, String from_mail, String stock, String strategy, String ext, String crm, String mail_box_addr)	{
		// Carries SendMail's fields except type, plus crm in field 32 and mailbox address in 58,
		// as function 120.
		byte[] outbuf = new byte[8000];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(24, fromUser);  //发件人用户名
		mdbf.AddFieldString(23, toUser);  //收件人用户名
		mdbf.AddFieldStringW(25, title);  //标题
		mdbf.AddFieldStringW(26, content); //内容
		mdbf.AddFieldString(44, online_value);  //在线字段
		mdbf.AddFieldString(51, from_mail); //原始信ID
		mdbf.AddFieldStringW(54, stock);  //关联码
		mdbf.AddFieldString(55, strategy);  //策略代码
		mdbf.AddFieldString(56, ext);  //扩展类型
		mdbf.AddFieldString(32, crm);
		mdbf.AddFieldString(58, mail_box_addr);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 120, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}	
	
	
	// 邮件交互 通用邮件接口 121
	public static int Request_Mail_121(Mail_Request netClass, String fromUser, String toUser, String title, String content, 
			String online_value, String from_mail, String stock, String strategy, String ext, String crm, String mail_box_addr)	{
		// Builds the identical body to Request_Mail_120, sent as function 121.
		byte[] outbuf = new byte[8000];
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(24, fromUser);  //发件人用户名
		mdbf.AddFieldString(23, toUser);  //收件人用户名
		mdbf.AddFieldStringW(25, title);  //标题
		mdbf.AddFieldStringW(26, content); //内容
		mdbf.AddFieldString(44, online_value);  //在线字段
		mdbf.AddFieldString(51, from_mail); //原始信ID
		mdbf.AddFieldStringW(54, stock);  //关联码
		mdbf.AddFieldString(55, strategy);  //策略代码
		mdbf.AddFieldString(56, ext);  //扩展类型
		mdbf.AddFieldString(32, crm);
		mdbf.AddFieldString(58, mail_box_addr);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length - offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 121, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}


	//设置上传
	public static int UploadSettings(global_net_class netClass, PublicData.LoginData logindata, String mobile, String deviceToken, String unReceiveBrokerIDs, int ifPush){
		// Settings upload as a LineStep body with function 28. Broker IDs, push flag, mobile,
		// token, qsdm_4X, platform and product are added in that order.
		byte[] outbuf = new byte[8000];
		LineStep lineStep = new LineStep();
		lineStep.AddFieldString(21, unReceiveBrokerIDs);
		lineStep.AddFieldInt(20, ifPush);
		lineStep.AddFieldString(1, mobile);
		lineStep.AddFieldString(2, deviceToken);
		lineStep.AddFieldInt(24, logindata.qsdm_4X);
		lineStep.AddFieldInt(3, logindata.platform);
		lineStep.AddFieldInt(4, logindata.product);
	
		int offset_begin = 16;
		int datalen = lineStep.GetData(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 28, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		// Logs the broker ID string after wrapping; it doesn't affect the packet.
		L.e(TAG, "UploadSettings--->unreceive = "+unReceiveBrokerIDs);
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}
	
	
	//设置下载
	public static int downloadSettings(global_net_class netClass, PublicData.LoginData logindata, String mobile, String deviceToken, String settingRequest){
		// Settings download with function 29, with the same identity fields as UploadSettings plus
		// the request string in field 5.
		byte[] outbuf = new byte[8000];
		LineStep lineStep = new LineStep();
		lineStep.AddFieldString(1, mobile);
		lineStep.AddFieldString(2, deviceToken);
		lineStep.AddFieldInt(24, logindata.qsdm_4X);
		lineStep.AddFieldInt(3, logindata.platform);
		lineStep.AddFieldInt(4, logindata.product);
		lineStep.AddFieldString(5, settingRequest);
		
		int offset_begin = 16;
		int datalen = lineStep.GetData(outbuf, offset_begin, outbuf.length - offset_begin);
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 29, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	//证券商公司库
	public static int RequestBrokerCompany(global_net_class netClass, String date_time)
	{
		// Broker company list request with function 8, sending the update marker string in field
		// 26.
		byte[] outbuf = new byte[512];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldString(26, date_time);  //更新标志
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(145, 8, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		netClass.addSendData(outbuf, 0, datalen);
		
		return 0;
	}

	//----------------证券--------------------------------------------
	public static int Request_Certify_5(global_net_class netClass, PublicData.LoginData logindata, String user, String password){
		// Certificate request with function 5. It uses the certificate field set, zero page,
		// session and request code, and the last flag set to 1, like the login packets.
		byte[] senddata = new byte[1024];
		L.i("qlmobile", "Request_Certify_5--->getCertifyData --- user: " + user + " password: ***");
		MDBF mdbf = prepareCertifyMDBF(logindata, user, password);

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 5, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 5]");
		netClass.addSendData(senddata, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Builds the same function-7 packet as Request_Certify_7 into the caller's buffer and returns
	 * its length, or a negative packing result, without sending or setting bReq_144_7.
	 */
	static public int getLoginData_FromCertify(byte[] senddata, int offset, PublicData.LoginData logindata, String user, String password, 
			String certify, String IMEI, int type, String Version){
		L.i("qlmobile", "getLoginData_FromCertify --- user: " + user + " password: ***");

		MDBF mdbf = prepareCertifyMDBF(logindata, user, password);
		mdbf.AddFieldString(71, certify);
		mdbf.AddFieldINT(72, type);  //密保类型
		mdbf.AddFieldString(73, Version);  //版本号
		mdbf.AddFieldString(80, IMEI);
		L.i("qlmobile", "getLoginData_FromCertify --- passport: " + certify);
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length - offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 7, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		return datalen;
	}
	
	/**
	 * Differs from prepareLoginMDBF in two ways. Platform and product go out separately in fields
	 * 59 and 60 rather than combined in 42. The token-creation flag in field 69 is not sent.
	 */
	static public MDBF prepareCertifyMDBF(PublicData.LoginData logindata, String user, String password){
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(59, logindata.platform);
		mdbf.AddFieldINT(60, logindata.product);
		
		mdbf.AddFieldString(20, logindata.version);
		mdbf.AddFieldString(21, Build.MODEL + ":" + Build.VERSION.RELEASE);
		mdbf.AddFieldString(47, logindata.deviceid);
		mdbf.AddFieldString(33, user);
		mdbf.AddFieldINT(51, logindata.qsdm);
		mdbf.AddFieldINT(68, logindata.yybdm);
		mdbf.AddFieldString(23, password);
		mdbf.AddFieldString(67, logindata.deviceToken);
		
		L.d("qlmobile", "product: " + logindata.product + 
    			", platform: " + logindata.platform);
		L.d("qlmobile", "logindata.deviceid: " + logindata.deviceid);
	   	L.d("qlmobile", "logindata.qsdm: " + logindata.qsdm);
	   	L.d("qlmobile", "logindata.yybdm: " + logindata.yybdm);
	   	L.d("qlmobile", "logindata.version: " + logindata.version);
	   	L.d("qlmobile", "logindata.phone: " + user + ", logindata.password: ***");
		L.d("qlmobile", "logindata.deviceToken: " + logindata.deviceToken);
	
		return mdbf;
	}
	
	
	/**
	 * Same certificate body as Request_Certify_5, sent as function 6.
	 */
	public static int Request_Certify_6(global_net_class netClass, PublicData.LoginData logindata, String user, String password){
		byte[] senddata = new byte[1024];
		L.i("qlmobile", "Request_Certify_6--->getCertifyData --- user: " + user + " password: ***");
		MDBF mdbf = prepareCertifyMDBF(logindata, user, password);

		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 6, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 6]");
		netClass.addSendData(senddata, 0, datalen);
		
		return 0;
	}
	
	/**
	 * Certificate body plus the passport string, protection type, version and IMEI in fields 71,
	 * 72, 73 and 80, sent as function 7.
	 */
	public static int Request_Certify_7(global_net_class netClass, PublicData.LoginData logindata, String user, String password, 
			String certify, String IMEI, int type, String Version){
		byte[] senddata = new byte[1024];
		L.i("qlmobile", "Request_Certify_7---> user: " + user + " password: ***");
		MDBF mdbf = prepareCertifyMDBF(logindata, user, password);
		
		mdbf.AddFieldString(71, certify);
		mdbf.AddFieldINT(72, type);  //密保类型
		mdbf.AddFieldString(73, Version);  //版本号
		mdbf.AddFieldString(80, IMEI);

		L.i("qlmobile", "Request_Certify_7---> passport: " + certify);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 7, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 7]");
		// The flag is raised before the packet is queued, so it is already set when the send is
		// scheduled.
		netClass.bReq_144_7 = true;
		netClass.addSendData(senddata, 0, datalen);
		
		
		return 0;
	}

	/**
	 * Uses a Mail_Request connection rather than a global_net_class one; it sends the certificate
	 * body plus field 71 as function 10.
	 */
	public static int Request_Certify_10(Mail_Request netClass, PublicData.LoginData logindata, String user, String password, String certify){
		byte[] senddata = new byte[1024];
		L.i("qlmobile", "Request_Certify_10--->getCertifyData --- user: " + user + " password: ***");
		MDBF mdbf = prepareCertifyMDBF(logindata, user, password);
		mdbf.AddFieldString(71, certify);
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 10, 0,
				0, 0, senddata, 0, datalen + offset_begin, 1);
		
		L.w("qlmobile", "send...[144, 10]");
		netClass.addSendData(senddata, 0, datalen);
		
		return 0;
	}	
	
	/**
	 * Builds a reduced certificate body with platform, product, user, broker codes and device
	 * token. It has no password, version or model, and goes out as function 13.
	 */
	public static int Request_Certify_13(global_net_class netClass, PublicData.LoginData logindata, String user, String passport){
		byte[] senddata = new byte[1024];
		L.i("qlmobile", "Request_Certify_13--->getCertifyData --- user: " + user);
		
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(59, logindata.platform);
		mdbf.AddFieldINT(60, logindata.product);
		
		mdbf.AddFieldString(33, user);
		mdbf.AddFieldINT(51, logindata.qsdm);
		mdbf.AddFieldINT(68, logindata.yybdm);
		mdbf.AddFieldString(67, logindata.deviceToken);

		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		if(datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(144, 13, 0, 0, 0, senddata, 0, datalen + offset_begin, 1);
		L.w("qlmobile", "send...[144, 13]");
		netClass.addSendData(senddata, 0, datalen);
		
		return 0;
	}
	
//	+++++++++++++++++++++++++++++++++++++++++++++
	//+++++++消息推送++++++++++++++++++++++++++++++++
	//+++++++++++++++++++++++++++++++++++++++++++++	
/*	11   下载自选股票所有预警信息 
	1    设置股价预警
	2    下载自选股票所有预警信息
	3    根据股票代码下载该股预警信息
	4    根据股票代码删除该股预警信息
	5    手动拉取消息（实时）
	6    标记消息已读
	7    删除消息
	8    获取证券商状态信息*/
	public static int Request_PriceAlarm_11(global_net_class netClass, String user, int dh_version){
		// Price alert requests share fields 6 (version) and 1 (user) and are wrapped with 150 and
		// their own function number under the current session.
		byte[] senddata = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(senddata, offset_begin, senddata.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 11, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, senddata, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 11]");
		netClass.addSendData(senddata, 0, datalen);
		
		
		return 0;
	}
	
	/**
	 * Function 1 adds code, a wide-string name and six int thresholds or flags in fields 8 to 14
	 * and 18.
	 */
	public static int Request_PriceAlarm_1(global_net_class netClass, String user, int dh_version, String code, String name, 
			int hjjt_buy, int hjjt_sell, int price_up, int price_down, int zdf, int refXj)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		mdbf.AddFieldString(8, code);
		mdbf.AddFieldStringW(9, name);
		mdbf.AddFieldINT(10, hjjt_buy);
		mdbf.AddFieldINT(11, hjjt_sell);
		mdbf.AddFieldINT(12, price_up);
		mdbf.AddFieldINT(13, price_down);
		mdbf.AddFieldINT(14, zdf);
		mdbf.AddFieldINT(18, refXj);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 1, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 1]");
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}
	
	/**
	 * Function 2, with only the shared version and user fields.
	 */
	public static int Request_PriceAlarm_2(global_net_class netClass, String user, int dh_version){
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 2, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 2]");
		netClass.addSendData(outbuf, 0, datalen);			
		return 0;
	}

	/**
	 * Function 3 adds the stock code in field 8.
	 */
	public static int Request_PriceAlarm_3(global_net_class netClass, String user, int dh_version, String code)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		mdbf.AddFieldString(8, code);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 3, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 3]");
		netClass.addSendData(outbuf, 0, datalen);			
		return 0;
	}

	/**
	 * Function 4, with the same three fields as Request_PriceAlarm_3.
	 */
	public static int Request_PriceAlarm_4(global_net_class netClass, String user, int dh_version, String code)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		mdbf.AddFieldString(8, code);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 4, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 4]");
		netClass.addSendData(outbuf, 0, datalen);
		return 0;
	}

	/**
	 * Function 5, with only the shared fields.
	 */
	public static int Request_PriceAlarm_5(global_net_class netClass, String user, int dh_version)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 5, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 5]");
		netClass.addSendData(outbuf, 0, datalen);		
		
		return 0;
	}

	public static int Request_PriceAlarm_6(global_net_class netClass, String user, int dh_version, int id, int num)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		mdbf.AddFieldINT(81, id);  //开始获取ID
		// Raises num to at least 20 before sending: 5 becomes 20, while 50 stays 50.
		if (num < 20) num = 20;
		mdbf.AddFieldINT(87,num);  //获取个数(至少20)
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 6, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 6]");
		netClass.addSendData(outbuf, 0, datalen);			
		return 0;
	}

	/**
	 * Function 7, with only the shared fields.
	 */
	public static int Request_PriceAlarm_7(global_net_class netClass, String user, int dh_version)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 7, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 7]");
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}

	/**
	 * Function 8, with only the shared fields.
	 */
	public static int Request_PriceAlarm_8(global_net_class netClass, String user, int dh_version)	{
		byte[] outbuf = new byte[8000];
		MDBF mdbf = new MDBF();
		mdbf.AddFieldINT(6, dh_version);
		mdbf.AddFieldString(1, user);
		
		int offset_begin = 16;
		int datalen = mdbf.MakePackage(outbuf, offset_begin, outbuf.length-offset_begin);
		
		if (datalen >= 0)
			datalen = CMobileProt.MakeEncryptPackage(150, 8, netClass.mPageId,
				netClass.mSessionID, netClass.mRequestCode++, outbuf, 0, datalen + offset_begin, 0);
		
		L.w("qlmobile", "send...[150, 8]");
		netClass.addSendData(outbuf, 0, datalen);		
		return 0;
	}
}
