/*
 * Holds one name/value pair of strings, empty by default or set through the constructor.
 */
package obnonia.qlmobile.data;

public class tagTaxData {
    public String name=new String();
    public String value=new String();

    public tagTaxData(){}

    public tagTaxData(String name,String value)
    {
        this.name=name;
        this.value=value;
    }
}
