/*
 * Holds one day's historical trend: request code, date, previous value and the list of trend
 * points, with count, bounds-checked lookup and clearing.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

/*  历史分时，历史走势 */

public class tagHisTrendData {
    public int requestCode;
    public int date;
    public int yesterday;
    public ArrayList<tagLocalTrendData> trenddata=new ArrayList<tagLocalTrendData>();
    public int getTrendNum()
    {
        return trenddata.size();
    }
    public tagLocalTrendData getTrendData(int index)
    {
        // Returns null instead of throwing for a negative index or one at or past the size, e.g.
        // index 5 on a 5-point list.
        if(index>=trenddata.size() || index<0)
        {
            return null;
        }
        return trenddata.get(index);
    }

    public void resetTrendData()
    {
        trenddata.clear();
    }
}
