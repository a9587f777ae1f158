/*
 * Robolectric tests that drive the push service, one-tap login and SMS code paths and check their
 * effects through started activities and the per-tag logs that Device collects. Effects arrive
 * asynchronously, so results are polled with await, which calls Device.runGLThread between checks.
 * Tests that depend on whether the game runs either start it with Device.startGame or clear
 * GameData's activity with coldProcess.
 */
package com.galvotor.island.ohanacn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.galvotor.island.ohanacn.jpush.JAuth;
import com.galvotor.island.ohanacn.jpush.PushMessageService;
import com.zentetia.game.Device;
import com.zentetia.game.GameActivity;
import com.zentetia.game.GameData;
import com.zentetia.game.GameTracker;
import com.zentetia.game.SplashActivity;

import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PushLoginSmsTest {

    /**
     * Polls up to 100 times with a 20 ms pause, about two seconds in all, calling
     * Device.runGLThread before each read; null and Boolean.FALSE count as not yet, any other
     * value is returned at once, and null comes back on timeout.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Device.runGLThread();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static Intent nextStarted() throws InterruptedException {
        // Yields the intent of the next activity the application started, waiting for one to
        // appear.
        return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static boolean logged(String tag, String message) {
        // Matches a whole log entry, not a substring, because List.contains compares elements with
        // equals.
        return Device.log(tag).contains(message);
    }

    /** A process in which the game has not started yet. */
    private static void coldProcess() throws ReflectiveOperationException {
        // Clearing GameData's static gameActivity makes the service see a process where the game
        // has not started, whatever earlier tests set.
        java.lang.reflect.Field field = GameData.class.getDeclaredField("gameActivity");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void openedNotificationStoresExtrasAndOpensTheRightActivity() throws Exception {
        coldProcess();
        Context context = RuntimeEnvironment.getApplication();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = "{\"page\":\"shop\"}";
        service.onNotifyMessageOpened(context, message);
        // With no game running, the notification opens SplashActivity and passes the extras both
        // on the intent and through GameData.
        Intent opened = nextStarted();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"page\":\"shop\"}", opened.getStringExtra("notification_extras"));
        assertEquals("{\"page\":\"shop\"}", GameData.getFcmJson());

        // Once the game runs, a notification goes straight to GameActivity, and a message without
        // extras adds none.
        Device.startGame();
        service.onNotifyMessageOpened(context, new NotificationMessage());
        opened = nextStarted();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(opened.hasExtra("notification_extras"));
    }

    @Test
    public void notificationButtonsAreToldApart() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        // The three known action names, an unknown one and, after the loop, an intent without the
        // extra each give their own log entry; containsAll ignores their order.
        for (String action : new String[]{"my_extra1", "my_extra2", "my_extra3", "other"}) {
            service.onMultiActionClicked(context, new Intent().putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", action));
        }
        service.onMultiActionClicked(context, new Intent());
        List<String> expected = List.of("[onMultiActionClicked] 用户点击通知栏按钮一", "[onMultiActionClicked] 用户点击通知栏按钮二",
                "[onMultiActionClicked] 用户点击通知栏按钮三", "[onMultiActionClicked] 用户点击通知栏按钮未定义: other",
                "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
        assertTrue(await(() -> Device.log("PushMessageService").containsAll(expected)));
    }

    @Test
    public void messagesRegistrationAndCommandsAreProcessed() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PushMessageService service = Robolectric.setupService(PushMessageService.class);
        CustomMessage custom = new CustomMessage();
        custom.message = "hello";
        service.onMessage(context, custom);
        service.onRegister(context, "reg-1");
        CmdMessage cmd = new CmdMessage();
        cmd.cmd = 10000;
        service.onCommandResult(context, cmd);
        // The three checks share one supplier, so await keeps polling until all of them are
        // logged.
        assertTrue(await(() -> logged("PushMessageService", "Processing custom message: hello")
                && logged("PushMessageService", "Processing registration ID: reg-1")
                && logged("PushMessageService", "Processing command result: " + cmd)));
    }

    @Test
    public void oneTapLoginNeedsASim() throws InterruptedException {
        GameActivity game = Device.startGame();
        // With the SIM shadowed as absent, login must answer Lua callback 71 with code 0 and the
        // message shown.
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JAuth.Login(71);
        assertTrue(await(() -> logged("Cocos2dxLuaJavaBridge",
                "lua function 71 <- {\"code\":0,\"content\":\"您需要在设备内插入手机卡且连接数据网络才可使用一键登录功能\"}")));
    }

    @Test
    public void oneTapLoginWithSimReportsTheSdkResult() throws InterruptedException {
        GameActivity game = Device.startGame();
        shadowOf(game.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM and a connected mobile network get past that check, so the SDK's own
        // failure, code 6001, is what reaches Lua.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        JAuth.Login(72);
        assertTrue(await(() -> logged("Cocos2dxLuaJavaBridge",
                "lua function 72 <- {\"code\":6001,\"content\":\"fetch loginToken failed: no carrier gateway\"}")));
        // The authorization page finds the images that JAuth's config names among the app's drawables.
        Resources res = game.getResources();
        String app = game.getPackageName();
        // getIdentifier returns 0 for a name with no drawable, so each assertion fails if the
        // named image is missing or resolves to another id.
        assertEquals(R.drawable.main_bg, res.getIdentifier("main_bg", "drawable", app));
        assertEquals(R.drawable.umcsdk_login_btn_bg, res.getIdentifier("umcsdk_login_btn_bg", "drawable", app));
        assertEquals(R.drawable.umcsdk_check_image, res.getIdentifier("umcsdk_check_image", "drawable", app));
        assertEquals(R.drawable.umcsdk_uncheck_image, res.getIdentifier("umcsdk_uncheck_image", "drawable", app));
    }

    @Test
    public void smsCodesAreSentAndChecked() throws InterruptedException {
        Device.startGame();
        GameTracker.sendSmsAuthCode("13800138000", 81);
        // Callback 81 must see 1 before the code is read; the trailing space in the expected entry
        // is part of the exact match.
        assertTrue(await(() -> logged("GameTracker", "callbackResult 81 1 ")));
        List<String> sms = Device.log("SMSSDK");
        // The greedy pattern drops everything through the last ": ", so an entry ending in ":
        // 1234" leaves 1234.
        String code = sms.get(sms.size() - 1).replaceAll(".*: ", "");

        // Prefixing x makes the code wrong, which must come back as 3003; the unaltered code then
        // succeeds with 1.
        GameTracker.sendSmsAuthTestCode("13800138000", "x" + code, 82);
        assertTrue(await(() -> logged("GameTracker", "callbackResult 82 3003 ")));
        GameTracker.sendSmsAuthTestCode("13800138000", code, 83);
        assertTrue(await(() -> logged("GameTracker", "callbackResult 83 1 ")));

        // A three-digit number must be refused with 3002.
        GameTracker.sendSmsAuthCode("123", 84);
        assertTrue(await(() -> logged("GameTracker", "callbackResult 84 3002 ")));
    }
}
