// Stand-in for the publisher's account store library (com.firedg.sp): its log switch.
package com.firedg.sp.config;

public class FiredgConfig {

    private static boolean sLog;

    public static void openLog(boolean log) {
        sLog = log;
    }

    public static boolean isLog() {
        return sLog;
    }
}
