/*
 * Starts an Alipay payment requested from Lua. The sandbox flag picks the SDK environment, and a
 * background thread runs the blocking payment call. The result is wrapped and passed back to a Lua
 * function on the GL thread. The Lua function handle sits in a static field between the request
 * and the result.
 */
package com.galvotor.island.ohanacn.alipay;

import android.os.Handler;
import android.view.View;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.zentetia.game.GameActivity;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PayInterface {
    private static final int SDK_PAY_FLAG = 1;



    private static Handler mHandler;

    public static void alipay(final String orderInfo, int is_sandbox, int luaFuncCallback) {
        // The callback is static, but each result goes to the callback of its own call, which is
        // then released.
        PayInterface.luaFuncCallback = luaFuncCallback;
        // Only 1 and 0 are accepted; any other value returns before a thread starts, so no result
        // is ever sent.
        if (is_sandbox == 1) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        } else if (is_sandbox == 0) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        } else {
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(GameActivity.getGameActivity());
                // payV2 blocks this worker thread until the SDK returns its result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                final PayResult payResult = new PayResult(result);
                // The result string is posted to the GL thread, where the Lua bridge calls are
                // made, and the handle is released after its single use.
                GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallback, payResult.toString());
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
                    }

                });
            }

        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static int luaFuncCallback;

    public static void showSdkVersion(View v) {
        PayTask payTask = new PayTask(GameActivity.getGameActivity());
        String version = payTask.getVersion();
    }
}
