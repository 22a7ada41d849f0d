/*
 * TradeCfgMgr.initMenuStyle reads style from a submenu section, giving 0 when it is absent.
 */
package obnonia.qlmobile.configmgr;

/**
 * How a submenu is shown: 1 = a vertical button list, anything else = a second tab bar.
 */
public class tag_Trade_MenuStyle {
	public int style;

	public tag_Trade_MenuStyle(){
		reset();
	}
	public void reset(){
		style = 0;
	}
}
