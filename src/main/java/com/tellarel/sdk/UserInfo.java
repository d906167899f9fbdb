package com.tellarel.sdk;

/**
 * Holds the signed-in user's fields. status starts at -1, which means it has not been set yet.
 */
public class UserInfo {

    private String userId;
    private boolean logged;
    // -1 表示未设置
    private int status = -1;
    private String token;
    private String phone;
    private String nickname;
    private String email;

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

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A null userInfo is invalid. Validity depends only on status being other than -1, whatever
     * logged or token hold.
     */
    static boolean isValid(UserInfo userInfo) {
        return userInfo != null && userInfo.getStatus() != -1;
    }
}
