// Stand-in for the Play Store app on the Robolectric device: installs the package "com.android.vending" with its
// in-app billing service (resolving com.android.vending.billing.InAppBillingService.BIND) and makes binding that
// Intent hand out a PlayBillingStandIn, the way the system would connect IabHelper to Google Play.
package com.tellarel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

public class PlayStoreHost {

    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";

    /**
     * Without this, IabHelper finds no billing service and its setup fails. The stand-in starts unpaid.
     */
    public static PlayBillingStandIn install(Application app) {
        PlayBillingStandIn standIn = new PlayBillingStandIn(app);
        ComponentName service = new ComponentName(PLAY_PACKAGE, "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND_ACTION).setPackage(PLAY_PACKAGE), service, standIn);
        return standIn;
    }
}
