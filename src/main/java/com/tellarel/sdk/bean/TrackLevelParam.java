/*
 * Carries level-event data built through the nested Builder, whose build() copies the level, role
 * id and role name into a new object through a private constructor. A level never set stays 0, and
 * unset ids or names stay null.
 */
package com.tellarel.sdk.bean;

/**
 * 等级事件参数
 */
public class TrackLevelParam {

    private int level;
    private String roleId;
    private String roleName;

    private TrackLevelParam(Builder builder) {
        this.level = builder.level;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
    }

    public int getLevel() {
        return level;
    }

    public static class Builder {
        private int level;
        private String roleId;
        private String roleName;

        public Builder setLevel(int level) {
            this.level = level;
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

        /**
         * Returns a new object on every call.
         */
        public TrackLevelParam build() {
            return new TrackLevelParam(this);
        }
    }
}
