/*
 * Holds one brokerage branch: its name, the pinyin abbreviation of that name and an integer code.
 */
package obnonia.qlmobile.data;

/*
    券商营业部信息
*/
public class tagQSYYBData {
    public String name=new String();    //券商名称
    public String shortkey=new String();    //券商名称拼音缩写
    public int code=0;  //券商代码

    public tagQSYYBData(){}
    public tagQSYYBData(String _name,String _shortkey,int _code)
    {
        name=_name;
        shortkey=_shortkey;
        code=_code;
    }
}
