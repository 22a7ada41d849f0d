/*
 * Holds trade query configuration: arrays for query tabs and request ids, collections describing
 * table columns and their per-row layout, and a header with the query type and function ids. The
 * header is an inner, non-static class, so it can only be created through an instance of the outer
 * class. reset clears the header, the three collections and the names, heads and ids arrays, while
 * the two request-id arrays and the sort-type array keep their values.
 */
package obnonia.qlmobile.configmgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class tag_Trade_Query {
	
	public byte[] tradeHV_cfg_reqids_fix;										// 成交委托查询，其他的查询请求
    public CharSequence[] tradeHV_cfg_names; 								// 成交委托查询列表名
    public CharSequence[] tradeHV_cfg_heads;									// 成交委托查询列表标题
    public int[] tradeHV_cfg_ids;											// 成交委托查询列表ID
    public byte[] tradeHV_cfg_reqids;										// rpc号与Tab项对应表，0-其他rpc号，前两项是3u/3v向量
    public boolean tradeHV_cfg_noDetail = false;								// 是否不显示成交委托查询，有就是false
    
    // 表格前面时未完成、成交、交易记录、对账。
    public Map<Integer, String> tradeHV_cfg_table_IdName = new HashMap<Integer, String>();
    // 表格中具体需要显示的列的id
    public ArrayList<Integer> tradeHV_cfg_array_ColItems = new ArrayList<Integer>();
    // 表格中每行，显示几个item。默认一行4个控件。
    public ArrayList<ArrayList<Integer>> tradeHV_cfg_array_ColItems_layout = new ArrayList<ArrayList<Integer>>();
    
    public int [] tradeHV_cfg_sortType;										// 记录服务器返回值中该列的类型:1,表示股票代码和股票名称，2,表示数1/数
    
    public class tag_Trade_QueryHeader
    {
    	/**
    	 * querytype takes one of these two values, and reset sets it to QUERYTYPE_NORMAL.
    	 */
    	public static final int QUERYTYPE_NORMAL = 0;//一般券商（查询不分天）
    	public static final int QUERYTYPE_HISTORY = 1;//分天查询
        public int querytype;//0：一般查询 1：分天查询
        public int func_mainid;//主功能ID
        public int func_childid;//子功能ID
        public int id_date_start;//起始日期ID
        public int id_date_end;//结束日期ID
        public int change_index_1_us;//历史委托
		public int change_index_2_us;//历史成交
		public int change_index_1;//历史委托
		public int change_index_2;//历史成交
		public int change_index_1_us_buy;//美股需要单独控制买入时的撤单
		public int change_index_2_us_buy;
		public int change_index_1_us_sell;//美股需要单独控制卖出时的撤单
		public int change_index_2_us_sell;
		public int change_index_1_buy;//买入时的撤单
		public int change_index_2_buy;
		public int change_index_1_sell;//卖出时的撤单
		public int change_index_2_sell;
        public boolean bCalcSZ;//感觉多余
        public String c_title;
        public String d_title;
    	public tag_Trade_QueryHeader(){
    		reset();
    	}
    	
    	/**
    	 * Only the fields listed here are reset; the buy, sell and US change_index fields keep
    	 * their current values.
    	 */
    	public void reset(){
    		querytype = QUERYTYPE_NORMAL;
    		func_mainid = 0;
    		func_childid = 0;
    		c_title = "";
    		d_title = "";
            change_index_1 = 0;
			change_index_2 = 0;
            bCalcSZ = false;
    		id_date_start = 0;
    		id_date_end = 0;
    	}
    }
    
    public tag_Trade_QueryHeader header;

    /**
     * The header is created through this instance, as the inner class requires; the collections
     * are already built by their field initializers.
     */
    public tag_Trade_Query(){
    	header = new tag_Trade_QueryHeader();
    }
    
    /**
     * The arrays are set to null rather than emptied, so callers must null-check names, heads and
     * ids after a reset.
     */
    public void reset(){
    	header.reset();
    	
    	tradeHV_cfg_table_IdName.clear();
    	tradeHV_cfg_array_ColItems.clear();
    	tradeHV_cfg_array_ColItems_layout.clear();
    	
    	tradeHV_cfg_heads = null;
    	tradeHV_cfg_names = null;
        tradeHV_cfg_ids = null;
    }
}
