/*
 * Sets up the TurboAgent reporting library and forwards named game events to it. init builds a
 * config from an activity, with the app id, the app name and debug mode, and passes it to
 * TurboAgent.init. reportEvent first maps an event name to a local number, then dispatches on that
 * number to one TurboAgent call. Unknown names report nothing.
 */
package com.zentetia.game;

import android.app.Activity;
import android.util.Log;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

public class KuaiShouAppLog {
    private static String app_id = "YOUR_KUAISHOU_APP_ID";
    private static String app_name = "OhanaIsland";

    public static void init(Activity activity) {
        TurboConfig config = TurboConfig.TurboConfigBuilder.create(activity).setAppId(app_id).setAppName(app_name).setEnableDebug(true).build();
        TurboAgent.init(config);
    }

    public static void reportEvent(String eventName, String eventValue) {
        Log.i("--*--KuaiShouAppLog re", eventName);
        Log.i("--*--KuaiShouAppLog re2", eventValue);
        int eventType;
        // Unknown names map to -1, which no case below handles, so nothing is sent.
        switch (eventName) {
            case "EVENT_NEXTDAY_STAY":
                eventType = 5;
                break;
            case "EVENT_REGISTER":
                eventType = 0;
                break;
            case "EVENT_PAY":
                eventType = 1;
                break;
            case "EVENT_GAME_CREATE_ROLE":
                eventType = 2;
                break;
            case "EVENT_GAME_UPGRADE_ROLE":
                eventType = 3;
                break;
            case "EVENT_ACTIVE":
                eventType = 4;
                break;
            default:
                eventType = -1;
                break;
        }

        switch (eventType) {
            case 0:
                TurboAgent.onRegister();
                break;
            case 1:
                // eventValue must parse as a double, such as "6.0". Any other text throws
                // NumberFormatException out of reportEvent.
                double amount = Double.parseDouble(eventValue);
                TurboAgent.onPay(amount);
                break;
            case 2:
                // The role name and level are fixed here. Apart from pay events, eventValue is
                // only logged.
                TurboAgent.onGameCreateRole("Ohana");
                break;
            case 3:
                TurboAgent.onGameUpgradeRole(1);
                break;
            case 4:
                TurboAgent.onAppActive();
                break;
            case 5:
                TurboAgent.onNextDayStay();
        }
    }
}
