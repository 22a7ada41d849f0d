/*
 * Groups two small data types filled from trade replies, each with defaults of "" and 0, and a
 * parser. The parser turns a contract's agreement string into a list of items for the signing
 * screen.
 */
package obnonia.qlmobile.trade.data;

import java.util.ArrayList;

import obnonia.qlmobile.tools.STD;

/**
 * Small trade data types: the personal information of reply 146/200 and the agreement items of a
 * finance contract.
 */
public class TradeDataClass {

	//客户信息 146/200
	public static class tagTrade_200 {
		public String name;//客户姓名 21
		public String identify;//证件号码 23
		public String phone;//联系电话 27
		public String mobilephone;//联系手机 28
		public String email;//电子邮件 26
		public String zip;//邮政编码 25
		public String address;//通讯地址 24
		public String zy;//资金来源 44
		public String notice;//公告标志 45

		/**
		 * Going through reset means a new object never holds null strings, so screens can show its
		 * fields without null checks.
		 */
		public tagTrade_200() {
			reset();
		}

		/**
		 * Sets every field back to "", so an object reused for a new reply shows nothing stale
		 * from the previous one.
		 */
		public void reset() {
			name = "";
			identify = "";
			phone = "";
			mobilephone = "";
			email = "";
			zip = "";
			address = "";
			zy = "";
			notice = "";
		}
	}

	//合同签署条目
	public static class tagProtocal_148_45 {
		public String name;//条目名称
		public int type;//0文本（内容由148/44取得），其他为网址
		public String url;
		public int time;//阅读等待秒数，0为不等待

		public tagProtocal_148_45() {
			name = "";
			type = 0;
			url = "";
			time = 0;
		}
	}

	/**
	 * Parses the agreement list of a contract row (list field 34): items separated by ';', each
	 * "name|type|url|time", e.g. "风险揭示书|0||10;产品合同|1|http://host/c.html|5". Empty for
	 * null or empty text.
	 */
	public static ArrayList<tagProtocal_148_45> analy_148_45(String protocal) {
		// A null string gives an empty list. Blank items, such as the one after a trailing ';',
		// are skipped, so the list holds only real entries.
		ArrayList<tagProtocal_148_45> list = new ArrayList<tagProtocal_148_45>();
		if (protocal == null) {
			return list;
		}
		for (String item : protocal.split(";")) {
			if (item.trim().length() == 0) {
				continue;
			}
			tagProtocal_148_45 obj = new tagProtocal_148_45();
			// Parts are read by position 1 to 4 with '|' as separator; type and time go through
			// GetValueInt, name and url through GetValue.
			obj.name = STD.GetValue(item, 1, '|');
			obj.type = STD.GetValueInt(item, 2, '|');
			obj.url = STD.GetValue(item, 3, '|');
			obj.time = STD.GetValueInt(item, 4, '|');
			list.add(obj);
		}
		return list;
	}
}
