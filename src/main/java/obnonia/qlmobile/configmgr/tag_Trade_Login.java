/*
 * TradeCfgMgr.initLogin fills a fresh instance from [login], starting from reset's empty strings,
 * hidden rows and empty lists. Each of the three lists holds one parsed entry per non-empty
 * numbered ini key, in key order.
 */
package obnonia.qlmobile.configmgr;

import java.util.ArrayList;

import obnonia.qlmobile.trade.data.Trade_AccountAttData;
import obnonia.qlmobile.trade.data.Trade_AccountTypeData;
import obnonia.qlmobile.trade.data.Trade_SafeTypeData;

/**
 * Trade login page config: captions and hints, which choice rows are shown, the choices of
 * account attribute, account type and safety type, and the open-account button.
 */
public class tag_Trade_Login {
	public String caption_Att;//账户属性标题
	public String caption_Type;//账户类型标题
	public String caption_Account;//账号标题
	public String caption_Password;//密码标题
	public String hint_Account;
	public String hint_Password;
	public String caption_openaccount;//开户按钮，空为不显示
	public String msg_openaccount;
	public String url_openaccount;
	public boolean bVisible_Att;
	public boolean bVisible_Type;
	public boolean bVisible_SafeType;
	/**
	 * Created once with the object and only cleared by reset, so a caller holding one of these
	 * lists sees reset empty it.
	 */
	public ArrayList<Trade_AccountAttData> mTradeAccountAttDataList = new ArrayList<Trade_AccountAttData>();
	public ArrayList<Trade_AccountTypeData> mTradeAccountTypeDataList = new ArrayList<Trade_AccountTypeData>();
	public ArrayList<Trade_SafeTypeData> mTradeSafeTypeDataList = new ArrayList<Trade_SafeTypeData>();

	public tag_Trade_Login(){
		reset();
	}
	public void reset(){
		caption_Att = "";
		caption_Type = "";
		caption_Account = "";
		caption_Password = "";
		hint_Account = "";
		hint_Password = "";
		caption_openaccount = "";
		msg_openaccount = "";
		url_openaccount = "";
		// reset hides every choice row; the ini must set a bVisible key to 1 to show it.
		bVisible_Att = false;
		bVisible_Type = false;
		bVisible_SafeType = false;
		mTradeAccountAttDataList.clear();
		mTradeAccountTypeDataList.clear();
		mTradeSafeTypeDataList.clear();
	}
}
