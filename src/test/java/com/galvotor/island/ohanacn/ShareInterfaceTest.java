/*
 * Robolectric tests of ShareInterface against a fresh GameActivity per test, covering storage
 * permission requests, Weibo sharing, saving to the gallery and the user agent. The test plays the
 * system's part by answering permission requests and feeding started intents back through the
 * controller. It reads the Lua bridge log after running Device.runGLThread.
 */
package com.galvotor.island.ohanacn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.galvotor.island.ohanacn.weiboshare.ShareInterface;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.zentetia.game.Device;
import com.zentetia.game.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareInterfaceTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void startGame() {
        Device.setUp();
        // setup() takes the activity through create, start and resume, so onCreate has wired it to
        // ShareInterface before any test body runs.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    private static List<String> lua() {
        Device.runGLThread();
        return Device.log("Cocos2dxLuaJavaBridge");
    }

    /** Plays the system's part: the person answers the permission request. */
    private void answer(int requestCode, String permission, boolean grant) {
        if (grant) {
            shadowOf(game.getApplication()).grantPermissions(permission);
        }
        // As the system's dispatch does, the answered request is no longer the current one.
        ReflectionHelpers.setField(game, "mHasCurrentPermissionsRequest", false);
        // Goes through GameActivity's own handler, so the generated dispatcher picks the granted
        // or denied storage method.
        game.onRequestPermissionsResult(requestCode, new String[]{permission},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private String image() throws IOException {
        // Each call overwrites the same 64 by 64 PNG in the app's files directory.
        File file = new File(game.getFilesDir(), "weibo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void storagePermissionsAreAskedAndAnswered() {
        // With neither permission held, the first check returns 3 and asks for write.
        assertEquals(3, ShareInterface.checkReadExternalStoragePermission(41));
        answer(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Write granted while read is missing: read is asked for next, and Lua waits for it.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(lua().contains("lua function 41 <- 0"));
        answer(0, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        // Denying read then reports 2 to callback 41.
        assertTrue(lua().contains("lua function 41 <- 2"));

        // Write is now held, so the check returns 4 and asks only for read; granting it reports 0,
        // and a later check returns 0 straight away.
        assertEquals(4, ShareInterface.checkReadExternalStoragePermission(42));
        answer(0, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertTrue(lua().contains("lua function 42 <- 0"));
        assertEquals(0, ShareInterface.checkReadExternalStoragePermission(43));
    }

    @Test
    public void deniedWritePermissionReportsOne() {
        assertEquals(3, ShareInterface.checkReadExternalStoragePermission(44));
        answer(1, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // A denied write reports 1 to callback 44.
        assertTrue(lua().contains("lua function 44 <- 1"));
    }

    @Test
    public void weiboShareOutcomeReachesLua() throws IOException {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // With the Weibo package registered, WbInstall turns true and a share starts an activity.
        shadowOf(game.getPackageManager()).installPackage(weibo);
        assertTrue(ShareInterface.WbInstall());

        ShareInterface.shareMessage("text", "fallback", image(), 51);
        // Feeding the started intent back as a new intent drives onNewIntent, whose result handler
        // reports 0 for this share.
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        assertTrue(lua().contains("lua function 51 <- 0"));

        // Empty texts and a missing image come back as 2.
        ShareInterface.shareMessage("", "", "/no/such.png", 52);
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        assertTrue(lua().contains("lua function 52 <- 2"));

        ShareInterface.shareMessage("text", "fallback", image(), 53);
        shadowOf(game).getNextStartedActivity();
        // An intent carrying the cancel result reports 1.
        controller.newIntent(new Intent(game, GameActivity.class).putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.WB_SHARE_CANCEL));
        assertTrue(lua().contains("lua function 53 <- 1"));
    }

    @Test
    public void shareWithoutWeiboAnswersMinusOne() {
        assertFalse(ShareInterface.WbInstall());
        // Without Weibo the share answers -1 directly, with no intent to feed back.
        ShareInterface.shareMessage("text", "fallback", "/no/such.png", 54);
        assertTrue(lua().contains("lua function 54 <- -1"));
    }

    @Test
    public void saveImageToGallery() throws IOException {
        // "0" for a saved image, "1" when the file does not exist.
        assertEquals("0", ShareInterface.saveImageToGallery(image()));
        assertEquals("1", ShareInterface.saveImageToGallery("/no/such.png"));
    }

    @Test
    public void userAgentIsPrintable() {
        String agent = ShareInterface.getUserAgentString();
        assertFalse(agent.isEmpty());
        // Every char must be printable ASCII, 0x20 to 0x7e.
        assertTrue(agent.chars().allMatch(c -> c > 0x1f && c < 0x7f));
    }
}
