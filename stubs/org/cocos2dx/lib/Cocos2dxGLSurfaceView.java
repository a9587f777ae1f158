/*
 * Stand-in for the engine's GL view. There is no renderer here: work queued for the GL thread
 * runs in order on the main looper, where the game's callbacks are then reported.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    static Cocos2dxGLSurfaceView sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable runnable) {
        handler.post(runnable);
    }
}
