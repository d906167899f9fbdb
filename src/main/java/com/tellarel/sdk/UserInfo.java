package com.tellarel.sdk;

/**
 * Holds the signed-in user's fields. uid starts at -1, which means it has not been set yet.
 */
public class UserInfo {

    private String userId;
    private boolean tourist;
    // -1 表示未设置
    private int uid = -1;
    private String userName;
    private String phone;
    private String mobile;
    private String sessionId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isTourist() {
        return tourist;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * A null userInfo is invalid. Validity depends only on uid being other than -1, whatever
     * tourist or userName hold.
     */
    static boolean isValid(UserInfo userInfo) {
        return userInfo != null && userInfo.getUid() != -1;
    }
}
