/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build).
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
