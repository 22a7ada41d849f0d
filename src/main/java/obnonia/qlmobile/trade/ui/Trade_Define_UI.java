/*
 * Every value has alpha FF, so each colour is fully opaque. COLOR_TXT_HIGHLIGHT and
 * COLOR_TXT_LISTITEM_BLACK are the same value, and the two background colours are pale tints of
 * the red and green used for list text.
 */
package obnonia.qlmobile.trade.ui;

/**
 * ARGB colours of the trade screens, passed straight to setTextColor / setBackgroundColor.
 * Buy and gain are red, sell and loss are green. NORMAL (white) is tab text on the dark and blue
 * tab images, HIGHLIGHT (black) the text of the selected tab on trade_menu_hl (orange).
 */
public final class Trade_Define_UI {

	//股票买卖盘底色
	public static final int COLOR_BK_BUY				= 0xFFFDE8E8;
	public static final int COLOR_BK_SELL				= 0xFFE6F4E6;

	//标签文字
	public static final int COLOR_TXT_NORMAL			= 0xFFFFFFFF;
	public static final int COLOR_TXT_HIGHLIGHT			= 0xFF000000;

	//列表文字
	public static final int COLOR_TXT_LISTITEM_BUY		= 0xFFE00000;
	public static final int COLOR_TXT_LISTITEM_SELL		= 0xFF008000;
	public static final int COLOR_TXT_LISTITEM_BLACK	= 0xFF000000;
	public static final int COLOR_TXT_LISTITEM_GRAY		= 0xFF808080;

}
