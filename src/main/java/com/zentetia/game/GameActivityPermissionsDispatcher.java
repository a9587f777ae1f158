/*
 * Gates GameActivity's storage read and write methods behind Android runtime permissions. Each
 * check either calls the activity method at once when the permission is held, or requests it with
 * its own request code. The activity must pass its permission result to
 * onRequestPermissionsResult, which uses that code to choose the granted or denied method.
 */
package com.zentetia.game;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class GameActivityPermissionsDispatcher {
    /**
     * The two request codes must differ, since they are the only way onRequestPermissionsResult
     * tells a read request from a write request.
     */
    private static final int REQUEST_READEXTSTORAGE = 0;

    private static final int REQUEST_WRITEEXTSTORAGE = 1;

    private static final String[] PERMISSION_READEXTSTORAGE = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_WRITEEXTSTORAGE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private GameActivityPermissionsDispatcher() {
    }

    static void readExtStorageWithPermissionCheck(GameActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_READEXTSTORAGE)) {
            target.readExtStorage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_READEXTSTORAGE, REQUEST_READEXTSTORAGE);
        }
    }

    /**
     * verifyPermissions checks every entry in grantResults, so the granted branch runs only when
     * all requested permissions were granted; unknown request codes fall through to default and do
     * nothing.
     */
    static void onRequestPermissionsResult(GameActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READEXTSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.readExtStorage();
                } else {
                    target.readDeniedExtStorage();
                }
                break;
            case REQUEST_WRITEEXTSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.writeExtStorage();
                } else {
                    target.writeDeniedExtStorage();
                }
                break;
			default:
				break;
        }
    }

    static void writeExtStorageWithPermissionCheck(GameActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITEEXTSTORAGE)) {
            target.writeExtStorage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_WRITEEXTSTORAGE, REQUEST_WRITEEXTSTORAGE);
        }
    }

    
}
