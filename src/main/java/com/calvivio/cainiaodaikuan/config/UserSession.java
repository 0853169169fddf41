/*
 * Keeps the logged-in user's profile in memory and mirrors it in a preference entry that holds a
 * JSON string. One eagerly created instance is shared through getInstance, and token, mobileNo and
 * userId are static, so they are shared as well. load must run first, because it stores the
 * Context that update and clear later pass to PreferenceUtil before it fills the fields from the
 * saved JSON. update copies an incoming JSON object into the fields and saves that object whole,
 * clear resets the fields and empties the saved entry, and toJson writes the fields out under its
 * own key names.
 */
package com.calvivio.cainiaodaikuan.config;

import android.content.Context;

import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息类，用于保存用户的登录信息
 */
public class UserSession {
    public static String token = "";
    public static String mobileNo;// 手机号码
    private String icon = "";// 头像
    private String password = "";// 密码
    public String nickname = "";// 昵称
    private String name = "";// 姓名
    private String age = "0";// 年龄
    /**
     * -1 here and the other initial values mark unset fields, but optInt gives 0 for a missing
     * key, so an absent "sex" becomes 0 after load or update, not -1.
     */
    private int sex = -1;// 性别
    private String region = "";// 居住城市
    private String identityNo;// 身份证
    private int education = 0;// 学历
    private int graduateTime = 0;// 毕业年份
    private String company = "";// 就职公司
    private String monthlyIncome = "";// 月收入
    private String wagePaymentForm = "";// 发薪形式
    private String workingYears = "";// 工作年限
    private int haveNativeNssf = -1;//是否有本地社保
    private int haveNativeCpf = -1; //是否有公积金
    private int insureStatus = -1;// 投保状态
    private String noticeCount = "";
    private int signin;// 签到状态
    private int status;// 用户状态
    private int socialMsg;// 社交信息
    private int credits;// 总积分
    private int grade;// 用户等级
    private int newsCount;// 消息总数
    private static int userId = -1;// 用户id
    private boolean flagged = false;
    private static UserSession instance = new UserSession();
    /**
     * Set only by load; update and clear pass it to PreferenceUtil, so they need load to have run
     * first.
     */
    private Context context;

    public static UserSession getInstance() {
        return instance;
    }

    public String getNoticeCount() {
        return noticeCount;
    }

    public void load(Context context) {
        this.context = context;
        String userData = PreferenceUtil.getString(this.context, "UserData", "json");
        try {
            // After clear the stored text is empty, so this parse throws JSONException and every
            // field keeps its current value. Once parsing succeeds nothing below can throw,
            // because every read uses an opt method.
            JSONObject jsonObject = new JSONObject(userData);
            // load does not read signin, status, credits, grade or news, so those fields keep
            // their current values until update sets them.
            UserSession.mobileNo = jsonObject.optString("mobileNo");
            UserSession.token = jsonObject.optString("token");
            nickname = jsonObject.optString("nickname");
            icon = jsonObject.optString("icon");

            password = jsonObject.optString("pwassord");
            name = jsonObject.optString("name");
            age = jsonObject.optString("age");
            identityNo = jsonObject.optString("identityNo");
            sex = jsonObject.optInt("sex");

            region = jsonObject.optString("region");
            education = jsonObject.optInt("education");
            graduateTime = jsonObject
                    .optInt("graduateTime");
            company = jsonObject.optString("company");

            monthlyIncome = jsonObject.optString("monthlyIncome");
            wagePaymentForm = jsonObject.optString("wagePaymentForm");
            workingYears = jsonObject.optString("workingYears");
            haveNativeNssf = jsonObject.optInt("haveNativeNssf");//是否有本地社保
            haveNativeCpf = jsonObject.optInt("haveNativeCpf"); //是否有公积金
            insureStatus = jsonObject.optInt("InsureStatus");// 投保状态
            userId = jsonObject.optInt("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void update(JSONObject jsonObject) {
        UserSession.mobileNo = jsonObject.optString("mobileNo");
        // Only a non-empty token replaces the current one; a response without a token, which
        // optString returns as "", keeps the session token.
        if (!jsonObject.optString("token").equals("")) {
            UserSession.token = jsonObject.optString("token");
        }
        nickname = jsonObject.optString("nickname");
        icon = jsonObject.optString("icon");
        signin = jsonObject.optInt("signin");
        status = jsonObject.optInt("status");

        password = jsonObject.optString("pwassord");
        credits = jsonObject.optInt("credits");
        JSONObject gradeObj=jsonObject.optJSONObject("gradeObj");
        // grade changes only when a gradeObj object is present; otherwise the previous grade
        // stays.
        if(gradeObj!=null){
            grade = gradeObj.optInt("grade");
        }
        newsCount = jsonObject.optInt("news");
        name = jsonObject.optString("name");
        age = jsonObject.optString("age");
        identityNo = jsonObject.optString("identityNo");
        sex = jsonObject.optInt("sex");

        region = jsonObject.optString("region");
        education = jsonObject.optInt("education");
        graduateTime = jsonObject
                .optInt("graduateTime");
        company = jsonObject.optString("company");

        monthlyIncome = jsonObject.optString("monthlyIncome");
        wagePaymentForm = jsonObject.optString("wagePaymentForm");
        workingYears = jsonObject.optString("workingYears");
        haveNativeNssf = jsonObject.optInt("haveNativeNssf");//是否有本地社保
        haveNativeCpf = jsonObject.optInt("haveNativeCpf"); //是否有公积金
        insureStatus = jsonObject.optInt("InsureStatus");// 投保状态
        userId = jsonObject.optInt("id");

        // The whole incoming object is saved, including keys such as signin and credits that load
        // does not read back.
        PreferenceUtil.putString(context, "UserData", "json", jsonObject.toString());
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public int getNewsCount() {
        return newsCount;
    }

    public void setNoticeCount(String noticeCount) {
        this.noticeCount = noticeCount;
    }

    /**
     * Resets every field to an unset value, including the shared static ones. The saved entry
     * becomes an empty string, which load then fails to parse and skips.
     */
    public void clear() {
        token = "";
        mobileNo = "";
        password = "";
        age = "";
        company = "";
        credits = 0;
        education = 0;
        grade = 0;
        graduateTime = 0;
        haveNativeCpf = -1;
        insureStatus = -1;
        haveNativeNssf = -1;
        identityNo = "";
        flagged = false;
        monthlyIncome = "";
        name = "";
        nickname = "";
        icon = "";
        region = "";
        sex = -1;
        signin = 0;
        socialMsg = 0;
        newsCount = 0;
        status = 0;
        noticeCount = "";
        wagePaymentForm = "";
        workingYears = "";
        userId = -1;
        PreferenceUtil.putString(context, "UserData", "json", "");
        PreferenceUtil.putString(context, "UserData", "json", "");
    }


    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getInsureStatus() {
        return insureStatus;
    }

    /**
     * Builds the JSON text by concatenation. Strings go through JSONObject.quote for quoting and
     * escaping, numbers are written bare, and every pair except the last ends with a comma before
     * the braces are added. Several keys differ from the ones update reads, for example phone for
     * mobileNo and portrait for icon.
     */
    public String toJson() {
        String json = "";
        json += "\"token\" : " + JSONObject.quote(token) + " ,";
        json += "\"phone\" : " + JSONObject.quote(mobileNo) + " ,";
        json += "\"portrait\" : " + JSONObject.quote(icon) + " ,";

        json += "\"psw\" : " + JSONObject.quote(password) + " ,";
        json += "\"status\" : " + status + " ,";
        json += "\"socialMsg\" : " + socialMsg + " ,";
        json += "\"signin\" : " + signin + " ,";
        json += "\"credits\" : " + credits + " ,";
        json += "\"grade\" : " + grade + " ,";

        json += "\"grade\" : " + grade + " ,";
        json += "\"name\" : " + JSONObject.quote(name) + " ,";
        json += "\"age\" : " + JSONObject.quote(age) + " ,";
        json += "\"identityNo\" : " + JSONObject.quote(identityNo) + " ,";
        json += "\"sex\" : " + sex + " ,";

        json += "\"region\" : " + JSONObject.quote(region) + " ,";
        json += "\"education\" : " + education + " ,";
        json += "\"graduateTime\" : " + graduateTime + " ,";
        json += "\"company\" : " + JSONObject.quote(company) + " ,";

        json += "\"monthlyIncome\" : " + JSONObject.quote(monthlyIncome) + " ,";
        json += "\"wagePaymentForm\" : " + JSONObject.quote(wagePaymentForm) + " ,";
        json += "\"workingYears\" : " + JSONObject.quote(workingYears) + " ,";
        json += "\"haveNativeNssf\" : " + haveNativeNssf + " ,";
        json += "\"haveNativeCpf\" : " + haveNativeCpf + " ,";

        json += "\"InsureStatus\" : " + insureStatus + " ,";
        json += "\"id\" : " + userId;

        json = "{" + json;
        json += "}";
        return json;
    }
}
