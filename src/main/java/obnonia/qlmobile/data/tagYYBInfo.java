/*
 * Holds activation data for an account-opening branch: phone number, verification content, request
 * type, submission target and the text shown after activation.
 */
package obnonia.qlmobile.data;

/**
 * 开户营业厅激活信息
 *
 */
public class tagYYBInfo {
    public String phone = new String();// 手机号
    public String content = new String();// 回复验证码
    public int type = 0;// 类型 ：0：短信获取验证码 1：短信回复验证码
    public String detail = new String();// 数据提交地址
    public String title=new String();//激活后显示内容

    public tagYYBInfo(String phone, String content,int type, String detail,String title) {
        this.phone = phone;
        this.content = content;
        this.type = type;
        this.detail = detail;
        this.title=title;
    }

}
