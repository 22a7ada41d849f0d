/*
 * TradeCfgMgr.initMenu fills one item per non-empty menuK line of a menu section, from its first,
 * second and third comma fields.
 */
package obnonia.qlmobile.configmgr;

/**
 * One trade menu button: its caption, the function id it opens and, when it opens a submenu, the
 * ini section of that submenu (empty for a plain function).
 */
public class tag_Trade_MenuItem {
	public String caption;
	public int function_id;
	public String section_child;

	public tag_Trade_MenuItem(){
		reset();
	}
	public void reset(){
		caption = "";
		function_id = 0;
		section_child = "";
	}
}
