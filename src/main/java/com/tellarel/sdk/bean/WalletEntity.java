/*
 * Turns a JSON object string into a read-only holder of the wallet app's package name, component
 * and authority.
 */
package com.tellarel.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetGoogleWalletInfo下发的钱包应用信息
 */
public class WalletEntity {

    private String pkgName;
    private String conponent;
    private String authority;

    /**
     * Throws JSONException if the text is not a JSON object or if any of the three keys is
     * missing, so no partly filled entity is returned; the JSON key "component" is stored in the
     * field conponent.
     */
    public static WalletEntity parseToBean(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        WalletEntity entity = new WalletEntity();
        entity.pkgName = jsonObject.getString("pkgName");
        entity.conponent = jsonObject.getString("component");
        entity.authority = jsonObject.getString("authority");
        return entity;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getConponent() {
        return conponent;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public String toString() {
        return "WalletEntity{pkgName=" + pkgName + ", component=" + conponent + ", authority=" + authority + "}";
    }
}
