/*
 * Holds one triggered price alarm and, only in the full constructor, splits its trigger datetime
 * string into a date, a time and a minutes-of-day integer. copy takes every field from another
 * instance, derived ones included, without parsing again; clear zeroes id, type, market and zqlb
 * and empties all six strings.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.tools.L;

public class tag_PriceAlarm_10  {
    private static final String TAG=tag_PriceAlarm_10.class.getSimpleName();

    public int id=0;
    public int type=0;
    public String content=new String();
    public String code=new String();
    public String name=new String();
    public String trigger_datetime=new String();

    public String trigger_date=new String();
    public String trigger_time=new String();
    /**
     * Minutes since midnight taken from trigger_time, e.g. "14:05" gives 14*60+5 = 845; stays 0
     * when parsing fails.
     */
    public int trigger_time_int=0;

    public int market=0;
    public int zqlb=0;

    public tag_PriceAlarm_10(){}
    public tag_PriceAlarm_10(int id,int type,String content,String code,String name,int market,int zqlb,String trigger_datetime)
    {
        this.id=id;
        this.type=type;
        this.content=content;
        this.code=code;
        this.name=name;
        this.market=market;
        this.zqlb=zqlb;
        this.trigger_datetime=trigger_datetime;

        // Parsed only here, so assigning trigger_datetime later leaves the three derived fields
        // unchanged.
        parseTriggerDateTime(trigger_datetime);
    }
    public void copy(tag_PriceAlarm_10 obj)
    {
        this.id=obj.id;
        this.type=obj.type;
        this.content=obj.content;
        this.code=obj.code;
        this.name=obj.name;
        this.market=obj.market;
        this.zqlb=obj.zqlb;
        this.trigger_datetime=obj.trigger_datetime;

        this.trigger_date=obj.trigger_date;
        this.trigger_time=obj.trigger_time;
        this.trigger_time_int=obj.trigger_time_int;
    }
    public void clear(){
        this.id=0;
        this.type=0;
        this.content="";
        this.code="";
        this.name="";
        this.trigger_datetime="";
        this.trigger_date="";
        this.trigger_time="";
        this.market=0;
        this.zqlb=0;
    }
    /**
     * Three separate try blocks keep what earlier steps set: with no space, ary[1] throws after
     * trigger_date is set, trigger_time stays empty, "".split(":") has one element so sminute
     * stays null, parseInt throws and trigger_time_int stays 0.
     */
    private void parseTriggerDateTime(String datetime){
        if(datetime!=null && datetime.length()>0){
            try{
                String[] ary=datetime.split(" ");
                trigger_date=ary[0];
                trigger_time=ary[1];
            }catch (Exception e){
                e.printStackTrace();
            }
            String shour=null;
            String sminute=null;
            try{
                // Only the first two colon-separated parts are read, so the seconds in "14:05:30"
                // are ignored.
                String[] ary=trigger_time.split(":");
                 shour=ary[0];
                 sminute=ary[1];
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                trigger_time_int=Integer.parseInt(shour)*60+Integer.parseInt(sminute);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            L.e(TAG,"parseTriggerDateTime--->datetime==null!");
        }
    }
}
