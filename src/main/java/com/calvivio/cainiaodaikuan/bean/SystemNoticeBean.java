/*
 * Read-only holder for one system message parsed from JSON; it has getters only, so its fields are
 * filled by reflection.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 系统消息，由Gson按接口字段填充。messageType为1时带图片，为2时是贷款消息（id对应它的产品列表）。
 */
public class SystemNoticeBean {
    /**
     * The empty-string defaults hold because the class keeps a no-argument constructor, so fields
     * absent from the JSON read as "" rather than null; messageType reads 0 when absent.
     */
    private String id = "";
    private String url = "";
    private String productName = "";
    private String tittle = "";
    private String publishTime = "";
    private String content = "";
    private String image = "";
    private int messageType;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getProductName() {
        return productName;
    }

    public String getTittle() {
        return tittle;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public int getMessageType() {
        return messageType;
    }
}
