// Stand-in for Google Play's in-app billing service (IInAppBillingService v3, served by the Play Store app), which
// no device here has. Unpaid by default: nothing owned, and its buy flow is to be answered cancelled. A test's own
// setPaying(key) makes every later purchase complete: the purchase JSON is signed with that key and stays owned until
// consumed. The buy flow is an activity Intent (ACTION_PURCHASE) that the host answers with resultCode()/resultIntent().
package com.tellarel.standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final SecureRandom mRandom = new SecureRandom();
    /** purchaseToken -> {type, sku, purchase JSON, signature}, in purchase order */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private PrivateKey mSigningKey;
    /** the purchase made by the last getBuyIntent, null when that flow is to come back cancelled */
    private String[] mPending;

    public PlayBillingStandIn(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * From now on every purchase completes, signed (SHA1withRSA) with signingKey; null makes it unpaid again.
     */
    public synchronized void setPaying(PrivateKey signingKey) {
        mSigningKey = signingKey;
    }

    /**
     * The result code the buy activity gives back: RESULT_OK when the last flow made a purchase, else RESULT_CANCELED.
     */
    public synchronized int resultCode() {
        return mPending != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /**
     * The buy activity's result data: RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE of the last
     * flow's purchase, or RESPONSE_CODE 1 (user canceled) when it made none.
     */
    public synchronized Intent resultIntent() {
        Intent result = new Intent().putExtra("RESPONSE_CODE", mPending != null ? OK : USER_CANCELED);
        if (mPending != null) {
            result.putExtra("INAPP_PURCHASE_DATA", mPending[2]).putExtra("INAPP_DATA_SIGNATURE", mPending[3]);
        }
        return result;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && isItemType(type) ? OK : BILLING_UNAVAILABLE;
    }

    /**
     * The stand-in keeps no catalogue: it knows every product asked for, by id and type.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || !isItemType(type)) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(json("productId", sku, "type", type));
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!isItemType(type)) {
            return response(DEVELOPER_ERROR);
        }
        for (String[] owned : mOwned.values()) {
            if (owned[1].equals(sku)) {
                return response(ITEM_ALREADY_OWNED);
            }
        }
        mPending = null;
        if (mSigningKey != null) {
            String token = new BigInteger(160, mRandom).toString(32);
            String orderId = String.format("GPA.%04d-%04d-%04d-%05d", mRandom.nextInt(10000), mRandom.nextInt(10000),
                    mRandom.nextInt(10000), mRandom.nextInt(100000));
            String data = json("orderId", orderId, "packageName", packageName, "productId", sku,
                    "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                    "developerPayload", developerPayload, "purchaseToken", token);
            mPending = new String[]{type, sku, data, sign(data)};
            mOwned.put(token, mPending);
        }
        Intent buy = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku).putExtra("type", type);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!isItemType(type)) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] owned : mOwned.values()) {
            if (owned[0].equals(type)) {
                skus.add(owned[1]);
                data.add(owned[2]);
                signatures.add(owned[3]);
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static boolean isItemType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** a JSON object from key, value pairs; a null value leaves its key out */
    private static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(mSigningKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot sign with the key given to setPaying", e);
        }
    }
}
