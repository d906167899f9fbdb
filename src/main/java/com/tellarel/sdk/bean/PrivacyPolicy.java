/*
 * Parses a privacy policy JSON string into a title, a foreword and content, read back only through
 * getters.
 */
package com.tellarel.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私政策内容
 */
public class PrivacyPolicy {

    private String title;
    private String foreword;
    private String content;

    /**
     * Title and content are required, because getString throws JSONException when either is
     * missing, while a missing foreword becomes an empty string; malformed input throws from the
     * JSONObject constructor.
     */
    public static PrivacyPolicy parseByResponseData(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        PrivacyPolicy policy = new PrivacyPolicy();
        policy.title = jsonObject.getString("title");
        policy.foreword = jsonObject.optString("foreword");
        policy.content = jsonObject.getString("content");
        return policy;
    }

    public String getTitle() {
        return title;
    }

    public String getForeword() {
        return foreword;
    }

    public String getContent() {
        return content;
    }
}
