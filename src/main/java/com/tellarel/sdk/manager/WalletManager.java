/*
 * Runs a payment through an external wallet app in stages. prepareToPay creates an order on the
 * server and records it with a PREPARE state in the wallet's content provider. openGoogleWallet
 * checks Google services and the wallet package before invokeWallet starts the wallet activity,
 * and checkPayState later reads the order's state back from the same provider. getWalletInfo
 * fetches the wallet package, activity and authority and writes them into Constant, where
 * openGoogleWallet and invokeWallet read the package and activity. mWalletState gates
 * checkPayState and is cleared once a final state is seen, and mRequesting keeps a second check
 * from starting while one runs.
 */
package com.tellarel.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.WallerProduct;
import com.tellarel.sdk.bean.WalletEntity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.ErrorEnum;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.constant.PayEnum;
import com.tellarel.sdk.listener.CheckPayStateListener;
import com.tellarel.sdk.listener.IGenerateOrderListener;
import com.tellarel.sdk.listener.IGetWalletInfoListener;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.IRecordChangeObserver;
import com.tellarel.sdk.listener.IWalletLaunchListener;
import com.tellarel.sdk.listener.IWalletPrepareListener;
import com.tellarel.sdk.utils.AppUtils;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.GPUtils;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.PayUtils;
import com.tellarel.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * <pre>
 * Title: (Google钱包方式集成的支付方式管理器,对支付过程的生命
 *          周期进行管理)
 * Description: (单例实现使用)
 * </pre>
 */
public enum WalletManager {
    WALLET_MANAGER;

    /**
     * Taken from the first Context passed to recordWallerProduct and reused on later calls;
     * getOrderPayState uses the Context it is given instead.
     */
    private ContentResolver mContentResolver;

    /**
     * True while a wallet payment result is still expected. It is set from outside through
     * setWallState or setWalletState and cleared when the stored order state is FAIL, SUCCESS or
     * CANCEL.
     */
    private boolean mWalletState;
    /**
     * Set by checkPayState before it queries and cleared at the end of getOrderPayState, so a
     * check that overlaps a running one is skipped with a log line.
     */
    private boolean mRequesting;

    /**
     * <pre>
     * Title: (生成订单,准备调起钱包支付)
     * </pre>
     */
    public void prepareToPay(final Activity activity, PayParam payParam
            , final IWalletPrepareListener listener) {

        Map<String, String> param = new HashMap<>();
        // 钱包支付对应的编号
        param.put("payWay", "99");
        // 支付通道编号
        param.put("payment_channel", "100");

        // On success the new order is first written to the wallet's provider, and the caller is
        // told the product is ready only after that write succeeds.
        PayUtils.generateOrder(activity, param, payParam, new IGenerateOrderListener() {
            @Override
            public void generateSuccess(final WallerProduct product) {
                IRecordChangeObserver observer = new IRecordChangeObserver() {
                    @Override
                    public void recordChange(final boolean success) {
                        LogUtil.log("recordChange", "changeSuccess is " + success);
                        // 变化成功才通知调用外围的前段回调,恢复主线程操作
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    listener.successToPrepareWallet(product);
                                } else {
                                    // A failed record is reported through the same generateFail
                                    // path, so the caller gets failToPrepareWallet with the
                                    // record-product error code instead of the product.
                                    generateFail(ErrorEnum.MORNING_WALLETPAY_RECORD_PRODUCT_ERROR.getErrorCode(),
                                            ErrorEnum.MORNING_WALLETPAY_RECORD_PRODUCT_ERROR.getErrorMsg());
                                }
                            }
                        });
                    }
                };
                recordWallerProduct(activity.getBaseContext(), product, observer);
            }

            @Override
            public void generateFail(int errorCode, String errorMsg) {
                // Here and in the record observer, listener callbacks are posted to the activity's
                // UI thread, so the listener runs on the main thread whichever thread delivers the
                // result.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.failToPrepareWallet(errorCode, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * <pre>
     * Title: (钱包支付准备工作完成,开始调起钱包)
     * </pre>
     */
    public void openGoogleWallet(final Activity activity, PayParam payParam,
                                 WallerProduct product, IWalletLaunchListener listener) {

        // Checks run in order: Google services first, then whether the wallet package named in
        // Constant is installed. Each failed check reports its own error code through
        // failToLaunch, and a null listener just skips the callback.
        if (GPUtils.getGPServicesAvailable(activity)) {// 标准依赖的google服务可用
            // 判断feature api中的包是否安装
            if (!AppUtils.isAppExist(activity, Constant.GOOGLE_WALLET_APP)) {// 不存在钱包
                LogUtil.log("google_wallet", "需要下载对应的apk");
                if (listener != null) {
                    listener.failToLaunch(ErrorEnum.MORNING_WALLETPAY_UNINSTALL.getErrorCode(),
                            ErrorEnum.MORNING_WALLETPAY_UNINSTALL.getErrorMsg());
                }
            } else {// 钱包存在 调起钱包

                try {
                    // successToLaunch is called before the wallet is started, so if invokeWallet
                    // throws, the listener gets failToLaunch with the component error after it has
                    // already received successToLaunch.
                    if (listener != null) {
                        listener.successToLaunch(product);
                    }
                    invokeWallet(activity, payParam, product);

                } catch (Exception e) {

                    e.printStackTrace();
                    if (listener != null) {
                        listener.failToLaunch(ErrorEnum.MORNING_WALLETPAY_COMPONENT_ERROR.getErrorCode(),
                                ErrorEnum.MORNING_WALLETPAY_COMPONENT_ERROR.getErrorMsg());
                    }
                }
            }
        } else {// google服务不可用
            LogUtil.log("google_wallet", "google服务不可用");
            if (listener != null) {
                listener.failToLaunch(ErrorEnum.GOOGLE_SERVIVE_UNAVAILABLE.getErrorCode(),
                        ErrorEnum.GOOGLE_SERVIVE_UNAVAILABLE.getErrorMsg());
            }
        }
    }

    public void invokeWallet(Context context, PayParam payParam, WallerProduct product) {
        Intent it = new Intent();
        ComponentName component = new ComponentName(Constant.GOOGLE_WALLET_APP,
                Constant.GOOGLE_WALLET_APP_ACTIVITY);
        it.setComponent(component);
        // NEW_TASK lets startActivity work when the given Context is not an Activity, such as an
        // application context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("google_wallet_extra_product_id", product.getWallerProductId());
        bundle.putDouble("google_wallet_extra_product_amount", payParam.getAmount());
        bundle.putString("google_wallet_extra_order_no", product.getOrderNo());
        bundle.putString("google_wallet_extra_order_info", product.getOrderInfo());

        LogUtil.log("invokeWallet", bundle.toString());
        // The wallet receives all order data in one nested Bundle under google_wallet_extra:
        // product id, order number, order info, and the amount as a double.
        it.putExtra("google_wallet_extra", bundle);

        context.startActivity(it);
    }

    /**
     * 获取钱包支付的状态的弹窗
     */
    public Dialog getWalletStateDialog(final Activity activity, final PayParam payParam,
                                       final WallerProduct product) {

        // Back and outside touches cannot dismiss this dialog, so its button is the only way out.
        // Pressing it relaunches the wallet and shows a freshly built copy of this dialog, because
        // the positive button closes the current one.
        final Dialog walletStateDialog = buildDialog(activity, "支付中",
                "当前正在进行钱包支付,请勿关闭该应用", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 弹出提示窗口后,继续调起谷歌钱包
                        invokeWallet(activity, payParam, product);
                        // 再次显示弹窗
                        getWalletStateDialog(activity, payParam, product).show();
                    }
                });
        walletStateDialog.setCanceledOnTouchOutside(false);
        walletStateDialog.setCancelable(false);
        return walletStateDialog;
    }

    private Dialog buildDialog(Activity activity, String title, String message
            , String btnText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message).setPositiveButton(btnText, listener);
        return builder.create();
    }

    /**
     * 弹出是否确认安装应用的dialog
     *
     * @param activity content
     * @param listener 监听器,上层使用时使用内部类相应该事件
     */
    public void showConfirmInstallDialog(final Activity activity
            , final DialogInterface.OnClickListener listener) {

        // The dialog is built and shown on the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 应用没有安装,需要进入市场下载
                // 弹窗确认,才能进入google服务下载市场
                final Dialog confirmDialog
                        = buildDialog(activity
                        , "Confirm To Install"
                        , "这是一个弹窗用于确认跳转至谷歌市场以便安装钱包应用,请在安装后进行下单"
                        , "确定"
                        , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转至谷歌市场安装钱包应用
                        LogUtil.log("startWalletPay", "钱包应用未安装，开始监听");
                        // The market is opened with the application context; the caller's listener
                        // is then called with which set to 0, and the dialog is dismissed.
                        GPUtils.openGoogleMarket(FDApplication.getInstance(), Constant.GOOGLE_WALLET_APP);

                        // 返回监听
                        listener.onClick(dialog, 0);
                        dialog.dismiss();
                    }
                });
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        });
    }

    /**
     * 手动管理调用钱包的状态
     */
    public void setWallState(boolean walletState) {
        // Writes the same field as setWalletState; checkPayState queries only while this flag is
        // true.
        this.mWalletState = walletState;
    }

    /**
     * 返回钱包支付的状态
     */
    public boolean isWalletState() {
        return mWalletState;
    }

    public void setWalletState(boolean walletState) {
        this.mWalletState = walletState;
    }

    /**
     * 判断是否需要进行钱包支付结果的状态判断
     */
    public void checkPayState(Context context, WallerProduct product, CheckPayStateListener listener) {

        // When the flag is off or a query is already running, the call only logs and the listener
        // is not called.
        if (mWalletState) {// 需要判断钱包支付的状态
            if (!mRequesting) {

                mRequesting = true;
                // 查询本地的记录,以判断最终状态
                getOrderPayState(context, product.getOrderNo(), listener);
            } else {
                LogUtil.log("正在请求中,不发起二次请求");
            }
        } else {
            LogUtil.log("非钱包模式对该回调无响应");
        }
    }

    /**
     * 获取订单的支付状态
     * 从本地数据库中获取
     *
     * @param orderNo orderNo
     */
    private void getOrderPayState(Context context, String orderNo, CheckPayStateListener listener) {
        // The order number must contain sdk, and the id is the text after the first sdk, so
        // X1sdk77 gives 77; with no sdk, index 1 throws ArrayIndexOutOfBoundsException.
        // recordWallerProduct derives the id the same way, so both methods address the same row.
        String orderId = orderNo.split("sdk")[1];
        LogUtil.log("getOrderPayState", "获取钱包本地对订单" + orderNo + "状态的记录" + ",订单号" + orderId);

        String[] projections = {"orderState"};
        String selection = "orderId=?";
        String[] selectionArgs = {orderId};

        Uri uri = Constant.getNotifyUri();
        Cursor cursor = context.getContentResolver().
                query(uri, projections, selection, selectionArgs, null);

        // A null cursor or zero rows means the provider holds no record for this order, so the
        // flag stays set and the listener is not called.
        if (cursor != null && cursor.getCount() > 0) {
            int stateValue = -999;

            // With several matching rows, the last row read wins; -999 is only a starting value,
            // since at least one row exists here.
            while (cursor.moveToNext()) {
                stateValue = cursor.getInt(cursor.getColumnIndex("orderState"));
            }
            LogUtil.log("该订单对应的状态为" + stateValue);
            cursor.close();


            // Only FAIL, SUCCESS and CANCEL clear mWalletState and call the listener. Any other
            // value, such as the PREPARE written at record time, is logged as still paying and
            // leaves the flag set for a later check.
            switch (PayEnum.parseByValue(stateValue)) {
                // 在三个回调方法中,释放了钱包所占的锁
                case FAIL:
                    // 支付失败后,取消钱包支付标识
                    mWalletState = false;
                    listener.payFail();
                    break;
                case SUCCESS:
                    // 支付成功后,取消钱包支付标识
                    mWalletState = false;
                    listener.paySuccess();
                    break;
                case CANCEL:
                    // 支付取消,同样取消钱包支付标识
                    mWalletState = false;
                    listener.payCancel();
                    break;
                default:
                    LogUtil.log("正在支付中,订单号:" + orderNo);
                    break;
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.log("找不到符合的要求");
        }

        // 还原请求标识
        mRequesting = false;
    }

    /**
     * 将订单记录到钱包本地数据库中
     */
    public void recordWallerProduct(Context context, WallerProduct product, IRecordChangeObserver observer) {

        if (mContentResolver == null) {
            mContentResolver = context.getContentResolver();
        }

        ContentValues values = new ContentValues();
        // The row holds the sdk-derived id, the PREPARE state and the insert time in milliseconds,
        // stored as a string.
        String orderId = product.getOrderNo().split("sdk")[1];
        values.put("orderId", orderId);
        values.put("orderState", PayEnum.PREPARE.getValue());
        values.put("orderTimeMillis", String.valueOf(System.currentTimeMillis()));

        LogUtil.log("recordWallerProduct", "记录订单:" + orderId + " 参数:" + product.toString());

        // A null uri from insert, or an id of -1 parsed from it, is reported to the observer as a
        // failed record; parseId returns -1 when the uri has no last path segment.
        Uri uri = mContentResolver.insert(Constant.getNotifyUri(), values);
        if (uri == null) {
            observer.recordChange(false);
        } else {
            long parseId = ContentUris.parseId(uri);
            LogUtil.log("recordWallerProduct", "insert is " + (uri == null ? "" : uri.toString()));
            LogUtil.log("recordWallerProduct", "parseId is " + parseId);

            observer.recordChange(parseId != -1);
        }
    }

    public void getWalletInfo(Context context, final IGetWalletInfoListener listener) {
        Map<String, String> param = new HashMap<>();
        EnvelopedDataUtil.addPublicKeys(context, param);
        param.put("method", "GetGoogleWalletInfo");

        LogUtil.e("getWalletInfo参数->" + param.toString());

        HttpManager.HW_HTTP_MANAGER.post(UrlUtils.featuresApiUrl(), param, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String orignResponse) {
                try {
                    // 解析数据
                    WalletEntity walletEntity = WalletEntity.parseToBean(orignResponse);
                    // These static fields are overwritten with the server's values, which later
                    // package checks and wallet intents read.
                    Constant.GOOGLE_WALLET_APP = walletEntity.getPkgName();
                    Constant.GOOGLE_WALLET_APP_ACTIVITY = walletEntity.getConponent();
                    Constant.AUTHORITY = walletEntity.getAuthority();
                    LogUtil.logReponse("GetGoogleWalletInfo", walletEntity.toString());
                    listener.getInfoSuccess(walletEntity);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes through onRequestFail, so the listener sees it as
                    // getInfoFail with the parse-error code; an empty response does the same with
                    // the no-config code.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),
                            NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg());
                }
            }

            @Override
            public void onResponseDataEmpty(String emptyResponse) {
                onRequestFail(ErrorEnum.MORNING_WALLETPAY_NO_CONFIG_ERROR.getErrorCode(),
                        ErrorEnum.MORNING_WALLETPAY_NO_CONFIG_ERROR.getErrorMsg());
            }

            @Override
            public void onRequestFail(int errorCode, String errorMsg) {
                listener.getInfoFail(errorCode, errorMsg);
            }
        });
    }
}
