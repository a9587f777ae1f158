/*
 * Stand-in for the Weibo SDK (the share service of another app, not part of this build). A share is answered as
 * Weibo answers: the activity that shared is started again with the outcome, which doResultIntent
 * hands to the WbShareCallback. A message with text or an image is shared; an empty one fails.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final int WB_SHARE_OK = 0;
    public static final int WB_SHARE_CANCEL = 1;
    public static final int WB_SHARE_FAIL = 2;
    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean hasText = message.textObject != null && message.textObject.text != null && !message.textObject.text.isEmpty();
        boolean hasImage = message.imageObject != null && message.imageObject.hasImage();
        Intent answer = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_RESULT, hasText || hasImage ? WB_SHARE_OK : WB_SHARE_FAIL);
        activity.startActivity(answer);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, WB_SHARE_FAIL)) {
            case WB_SHARE_OK:
                callback.onWbShareSuccess();
                break;
            case WB_SHARE_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
