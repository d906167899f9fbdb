/*
 * Holds one game role: its id, its name, its level as a string, and its server id. Instances come
 * only from RoleBuilder.build(), since the constructor is private. Id, name and level can still be
 * changed through setters afterwards, while the server id has only a getter.
 */
package com.tellarel.sdk.bean;

/**
 * 游戏角色信息
 */
public class RoleBean {

    private String roleId;
    private String roleName;
    /**
     * A String, for example "12", unlike the int role level in PayParam.
     */
    private String roleLevel;
    private String serverId;

    private RoleBean(RoleBuilder builder) {
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.serverId = builder.serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        // Prints all four fields, with unset ones shown as null.
        return "RoleBean{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", serverId=" + serverId + "}";
    }

    /**
     * setMroleid, setMroleName and setMrolelevel fill roleId, roleName and roleLevel. Each setter
     * returns this for chaining, and fields left unset stay null in the built role.
     */
    public static class RoleBuilder {
        private String roleId;
        private String roleName;
        private String roleLevel;
        private String serverId;

        public RoleBuilder setMroleid(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public RoleBuilder setMroleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public RoleBuilder setMrolelevel(String roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public RoleBuilder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public RoleBean build() {
            return new RoleBean(this);
        }
    }
}
