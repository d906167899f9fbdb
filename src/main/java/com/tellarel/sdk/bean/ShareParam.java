/*
 * Holds the role, server and share details for a Facebook share as an immutable object that only
 * the nested Builder can create. Callers chain the Builder setters in any order and finish with
 * build(), which copies each value once. Changing the Builder afterwards leaves objects already
 * built untouched. Fields never set stay null, and toString then prints them as "null".
 */
package com.tellarel.sdk.bean;

/**
 * Facebook分享参数
 */
public class ShareParam {

    private String roleId;
    private String roleName;
    private String serverId;
    private String shareEvent;
    private String shareCallinfo;

    /**
     * Private, so Builder.build() is the only way to get an instance.
     */
    private ShareParam(Builder builder) {
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.serverId = builder.serverId;
        this.shareEvent = builder.shareEvent;
        this.shareCallinfo = builder.shareCallinfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getShareEvent() {
        return shareEvent;
    }

    public String getShareCallinfo() {
        return shareCallinfo;
    }

    @Override
    public String toString() {
        return "ShareParam{roleId=" + roleId + ", roleName=" + roleName + ", serverId=" + serverId
                + ", shareEvent=" + shareEvent + ", shareCallinfo=" + shareCallinfo + "}";
    }

    public static class Builder {
        private String roleId;
        private String roleName;
        private String serverId;
        private String shareEvent;
        private String shareCallinfo;

        public Builder setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setShareEvent(String shareEvent) {
            this.shareEvent = shareEvent;
            return this;
        }

        public Builder setShareCallinfo(String shareCallinfo) {
            this.shareCallinfo = shareCallinfo;
            return this;
        }

        /**
         * Each call creates a new object from the Builder's current values, so one Builder can
         * produce several differently filled objects.
         */
        public ShareParam build() {
            return new ShareParam(this);
        }
    }
}
