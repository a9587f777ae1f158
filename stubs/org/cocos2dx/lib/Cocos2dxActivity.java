/*
 * Stand-in for the Cocos2d-x engine's activity (the engine itself is not part of this build). It
 * loads the engine stand-in's native library (stubs/jni), keeps the context and queues work for
 * the game through Cocos2dxGLSurfaceView.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    static {
        File lib = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
                System.mapLibraryName("cocos2dlua"));
        try {
            System.load(lib.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            // A JVM binds a native library to one class loader: another loader gets its own copy.
            try {
                File copy = File.createTempFile("cocos2dlua", ".so");
                copy.deleteOnExit();
                Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
            } catch (java.io.IOException io) {
                throw new UnsatisfiedLinkError(io.toString());
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxGLSurfaceView.sInstance = new Cocos2dxGLSurfaceView();
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
