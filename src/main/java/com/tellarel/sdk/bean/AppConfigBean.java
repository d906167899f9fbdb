/*
 * Holds the five switch strings given to the constructor and returns them through getters; the
 * class stores values as given, null included, and does not itself check that "1" means on.
 */
package com.tellarel.sdk.bean;

/**
 * enterGameSwitch下发的应用配置，各开关"1"为打开
 */
public class AppConfigBean {

    private String ball;
    private String msgball;
    private String community;
    private String customer;
    private String sw_close;

    public AppConfigBean(String ball, String msgball, String community, String customer, String sw_close) {
        this.ball = ball;
        this.msgball = msgball;
        this.community = community;
        this.customer = customer;
        this.sw_close = sw_close;
    }

    public String getBall() {
        return ball;
    }

    public String getMsgball() {
        return msgball;
    }

    public String getCommunity() {
        return community;
    }

    public String getCustomer() {
        return customer;
    }

    public String getSw_close() {
        return sw_close;
    }
}
