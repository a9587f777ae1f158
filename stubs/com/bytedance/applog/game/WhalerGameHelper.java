/*
 * Stand-in for ByteDance AppLog (ad-attribution reporting, an ad service, not part of this build):
 * it logs what it is given.
 */
package com.bytedance.applog.game;

import android.util.Log;

import java.util.Map;

public class WhalerGameHelper {
    public static void startPlay(String name, Map<String, Object> params) {
        Log.i("AppLog", "start_play " + name + " " + params);
    }
}
