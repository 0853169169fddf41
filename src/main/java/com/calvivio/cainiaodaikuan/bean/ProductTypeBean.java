/*
 * Public serializable record for one product category, with ints starting at 0 and strings empty.
 */
package com.calvivio.cainiaodaikuan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页 热门 急速 白领 大学生 海外 周转 的Bean
 */
public class ProductTypeBean implements Serializable {

    public int show, isnative,jumpType,tId;
    public int rank;
    public String background = "";//背景
    public String icon = "";
    public String name = "";//名称
    public int id, position, topicId, loanScopeStart, loanScopeEnd;
    public String client = "", dateTime = "", icon0 = "", url = "", recognize = "";
    public String tittle = "", sign = "";
    public String key = "";
    public String content = "";

    /**
     * Package access and no accessor here, so only same-package code can fill or read it; being a
     * raw list, it accepts elements of any type.
     */
    ArrayList loanPlatforms = new ArrayList();
}
