/*
 * Stand-in for Kuaishou TurboAgent (ad-attribution reporting, an ad service, not part of this
 * build): it logs what it is given.
 */
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName);
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay " + amount);
    }

    public static void onGameCreateRole(String roleName) {
        Log.i(TAG, "onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        Log.i(TAG, "onGameUpgradeRole " + level);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onNextDayStay() {
        Log.i(TAG, "onNextDayStay");
    }
}
