/*
 * Stand-in for ByteDance's HumeSDK (reads an ad channel that a distributor writes into the APK; an
 * ad service, not part of this build). No channel is written into this build, so it has none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "stand-in";
    }
}
