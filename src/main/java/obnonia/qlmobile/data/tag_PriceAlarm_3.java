/*
 * Adds alarm settings to tag_PriceAlarm_2: two flags, upper and lower prices and a zdf threshold,
 * with reset restoring the parent fields as well.
 */
package obnonia.qlmobile.data;

public class tag_PriceAlarm_3 extends tag_PriceAlarm_2 {

    //hjjt
    public int flag_hjjttx=0;
    public int flag_hjjtcs=3;
    public int price_up=0;
    public int price_down=0;
    public int price_zdf=10000;

    public tag_PriceAlarm_3(){}

    public tag_PriceAlarm_3(String code,String name,int market)
    {
        super(code,name,market);
    }
    @Override
    public void reset(){
        super.reset();

        // Same values as the field initializers, so a reset object matches a freshly built one.
        this.flag_hjjttx=0;
        this.flag_hjjtcs=3;
        this.price_up=0;
        this.price_down=0;
        this.price_zdf=10000;
    }
}
