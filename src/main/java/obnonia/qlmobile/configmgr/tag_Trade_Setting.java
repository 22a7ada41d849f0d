/*
 * TradeCfgMgr.initSetting fills modifyInfo from the modify_hint_name and modify_hint_identify keys
 * of [setting]; reset empties both hints through the nested object.
 */
package obnonia.qlmobile.configmgr;

/**
 * Trade settings from the server config: the hints of the personal information page.
 */
public class tag_Trade_Setting {
	public tag_Trade_ModifyInfo modifyInfo = new tag_Trade_ModifyInfo();

	//个人信息修改
	public static class tag_Trade_ModifyInfo{
		public String hint_name;//姓名提示
		public String hint_identify;//证件号码提示
		public tag_Trade_ModifyInfo(){
			reset();
		}
		public void reset(){
			hint_name = "";
			hint_identify = "";
		}
	}

	public tag_Trade_Setting(){
		reset();
	}
	public void reset(){
		modifyInfo.reset();
	}
}
