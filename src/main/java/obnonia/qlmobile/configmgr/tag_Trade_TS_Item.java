/*
 * Holds two change indexes, each set to -1 after construction or reset.
 */
package obnonia.qlmobile.configmgr;

public class tag_Trade_TS_Item{
	public int change_index_1;
	public int change_index_2;
	
	public tag_Trade_TS_Item()
	{
		reset();
	}
	public void reset(){
		change_index_1 = -1;
		change_index_2 = -1;
	}
	
}
