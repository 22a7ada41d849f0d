/*
 * Wraps a list of change-index items; reset empties it in place.
 */
package obnonia.qlmobile.configmgr;

import java.util.ArrayList;

public class tag_Trade_Setting_TS{

	public ArrayList<tag_Trade_TS_Item> list = 
			new ArrayList<tag_Trade_TS_Item>();
	public void reset()
	{
		list.clear();
	}
}
