// Stand-in for the Google wallet app and Google Play services on the Robolectric device: installs
// their packages and the wallet's order provider (WalletOrderProvider) at the authority that the
// game's server stand-in names, the way the system would after an install.
package com.tellarel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.Robolectric;

public class WalletAppHost {

    public static final String WALLET_PACKAGE = "com.example.wallet";
    public static final String AUTHORITY = "com.example.wallet.orders";

    /**
     * Google Play services, which the wallet needs.
     */
    public static void installPlayServices(Application app) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
    }

    /**
     * Installs the wallet app with its order provider and tells the system's listeners, as the
     * package installer does.
     */
    public static WalletOrderProvider installWallet(Application app) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(WALLET_PACKAGE));
        WalletOrderProvider provider = Robolectric.setupContentProvider(WalletOrderProvider.class, AUTHORITY);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WALLET_PACKAGE)));
        return provider;
    }

    private static PackageInfo packageInfo(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        return info;
    }
}
