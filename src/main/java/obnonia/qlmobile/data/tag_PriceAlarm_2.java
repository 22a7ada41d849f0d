/*
 * Holds a security's code, name and market for an alarm; reset returns them to empty strings and
 * zero, and tag_PriceAlarm_3 builds on it.
 */
package obnonia.qlmobile.data;

public class tag_PriceAlarm_2  {

    public String name=new String();
    public String code=new String();
    public int market=0;
    public tag_PriceAlarm_2(){}
    public tag_PriceAlarm_2(String code,String name,int market)
    {
        this.name=name;
        this.code=code;
        this.market=market;
    }
    public void reset(){
        this.name="";
        this.code="";
        this.market=0;
    }
}
