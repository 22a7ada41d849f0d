/*
 * Pairs a stock's PublicData.STOCKINFO with an integer search status; the three constants name
 * status values 0, 1 and 2.
 */
package obnonia.qlmobile.data;

public class tagSearchStockData {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_EXISTED = 1;
    public static final int STATUS_NOTEXISTED = 2;

    public PublicData.STOCKINFO info = new PublicData.STOCKINFO();
    public int status;

    public tagSearchStockData(PublicData.STOCKINFO _info, int _status)
    {
        // Overwritten two lines below, so the stored status is always _status.
        status = STATUS_NOTEXISTED;
        info = _info;
        status = _status;
    }
}
