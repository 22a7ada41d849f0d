package obnonia.qlmobile.data;

import obnonia.qlmobile.tools.L;

public class tag_PriceAlarm_6 extends tag_PriceAlarm_10 {
    private static final String TAG=tag_PriceAlarm_6.class.getSimpleName();

    public String datetime=new String();
    public String date=new String();
    public String time=new String();

    public tag_PriceAlarm_6(){}
    public tag_PriceAlarm_6(int id,int type,String content,String code,String name,int market,int zqlb,String trigger_time,String datetime)
    {
        // The parent parses trigger_time as its "date time" string; datetime is handled separately
        // below.
        super(id,type,content,code,name,market,zqlb,trigger_time);
        this.datetime=datetime;
        parseDateTime(datetime);
    }
    /**
     * Expects "date time" split by one space. Without a space, ary[1] throws, the exception is
     * only printed, and date may be set while time stays empty.
     */
    private void parseDateTime(String datetime){
        if(datetime!=null && datetime.length()>0){
            try{
                String[] ary=datetime.split(" ");
                date=ary[0];
                time=ary[1];
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            L.e(TAG,"parseDateTime--->datetime==null!");
        }
    }
    /**
     * Public beside the parent's copy, so copying one alarm of this class into another takes
     * these three fields too; a call through a parent reference still skips them.
     */
    public void copy(tag_PriceAlarm_6 obj){
        super.copy(obj);
        this.datetime=obj.datetime;
        this.date=obj.date;
        this.time=obj.time;
    }
    @Override
    public void clear(){
        super.clear();
        this.datetime="";
        this.date="";
        this.time="";
    }
}
