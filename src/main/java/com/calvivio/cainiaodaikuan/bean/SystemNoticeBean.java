package com.calvivio.cainiaodaikuan.bean;

/**
 * 系统消息，由Gson按接口字段填充。messageType为1时带图片。
 */
public class SystemNoticeBean {
    private String url = "";
    private String productName = "";
    private String tittle = "";
    private String publishTime = "";
    private String content = "";
    private String image = "";
    private int messageType;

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
