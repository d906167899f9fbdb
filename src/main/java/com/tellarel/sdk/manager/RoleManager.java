/*
 * Holds the current game role as one RoleBean in the enum singleton HW_ROLE_MANAGER and reports
 * that role to the server. Getters read through to the bean and return an empty string until
 * setRoleBean installs one, and the setters only log when no bean is set. postRoleInfo sends the
 * user id, role id, role name and server id as a RoleInfoReport request. On success it stores a
 * per-role flag in SharedPreferences, which isReportedThisRole reads back. If setRoleBean has not
 * been called, the report goes out with empty role fields.
 */
package com.tellarel.sdk.manager;

import com.tellarel.sdk.bean.RoleBean;
import com.tellarel.sdk.strategy.AbsTrackRequest;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SharedPreferencesUtil;

import java.util.Map;

/**
 * 角色管理
 */
public enum RoleManager {
    HW_ROLE_MANAGER;

    private static String TAG = "RoleManager";

    /**
     * Replaced whole by setRoleBean, while the three setters change this same object in place, so
     * a caller that still holds the bean sees those changes.
     */
    private RoleBean mRoleBean;

    public String getRoleName() {
        // Empty string rather than null when no bean is set, so callers such as the launch-event
        // report can put the value straight into a Bundle.
        return mRoleBean == null ? "" : mRoleBean.getRoleName();
    }

    public void setRoleName(String roleName) {
        if (mRoleBean != null) {
            mRoleBean.setRoleName(roleName);
        } else {
            LogUtil.log(TAG, "RoleBean is null,please invoke HWGameCenter#recordRoleInfo");
        }
    }

    public String getRoleId() {
        return mRoleBean == null ? "" : mRoleBean.getRoleId();
    }

    public void setRoleId(String roleId) {
        if (mRoleBean != null) {
            mRoleBean.setRoleId(roleId);
        } else {
            LogUtil.log(TAG, "RoleBean is null,please invoke HWGameCenter#recordRoleInfo");
        }
    }

    public String getRoleServerId() {
        return mRoleBean == null ? "" : mRoleBean.getServerId();
    }

    public String getRoleLevel() {
        return mRoleBean == null ? "" : mRoleBean.getRoleLevel();
    }

    public void setRoleLevel(String roleLevel) {
        if (mRoleBean != null) {
            mRoleBean.setRoleLevel(roleLevel);
        } else {
            LogUtil.log(TAG, "RoleBean is null,please invoke HWGameCenter#recordRoleInfo");
        }
    }

    public void setRoleBean(RoleBean roleBean) {
        this.mRoleBean = roleBean;
    }

    /**
     * 查询该角色是否已上报过,状态保存在SharedPreferences中
     */
    public static boolean isReportedThisRole(RoleBean roleBean) {
        // The key is the prefix plus the role id, so role id 42 maps to location_upload_state_42;
        // a role whose flag was never saved yields the default false.
        return (boolean) SharedPreferencesUtil.getData("location_upload_state_" + roleBean.getRoleId(), false);
    }

    /**
     * 完成位置上报
     */
    public void postRoleInfo(int userId) {
        // The flag is saved for the role that is sent, even if the bean changes before the reply.
        final String roleId = getRoleId();
        final AbsTrackRequest request = new AbsTrackRequest("RoleInfoReport") {
            @Override
            protected void fillParams(Map<String, String> paramsMap) {
                paramsMap.put("user_id", String.valueOf(userId));
                // These values are read from the manager's current bean at the moment the request
                // calls fillParams, not from the roleId captured above.
                paramsMap.put("role_id", RoleManager.this.getRoleId());
                paramsMap.put("role_name", RoleManager.this.getRoleName());
                paramsMap.put("serverId", RoleManager.this.getRoleServerId());
            }
        };
        request.upload(new UploadListener() {
            @Override
            public void onSuccess(String response) {
                // Only success writes the flag, while failure and error just log, so
                // isReportedThisRole keeps returning false for that role.
                SharedPreferencesUtil.saveData("location_upload_state_" + roleId, true);
                LogUtil.log("位置上报成功 " + request.getMethodName(), "当前该id " + roleId
                        + "保存状态为" + SharedPreferencesUtil.getData("location_upload_state_" + roleId, false));
            }

            @Override
            public void onFailure(String error) {
                LogUtil.log("位置上报失败 " + request.getMethodName(), error);
            }

            @Override
            public void onError(String throwable) {
                LogUtil.log("位置上报异常 " + request.getMethodName(), throwable);
            }
        });
    }
}
