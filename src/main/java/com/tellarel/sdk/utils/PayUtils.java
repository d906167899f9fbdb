/*
 * Sends payment requests to the pay API and turns order replies into either a Google Play purchase
 * or a wallet product. getPayWay, addOrderInfo and generateOrder all go through post, which builds
 * one flat string map from the public keys, the PayParam fields, extra entries, an optional
 * session id and the method name. Order replies pass through OrderCallback, which checks for an
 * orderNo before handing the JSON to onOrder, and turns empty or unparseable data into
 * onRequestFail. addOrderInfo keeps the GooglePayTools it creates in a static field, which
 * getGooglePayTools returns.
 */
package com.tellarel.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.WallerProduct;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.listener.IGenerateOrderListener;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.pay.googlepay.GooglePayListener;
import com.tellarel.sdk.pay.googlepay.GooglePayTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口：查询支付方式、下单（谷歌支付 / 钱包支付）
 */
public class PayUtils {

    /**
     * Holds only the most recent Google order's tools: null until the first order reply is
     * handled, then replaced by each later one.
     */
    private static GooglePayTools mGooglePayTools;

    /**
     * The tools of the last Google order; GameSdk hands it the purchase flow's activity result.
     */
    public static GooglePayTools getGooglePayTools() {
        return mGooglePayTools;
    }

    /**
     * 查询支付方式，回调收到 data，如 {"way":1}
     */
    public static void getPayWay(PayParam payParam, String sessionId, IHttpCallback callback) {
        // Passes the SDK's current activity as the context for the public keys and sends no extra
        // fields.
        post(GameSdk.HUOWU_SDK.getActivity(), "GetPayWay", payParam, sessionId, null, callback);
    }

    /**
     * 下单后拉起 Google Play 支付，订单返回的 publicKey 用于校验购买签名；下单失败走 listener.onFail
     */
    public static void addOrderInfo(final Activity activity, String sessionId, final PayParam payParam,
                                    Map<String, String> extra, final GooglePayListener listener) {
        post(activity, "CreateOrder", payParam, sessionId, extra, new OrderCallback() {
            @Override
            void onOrder(JSONObject order) throws JSONException {
                // The previous order's tools are disposed here, because overwriting the field
                // drops the only reference this class keeps to them.
                if (mGooglePayTools != null) {
                    mGooglePayTools.dispose();
                }
                // getString throws JSONException if productId, orderNo or publicKey is missing;
                // OrderCallback then reports it through onRequestFail, so listener.onFail receives
                // a parse error.
                mGooglePayTools = new GooglePayTools(activity, order.getString("productId"), order.getString("orderNo"),
                        String.valueOf(payParam.getAmount()), listener).initHelper(order.getString("publicKey"));
                mGooglePayTools.startToPay();
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("CreateOrder", errorCode, errorMessage);
                // Reached both for network failures and for reply errors raised by OrderCallback,
                // so the caller sees a single failure path.
                listener.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * 下单，返回钱包支付用的 WallerProduct
     */
    public static void generateOrder(Activity activity, Map<String, String> extra, PayParam payParam,
                                     final IGenerateOrderListener listener) {
        // No session id is passed, so a sessionId key is sent only if extra contains one.
        post(activity, "CreateOrder", payParam, null, extra, new OrderCallback() {
            @Override
            void onOrder(JSONObject order) throws JSONException {
                // orderInfo is optional and becomes "" when absent, while productId and orderNo
                // are required.
                listener.generateSuccess(new WallerProduct(order.getString("productId"), order.getString("orderNo"),
                        order.optString("orderInfo")));
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("CreateOrder", errorCode, errorMessage);
                listener.generateFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Posts to the pay API: the public keys, the PayParam fields (null as ""), the extra map,
     * sessionId when given, and method. Enveloped, replies parsed to data.
     */
    private static void post(Context context, String method, PayParam payParam, String sessionId,
                             Map<String, String> extra, IHttpCallback callback) {
        Map<String, String> map = new HashMap<>();
        EnvelopedDataUtil.addPublicKeys(context, map);
        // Keys and values alternate in one flat array; the loop steps by two, so the array must
        // keep an even length.
        String[] fields = {"cpOrderNo", payParam.getCpOrderNo(), "customInfo", payParam.getCustomInfo(),
                "productId", payParam.getProductId(), "amount", String.valueOf(payParam.getAmount()),
                "subject", payParam.getSubject(), "remark", payParam.getRemark(),
                "currencyNum", payParam.getCurrencyNum(), "serverId", payParam.getServerId(),
                "serverName", payParam.getServerName(), "roleId", payParam.getRoleId(),
                "roleName", payParam.getRoleName(), "roleLevel", String.valueOf(payParam.getRoleLevel()),
                "gameName", payParam.getGameName()};
        for (int i = 0; i < fields.length; i += 2) {
            // Null values become "", so every PayParam key is always sent; for example, a null
            // remark is posted as an empty remark.
            map.put(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
        }
        if (extra != null) {
            // extra is applied after the PayParam fields, so an extra key with the same name
            // replaces that field.
            map.putAll(extra);
        }
        if (sessionId != null) {
            // sessionId and then method are put last, so they override any key of the same name
            // from extra.
            map.put("sessionId", sessionId);
        }
        map.put("method", method);
        String url = UrlUtils.payApiUrl();
        LogUtil.logUrl(method, url, map);
        HttpManager.HW_HTTP_MANAGER.post(url, map, callback);
    }

    /**
     * CreateOrder reply: data {orderNo, productId, orderInfo, publicKey}. Empty data or data
     * without orderNo fails through onRequestFail.
     */
    private abstract static class OrderCallback implements IHttpCallback {
        /**
         * Receives the parsed reply only after orderNo has been checked; a JSONException thrown
         * here is caught by onResponseDataBack and reported as a parse failure.
         */
        abstract void onOrder(JSONObject order) throws JSONException;

        @Override
        public void onResponseDataBack(String data) {
            LogUtil.logReponse("CreateOrder", data);
            try {
                JSONObject order = new JSONObject(data);
                // optString returns "" for a missing key, so a missing orderNo and an empty one
                // are both rejected.
                if (order.optString("orderNo").isEmpty()) {
                    throw new JSONException("no orderNo");
                }
                onOrder(order);
            } catch (JSONException e) {
                // The message is the enum's text followed directly by the exception message, e.g.
                // ending in no orderNo.
                onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),
                        NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg() + e.getMessage());
            }
        }

        @Override
        public void onResponseDataEmpty(String reply) {
            // An empty data reply counts as a failure for orders; the reply text is added after a
            // space.
            onRequestFail(NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorCode(), NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorMsg() + " " + reply);
        }
    }
}
