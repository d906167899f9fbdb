// Stand-in for the publisher's account store library (com.firedg.sp), which no registry serves:
// the account numbers saved on this device, kept like AccountMain in a file of their own.
package com.firedg.sp;

import android.content.Context;

public class AccountNumberMain extends AccountMain {

    private static AccountNumberMain sInstance;

    private AccountNumberMain() {
        super("account_numbers");
    }

    public static synchronized AccountNumberMain getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountNumberMain();
        }
        return sInstance;
    }
}
