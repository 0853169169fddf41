/*
 * Public-field record for one product entry with a hide flag; strings start empty, numbers at 0
 * and isHide false.
 */
package com.calvivio.cainiaodaikuan.bean;

public class HidProductBean {
    public long loanPlatformId;//id
    public String client = "";//client
    public String dataTime = "";//dataTime
    public String productName = "";//贷款名称
    public String icon = "";//icon
    public String tittle = "";//标签名称
    public boolean isHide = false;//是否隐藏
    public long userId;
    public int id;
}
