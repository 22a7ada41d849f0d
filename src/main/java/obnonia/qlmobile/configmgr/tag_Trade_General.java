/*
 * Holds general trade display settings: four flags, a list of Hong Kong trade types and a tip
 * string. The constructor calls reset, so a new instance and a reset one start from the same
 * defaults.
 */
package obnonia.qlmobile.configmgr;

import java.util.ArrayList;

public class tag_Trade_General {
	public boolean bShowTax_HK;//港股是否显示港股通模块
	public boolean bShowTax_US;//美股是否显示港股通模块
	public boolean bShowTip_AvailNum;//可交易数量处是否显示评估值
	public boolean bShowTip_Amount;//交易金额处是否显示评估值
	public ArrayList<tag_HK_Trade_Type> ary_hktradetype = new ArrayList<tag_HK_Trade_Type>();//港股交易类型
	public String str_hktradetypetip = new String();//港股交易类型描述
	
	//港股交易类型设置
	public static class tag_HK_Trade_Type{
		public int id;//交易类型代码
		public String name;//交易类型名称
		public tag_HK_Trade_Type(){
			reset();
		}
		public void reset()
		{
			id = 0;
			name = "";
		}
		/**
		 * Returns only the name, so anything that renders an item through toString shows its name,
		 * not its id.
		 */
		public String toString()
		{
			return this.name;
		}
	}
	
	public tag_Trade_General(){
		reset();
	}
	public void reset()
	{
		bShowTax_HK = false;
		bShowTax_US = false;
		bShowTip_AvailNum = false;
		bShowTip_Amount = false;
		ary_hktradetype.clear();
		str_hktradetypetip = "";
	}
}
