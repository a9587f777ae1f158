/*
 * Stand-in for ByteDance AppLog (ad-attribution reporting, an ad service, not part of this build):
 * it logs what it is given.
 */
package com.bytedance.applog.game;

import android.util.Log;

import java.util.Arrays;

public class GameReportHelper {
    /**
     * Only writes the event name and its arguments to Logcat under the AppLog tag; the real helper
     * reports each event through AppLog to the attribution service.
     */
    private static void report(String event, Object... params) {
        Log.i("AppLog", event + " " + Arrays.toString(params));
    }

    public static void onEventAccessAccount(String type, boolean isSuccess) {
        report("access_account", type, isSuccess);
    }

    public static void onEventAccessPaymentChannel(String channel, boolean isSuccess) {
        report("access_payment_channel", channel, isSuccess);
    }

    public static void onEventAddCart(String type, String name, String id, int number, boolean isSuccess) {
        report("add_cart", type, name, id, number, isSuccess);
    }

    public static void onEventAddToFavorite(String type, String name, String id, int number, boolean isSuccess) {
        report("add_to_favourite", type, name, id, number, isSuccess);
    }

    public static void onEventCheckOut(String type, String name, String id, int number, boolean isVirtualCurrency,
                                       String virtualCurrency, String currency, boolean isSuccess, int amount) {
        report("check_out", type, name, id, number, isVirtualCurrency, virtualCurrency, currency, isSuccess, amount);
    }

    public static void onEventCreateGameRole(String roleId) {
        report("create_gamerole", roleId);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("login", method, isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int number, String paymentChannel,
                                       String currency, boolean isSuccess, int amount) {
        report("purchase", type, name, id, number, paymentChannel, currency, isSuccess, amount);
    }

    public static void onEventQuest(String questId, String questType, String questName, int questNo,
                                    boolean isSuccess, String description) {
        report("quest", questId, questType, questName, questNo, isSuccess, description);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        report("register", method, isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", level);
    }

    public static void onEventViewContent(String type, String name, String id) {
        report("view_content", type, name, id);
    }
}
