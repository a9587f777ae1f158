package com.zentetia.game;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that Robolectric's device lacks: an Android ID. A device answers it under
 * Settings.System too (the key moved to Secure), which Robolectric does not.
 */
public final class Device {
    public static final String ANDROID_ID = "9774d56d682e549c";

    public static void setUp() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
    }
}
