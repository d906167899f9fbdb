/*
 * Holds the pay details a game supplies, built only through the nested Builder because the
 * constructor is private. Callers chain Builder setters and then call build(). The constructor
 * copies each builder field, so later setter calls on the same Builder do not change a PayParam
 * already built. Fields never set stay null, 0 or 0.0, and build() checks nothing. PayParam
 * implements Serializable and has getters but no setters, so a built instance keeps its values
 * when passed on, for example in an Intent extra.
 */
package com.tellarel.sdk.bean;

import java.io.Serializable;

/**
 * 游戏传入的支付参数，经Intent传给支付页面
 */
public class PayParam implements Serializable {

    private String cpOrderNo;
    private String customInfo;
    private String productId;
    /**
     * A double, so an amount such as 0.99 is kept in binary floating point rather than as exact
     * decimal.
     */
    private double amount;
    private String subject;
    private String remark;
    private String currencyNum;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * An int here, while RoleBean keeps its role level as a String.
     */
    private int roleLevel;
    private String gameName;

    /**
     * Reads every field from the builder at build time; this snapshot is the only link between the
     * two objects.
     */
    private PayParam(Builder builder) {
        this.cpOrderNo = builder.cpOrderNo;
        this.customInfo = builder.customInfo;
        this.productId = builder.productId;
        this.amount = builder.amount;
        this.subject = builder.subject;
        this.remark = builder.remark;
        this.currencyNum = builder.currencyNum;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.gameName = builder.gameName;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getProductId() {
        return productId;
    }

    public double getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }

    public String getRemark() {
        return remark;
    }

    public String getCurrencyNum() {
        return currencyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getGameName() {
        return gameName;
    }

    /**
     * Lists every field in declaration order, with unset strings printed as null.
     */
    @Override
    public String toString() {
        return "PayParam{"
                + "cpOrderNo=" + cpOrderNo
                + ", customInfo=" + customInfo
                + ", productId=" + productId
                + ", amount=" + amount
                + ", subject=" + subject
                + ", remark=" + remark
                + ", currencyNum=" + currencyNum
                + ", serverId=" + serverId
                + ", serverName=" + serverName
                + ", roleId=" + roleId
                + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel
                + ", gameName=" + gameName + "}";
    }

    /**
     * Mutable and reusable: each setter returns this for chaining, and each build() call makes a
     * new PayParam from the current values.
     */
    public static class Builder {
        private String cpOrderNo;
        private String customInfo;
        private String productId;
        private double amount;
        private String subject;
        private String remark;
        private String currencyNum;
        private String serverId;
        private String serverName;
        private String roleId;
        private String roleName;
        private int roleLevel;
        private String gameName;

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setCustomInfo(String customInfo) {
            this.customInfo = customInfo;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /**
         * Takes whatever value is given; no range or sign check is made.
         */
        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder setCurrencyNum(String currencyNum) {
            this.currencyNum = currencyNum;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(int roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public Builder setGameName(String gameName) {
            this.gameName = gameName;
            return this;
        }

        /**
         * Makes a new PayParam every time, even when nothing has changed.
         */
        public PayParam build() {
            return new PayParam(this);
        }
    }
}
