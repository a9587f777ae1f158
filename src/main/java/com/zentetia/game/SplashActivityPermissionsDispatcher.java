/*
 * Maps the READ_PHONE_STATE permission onto SplashActivity's readPhoneState and
 * readDeniedPhoneState, using request code 2.
 */
package com.zentetia.game;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_READPHONESTATE = 2;
    private static final String[] PERMISSION_READPHONESTATE = new String[]{"android.permission.READ_PHONE_STATE"};

    private SplashActivityPermissionsDispatcher() {
    }

    /**
     * Acts only on code 2, calling one of the two methods according to whether every permission
     * was granted; that case then falls into the empty default, which does nothing.
     */
    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_READPHONESTATE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readPhoneState();
                } else {
                    target.readDeniedPhoneState();
                }
            default:
        }
    }

    /**
     * Calls readPhoneState straight away when the permission is already granted; otherwise
     * requests it under code 2.
     */
    static void readPhoneStateWithPermissionCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READPHONESTATE)) {
            target.readPhoneState();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_READPHONESTATE, REQUEST_READPHONESTATE);
        }

    }
}
