/*
 * Holds one trade as four integers: time, price, volume and an in/out flag, built empty or from
 * all four.
 */
package obnonia.qlmobile.data;

/*成交*/

public class tagLocalDealData {
    public int time;
    public int price;
    public int volume;
    public int inoutflag;
    public  tagLocalDealData(){

    }
    public tagLocalDealData(int _time,int _price,int _volume,int _inoutflag)
    {
        time=_time;
        price=_price;
        volume=_volume;
        inoutflag=_inoutflag;
    }

}
