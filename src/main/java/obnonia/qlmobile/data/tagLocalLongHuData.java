/*
 * Holds one dragon-tiger list entry: buy/sell flag, total volume, share of total volume, average
 * price, market, share unit and price precision.
 */
package obnonia.qlmobile.data;

/*龙虎榜交易信息*/
public class tagLocalLongHuData {
    public int ds;  //买卖标志
    public long cjl;    //成交总量
    public int bl;  //占总成交比例
    public float jj;    //均价
    public int market;

    public int unit;    //股数单位
    /**
     * Stored beside jj only; nothing here applies it to the price.
     */
    public int pricedot;    //均价精度

    public  tagLocalLongHuData(){

    }
    public tagLocalLongHuData(int _ds,long _cjl,int _bl,float _jj,int _market,int _unit,int _pricedot)
    {
        ds=_ds;
        cjl=_cjl;
        bl=_bl;
        jj=_jj;
        market=_market;

        unit=_unit;
        pricedot=_pricedot;
    }
}
