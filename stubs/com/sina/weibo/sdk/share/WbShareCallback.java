/*
 * Stand-in for the Weibo SDK (the share service of another app, not part of this build).
 */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
