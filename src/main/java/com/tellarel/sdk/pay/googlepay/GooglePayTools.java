/*
 * Runs one Google Play in-app purchase for a single product and order number, then posts the
 * receipt to the payment backend for verification and reports the outcome to a GooglePayListener.
 * Callers must construct the object, then call initHelper with the key, then startToPay. The
 * hosting activity must also forward its activity results to getHandleActivityResultData. Control
 * passes through chained callbacks: billing setup, then an inventory query for mSku, then either a
 * consume or the purchase flow, then purchase verification, consume and commitBuy. The backend
 * response decides which listener method fires.
 */
package com.tellarel.sdk.pay.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.ParseDegreeEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.TrackEventUtil;
import com.tellarel.sdk.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePayTools {

    /**
     * Created by initHelper and set back to null by dispose; startToPay calls startSetup on it
     * directly, so initHelper must run first.
     */
    IabHelper mHelper;
    SkuDetails skuDetails;
    /**
     * Passed to launchPurchaseFlow; handleActivityResult uses it to match the returning activity
     * result to the pending purchase.
     */
    public static final int RC_REQUEST = 10001; //购买流程的请求码
    public String mSku = "";
    /**
     * Held weakly so the activity can be collected; getActivity then returns null.
     */
    private WeakReference<Activity> mWeakReference;
    /**
     * Sent as the developer payload of the purchase, checked against it in verifyDeveloperPayload,
     * and posted to the backend as sdkOrderId.
     */
    private String mOrderNo;
    /**
     * Kept as text and posted unchanged as both amount and price. It is parsed with Double.valueOf
     * only for the tracking event, so "0.99" tracks 0.99.
     */
    private String mAmount;
    private GooglePayListener mGPListener;


    public GooglePayTools(Activity activity,String sku,String orderNo,String amount,GooglePayListener listener) {
        this.mWeakReference = new WeakReference<>(activity);
        this.mSku = sku;
        this.mOrderNo = orderNo;
        this.mAmount = amount;
        this.mGPListener = listener;
    }

    public Activity getActivity() {
        return mWeakReference.get();
    }


    /**
     * Returns this so calls chain, e.g. new GooglePayTools(...).initHelper(key).startToPay().
     * Debug logging is always switched on.
     */
    public GooglePayTools initHelper(String key){
        mHelper = new IabHelper(getActivity().getBaseContext(), key);
        mHelper.enableDebugLogging(true);
        return this;
    }

    /**
     * Only mSku is queried. If an unconsumed purchase of it exists, it is consumed and no
     * purchase flow starts. That path and a failed inventory query only log, so the listener is
     * not called.
     */
    public void startToPay() {
        // Every failure inside this callback, including a thrown exception, reaches the listener
        // with error code 0.
        IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.log("onIabSetupFinished", "respone:" + result.getResponse() + ",msg:" + result.getMessage());
                try {
                    if (result.isSuccess()) {
                        //依赖1：检测是否支持订阅模式、
                        if (mHelper != null) {
                            // Purchases go ahead only if subscriptions are supported, even though
                            // the product bought later is of type inapp.
                            if (mHelper.subscriptionsSupported()) {
                                LogUtil.log("onIabSetupFinished", "拉起支付");
                                List<String> list = new ArrayList<>();
                                list.add(mSku);
                                //依赖2：检测谷歌商品 如果有未消耗的 就消耗   没有 再去拉起选择支付
                                mHelper.queryInventoryAsync(mQueryInventoryFinishedListener, list);
                            } else { //不支持订阅
                                gpFail(0, "this devices unsupport this kind of pay  ,there was a problem2:\n " + result.getMessage());
                            }
                        } else { //mHelper 等于空
                            gpFail(0, "connect fail ,the IabHelper is null now");
                        }
                    } else {  //IabHelper 初始化失败
                        gpFail(0, "IabHelper setup fail," + result.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gpFail(0, e.getMessage());
                }
            }
        };
        // Setup is asynchronous; nothing further happens until onIabSetupFinished runs.
        mHelper.startSetup(listener);
    }


    /**
     * 商品有未消化 就消耗    没有就拉起去选择支付
     * inventory 存放商品的
     */
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) { //获取商品失败
                LogUtil.log("onQueryInventoryFinished", "query inventory fail");
            } else {//获取商品成功
                // A non-null purchase means the product is already owned and has not been consumed
                // yet.
                Purchase purchase = inventory.getPurchase(mSku);

                //获取商品信息
                skuDetails = inventory.getSkuDetails(mSku);

                if (purchase != null) { //该商品有未消化  去消耗
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else { //直接拉起去选择支付 ，当前已经获取到所有商品
                    // The order number goes in as developer payload so verifyDeveloperPayload can
                    // match it later. The result comes back through getHandleActivityResultData
                    // into mPurchaseFinishedListener.
                    mHelper.launchPurchaseFlow(getActivity(), mSku, "inapp", RC_REQUEST, mPurchaseFinishedListener, mOrderNo);
                }
            }
        }
    };


    /**
     * 消耗商品后的回调，只记录结果
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.log("respone:" + result.getResponse() + ",msg:" + result.getMessage());
            LogUtil.log("消耗商品: " + purchase + ",\n result: " + result);
            if (result.isSuccess()) {
                LogUtil.log("onConsumeFinished", "消耗成功");

            } else {
                LogUtil.log("onConsumeFinished","消耗失败");
            }
        }
    };




    /**
     * 购买商品后的回调
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.log("OnIabPurchaseFinishedListener", " respone:" + result.getResponse() + ",msg:" + result.getMessage());

            // Because of the short-circuit, the payload is checked only when the result succeeded.
            // A cancel or a failure with no purchase ends in onFail. A failure that still carries
            // a purchase goes to the backend. A success with a mismatched payload ends in onFail.
            if (result.isFailure() || !verifyDeveloperPayload(purchase)) {
                if (result.isFailure()) {
                    // A user cancel is reported to the listener as a cancellation.
                    if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                        gpFail(0, "取消购买");
                    } else {
                        if (purchase != null) {
                            //支付成功  但是 google签名认证的时候  出现不对等 就上报给后台验证，防止漏单
                            LogUtil.log("Google 签名不对！");
                            // The backend verifies the receipt itself, so a paid order is still
                            // recorded even when the local check failed.
                            commitBuy(purchase);
                        } else {
                            gpFail(0, "购买失败");
                        }
                    }
                } else {
                    // 出现支付秘钥不同
                    LogUtil.log("GooglePayTools sdK","支付秘钥不相同");
                    gpFail(0, "请检查支付秘钥");
                }
            } else { //交易完成 去后台审核  并 消耗商品
                // Only purchases of this tool's product are consumed here, but commitBuy below
                // runs for any successful purchase.
                if (purchase.getSku().equals(mSku)) { //如果是自己的商品 就消耗掉 ，不要影响其他支付商品的消耗

                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                commitBuy(purchase);
            }
        }
    };


    /**
     * 提交后台 验证凭证
     *
     * @param purchase
     */
    private void commitBuy(Purchase purchase) {
        LogUtil.log("HWOSSDK","google pay 支付检测");
        try {
            Map<String,String> map = new HashMap<>();

            // notificationId is always sent empty.
            map.put("notificationId","");
            map.put("orderId",purchase.getOrderId());
            map.put("productId",purchase.getSku());
            map.put("purchaseState",purchase.getPurchaseState()+"");
            map.put("purchaseTime", purchase.getPurchaseTime()+"");

            map.put("sdkOrderId",mOrderNo);

            // The signature and the raw purchase JSON are URL-encoded as UTF-8 before being
            // stored, so the map holds encoded values.
            map.put("signature", URLEncoder.encode(purchase.getSignature(),"UTF-8"));
            map.put("amount", mAmount);

            map.put("price",mAmount);


            map.put("inappPurchaseData", URLEncoder.encode(purchase.getOriginalJson(),"UTF-8"));
            map.put("gameId",Constant.iParam.getGameId());
            map.put("gameType","BYJL");
            map.put("method","googlePayCheck");

            // Gets the same map before the request is posted, so any entries it adds are sent as
            // well.
            EnvelopedDataUtil.addPublicKeys(getActivity().getBaseContext(),map);

            String url = UrlUtils.payApiUrl();
            LogUtil.logUrl("googlePayCheck（即谷歌支付后的回调）",url,map);

            IHttpCallback httpBaseCallback = new IHttpCallback() {
                @Override
                public void onResponseDataBack(String result) {

                    // On success the response is logged first, then a purchase event is tracked
                    // with the currency fixed to USD, then onSuccess receives the raw server
                    // response with code 0.
                    onResponseDataEmpty(result);

                    LogUtil.logReponse("FB_PURCHASE",mAmount);
                    Bundle params = new Bundle();
                    // 货币类型
                    params.putString("fb_currency", "USD");
                    // 商品类型
                    params.putString("fb_content_type", "Google");
                    TrackEventUtil.fbTrackEventApp(getActivity().getBaseContext(),"fb_mobile_purchase", Double.valueOf(mAmount), params);
                    gpSuccess(0,result);
                }

                @Override
                public void onResponseDataEmpty(String result) {
                    LogUtil.logReponse("谷歌支付后的回调",result);
                }

                @Override
                public void onRequestFail(int errorCode, String errorMessage) {
                    LogUtil.logReponse("谷歌支付后的回调",errorMessage+"(失败)");
                    // The HTTP error code is dropped, and the listener always receives 0 with the
                    // message.
                    gpFail(0, errorMessage);
                }
            };
            HttpManager.HW_HTTP_MANAGER.post(url,map, ParseDegreeEnum.PARSE_RESULT,httpBaseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when mOrderNo is non-null and equals the payload exactly. For example,
     * "A1" against "A1" is true, and "A1" against null is false.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        //获取开发者订单号
        String orderNo = purchase.getDeveloperPayload();
        LogUtil.log("HWOSSDK","orderNo :"+orderNo);

        return mOrderNo != null && mOrderNo.equals(orderNo);
    }


    /*清除未消耗的商品*/
    public void clear(Context context) {
        // Asks the billing service directly for owned inapp purchases, without a listener, and
        // consumes each one synchronously on the calling thread.
        try {
            Bundle bundle = mHelper.getService().getPurchases(IabHelper.API_VERSION, context.getPackageName(), "inapp", null);
            if (bundle != null) {
                bundle.getInt("RESPONSE_CODE", -100);

                List<String> dataSignatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (String signData : dataSignatures) {

                    dataSignatures = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                }
                // Each entry is parsed as purchase JSON, and its purchaseToken is used for
                // consumePurchase.
                for (String purchaseData : dataSignatures) {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    String purchaseToken = jsonObject.getString("purchaseToken");
                    mHelper.getService().consumePurchase(IabHelper.API_VERSION, context.getPackageName(), purchaseToken);
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable, including checked remote or JSON exceptions, is rethrown unchanged
            // even though clear declares none.
            throw sneakyRethrow(throwable);
        }
    }


    /**
     * A second call does nothing because mHelper is already null.
     */
    public void dispose() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
    /**
     * The listener is optional; with a null listener, results are dropped without notice.
     */
    private void gpFail(int errorCode, String error) {
            if (mGPListener!=null){
                mGPListener.onFail(errorCode,error);
            }
    }
    private void gpSuccess(int code,String message) {
        if (mGPListener!=null){
            mGPListener.onSuccess(code,message);
        }
    }

    /**
     * The hosting activity forwards its onActivityResult here. After dispose() it is a no-op.
     */
    public void getHandleActivityResultData(int requestCode, int resultCode, Intent data) {
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /* 不声明受检异常地重新抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
        // The unchecked cast to T has no effect at run time, so the original throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw sneakyRethrow(t),
        // which ends the block without a return value.
        throw (T) throwable;
    }
}
