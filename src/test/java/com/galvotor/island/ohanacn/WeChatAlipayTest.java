/*
 * Robolectric tests of the WeChat and Alipay bridges, each starting from Device.startGame. A
 * WeChat call starts an activity, and deliverAnswer launches the entry activity named by that
 * intent with the intent itself. The Lua bridge log then holds the callback's value. install
 * decides which of WeChat and QQ the package manager reports.
 */
package com.galvotor.island.ohanacn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.galvotor.island.ohanacn.alipay.PayInterface;
import com.galvotor.island.ohanacn.wxapi.WXEntryActivity;
import com.galvotor.island.ohanacn.wxapi.WXPayEntryActivity;
import com.galvotor.island.ohanacn.wxpay.Constants;
import com.galvotor.island.ohanacn.wxpay.WXPayInterface;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zentetia.game.Device;
import com.zentetia.game.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeChatAlipayTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Device.startGame();
    }

    /**
     * Registers a package name with the shadow package manager so installed-app checks find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** Plays Android's part: the activity that WeChat started gets the answer. */
    private void deliverAnswer(Class<? extends Activity> entry) {
        // The started intent must target the expected entry activity, or the test fails here.
        Intent answer = shadowOf(game).getNextStartedActivity();
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(entry, answer).setup();
        // The entry's answer to Lua shows in the log only after the GL thread runs.
        Device.runGLThread();
    }

    private String image(int width, int height) throws IOException {
        // Overwrites one PNG of the requested size in the files directory.
        File file = new File(game.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static String lastLua() {
        java.util.List<String> log = Device.log("Cocos2dxLuaJavaBridge");
        // Null when Lua has not been called yet, otherwise its latest entry.
        return log.isEmpty() ? null : log.get(log.size() - 1);
    }

    @Test
    public void weChatLoginSendsStatusAndCodeToLua() {
        install("com.tencent.mm");
        WXPayInterface.getToken(11);
        deliverAnswer(WXEntryActivity.class);
        // The value is a status digit, here 1, followed by the code, here 32 hex digits.
        assertTrue(lastLua().matches("lua function 11 <- 1[0-9a-f]{32}"));
    }

    @Test
    public void weChatLoginAnswersMapToStatusDigits() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Each SDK error code is paired with the status digit Lua must receive before the code:
        // user cancel 2, auth denied 3, ERR_COMM 4.
        int[][] answers = {{BaseResp.ErrCode.ERR_USER_CANCEL, 2}, {BaseResp.ErrCode.ERR_AUTH_DENIED, 3}, {BaseResp.ErrCode.ERR_COMM, 4}};
        for (int[] answer : answers) {
            // Set before each answer because the entry activity reads its callback from this
            // static.
            Constants.Callback_ID = 16;
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = answer[0];
            resp.code = "c";
            entry.onResp(resp);
            Device.runGLThread();
            assertEquals("lua function 16 <- " + answer[1] + "c", lastLua());
        }
    }

    @Test
    public void weChatSharesReportTheirStatus() throws IOException {
        install("com.tencent.mm");
        String pic = image(320, 240);
        // Shares a 320 by 240 picture with callback 12; it and the mini-program share below each
        // report 1.
        WXPayInterface.shareWeChat(pic, 0, 12);
        deliverAnswer(WXEntryActivity.class);
        assertEquals("lua function 12 <- 1", lastLua());

        WXPayInterface.shareWXmini(pic, "pages/index", "title", 0, 2, 13);
        deliverAnswer(WXEntryActivity.class);
        assertEquals("lua function 13 <- 1", lastLua());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAlreadyAtThumbnailSizeAreShared() throws IOException {
        install("com.tencent.mm");
        WXPayInterface.shareWeChat(image(133, 75), 1, 17);
        deliverAnswer(WXEntryActivity.class);
        assertEquals("lua function 17 <- 1", lastLua());

        WXPayInterface.shareWXmini(image(210, 168), "pages/index", "title", 0, 0, 18);
        deliverAnswer(WXEntryActivity.class);
        assertEquals("lua function 18 <- 1", lastLua());
    }

    @Test
    public void shareOfMissingFileSendsNothing() {
        install("com.tencent.mm");
        Constants.Callback_ID = 5;
        WXPayInterface.shareWeChat("/no/such/file.png", 0, 14);
        WXPayInterface.shareWXmini("/no/such/file.png", "u", "t", 0, 0, 15);
        // Callback_ID still at 5 shows that neither call recorded its callback for a missing file,
        // and nothing was started.
        assertEquals(5, Constants.Callback_ID);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void weChatPayComesBackUnpaid() {
        install("com.tencent.mm");
        WXPayInterface.wxpay(Constants.APP_ID, "nonce", "Sign=WXPay", "partner", "prepay", "1700000000", "sign", 21);
        deliverAnswer(WXPayEntryActivity.class);
        // The pay answer delivered through WXPayEntryActivity reaches Lua as -2.
        assertEquals("lua function 21 <- -2", lastLua());
    }

    @Test
    public void weChatPayForAnotherAppAborts() {
        install("com.tencent.mm");
        // An app id other than Constants.APP_ID starts nothing.
        WXPayInterface.wxpay("other-app", "nonce", "Sign=WXPay", "partner", "prepay", "1700000000", "sign", 22);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void weChatChecksFollowTheInstalledApps() {
        // With neither WeChat nor QQ installed, every check is false; installing both turns them
        // all true.
        assertFalse(WXPayInterface.isWXAppInstalledAndSupported());
        assertFalse(WXPayInterface.checkWXPay(null));
        assertFalse(WXPayInterface.wxOpenChat());
        assertFalse(WXPayInterface.wxLaunchMiniProgram(2));
        assertFalse(WXPayInterface.isQQClientAvailable());

        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        assertTrue(WXPayInterface.isWXAppInstalledAndSupported());
        assertTrue(WXPayInterface.checkWXPay(null));
        assertTrue(WXPayInterface.wxOpenChat());
        assertTrue(WXPayInterface.wxLaunchMiniProgram(1));
        assertTrue(WXPayInterface.isQQClientAvailable());
    }

    @Test
    public void showAlertShowsDialogOnGame() {
        WXPayInterface.showAlert("message", "OK");
        // The latest dialog the shadow recorded must be showing with the given message and button
        // text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("message", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void alipayResultReachesLuaUnpaid() throws InterruptedException {
        PayInterface.alipay("order", 1, 31);
        // Alipay answers off the calling thread, so this polls up to 50 times at 50 ms, about 2.5
        // seconds, until the first Lua entry appears.
        for (int i = 0; i < 50 && lastLua() == null; i++) {
            Thread.sleep(50);
            Device.runGLThread();
        }
        // The result text follows PayResult.toString, with an empty result, and the callback's
        // release entry follows it, so there are exactly two entries.
        assertEquals(java.util.Arrays.asList("lua function 31 <- resultStatus={6001};memo={order cancelled (SANDBOX)};result={}",
                "lua function 31 released"), Device.log("Cocos2dxLuaJavaBridge"));
        // Called only to run it; nothing is asserted about its output.
        PayInterface.showSdkVersion(null);
    }

    @Test
    public void alipayWithUnknownEnvironmentReturnsWithoutCallback() throws InterruptedException {
        // Environment 2 is not one the bridge handles, so after 200 ms and a GL thread pass the
        // log is still empty.
        PayInterface.alipay("order", 2, 32);
        Thread.sleep(200);
        Device.runGLThread();
        assertNull(lastLua());
    }
}
