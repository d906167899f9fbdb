/*
 * Collects device and app information for the SDK: network state, device identifiers, the local
 * IPv4 address, the signing certificate hash, and version and name lookups, plus a toast helper.
 * Several getters catch failures and return "" or 0 instead of throwing, so callers get an empty
 * value when a permission or lookup is refused. Lookups that take no context argument go through
 * FDApplication.getInstance().
 */
package com.tellarel.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import com.tellarel.sdk.FDApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 设备与应用信息
 */
public class SystemUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) FDApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and the absence of an active network both mean unavailable, and so does a
        // network that exists but is not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 系统拒绝时返回""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) FDApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException without the phone-state permission; the
            // catch turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAdresseMAC() {
        try {
            WifiManager wifi = (WifiManager) FDApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A failure anywhere in this lookup falls into the catch and gives "".
            String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Walks the interfaces in the order the system lists them and returns the first
            // non-loopback IPv4 address, skipping any IPv6 address; it returns "" when there is
            // none or when enumeration throws.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 签名证书的SHA-1(Base64)，Facebook后台所需的密钥散列
     */
    public static String getKeyHash(Context context) {
        try {
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                // The loop returns on its first pass, so only the first signature is hashed; an
                // empty array falls through to "".
                for (Signature signature : info.signatures) {
                    // "SHA" names SHA-1, so the 20 digest bytes become 28 Base64 characters, and
                    // NO_WRAP leaves out the trailing newline.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getApplicationClassName(Context context) {
        // className is null when the manifest declares no Application class, and that case returns
        // "".
        String name = context.getApplicationInfo().className;
        return name == null ? "" : name;
    }

    public static String getAppVersionName(Context context, String packageName) {
        try {
            // A null versionName is returned as is; only a package that is not found gives "".
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            // Returns 0 for a package that is not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static void toast(final Activity activity, final String msg) {
        // Posted to the activity's UI thread so it can be called from background callbacks;
        // activity must not be null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
