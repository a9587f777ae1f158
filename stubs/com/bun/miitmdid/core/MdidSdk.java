/*
 * Stand-in for the OAID SDK (a device identifier service, not part of this build). A device that
 * has an Android ID answers at once through OnSupport with an OAID made from it and returns 0;
 * one without gets no answer and the code for an unsupported device.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;

import java.util.UUID;

public class MdidSdk {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public int InitSdk(Context context, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        String oaid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
