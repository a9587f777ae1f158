/*
 * Stand-in for the JPush SDK (a push service, not part of this build). The push core's
 * service, which the app declares and extends.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
