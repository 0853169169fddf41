/*
 * Holds one item of a social feed as mostly string fields with getters and setters, plus nested
 * User and Grade records and two empty nested types. Only getItemType does any work: it parses the
 * summary text as a JSON object and picks a layout code, 0 or 1, from whether its images array has
 * a non-empty third entry, so summary must be set before that call for a meaningful result. Outer
 * string fields start empty, while the list, handler and user references and every User and Grade
 * field start null. Fields have package access, so same-package code can read and write them
 * without the setters.
 */
package com.calvivio.cainiaodaikuan.bean;

import com.calvivio.cainiaodaikuan.helper.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交滚动新闻ITEM
 */
public class SocialItemBean {

    /**
     * Read by getItemType, which parses it as JSON object text and looks for an "images" array in
     * it; any other text makes the item count as having no images.
     */
    String summary = ""; // 图片
    String enshrines = "";
    String stick = "";
    String replyCount = "";//评论数
    /**
     * Starts null, unlike the string fields of this class, which start empty.
     */
    List<ReplyList> replyList;//评论内容
    /**
     * Handler declares no members, so this reference carries no data beyond being null or not.
     */
    Handler handler;
    /**
     * Flag-like values such as isread, isdelete, isLike and isEnshrine are kept as strings, so any
     * check on them compares text; the bean does no conversion.
     */
    String isread = "";
    String enshrines_ = "";
    /**
     * Null until setUser runs; the nested User type holds profile strings and an optional Grade.
     */
    User user;
    String score = "";
    String replyAgo = "";
    String type = "";
    String labelId = "";
    String replyToUserId = "";
    String id = "";//id
    String parentId = "";
    String scoreNum = "";
    String globalStick = "";
    String pViews = "";//浏览数
    String userId = "";// 用户ID
    String typeStr = "";//tag
    String official = "";
    String likes_ = "";
    String originalTopicStr = "";
    String publishTime = "";
    String status = "";
    String pViewsBase = "";
    String isdelete = "";
    String label = "";
    String format = "";
    String originalTopicId = "";
    String replyToUser = "";
    String floor = "";//楼层
    String isLike = "";
    String isEnshrine = "";
    String likes = "";
    String tittle = "";
    String ago = "";// 时间

    public String getAgo() {
        return ago;
    }

    public String getEnshrines() {
        return enshrines;
    }

    public String getEnshrines_() {
        return enshrines_;
    }

    public String getFloor() {
        return floor;
    }

    public String getFormat() {
        return format;
    }

    public String getGlobalStick() {
        return globalStick;
    }

    public Handler getHandler() {
        return handler;
    }

    public String getId() {
        return id;
    }

    public String getIsEnshrine() {
        return isEnshrine;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public String getIsread() {
        return isread;
    }

    /**
     * Returns 0 when the "images" array in summary has a non-empty third entry (index 2),
     * otherwise 1. For example, two images give 1 and three give 0; a summary that is not JSON
     * object text or has no "images" array gives 1.
     */
    public int getItemType() {
        // Both branches below overwrite this 0, so the initial value never reaches the caller.
        Integer itemType = 0;//1无图片，0有图片
        // Starts as an empty object so that, if parsing fails, optJSONArray below still has an
        // object to read from instead of a null reference.
        JSONObject objImages = new JSONObject();
        // Read through the getter, which returns the summary field as set; this local shadows the
        // field of the same name.
        String summary = getSummary();
        // A parse failure is only printed and objImages then stays empty, so the item counts as
        // having no images.
        try {
            objImages = new JSONObject(summary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // optJSONArray yields null when "images" is absent or not an array, which counts as no
        // images.
        JSONArray images = objImages.optJSONArray("images");

        // optString(2) gives an empty string when the array has fewer than three entries, and only
        // index 2 is checked: ["", "", "c"] yields 0 while ["a", "b", ""] yields 1.
        if (images == null || StringUtils.isEmpty(images.optString(2))) {
            itemType = 1;
        } else {
            itemType = 0;
        }
        return itemType;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelId() {
        return labelId;
    }

    public String getLikes() {
        return likes;
    }

    public String getLikes_() {
        return likes_;
    }

    public String getOfficial() {
        return official;
    }

    public String getOriginalTopicId() {
        return originalTopicId;
    }

    public String getOriginalTopicStr() {
        return originalTopicStr;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReplyAgo() {
        return replyAgo;
    }

    public String getReplyCount() {
        return replyCount;
    }

    /**
     * Returns the stored reference itself, so callers must check for null and will see any later
     * changes made to that list.
     */
    public List<ReplyList> getReplyList() {
        return replyList;
    }

    public String getReplyToUser() {
        return replyToUser;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public String getScore() {
        return score;
    }

    public String getScoreNum() {
        return scoreNum;
    }

    public String getStatus() {
        return status;
    }

    public String getStick() {
        return stick;
    }

    public String getSummary() {
        return summary;
    }

    public String getTittle() {
        return tittle;
    }

    public String getType() {
        return type;
    }

    public String getTypeStr() {
        return typeStr;
    }

    /**
     * Returns null until setUser runs, so callers reading nested profile fields must check it
     * first.
     */
    public User getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Accessor names keep the field's lowercase p, giving getpViews and setpViews.
     */
    public String getpViews() {
        return pViews;
    }

    public String getpViewsBase() {
        return pViewsBase;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public void setEnshrines(String enshrines) {
        this.enshrines = enshrines;
    }

    public void setEnshrines_(String enshrines_) {
        this.enshrines_ = enshrines_;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setGlobalStick(String globalStick) {
        this.globalStick = globalStick;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEnshrine(String isEnshrine) {
        this.isEnshrine = isEnshrine;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setLikes_(String likes_) {
        this.likes_ = likes_;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public void setOriginalTopicId(String originalTopicId) {
        this.originalTopicId = originalTopicId;
    }

    public void setOriginalTopicStr(String originalTopicStr) {
        this.originalTopicStr = originalTopicStr;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setReplyAgo(String replyAgo) {
        this.replyAgo = replyAgo;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Keeps the caller's list object rather than a copy.
     */
    public void setReplyList(List<ReplyList> replyList) {
        this.replyList = replyList;
    }

    public void setReplyToUser(String replyToUser) {
        this.replyToUser = replyToUser;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScoreNum(String scoreNum) {
        this.scoreNum = scoreNum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStick(String stick) {
        this.stick = stick;
    }

    /**
     * getItemType parses summary afresh on every call and caches nothing, so a new summary changes
     * the next result.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setpViews(String pViews) {
        this.pViews = pViews;
    }

    public void setpViewsBase(String pViewsBase) {
        this.pViewsBase = pViewsBase;
    }

    /**
     * Declares no members; the outer class only stores and returns a reference of this type.
     */
    public static class Handler {

    }

    /**
     * Declares no members, so a List<ReplyList> holds only object references with no reply data of
     * their own.
     */
    public static class ReplyList {

    }

    /**
     * Profile record nested in each item; every String field lacks an initializer and stays null
     * until its setter runs, and gradeObj holds a nested Grade.
     */
    public static class User {

        String businessCardImage;
        String createTime;
        String income;
        String description;
        String client;
        String refuseCause;
        String wechat;
        String identityTime;
        String signin;
        String referrerId;
        String clientType;
        String nickname;
        String identityNo;
        String active;
        String id;
        String icon;
        String pwassord;
        String credits;
        String memberCardNum;
        String clientSysVersion;
        String couponNum;
        String news;
        String name;
        String referrerNum;
        String region;
        String inviteCode;
        String mobileNo;
        String ticketNum;
        String status;
        String company;
        String identityImage;
        String grade;

        String account;
        String roleId;
        String balance;
        String companyPhone;
        /**
         * Only this field is private; the strings above have package access and can be set
         * directly from the same package.
         */
        private Grade gradeObj;

        /**
         * These getters and setters store and return values unchanged, with no trimming or null
         * mapping, unlike Grade's setIcon, setName and getIcon.
         */
        public String getAccount() {
            return account;
        }

        public String getActive() {
            return active;
        }

        public String getBalance() {
            return balance;
        }

        public String getBusinessCardImage() {
            return businessCardImage;
        }

        public String getClient() {
            return client;
        }

        public String getClientSysVersion() {
            return clientSysVersion;
        }

        public String getClientType() {
            return clientType;
        }

        public String getCompany() {
            return company;
        }

        public String getCompanyPhone() {
            return companyPhone;
        }

        public String getCouponNum() {
            return couponNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCredits() {
            return credits;
        }

        public String getDescription() {
            return description;
        }

        /**
         * grade is kept as text while gradeObj carries a structured Grade; the two are set
         * independently and nothing here keeps them in step.
         */
        public String getGrade() {
            return grade;
        }

        public Grade getGradeObj() {
            return gradeObj;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIdentityImage() {
            return identityImage;
        }

        public String getIdentityNo() {
            return identityNo;
        }

        public String getIdentityTime() {
            return identityTime;
        }

        public String getIncome() {
            return income;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getMemberCardNum() {
            return memberCardNum;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
        }

        public String getNews() {
            return news;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPwassord() {
            return pwassord;
        }

        public String getReferrerId() {
            return referrerId;
        }

        public String getReferrerNum() {
            return referrerNum;
        }

        public String getRefuseCause() {
            return refuseCause;
        }

        public String getRegion() {
            return region;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getSignin() {
            return signin;
        }

        public String getStatus() {
            return status;
        }

        public String getTicketNum() {
            return ticketNum;
        }

        public String getWechat() {
            return wechat;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setBusinessCardImage(String businessCardImage) {
            this.businessCardImage = businessCardImage;
        }

        public void setClient(String client) {
            this.client = client;
        }

        public void setClientSysVersion(String clientSysVersion) {
            this.clientSysVersion = clientSysVersion;
        }

        public void setClientType(String clientType) {
            this.clientType = clientType;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setCompanyPhone(String companyPhone) {
            this.companyPhone = companyPhone;
        }

        public void setCouponNum(String couponNum) {
            this.couponNum = couponNum;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setGradeObj(Grade gradeObj) {
            this.gradeObj = gradeObj;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIdentityImage(String identityImage) {
            this.identityImage = identityImage;
        }

        public void setIdentityNo(String identityNo) {
            this.identityNo = identityNo;
        }

        public void setIdentityTime(String identityTime) {
            this.identityTime = identityTime;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setMemberCardNum(String memberCardNum) {
            this.memberCardNum = memberCardNum;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNews(String news) {
            this.news = news;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPwassord(String pwassord) {
            this.pwassord = pwassord;
        }

        public void setReferrerId(String referrerId) {
            this.referrerId = referrerId;
        }

        public void setReferrerNum(String referrerNum) {
            this.referrerNum = referrerNum;
        }

        public void setRefuseCause(String refuseCause) {
            this.refuseCause = refuseCause;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public void setSignin(String signin) {
            this.signin = signin;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTicketNum(String ticketNum) {
            this.ticketNum = ticketNum;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        /**
         * Level record with boxed Integer fields that stay null until set; unboxing an unset
         * value, as in int c = getCredits(), throws NullPointerException.
         */
        public static class Grade {

            private Integer credits;
            private Integer grade;
            private String icon;
            private Integer id;
            private String name;
            /**
             * Kept separately from credits; nothing here computes either one or checks one against
             * the other.
             */
            private Integer nextGradeCredits;


            public Integer getCredits() {
                return credits;
            }

            public void setCredits(Integer credits) {
                this.credits = credits;
            }

            public Integer getGrade() {
                return grade;
            }

            public void setGrade(Integer grade) {
                this.grade = grade;
            }

            /**
             * Maps a null icon to an empty string, so callers get "" both before setIcon runs and
             * after setIcon(null).
             */
            public String getIcon() {
                return icon==null?"":icon;
            }

            public void setIcon(String icon) {
                // Trims surrounding whitespace before storing and keeps null as null; for example
                // "  a.png " is stored as "a.png".
                this.icon = icon == null ? null : icon.trim();
            }

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            /**
             * Unlike getIcon, returns null as is when no name was set.
             */
            public String getName() {
                return name;
            }

            public void setName(String name) {
                // Trims like setIcon, so " Gold " is stored as "Gold", while null stays null.
                this.name = name == null ? null : name.trim();
            }

            public Integer getNextGradeCredits() {
                return nextGradeCredits;
            }

            public void setNextGradeCredits(Integer nextGradeCredits) {
                this.nextGradeCredits = nextGradeCredits;
            }
        }
    }
}
