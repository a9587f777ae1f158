/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build). One-tap login needs a
 * ready SIM and a connected mobile network, as the device's telephony and connectivity say. There
 * is no carrier gateway behind the stand-in, so a login gets the SDK's answer that no login token
 * could be fetched, and no authorization page is shown for the configs it is given.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class JVerificationInterface {
    public static final int CODE_LOGIN_FAILED = 6001;

    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return telephony.getSimState() == TelephonyManager.SIM_STATE_READY
                && network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        listener.onResult(CODE_LOGIN_FAILED, "fetch loginToken failed: no carrier gateway",
                telephony.getSimOperatorName(), null);
    }
}
