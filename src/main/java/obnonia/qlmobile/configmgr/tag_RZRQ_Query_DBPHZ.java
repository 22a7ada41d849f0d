/*
 * TradeCfgMgr.initRZRQ_Query_DBPHZ reads both ids from the query_id_pt2xy and query_id_xy2pt keys
 * of one section.
 */
package obnonia.qlmobile.configmgr;

/**
 * The query functions of the collateral transfer page, one per direction (ordinary to credit and
 * credit to ordinary); 0 = no query button for that direction.
 */
public class tag_RZRQ_Query_DBPHZ {
	public int query_id_pt2xy;
	public int query_id_xy2pt;

	public tag_RZRQ_Query_DBPHZ(){
		reset();
	}
	public void reset(){
		query_id_pt2xy = 0;
		query_id_xy2pt = 0;
	}
}
