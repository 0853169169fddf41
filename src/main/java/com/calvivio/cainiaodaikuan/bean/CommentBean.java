/*
 * Holds one comment entry as private fields behind plain getters and setters. String fields start
 * empty and the two ints, starPoints and status, start at 0, so a fresh bean returns no nulls
 * until a setter is given null. No accessor checks or converts anything, and dates and the loan
 * limit are kept as text.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 楼层评论
 */
public class CommentBean {

    private String content = "";//评论内容
    private String dateTime = "";
    /**
     * No range is enforced, so any int passed to setStarPoints, including a negative or very large
     * one, is stored and returned as given.
     */
    private int starPoints;
    private String applicationDate = "";
    private int status;
    private String labels = "";
    private String productName = "";
    private String mobileNo = "";
    private String loanLimit = "";

    private String id = "";

    public String getApplicationDate() {
        return applicationDate;
    }

    public String getContent() {
        return content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getId() {
        return id;
    }

    public String getLabels() {
        return labels;
    }

    public String getLoanLimit() {
        return loanLimit;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getProductName() {
        return productName;
    }

    public int getStarPoints() {
        return starPoints;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Each setter stores its argument unchanged, so passing null replaces the empty default and
     * the matching getter then returns null.
     */
    public void setApplicationDate(String applicationDate) {
        this.applicationDate = applicationDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setLoanLimit(String loanLimit) {
        this.loanLimit = loanLimit;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStarPoints(int starPoints) {
        this.starPoints = starPoints;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
