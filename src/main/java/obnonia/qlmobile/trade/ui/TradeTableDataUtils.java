/*
 * Describes how trade tables and detail views are laid out, and defines notification function ids
 * numbered 10001 through 10018. The column and detail types are inner (non-static) classes, so
 * each of their instances must be created through an existing TradeTableDataUtils object. That
 * object is built from a Context whose application object is cast to QLMobile, and it keeps the
 * caller's function id.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.Gravity;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;

/*
 *	交易表格显示工具类
 */

public class TradeTableDataUtils 
{
	QLMobile mMyApp;
	public int m_func_id = 0;
	
	/**
	 * Upper bounds for cell columns and detail rows; nothing in these classes checks values
	 * against them.
	 */
	public static final int MAX_TABLE_CELL_COL_NUM    = 4;	 //最大的表格CELL列数
	public static final int MAX_DETAIL_ROW_NUM        = 30;	 //明细最大行数
	
	
	/************通知功能id************/
	public static final int NOTIFY_FUNC_TRADE_LOGIN    = 10001;
	public static final int NOTIFY_FUNC_TRADE_BUY 	   = 10002;
	public static final int NOTIFY_FUNC_TRADE_SELL 	   = 10003;
	public static final int NOTIFY_FUNC_TRADE_MODIFY   = 10004;
	public static final int NOTIFY_FUNC_TRADE_CD 	   = 10005;
	public static final int NOTIFY_FUNC_TRADE_STOCK    = 10006;
	public static final int NOTIFY_FUNC_TRADE_MONEY    = 10007;
	public static final int NOTIFY_FUNC_TRADE_SEARCH   = 10008;
	public static final int NOTIFY_FUNC_TRADE_DRCJ     = 10009;
	public static final int NOTIFY_FUNC_TRADE_DRWT     = 10010;
	public static final int NOTIFY_FUNC_TRADE_LSCJ 	   = 10011;
	public static final int NOTIFY_FUNC_TRADE_CJHB 	   = 10012;
	public static final int NOTIFY_FUNC_TRADE_GPWL 	   = 10013;
	public static final int NOTIFY_FUNC_TRADE_XJWL 	   = 10014;
	public static final int NOTIFY_FUNC_TRADE_SET 	   = 10015;
	public static final int NOTIFY_FUNC_TRADE_MODIFY_PASSWORD = 10016;
	public static final int NOTIFY_FUNC_TRADE_LOCK_PASSWORD_SET = 10017;
	public static final int NOTIFY_FUNC_TRADE_XXPL_SET = 10018;			//信息披露
	
	
	/**
	 * One table column whose cell can show two fields, each with its own field id and alignment,
	 * under a single name and width.
	 */
	public class tagTableColItem
	{
		public int align1 = Gravity.CENTER;		//对齐方式
		public int align2 = Gravity.CENTER;		//对齐方式
		public int width;			//列宽
		public int fieldid1;		//列1 字段标识
		public int fieldid2;		//列2 字段标识
		public String name = new String();	//列名
	}
	
	/**
	 * colnum is stored separately from cols, and nothing here keeps it equal to cols.size().
	 */
	public class tagTableColsInfo
	{
		public int colnum;
		public String title = new String();	 //标题
		public int rowheight;
		public int pagerecnum;
		public String field = new String();	 //请求字段列表
		public int func;
		public ArrayList<tagTableColItem> cols = new ArrayList<tagTableColItem>(); //列属性信息
	}
	
	/**
	 * A detail row shows one field, unlike a table column, which has two.
	 */
	public class tagTableDetailItem
	{
		public int align = Gravity.CENTER;		//对齐方式
		public int fieldid;		//字段标识
		public String name = new String();	//列名
	}
	
	//表格传递的明细信息
	public class tagTableDetailInfo
	{
		public int rownum;	//明细行数
		public String title = new String();	 //标题
		public int rowheight;
		public ArrayList<tagTableDetailItem> rows = new ArrayList<tagTableDetailItem>();
	}
	
	public TradeTableDataUtils(Context context, int func_id) 
	{
		// Throws ClassCastException if the application object is not a QLMobile.
		mMyApp = (QLMobile)context.getApplicationContext();
		m_func_id = func_id;
	}
}
