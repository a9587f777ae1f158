/*
 * Obtains the OAID device identifier through the MdidSdk library and keeps it in static state.
 * getDeviceIds creates a helper wired to the built-in appIdsUpdater and starts the SDK through
 * DirectCall. The SDK reports back through OnSupport, which passes the supplier's OAID to the
 * listener, and appIdsUpdater stores it for getOaid. Before that happens, getOaid returns null.
 * Init codes that mean no support clear isSupportOaid and record the code for getErrorCode.
 */
package com.zentetia.game;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    /**
     * Starts true and changes only through setIsSupportOaid.
     */
    private static boolean isSupportOaid = true;
    private static int errorCode = 0;
    private static String oaid;
    /**
     * Default listener used by getDeviceIds. It stores each reported id in the static oaid.
     */
    private static AppIdsUpdater appIdsUpdater = new AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(@NonNull String ids) {
            Log.e("++++++ids: ", ids);
            MiitHelper.oaid = ids;
        }
    };
    private AppIdsUpdater _listener;

    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String str);
    }

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
    }

    public static void getDeviceIds(Context cxt) {
        MiitHelper miitHelper = new MiitHelper(appIdsUpdater);
        miitHelper.getDeviceIds1(cxt);
    }

    public static String getErrorCode() {
        return String.valueOf(errorCode);
    }

    public static boolean isSupportOaid() {
        return isSupportOaid;
    }

    public static void setIsSupportOaid(boolean error, int code) {
        isSupportOaid = error;
        errorCode = code;
    }

    public static String getOaid() {
        return oaid;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    public void getDeviceIds1(Context cxt) {
        int errCode = DirectCall(cxt);
        // Each listed code sets isSupportOaid to false and records the code. Any other return
        // value leaves both flags unchanged, so errorCode keeps its last value, which is 0 at
        // start.
        if (errCode == MdidSdk.INIT_ERROR_DEVICE_NOSUPPORT) {
            setIsSupportOaid(false, errCode);
        } else if (errCode == 1008613) {
            setIsSupportOaid(false, errCode);
        } else if (errCode == 1008611) {
            setIsSupportOaid(false, errCode);
        } else if (errCode == 1008614) {
            setIsSupportOaid(false, errCode);
        } else if (errCode == 1008615) {
            setIsSupportOaid(false, errCode);
        }
        Log.d(MiitHelper.class.getSimpleName(), "return value: " + errCode);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // A null supplier ends the call without changing oaid. The isSupport flag itself is not
        // checked.
        if (supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        if (this._listener != null) {
            this._listener.OnIdsAvalid(oaid);
        }
    }
}
