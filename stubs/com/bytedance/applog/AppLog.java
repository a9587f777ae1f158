/*
 * Stand-in for ByteDance AppLog (ad-attribution reporting, an ad service, not part of this build):
 * it logs what it is given.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel);
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "userUniqueID=" + id);
    }
}
