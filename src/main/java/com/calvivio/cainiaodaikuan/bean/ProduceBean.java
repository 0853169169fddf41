/*
 * Holds one loan product as private fields with plain getters and setters. Almost every value,
 * including rate, loan ranges, period and apply count, is kept as a string, so callers parse any
 * numbers themselves. Strings start empty except productName, which starts null; starPoints starts
 * at 0 and the hide flag at false. No accessor checks, trims or converts its input.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * product实体类 (口子 申请中 首页)
 */
public class ProduceBean{

    private String rateType = ""; // 利息单位
    private String reminder = "";
    private String stick = "";
    private String dateTime = "";
    private String applyCondition = "";
    private String show = "";
    private String obtainTime = "";
    private String partId = "";
    private String loanScopeEnd = "" ;// 结束借款范围
    private String id = "";
    private String rank = "";
    private String rate = ""; // 利息
    private String description ="";
    private String loanScopeStart = ""; // 开始借款范围
    private String key = "";
    private String loanPeriodScope = ""; // 期限
    private String icon = "";
    private String stickGlobal ="";
    private String url ="";
    private String needDatum = "";
    private String applyNum = "";// 申请量
    private String loanScope =""; // 范围
    private String tittle = ""; // 标签
    private String hot = "";
    private String explain = "";
    /**
     * A float, so fractional ratings such as 4.5 are kept; it is the only numeric field and starts
     * at 0.
     */
    private float starPoints ;
    /**
     * Has no initializer, so getProductName returns null on a fresh bean while every other string
     * getter returns an empty string.
     */
    private String productName ;
    private String labels = "";
    private String tag = "";
    /**
     * Read through getHide and written through setHide, whose names drop the field's is prefix.
     */
    private boolean isHide = false;

    public String getApplyCondition() {
        return applyCondition;
    }

    /**
     * A count kept as text; a value such as "1200" must be parsed by the caller before any
     * arithmetic.
     */
    public String getApplyNum() {
        return applyNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public String getExplain() {
        return explain;
    }

    public boolean getHide() {
        return isHide;
    }

    public String getHot() {
        return hot;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getLabels() {
        return labels;
    }

    public String getLoanPeriodScope() {
        return loanPeriodScope;
    }

    public String getLoanScope() {
        return loanScope;
    }

    public String getLoanScopeEnd() {
        return loanScopeEnd;
    }

    /**
     * Returned as stored text; nothing here checks that the start value is at most the end value.
     */
    public String getLoanScopeStart() {
        return loanScopeStart;
    }

    public String getNeedDatum() {
        return needDatum;
    }

    public String getObtainTime() {
        return obtainTime;
    }

    public String getPartId() {
        return partId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRank() {
        return rank;
    }

    /**
     * Returned without its unit; the unit is read separately through getRateType, and the bean
     * never combines the two.
     */
    public String getRate() {
        return rate;
    }

    public String getRateType() {
        return rateType;
    }

    public String getReminder() {
        return reminder;
    }

    public String getShow() {
        return show;
    }

    public float getStarPoints() {
        return starPoints;
    }

    public String getStick() {
        return stick;
    }

    public String getStickGlobal() {
        return stickGlobal;
    }

    public String getTag() {
        return tag;
    }

    public String getTittle() {
        return tittle;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Every setter stores its argument unchanged, so passing null replaces the empty default and
     * the matching getter then returns null.
     */
    public void setApplyCondition(String applyCondition) {
        this.applyCondition = applyCondition;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Only this method changes the hide flag after construction.
     */
    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public void setLoanPeriodScope(String loanPeriodScope) {
        this.loanPeriodScope = loanPeriodScope;
    }

    public void setLoanScope(String loanScope) {
        this.loanScope = loanScope;
    }

    public void setLoanScopeEnd(String loanScopeEnd) {
        this.loanScopeEnd = loanScopeEnd;
    }

    public void setLoanScopeStart(String loanScopeStart) {
        this.loanScopeStart = loanScopeStart;
    }

    public void setNeedDatum(String needDatum) {
        this.needDatum = needDatum;
    }

    public void setObtainTime(String obtainTime) {
        this.obtainTime = obtainTime;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    /**
     * Accepts null, which is also the field's starting value.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setStarPoints(float starPoints) {
        this.starPoints = starPoints;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    public void setStickGlobal(String stickGlobal) {
        this.stickGlobal = stickGlobal;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
