/*
 * TradeCfgMgr.initRZRQ_Query fills query_id from the query_id key of the section it is given.
 */
package obnonia.qlmobile.configmgr;

/**
 * The query function a margin order page opens from its query button; 0 = no query button.
 */
public class tag_RZRQ_Query {
	public int query_id;

	public tag_RZRQ_Query(){
		reset();
	}
	public void reset(){
		query_id = 0;
	}
}
