/*
 * Holds one split-out trading seat: integer start and end values, a short name, a full name and a
 * code, with a field-by-field clone.
 */
package obnonia.qlmobile.data;

/*
    拆分交易席位
 */
public class tagBrokerCompany {
    public int start=0;
    public int end=0;
    public String name_short=new String();
    public String name=new String();
    public String code=new String();

    public tagBrokerCompany(){};

    /**
     * Builds a new instance and assigns each field; both objects then refer to the same immutable
     * String objects.
     */
    @Override
    public tagBrokerCompany clone(){
        tagBrokerCompany obj=new tagBrokerCompany();
        obj.start=this.start;
        obj.end=this.end;
        obj.name_short=this.name_short;
        obj.name=this.name;
        obj.code=this.code;
        return obj;
    }
}
