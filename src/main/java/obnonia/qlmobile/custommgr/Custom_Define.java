/*
 * Holds two global string constants naming a service and the package.
 */
package obnonia.qlmobile.custommgr;

public class Custom_Define {
    //全局常量
    public final static String SERVICENAME =
            "com.cn.qinglong.qlmobile.new.mailService";
	public final static String PACKAGENAME = "obnonia.qlmobile";// 包名
}
