/*
 * Stand-in for the Weibo SDK (the share service of another app, not part of this build).
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean hasImage() {
        return bitmap != null;
    }
}
