/*
 * Wraps Play's in-app billing v3 service for one app. startSetup binds the service and checks
 * support, and only after it succeeds do queryInventoryAsync, launchPurchaseFlow and consumeAsync
 * work, since each first calls checkReady, which otherwise throws IllegalStateException. Queries
 * and consumes run on a new thread using a service reference captured beforehand, and hand their
 * result to deliver, which posts it to the main thread and drops it once dispose has run. A
 * purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, fed from the host's onActivityResult, consumes them once. Owned purchases
 * are kept, and new ones reported OK, only when verifyPurchase accepts their signature against the
 * constructor's key.
 */
package com.tellarel.sdk.pay.googlepay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.tellarel.sdk.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play 内购（In-app Billing v3）：绑定 Play 的计费服务 IInAppBillingService，查询、购买、消耗商品。
 * 异步调用在后台线程执行，监听器在主线程回调；dispose 之后不再回调。
 */
public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are set by this helper when a call fails on the device side, and they reach
     * listeners inside IabResult just as service codes do.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    private static final String TAG = "IabHelper";
    /**
     * Billing API version passed to every service call.
     */
    static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Application context from the constructor; dispose sets it to null, so the helper cannot bind
     * or unbind after that.
     */
    private Context mContext;
    private final String mPackageName;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Volatile because service connection callbacks and dispose write these while checkReady may
     * read them on another thread.
     */
    private volatile boolean mSetupDone;
    private volatile boolean mDisposed;
    private boolean mSubscriptionsSupported;
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Only one purchase can be pending: a new launchPurchaseFlow overwrites these, and
     * handleActivityResult clears the listener once it handles a result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * base64PublicKey: the app's Play licence key (base64 X.509 RSA), used to verify purchase
     * signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the service binding is not tied to an Activity passed
        // in.
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * 绑定计费服务并检查 v3 内购。设备上没有该服务（解析不到、bindService 失败或绑定到 null binder）
     * 时监听器收到失败结果（response 3）。
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // mSetupDone becomes true only after a successful check, so a failed setup does not block
        // another call, while dispose blocks it for good.
        if (mDisposed || mSetupDone) {
            throw new IllegalStateException("IAB helper is disposed or already set up.");
        }
        // The explicit package sends the bind only to the Play Store app; Android requires an
        // explicit intent for bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener is then
                // never called.
                if (!mDisposed) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    // onServiceConnected runs on the main thread, so checkBilling's remote calls
                    // run there too and the listener is called directly rather than through
                    // deliver.
                    listener.onIabSetupFinished(checkBilling());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mSetupDone stays true, but checkReady throws while mService is null; a reconnect
                // sets mService again and calls the setup listener a second time.
                mService = null;
            }
        };
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        // bindService is skipped when no service resolves, and the failure result is posted rather
        // than given inside startSetup.
        if (services == null || services.isEmpty() || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    private IabResult checkBilling() {
        if (mService == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support.");
            }
            // Subscriptions are optional: an inapp code of 0 with a subs code of 3 still finishes
            // setup, with subscriptionsSupported() returning false.
            mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
            mSetupDone = true;
            logDebug("Setup successful, subscriptions supported: " + mSubscriptionsSupported);
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public IInAppBillingService getService() {
        return mService;
    }

    /**
     * 查询已拥有（未消耗）的 inapp 购买，以及 skus 的商品信息。签名校验不过的购买不放进 Inventory。
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener, final List<String> skus) {
        // checkReady runs on the caller's thread, so a helper that is not set up throws here
        // before any thread starts. The captured service stays in use even if
        // onServiceDisconnected clears mService meanwhile.
        final IInAppBillingService service = checkReady("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(service, inv);
                    // SKU details are fetched only after the owned purchases load; on failure the
                    // listener still gets the Inventory, possibly holding purchases from earlier
                    // pages.
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        response = querySkuDetails(service, inv, skus);
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult r = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Pages through owned inapp purchases with the continuation token until it is empty, adding
     * each verified purchase before asking for the next page. The first non-OK page code is
     * returned as is, and a JSONException from Purchase propagates to queryInventoryAsync, which
     * reports -1002.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair by index, so a missing list or a size mismatch makes the whole
            // query -1002.
            if (data == null || signatures == null || data.size() != signatures.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                } else {
                    logDebug("Owned purchase skipped, signature does not verify: " + data.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // With no SKUs the service is not asked, and the Inventory holds only owned purchases.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        // Details are requested for the inapp type only.
        Bundle details = service.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 向 Play 要购买的 PendingIntent 并用 startIntentSenderForResult 拉起；结果经宿主 Activity 的
     * onActivityResult 交给 handleActivityResult。拉不起来时立即以失败回调（purchase 为 null）。
     */
    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = checkReady("launchPurchaseFlow");
        IabResult result;
        try {
            // A subscription request, when setup found subscriptions unsupported, fails with -1009
            // without contacting the service.
            if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
                result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
            } else {
                Bundle buy = service.getBuyIntent(API_VERSION, mPackageName, sku, itemType, extraData);
                int response = getResponseCode(buy);
                // The intent is read only for an OK response. An OK response without BUY_INTENT
                // becomes -1002, while any other service code, such as 7, is passed on unchanged.
                PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK ? (PendingIntent) buy.getParcelable("BUY_INTENT") : null;
                if (pendingIntent != null) {
                    logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                    // Stored just before the launch so handleActivityResult can match the result
                    // to this listener.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Unable to buy item " + sku);
            }
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener stored just before the failed launch, so a later activity result
            // with this request code is not matched.
            mPurchaseListener = null;
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        // Failures are reported synchronously on the caller's thread, not through deliver.
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * 购买流程的 Activity 结果。requestCode 不是本次购买的（或没有进行中的购买）时返回 false。
     * RESULT_CANCELED 为 -1005；签名校验不过为 -1003，但仍带上 Purchase。
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, a second call for the same purchase, or a call after
        // dispose returns false and leaves the result to the host.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the checks, so the listener fires once per launch.
        mPurchaseListener = null;
        int response = getResponseCode(data == null ? null : data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        IabResult result;
        // The result code is checked before RESPONSE_CODE. RESULT_OK with RESPONSE_CODE 7 gives
        // result 7 with a null purchase, while RESULT_CANCELED gives -1005 whatever the extras
        // say.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (purchaseData == null || signature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature.");
        } else {
            try {
                // If the JSON does not parse, purchase stays null and the result is -1002.
                purchase = new Purchase(purchaseData, signature);
                result = verifyPurchase(purchaseData, signature) ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result);
        // Called directly on the thread that delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = checkReady("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sku = purchase.getSku();
                IabResult result;
                try {
                    // An empty token fails with -1007 without a service call.
                    if (TextUtils.isEmpty(purchase.getToken())) {
                        result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing a token for sku " + sku);
                    } else {
                        // The service code is passed through in the result, whether it is OK or
                        // not.
                        int response = service.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
                        result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed sku " : "Error consuming sku ") + sku);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + sku);
                }
                final IabResult r = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * 解绑服务；之后的回调都被丢弃，helper 不能再用。
     */
    public void dispose() {
        logDebug("Disposing.");
        // Set first, so deliver drops results from threads still running and onServiceConnected
        // ignores a late connection.
        mDisposed = true;
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection was never
                // bound; that is logged and ignored.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Service was not bound: " + e.getMessage());
            }
        }
        mContext = null;
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    private IInAppBillingService checkReady(String operation) {
        // Reads the volatile field once, so the reference checked is the one returned.
        IInAppBillingService service = mService;
        if (mDisposed || !mSetupDone || service == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        return service;
    }

    private void deliver(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a result posted before dispose but run after
                // it is dropped.
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }

    /**
     * RESPONSE_CODE may be an Integer or a Long; a missing code means OK, a missing bundle a bad
     * response.
     */
    @SuppressWarnings("deprecation")
    private static int getResponseCode(Bundle bundle) {
        if (bundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = bundle.get(RESPONSE_CODE);
        // For example, a Long 0 gives 0, a missing entry gives 0, and a String value gives -1002.
        return o == null ? BILLING_RESPONSE_RESULT_OK : o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /**
     * SHA1withRSA over the purchase JSON, with the base64 X.509 public key given to the constructor.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded on every call. A malformed key or signature, or null input, ends
            // in false rather than an exception, so a malformed key makes queryPurchases skip
            // every owned purchase and handleActivityResult report -1003.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | RuntimeException e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Logs only after enableDebugLogging(true).
        if (mDebugLog) {
            LogUtil.log(TAG, msg);
        }
    }
}
