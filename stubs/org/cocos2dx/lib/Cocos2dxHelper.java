/*
 * Stand-in for the engine's helper: the writable path is the app's files folder, as the engine
 * gives it.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
