/*
 * Holds shared integer constants: a default request count of 50 and eleven notification codes that
 * run from 1001 to 1011.
 */
package obnonia.qlmobile.ui;

/**
 * Declared final and holds only static constants.
 */
public final class HQ_Define_UI {
	
	//请求个数
	public  static final int LISTNUM_DEFAULT			 = 50;

	//自行消息定义
	public  static final int NOTIFY_FUNC_HQ_ZIXUAN_BAOJIA     = 1001;
	/**
	 * The codes go up by one from 1001, with no gaps or repeats.
	 */
	public  static final int NOTIFY_FUNC_HQ_ZIXUAN_ZHULI      = 1002;
	public  static final int NOTIFY_FUNC_HQ_ZHULI      		  = 1003;
	public  static final int NOTIFY_FUNC_HQ_BANKUAI		      = 1004;
	public  static final int NOTIFY_FUNC_HQ_BANKUAI_CHENGFEN  = 1005;
	public  static final int NOTIFY_FUNC_HQ_ZHISHU			  = 1006;
	public  static final int NOTIFY_FUNC_HQ_GZQH			  = 1007;
	public  static final int NOTIFY_FUNC_HQ_SPQH			  = 1008;
	public  static final int NOTIFY_FUNC_HQ_QQZS			  = 1009;
	public  static final int NOTIFY_FUNC_HQ_GJWH	 		  = 1010;
	public  static final int NOTIFY_FUNC_HQ_GJQH			  = 1011;

}
