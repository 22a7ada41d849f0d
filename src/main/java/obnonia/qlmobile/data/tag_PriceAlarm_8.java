/*
 * Holds a holding's share count and broker name, with reset returning them to zero and an empty
 * string.
 */
package obnonia.qlmobile.data;

public class tag_PriceAlarm_8 {
    public int rights=0;//持仓类型 持有的股数
    public String broker_name=new String();//证券商名称

    public tag_PriceAlarm_8(){}
    public tag_PriceAlarm_8(int rights,String broker_name){
        this.rights=rights;
        this.broker_name=broker_name;
    }
    public void reset(){
        this.rights=0;
        this.broker_name="";
    }
}
