/*
 * Serializable public-field record for one banner, with every string starting empty and id at 0.
 */
package com.calvivio.cainiaodaikuan.bean;

import java.io.Serializable;

/**
 * banner(首页轮播图、发现界面活动页)
 */
public class BannerBean implements Serializable {

    public String key = "";
    public String productName = "";
    public int id;
    public String image = "";
    public String url = "";
    public String tittle = "";
}
