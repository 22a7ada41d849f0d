/*
 * Loads the server-pushed trade ini into an MIniFile and turns its sections into small config
 * objects for the login page, general options, settings, deposit and withdrawal ways, menus and
 * per-function list layouts. The constructor reads the file at once, so the ini reference is never
 * null. initCfgINI swaps in a freshly parsed ini, and later init* calls see it. Nothing is cached:
 * each init* method reads the keys it needs and returns a new object, so a caller holding an older
 * object keeps the old values until it asks again. A missing key falls back to the default passed
 * to ReadString or ReadInt.
 */
package obnonia.qlmobile.configmgr;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import android.content.Context;

import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.MIniFile;
import obnonia.qlmobile.tools.STD;
import obnonia.qlmobile.trade.data.Trade_AccountAttData;
import obnonia.qlmobile.trade.data.Trade_AccountTypeData;
import obnonia.qlmobile.trade.data.Trade_SafeTypeData;

/**
 * The trade config: reads trade_server.ini, which the trade server pushes as 146/17 and
 * Trade_Request.saveConfigFile stores in the app files dir (one byte 0xFF, then the text in the
 * platform charset; a list sent in one package is padded with NULs, so the text ends at the
 * first NUL). Its version goes out with every trade login (field 49); initCfgINI() reads the file
 * again after the login reply. Every init* call builds a fresh object from the ini.
 *
 * Sections and keys (a list is a count key plus numbered keys from 1, e.g. att_num, att1, att2):
 * <pre>
 * [config]        version
 * [login]         caption_Att, caption_Type, caption_Account, caption_Password, hint_Account,
 *                 hint_Password, caption_openaccount, msg_openaccount, url_openaccount,
 *                 bVisible_Att, bVisible_Type, bVisible_SafeType (1 = shown),
 *                 att_num, attK = name,value            (account attribute)
 *                 type_num, typeK = name,value,market   (account type)
 *                 safetype_num, safetypeK = name,value  (safety type)
 * [general]       bShowTax_HK, bShowTax_US, bShowTip_AvailNum, bShowTip_Amount (1 = on),
 *                 hktradetype_num, hktradetypeK = id,name; hktradetypetip
 * [setting]       modify_hint_name, modify_hint_identify
 * [kxct]          ck_num, ckK = id,name; qk_num, qkK = id,name (ways of depositing, withdrawing)
 * [menu_stock] [menu_fund] [menu_rzrq] [menu_finance] and the submenus they name:
 *                 style (submenus: 1 = button list, else a second tab bar),
 *                 num, menuK = caption,function_id[,submenu section]
 * [f_funcid]      querytype, func_mainid (default 146), func_childid, id_date_start, id_date_end,
 *                 c_title, d_title, bCalcSZ, noDetail, change_index_1, change_index_2 and the
 *                 _us, _buy, _sell, _us_buy, _us_sell variants (query header);
 *                 fields = id:name,...   (every field kept for the detail view);
 *                 cols = id,...          (list columns; "8+9" puts two ids in one layout column);
 *                 heads = title,...      (column titles; default one per cols entry, its
 *                                         names joined by '/');
 *                 ts_change_index_1, ts_change_index_2 (suitability check; -1 = none);
 *                 query_id, query_id_pt2xy, query_id_xy2pt (margin pages' query buttons)
 * </pre>
 * Example:
 * <pre>
 * [config]
 * version=20240601
 * [login]
 * caption_Att=账户属性
 * caption_Type=账户类型
 * caption_Account=资金账号
 * caption_Password=交易密码
 * bVisible_Att=1
 * att_num=2
 * att1=普通账号,0
 * att2=融资融券,5
 * type_num=1
 * type1=资金账号,1,0
 * [menu_stock]
 * num=3
 * menu1=买入,101
 * menu2=卖出,102
 * menu3=银证转帐,300,s_银证转帐
 * [s_银证转帐]
 * style=1
 * num=2
 * menu1=银行转证券,301
 * menu2=证券转银行,302
 * [f_103]
 * querytype=0
 * func_childid=7
 * c_title=撤单
 * fields=8:证券代码,9:证券名称,10:委托编号,38:委托数量,39:委托价格,41:状态说明,5:股东账号
 * cols=9,10,39,38,41
 * </pre>
 */
public class TradeCfgMgr {
	public static final String FILE_NAME = "trade_server.ini";

	/**
	 * Only used to open the ini in the app's private files dir.
	 */
	private Context mContext;
	/**
	 * Replaced whole by initCfgINI and never changed in place; volatile so a reader on another
	 * thread sees the new ini once the reference is written. Methods that copy it into a local
	 * read one ini for the whole call.
	 */
	private volatile MIniFile mIniFile;

	public TradeCfgMgr(Context context) {
		mContext = context;
		initCfgINI();
	}

	/**
	 * Reads trade_server.ini from the app files dir. Without the file (no login yet) the config is
	 * empty, and every init* call gives its defaults.
	 */
	public void initCfgINI() {
		// Stays empty when the file is missing or unreadable, so the ini below parses to no
		// sections and every lookup returns its default.
		String text = "";
		try {
			FileInputStream in = mContext.openFileInput(FILE_NAME);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until read returns -1 at end of file; the whole file is buffered because the
			// NUL cut below needs all of it.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			// saveConfigFile writes 0xFEFF through write(int), which keeps only the byte 0xFF
			int off = (data.length > 0 && data[0] == (byte) 0xFF) ? 1 : 0;
			// Example: the bytes FF 76 3D 31 00 00 skip the leading FF and decode to "v=1"
			// followed by two NULs, which the cut below trims to "v=1".
			text = new String(data, off, data.length - off);
			int end = text.indexOf('\0');
			if (end >= 0) {
				text = text.substring(0, end);
			}
		} catch (IOException e) {
			// Also catches FileNotFoundException from openFileInput. The error is only logged and
			// an ini is still installed below; a read failure midway drops everything read so far,
			// because text is set only after the whole file has been read.
			L.e("trade", "initCfgINI--->" + e.toString());
		}
		// Parsed into a new object and published with a single write, so a reader never sees a
		// half-filled ini.
		MIniFile ini = new MIniFile();
		ini.setData(text);
		mIniFile = ini;
	}

	public String getVersion() {
		// Empty when there is no file or no version key.
		return mIniFile.ReadString("config", "version", "");
	}

	public tag_Trade_Login initLogin() {
		// Local copy so every key in this call comes from the same ini even if initCfgINI runs
		// meanwhile.
		MIniFile ini = mIniFile;
		tag_Trade_Login obj = new tag_Trade_Login();
		obj.caption_Att = ini.ReadString("login", "caption_Att", "账户属性");
		obj.caption_Type = ini.ReadString("login", "caption_Type", "账户类型");
		obj.caption_Account = ini.ReadString("login", "caption_Account", "资金账号");
		obj.caption_Password = ini.ReadString("login", "caption_Password", "交易密码");
		obj.hint_Account = ini.ReadString("login", "hint_Account", "");
		obj.hint_Password = ini.ReadString("login", "hint_Password", "");
		obj.caption_openaccount = ini.ReadString("login", "caption_openaccount", "");
		obj.msg_openaccount = ini.ReadString("login", "msg_openaccount", "");
		obj.url_openaccount = ini.ReadString("login", "url_openaccount", "");
		// Only the value 1 shows a row; 0, 2 or a missing key hide it.
		obj.bVisible_Att = ini.ReadInt("login", "bVisible_Att", 0) == 1;
		obj.bVisible_Type = ini.ReadInt("login", "bVisible_Type", 0) == 1;
		obj.bVisible_SafeType = ini.ReadInt("login", "bVisible_SafeType", 0) == 1;
		// readList drops empty numbered keys, so att_num=3 with att2 missing gives two choices,
		// from att1 and att3; each line is parsed by the data class's constructor.
		for (String s : readList(ini, "login", "att_num", "att")) {
			obj.mTradeAccountAttDataList.add(new Trade_AccountAttData(s));
		}
		for (String s : readList(ini, "login", "type_num", "type")) {
			obj.mTradeAccountTypeDataList.add(new Trade_AccountTypeData(s));
		}
		for (String s : readList(ini, "login", "safetype_num", "safetype")) {
			Trade_SafeTypeData data = new Trade_SafeTypeData();
			// A safety type line puts the name in comma field 1 and the integer value in field 2.
			data.name = STD.GetValue(s, 1, ',');
			data.value = STD.GetValueInt(s, 2, ',');
			obj.mTradeSafeTypeDataList.add(data);
		}
		return obj;
	}

	public tag_Trade_General initGeneral() {
		MIniFile ini = mIniFile;
		tag_Trade_General obj = new tag_Trade_General();
		obj.bShowTax_HK = ini.ReadInt("general", "bShowTax_HK", 0) == 1;
		obj.bShowTax_US = ini.ReadInt("general", "bShowTax_US", 0) == 1;
		obj.bShowTip_AvailNum = ini.ReadInt("general", "bShowTip_AvailNum", 0) == 1;
		obj.bShowTip_Amount = ini.ReadInt("general", "bShowTip_Amount", 0) == 1;
		// Each hktradetypeK line puts the id first and the name second, the reverse of the safety
		// type and menu lines.
		for (String s : readList(ini, "general", "hktradetype_num", "hktradetype")) {
			tag_Trade_General.tag_HK_Trade_Type type = new tag_Trade_General.tag_HK_Trade_Type();
			type.id = STD.GetValueInt(s, 1, ',');
			type.name = STD.GetValue(s, 2, ',');
			obj.ary_hktradetype.add(type);
		}
		obj.str_hktradetypetip = ini.ReadString("general", "hktradetypetip", "");
		return obj;
	}

	public tag_Trade_Setting initSetting() {
		tag_Trade_Setting obj = new tag_Trade_Setting();
		obj.modifyInfo.hint_name = mIniFile.ReadString("setting", "modify_hint_name", "");
		obj.modifyInfo.hint_identify = mIniFile.ReadString("setting", "modify_hint_identify", "");
		return obj;
	}

	/**
	 * The ways (cqkfs) of depositing (key "ck") or withdrawing ("qk") money.
	 */
	public tag_Trade_KXCT initKXCT(String key) {
		tag_Trade_KXCT obj = new tag_Trade_KXCT();
		// The key picks both the count key and the prefix, e.g. "qk" reads qk_num and then qk1,
		// qk2 ... from [kxct].
		for (String s : readList(mIniFile, "kxct", key + "_num", key)) {
			tag_Trade_KXCT.tag_Trade_KXCT_DepositType type = new tag_Trade_KXCT.tag_Trade_KXCT_DepositType();
			type.id = STD.GetValueInt(s, 1, ',');
			type.name = STD.GetValue(s, 2, ',');
			obj.m_ary_tag_Trade_KXCT_DepositType.add(type);
		}
		return obj;
	}

	/**
	 * The four top-level menus differ only in the section they read; initMenu takes any section,
	 * so a submenu named by an item's section_child is read the same way.
	 */
	public ArrayList<tag_Trade_MenuItem> initMenu_Stock() {
		return initMenu("menu_stock");
	}

	public ArrayList<tag_Trade_MenuItem> initMenu_Fund() {
		return initMenu("menu_fund");
	}

	public ArrayList<tag_Trade_MenuItem> initMenu_RZRQ() {
		return initMenu("menu_rzrq");
	}

	public ArrayList<tag_Trade_MenuItem> initMenu_Finance() {
		return initMenu("menu_finance");
	}

	public ArrayList<tag_Trade_MenuItem> initMenu(String section) {
		ArrayList<tag_Trade_MenuItem> list = new ArrayList<tag_Trade_MenuItem>();
		// Every menu section, top-level or submenu, uses the same keys: num and menu1..menuN.
		for (String s : readList(mIniFile, section, "num", "menu")) {
			tag_Trade_MenuItem item = new tag_Trade_MenuItem();
			item.caption = STD.GetValue(s, 1, ',');
			item.function_id = STD.GetValueInt(s, 2, ',');
			// Field 3 is optional: menu3=银证转帐,300,s_银证转帐 links to section s_银证转帐, while
			// menu1=买入,101 has no third field.
			item.section_child = STD.GetValue(s, 3, ',');
			list.add(item);
		}
		return list;
	}

	public tag_Trade_MenuStyle initMenuStyle(String section) {
		tag_Trade_MenuStyle obj = new tag_Trade_MenuStyle();
		obj.style = mIniFile.ReadInt(section, "style", 0);
		return obj;
	}

	/**
	 * The list config of one function id. Without a section the lists are empty (not null).
	 */
	public tag_Trade_Query initConfig(int funcId) {
		MIniFile ini = mIniFile;
		// Sections are named by the function id, e.g. function 103 reads [f_103].
		String sec = "f_" + funcId;
		tag_Trade_Query obj = new tag_Trade_Query();
		tag_Trade_Query.tag_Trade_QueryHeader h = obj.header;
		h.querytype = ini.ReadInt(sec, "querytype", tag_Trade_Query.tag_Trade_QueryHeader.QUERYTYPE_NORMAL);
		// Defaults to 146, while the other ids default to 0.
		h.func_mainid = ini.ReadInt(sec, "func_mainid", 146);
		h.func_childid = ini.ReadInt(sec, "func_childid", 0);
		h.id_date_start = ini.ReadInt(sec, "id_date_start", 0);
		h.id_date_end = ini.ReadInt(sec, "id_date_end", 0);
		h.c_title = ini.ReadString(sec, "c_title", "");
		h.d_title = ini.ReadString(sec, "d_title", "");
		h.bCalcSZ = ini.ReadInt(sec, "bCalcSZ", 0) == 1;
		// The plain pair and each of its _us, _buy, _sell and combined variants are read on their
		// own; a missing variant is 0, not the plain value.
		h.change_index_1 = ini.ReadInt(sec, "change_index_1", 0);
		h.change_index_2 = ini.ReadInt(sec, "change_index_2", 0);
		h.change_index_1_us = ini.ReadInt(sec, "change_index_1_us", 0);
		h.change_index_2_us = ini.ReadInt(sec, "change_index_2_us", 0);
		h.change_index_1_buy = ini.ReadInt(sec, "change_index_1_buy", 0);
		h.change_index_2_buy = ini.ReadInt(sec, "change_index_2_buy", 0);
		h.change_index_1_sell = ini.ReadInt(sec, "change_index_1_sell", 0);
		h.change_index_2_sell = ini.ReadInt(sec, "change_index_2_sell", 0);
		h.change_index_1_us_buy = ini.ReadInt(sec, "change_index_1_us_buy", 0);
		h.change_index_2_us_buy = ini.ReadInt(sec, "change_index_2_us_buy", 0);
		h.change_index_1_us_sell = ini.ReadInt(sec, "change_index_1_us_sell", 0);
		h.change_index_2_us_sell = ini.ReadInt(sec, "change_index_2_us_sell", 0);
		obj.tradeHV_cfg_noDetail = ini.ReadInt(sec, "noDetail", 0) == 1;

		// fields = id:name,...
		String[] fields = splitList(ini.ReadString(sec, "fields", ""), ",");
		// The two arrays keep every entry in order, duplicates included, while the map keeps the
		// last name given for an id; with no fields key both arrays have length 0.
		obj.tradeHV_cfg_names = new CharSequence[fields.length];
		obj.tradeHV_cfg_ids = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			// Each entry splits at ':', e.g. 10:委托编号 gives id 10 and name 委托编号.
			int id = STD.GetValueInt(fields[i], 1, ':');
			String name = STD.GetValue(fields[i], 2, ':');
			obj.tradeHV_cfg_ids[i] = id;
			obj.tradeHV_cfg_names[i] = name;
			obj.tradeHV_cfg_table_IdName.put(id, name);
		}

		// cols = id,id+id,...: one layout column each, the ids in order are the list columns
		for (String col : splitList(ini.ReadString(sec, "cols", ""), ",")) {
			// One group per comma entry: cols=8+9,10 gives the layout [[8,9],[10]] and the flat
			// list [8,9,10].
			ArrayList<Integer> group = new ArrayList<Integer>();
			// '+' is escaped because split takes a regex. An empty entry, such as the middle of
			// "8,,9", yields an empty group; a non-numeric id makes Integer.valueOf throw out of
			// initConfig.
			for (String id : splitList(col, "\\+")) {
				group.add(Integer.valueOf(id));
				obj.tradeHV_cfg_array_ColItems.add(Integer.valueOf(id));
			}
			obj.tradeHV_cfg_array_ColItems_layout.add(group);
		}

		String heads = ini.ReadString(sec, "heads", "");
		if (heads.length() > 0) {
			// Explicit titles are used as given; their count is not checked against the layout
			// columns.
			obj.tradeHV_cfg_heads = splitList(heads, ",");
		} else {
			// one title per layout column: a list row shows a two-id first column as code and name
			// under the first title
			obj.tradeHV_cfg_heads = new CharSequence[obj.tradeHV_cfg_array_ColItems_layout.size()];
			for (int i = 0; i < obj.tradeHV_cfg_heads.length; i++) {
				String head = "";
				for (Integer id : obj.tradeHV_cfg_array_ColItems_layout.get(i)) {
					String name = obj.tradeHV_cfg_table_IdName.get(id);
					// An id missing from fields adds nothing, and '/' is added only after a
					// non-empty part: with the example section, [8,9] gives 证券代码/证券名称, [99,8] with
					// 99 unnamed gives 证券代码, and [8,99] gives 证券代码/.
					head += (head.length() > 0 ? "/" : "") + (name != null ? name : "");
				}
				obj.tradeHV_cfg_heads[i] = head;
			}
		}
		return obj;
	}

	/**
	 * The suitability (TS) item of an order page; indexes stay -1 when the page has no TS check.
	 */
	public tag_Trade_TS_Item initTS_Item(int funcId) {
		tag_Trade_TS_Item obj = new tag_Trade_TS_Item();
		// Reads the same [f_N] section as initConfig, under its own ts_ keys.
		obj.change_index_1 = mIniFile.ReadInt("f_" + funcId, "ts_change_index_1", -1);
		obj.change_index_2 = mIniFile.ReadInt("f_" + funcId, "ts_change_index_2", -1);
		return obj;
	}

	public tag_RZRQ_Query initRZRQ_Query(String section) {
		tag_RZRQ_Query obj = new tag_RZRQ_Query();
		obj.query_id = mIniFile.ReadInt(section, "query_id", 0);
		return obj;
	}

	public tag_RZRQ_Query_DBPHZ initRZRQ_Query_DBPHZ(String section) {
		tag_RZRQ_Query_DBPHZ obj = new tag_RZRQ_Query_DBPHZ();
		obj.query_id_pt2xy = mIniFile.ReadInt(section, "query_id_pt2xy", 0);
		obj.query_id_xy2pt = mIniFile.ReadInt(section, "query_id_xy2pt", 0);
		return obj;
	}

	/**
	 * The non-empty values of keys prefix+"1" .. prefix+N, N read from numKey.
	 */
	private static ArrayList<String> readList(MIniFile ini, String section, String numKey, String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		// A missing, zero or negative count gives an empty list; numbering starts at 1.
		int num = ini.ReadInt(section, numKey, 0);
		for (int i = 1; i <= num; i++) {
			String s = ini.ReadString(section, prefix + i, "");
			// Empty or missing numbered keys are dropped, so the list can be shorter than the
			// count, and later entries move up.
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	private static String[] splitList(String s, String regex) {
		// Blank input gives a zero-length array instead of split's single empty element, so
		// callers loop zero times.
		s = s.trim();
		if (s.length() == 0) {
			return new String[0];
		}
		// split drops trailing empty parts, e.g. "8,9," gives two parts; empty inner parts stay as
		// "".
		String[] parts = s.split(regex);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}
}
