/*
 * Receives JPush callbacks for registration, connection, commands, tags, messages and
 * notifications. Most callbacks are logged, and several hand their work to one background thread,
 * so those tasks run one at a time, in arrival order, off the callback thread. Work that must
 * touch the UI, such as starting an activity after a notification is opened, is posted from that
 * thread to the main looper through the handler. The opened path stores the notification extras in
 * GameData before choosing between GameActivity and SplashActivity. onDestroy shuts the worker
 * down.
 */
package com.galvotor.island.ohanacn.jpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.zentetia.game.GameActivity;
import com.zentetia.game.GameData;
import com.zentetia.game.SplashActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushMessageService extends JPushMessageService {

    private static final String TAG = "PushMessageService";
    /**
     * With a single worker thread, queued tasks run strictly in the order they were submitted and
     * never in parallel.
     */
    private final ExecutorService mWorkerExecutor = Executors.newSingleThreadExecutor();
    /**
     * The handler is bound to the main looper, so posted tasks run on the UI thread, where the
     * activity is started.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        // The lambda captures registrationId, and the worker only logs it.
        mWorkerExecutor.execute(() -> processRegistration(registrationId));
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
        mWorkerExecutor.execute(() -> processCommandResult(cmdMessage));
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Unlike the other queued callbacks, this one logs nothing on the callback thread; its
        // only log comes from the worker.
        mWorkerExecutor.execute(() -> processTagOperatorResult(jPushMessage));
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The check-tag, alias and mobile-number results are passed straight to the base class
        // without further handling.
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        // This line logs only after the base class has handled the check.
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.d(TAG, "[onMessage] " + customMessage);
        // The worker task captures context and hands it to processCustomMessage together with the
        // message.
        mWorkerExecutor.execute(() -> processCustomMessage(context, customMessage));
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.d(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        // The context captured here is used later on the main thread to start an activity.
        mWorkerExecutor.execute(() -> handleNotificationOpened(context, notificationMessage));
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.d(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        mWorkerExecutor.execute(() -> processActionClick(context, intent));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    private void processRegistration(String registrationId) {
        try {
            Log.i(TAG, "Processing registration ID: " + registrationId);
        } catch (Exception e) {
            Log.e(TAG, "Error processing registration", e);
        }
    }

    private void processCommandResult(CmdMessage cmdMessage) {
        try {
            Log.i(TAG, "Processing command result: " + cmdMessage);
        } catch (Exception e) {
            Log.e(TAG, "Error processing command result", e);
        }
    }

    private void processTagOperatorResult(JPushMessage jPushMessage) {
        try {
            Log.i(TAG, "Processing tag operator result: " + jPushMessage);
        } catch (Exception e) {
            Log.e(TAG, "Error processing tag operator result", e);
        }
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {
        try {
            // A null customMessage makes this line throw, and the catch turns that into an error
            // log.
            Log.i(TAG, "Processing custom message: " + customMessage.message);
            mMainHandler.post(() -> {
            });
        } catch (Exception e) {
            Log.e(TAG, "Error processing custom message", e);
        }
    }

    private void handleNotificationOpened(Context context, NotificationMessage notificationMessage) {
        try {
            // A null notificationMessage throws here, and the catch logs it, so no activity is
            // started in that case.
            String extras = notificationMessage.notificationExtras;
            // The activity is still started below when extras is null; only the log and the
            // GameData store are skipped.
            if (extras != null) {
                Log.d(TAG, "[onNotifyMessageOpened] extras: " + extras);

                GameData gameData = GameData.getInstance();
                // The extras are stored only when a GameData instance exists. Either way, they
                // also travel to the activity in the intent bundle.
                if (gameData != null) {
                    GameData.setFcmJson(extras);
                }
            }

            // 在主线程启动Activity
            mMainHandler.post(() -> startAppropriateActivity(context, extras));
        } catch (Exception e) {
            Log.e(TAG, "Error handling notification opened", e);
        }
    }

    /**
     * Picks GameActivity when GameData holds a game activity, and SplashActivity otherwise, then
     * passes the extras along. Any failure while building or starting the intent falls back to a
     * bare SplashActivity start without extras.
     */
    private void startAppropriateActivity(Context context, String notificationExtras) {
        try {
            GameData gameData = GameData.getInstance();
            Intent intent;

            // 如果游戏实例存在且Activity已初始化，直接打开GameActivity
            if (gameData != null && gameData.getGameActivity() != null) {
                intent = new Intent(context, GameActivity.class);
            } else {
                // 否则打开SplashActivity（启动页）
                intent = new Intent(context, SplashActivity.class);
            }

            // 设置Activity启动标志，避免创建重复实例
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // 添加通知数据
            Bundle bundle = new Bundle();
            // With null extras the bundle stays empty, so the started activity finds no
            // notification_extras entry.
            if (notificationExtras != null) {
                bundle.putString("notification_extras", notificationExtras);
            }
            intent.putExtras(bundle);

            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error starting activity", e);

            // 备用方案：直接启动SplashActivity
            try {
                Intent fallbackIntent = new Intent(context, SplashActivity.class);
                // The context is not known to be an activity, and starting an activity from a
                // non-activity context needs FLAG_ACTIVITY_NEW_TASK. This retry keeps only that
                // flag.
                fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fallbackIntent);
            } catch (Exception ex) {
                Log.e(TAG, "Fallback activity start also failed", ex);
            }
        }
    }

    private void processActionClick(Context context, Intent intent) {
        try {
            // The key string must match the one the click intent carries its extra under; any
            // other spelling yields null and the early return below.
            String nActionExtra = intent.getStringExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

            // A switch on a null String throws, so the null case is handled before the switch.
            if (nActionExtra == null) {
                Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
                return;
            }

            // Three extra values are recognised, and each one only logs which button was clicked.
            // Any other value falls through to the default log.
            switch (nActionExtra) {
                case "my_extra1":
                    Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
                    break;
                case "my_extra2":
                    Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
                    break;
                case "my_extra3":
                    Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
                    break;
                default:
                    Log.d(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义: " + nActionExtra);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error processing action click", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After shutdown, tasks already queued still run, but new execute calls are rejected with
        // RejectedExecutionException. Callbacks arriving after onDestroy therefore cannot queue
        // work.
        mWorkerExecutor.shutdown();
    }
}
