// Stand-in for the publisher's account store library (com.firedg.sp), which no registry serves:
// the accounts saved on this device, one per line in a file shared by the publisher's apps.
package com.firedg.sp;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.firedg.sp.config.FiredgConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AccountMain {

    private static AccountMain sInstance;

    private final String mFileName;
    private final List<String> mAccounts = new ArrayList<>();

    protected AccountMain(String fileName) {
        mFileName = fileName;
    }

    public static synchronized AccountMain getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountMain("accounts");
        }
        return sInstance;
    }

    /**
     * Loads the saved accounts; a missing or unreadable file means none.
     */
    public void init() {
        // resolved at each init: the external storage of the app being started
        File file = new File(new File(Environment.getExternalStorageDirectory(), ".firedg"), mFileName);
        mAccounts.clear();
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        mAccounts.add(line.trim());
                    }
                }
            }
        } catch (Exception e) {
            mAccounts.clear();
        }
        if (FiredgConfig.isLog()) {
            Log.i("firedg", file.getName() + ": " + mAccounts.size());
        }
    }

    public int getSize() {
        return mAccounts.size();
    }
}
