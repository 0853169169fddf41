/*
 * Holds one entry of the scrolling loan feed as private fields behind getters and setters.
 * Accessors drop the m prefix, so getPersonCity reads mPersonCity and setTitle writes mTitle.
 * Strings start empty and the three ints start at 0; nothing is checked or converted.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 贷款信息滚动的bean
 */
public class ScrollProductBean {
    private String mTitle = "";
    private String mPersonCity = ""; // 家庭城市
    private String productName = ""; // 产品名称
    private String mPersonSex = ""; // 性别
    private String mPersonName = ""; // 人名
    /**
     * Kept as text, while the range bounds loanScopeStart and loanScopeEnd are ints.
     */
    private String mPersonLoan = "";
    private String icon = "";

    private int id;
    /**
     * Not checked against loanScopeStart, so a start above the end is stored as given.
     */
    private int loanScopeEnd;
    private int loanScopeStart;

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLoanScopeEnd() {
        return loanScopeEnd;
    }

    public int getLoanScopeStart() {
        return loanScopeStart;
    }

    public String getPersonCity() {
        return mPersonCity;
    }

    public String getPersonLoan() {
        return mPersonLoan;
    }

    public String getPersonName() {
        return mPersonName;
    }

    public String getPersonSex() {
        return mPersonSex;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoanScopeEnd(int loanScopeEnd) {
        this.loanScopeEnd = loanScopeEnd;
    }

    public void setLoanScopeStart(int loanScopeStart) {
        this.loanScopeStart = loanScopeStart;
    }

    public void setPersonCity(String mPersonCity) {
        this.mPersonCity = mPersonCity;
    }

    /**
     * Stores the text unchanged; it is not derived from the int range fields.
     */
    public void setPersonLoan(String mPersonLoan) {
        this.mPersonLoan = mPersonLoan;
    }

    public void setPersonName(String mPersonName) {
        this.mPersonName = mPersonName;
    }

    public void setPersonSex(String mPersonSex) {
        this.mPersonSex = mPersonSex;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
