/*
 * Stand-in for Alipay's SDK (a billing service, not part of this build). No payment is made: every
 * order comes back unpaid, as a person who cancels it, in the result map that the SDK returns.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "order cancelled (" + EnvUtils.getEnv() + ")");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
