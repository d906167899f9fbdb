/*
 * Plain mutable holder for a logged-in user's uid, user name, session id and mobile, with a getter
 * and setter for each.
 */
package com.tellarel.sdk.bean;

/**
 * 回传给游戏的登录信息
 */
public class LoginBean {

    private int uid;
    private String userName;
    private String sessionId;
    private String mobile;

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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Prints each field as it is, so an unset string shows as null and an unset uid as 0.
     */
    @Override
    public String toString() {
        return "LoginBean{uid=" + uid + ", userName=" + userName + ", sessionId=" + sessionId + ", mobile=" + mobile + "}";
    }
}
