package com.zentetia.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: what Robolectric's device lacks (an Android ID, which a device answers under
 * Settings.System too, as the key moved to Secure), starting the game's activity, running what
 * was queued for the GL thread, and reading the log.
 */
public final class Device {
    public static final String ANDROID_ID = "9774d56d682e549c";

    public static void setUp() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    public static GameActivity startGame() {
        setUp();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    public static void runGLThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
