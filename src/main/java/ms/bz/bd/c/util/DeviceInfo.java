/*
 * Returns two identifiers obtained by reflectively calling a TelephonyManager method whose name
 * comes from StringDecoder.decode. Each value is cached in a static field once a call returns
 * non-null. Any failure is swallowed and leaves the field null, so the next call tries again. Both
 * methods are synchronized on the class, and every result passes through StringFormatter.format.
 */
package ms.bz.bd.c.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class DeviceInfo {
    public static String deviceId;
    public static String serialNumber;
    @SuppressLint("MissingPermission")
    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) return StringFormatter.format(deviceId);

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service is turned into an exception so that the catch below
            // handles it like any other failure.
            if (tm == null) throw new NullPointerException("null TM");
            Method declaredMethod =  tm.getClass().getDeclaredMethod(new String(StringDecoder.decode("")));
            declaredMethod.setAccessible(true);
            deviceId =  (String) declaredMethod.invoke(tm);
        } catch (Throwable e) {
        }
        return StringFormatter.format(deviceId);
    }

    @SuppressLint("MissingPermission")
    public static synchronized String getSerialNumber(Context context) {
        if (serialNumber != null) return StringFormatter.format(serialNumber);

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) throw new NullPointerException("null TM");
            Method declaredMethod =  tm.getClass().getDeclaredMethod(new String(StringDecoder.decode("")));
            declaredMethod.setAccessible(true);
            serialNumber =  (String) declaredMethod.invoke(tm);
        } catch (Throwable e) {
        }

        return StringFormatter.format(serialNumber);
    }

}
