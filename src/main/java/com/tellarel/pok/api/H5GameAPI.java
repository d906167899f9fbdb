package com.tellarel.pok.api;

import android.webkit.JavascriptInterface;

public interface H5GameAPI {

    /**
     * 初始化游戏SDK
     */
    @JavascriptInterface
    void initSDK();

    /**
     * js弹出支付框
     *
     * @param productInfo 商品信息json字符串
     */
    @JavascriptInterface
    void pay(String productInfo);

    /**
     * 分享
     *
     * @param shareJson 分享参数json字符串
     */
    @JavascriptInterface
    void fbShare(String shareJson);

    /**
     * 当玩家等级改变的时候请调用此函数
     *
     * @param levelInfo 玩家等级
     */
    @JavascriptInterface
    void trackLevel(int levelInfo);

    /**
     * 获取游戏的初始化配置
     */
    @JavascriptInterface
    void getGameConfig();

    /**
     * 登录
     */
    @JavascriptInterface
    void login();

    /**
     * 退出
     */
    @JavascriptInterface
    void exit();

    /**
     * 上传用户数据
     */
    @JavascriptInterface
    void trackRoleInfo(String jsonData);

    /**
     * 登出
     */
    @JavascriptInterface
    void logout();
}
