/*
 * Keeps one process-wide set of loan-applicant form values as plain strings, grouped into
 * identity, self-test, third-party authorisation, school, real-name, social account, emergency
 * contact and bank sections. Callers reach the single object through getInstance, fill fields with
 * the setters as each form step is completed, read them back with the getters, and call clear to
 * reset the whole set. Every field starts as "" rather than null, so a getter whose setter was
 * never called returns an empty string. A setter given null stores null until the next clear or
 * set.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 用户基本信息（本地获取必须填写的信息）
 */
public class UserLocalLoanBean {
    /**
     * Private so that objects come only from getInstance; the field initialisers give each value
     * "" when that object is built.
     */
    private UserLocalLoanBean()
    {
    }
    /**
     * Created on the first getInstance call and then kept for the life of the class; clear empties
     * its fields but never drops or replaces it.
     */
    private static UserLocalLoanBean instance;

    /**
     * Returns the same object on every call once it exists, so values set on one screen are seen
     * by any later reader on another screen without passing the bean along.
     */
    public static UserLocalLoanBean getInstance() {
        if (instance==null)
            instance=new UserLocalLoanBean();
        return instance;
    }

    /**
     * Resets every data field to "" (not null), which leaves the shared object in the same state
     * as a freshly built one. Getters called after clear return empty strings rather than earlier
     * input. A field added to the class must also be reset here, or its value will survive clear.
     */
    public void clear()
    {
        schooling = "";
        grade = "";
        schoolAddress = "";
        roomNum = "";
        identitycardAddress = "";
        qqNum = "";
        wechatNum = "";
        xxwAccount = "";
        xxwPsw = "";
        fatherName = "";
        fatherPhone = "";
        montherName = "";
        montherPhone = "";
        classmateAName = "";
        classmateAPhone = "";
        classmateBName = "";
        classmateBPhone = "";
        bankNum = "";


       // The second block resets the identity, self-test and third-party authorisation groups.
       // Together with the lines above, it covers each field declared below, so none keeps a value
       // after clear.
       userName = "";
       userAge = "";
       userSex = "";
       userIdentity = "";
       userLoanMoney = "";
       userLoanDate = "";
       userWorkCity = "";
       userHomeCity = "";
       userIdentifyNum = "";
       free_monthIncomeFirst="";
       free_monthIncomeSecond="";
       free_gradution="";
       free_education="";
       free_credit="";
       free_asset="";
       free_salaryStatus="";
       localgjj = "";
       socialmoney = "";
       compyage = "";
       compName = "";
       yearsIncome = "";
       compRights = "";
       compyears = "";
    }
    /**
     * 身份验证
     */
    private String userName = "";
    private String userAge = "";
    private String userSex = "";
    private String userIdentity = "";
    private String userLoanMoney = "";
    private String userLoanDate = "";
    private String userWorkCity = "";
    private String userHomeCity = "";
    private String userIdentifyNum = "";
    /**
     * 免审自测
     */
    private String free_salaryStatus="";
    private String free_asset="";
    private String free_credit="";
    private String free_education="";
    private String free_gradution="";
    private String free_monthIncomeFirst = "";
    private String free_monthIncomeSecond = "";
    /**
     * 第三方账号授权
     */
    private String localgjj = "";
    private String socialmoney = "";
    private String compyage = "";
    private String compName = "";
    private String yearsIncome = "";
    private String compRights = "";
    private String compyears = "";
    /**
     * 在校情况 schooling
     */
    private String schooling = "";
    private String grade = "";
    private String schoolAddress = "";
    /**
     * 实名认证 identitycardAddress
     */
    private String roomNum = "";//         	宿舍号
    private String identitycardAddress = "";
    /**
     * 社交账号
     */
    private String qqNum = "";
    private String wechatNum = "";
    private String xxwAccount = "";
    private String xxwPsw = "";
    /**
     * 紧急联系人
     */
    private String fatherName = "";
    private String fatherPhone = "";
    private String montherName = "";
    private String montherPhone = "";
    private String classmateAName = "";
    private String classmateAPhone = "";
    private String classmateBName = "";
    private String classmateBPhone = "";
    /**
     * 银行
     */
    private String bankNum = "";


    /**
     * The matching setter for this field is named setBacnkNum, not setBankNum. Code that writes
     * the bank number must call it by that exact name, and it writes the same bankNum field this
     * getter returns.
     */
    public String getBankNum() {
        return bankNum;
    }

    /**
     * Like every setter here, it stores the given reference with no checks. Null, empty or badly
     * formed input is kept as given and returned unchanged by the getter.
     */
    public void setBacnkNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getClassmateAName() {
        return classmateAName;
    }

    public void setClassmateAName(String classmateAName) {
        this.classmateAName = classmateAName;
    }

    public String getClassmateAPhone() {
        return classmateAPhone;
    }

    public void setClassmateAPhone(String classmateAPhone) {
        this.classmateAPhone = classmateAPhone;
    }

    public String getClassmateBName() {
        return classmateBName;
    }

    public void setClassmateBName(String classmateBName) {
        this.classmateBName = classmateBName;
    }

    public String getClassmateBPhone() {
        return classmateBPhone;
    }

    public void setClassmateBPhone(String classmateBPhone) {
        this.classmateBPhone = classmateBPhone;
    }



    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherPhone() {
        return fatherPhone;
    }

    public void setFatherPhone(String fatherPhone) {
        this.fatherPhone = fatherPhone;
    }

    public String getMontherName() {
        return montherName;
    }

    public void setMontherName(String montherName) {
        this.montherName = montherName;
    }

    public String getMontherPhone() {
        return montherPhone;
    }

    public void setMontherPhone(String montherPhone) {
        this.montherPhone = montherPhone;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public String getWechatNum() {
        return wechatNum;
    }

    public void setWechatNum(String wechatNum) {
        this.wechatNum = wechatNum;
    }

    public String getXxwAccount() {
        return xxwAccount;
    }

    public void setXxwAccount(String xxwAccount) {
        this.xxwAccount = xxwAccount;
    }

    /**
     * Returns the value exactly as stored. The object holds it in memory as plain text until clear
     * or the next call to setXxwPsw.
     */
    public String getXxwPsw() {
        return xxwPsw;
    }

    public void setXxwPsw(String xxwPsw) {
        this.xxwPsw = xxwPsw;
    }

    public String getIdentitycardAddress() {
        return identitycardAddress;
    }

    public void setIdentitycardAddress(String identitycardAddress) {
        this.identitycardAddress = identitycardAddress;
    }


    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getSchooling() {
        return schooling;
    }

    public void setSchooling(String schooling) {
        this.schooling = schooling;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getLocalgjj() {
        return localgjj;
    }

    public void setLocalgjj(String localgjj) {
        this.localgjj = localgjj;
    }

    public String getSocialmoney() {
        return socialmoney;
    }

    public void setSocialmoney(String socialmoney) {
        this.socialmoney = socialmoney;
    }

    public String getCompyage() {
        return compyage;
    }

    public void setCompyage(String compyage) {
        this.compyage = compyage;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public String getYearsIncome() {
        return yearsIncome;
    }

    public void setYearsIncome(String yearsIncome) {
        this.yearsIncome = yearsIncome;
    }

    public String getCompRights() {
        return compRights;
    }

    public void setCompRights(String compRights) {
        this.compRights = compRights;
    }

    public String getCompyears() {
        return compyears;
    }

    public void setCompyears(String compyears) {
        this.compyears = compyears;
    }

    public String getFree_asset() {
        return free_asset;
    }

    public void setFree_asset(String free_asset) {
        this.free_asset = free_asset;
    }

    public String getFree_credit() {
        return free_credit;
    }

    public void setFree_credit(String free_credit) {
        this.free_credit = free_credit;
    }

    public String getFree_education() {
        return free_education;
    }

    public void setFree_education(String free_education) {
        this.free_education = free_education;
    }

    public String getFree_gradution() {
        return free_gradution;
    }

    public void setFree_gradution(String free_gradution) {
        this.free_gradution = free_gradution;
    }

    public String getFree_monthIncomeFirst() {
        return free_monthIncomeFirst;
    }

    public void setFree_monthIncomeFirst(String free_monthIncomeFirst) {
        this.free_monthIncomeFirst = free_monthIncomeFirst;
    }

    public String getFree_monthIncomeSecond() {
        return free_monthIncomeSecond;
    }

    public void setFree_monthIncomeSecond(String free_monthIncomeSecond) {
        this.free_monthIncomeSecond = free_monthIncomeSecond;
    }

    public String getFree_salaryStatus() {
        return free_salaryStatus;
    }

    public void setFree_salaryStatus(String free_salaryStatus) {
        this.free_salaryStatus = free_salaryStatus;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserHomeCity() {
        return userHomeCity;
    }

    public void setUserHomeCity(String userHomeCity) {
        this.userHomeCity = userHomeCity;
    }

    public String getUserIdentifyNum() {
        return userIdentifyNum;
    }

    public void setUserIdentifyNum(String userIdentifyNum) {
        this.userIdentifyNum = userIdentifyNum;
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(String userIdentity) {
        this.userIdentity = userIdentity;
    }

    /**
     * Returns the loan date text as entered. No date format is checked or enforced here.
     */
    public String getUserLoanDate() {
        return userLoanDate;
    }

    public void setUserLoanDate(String userLoanDate) {
        this.userLoanDate = userLoanDate;
    }

    /**
     * Returns the loan amount text as entered. A value never set or already cleared is "", so a
     * caller that parses it as a number must handle that case first.
     */
    public String getUserLoanMoney() {
        return userLoanMoney;
    }

    public void setUserLoanMoney(String userLoanMoney) {
        this.userLoanMoney = userLoanMoney;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserWorkCity() {
        return userWorkCity;
    }

    public void setUserWorkCity(String userWorkCity) {
        this.userWorkCity = userWorkCity;
    }
}
