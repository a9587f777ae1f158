/*
 * Checks the splash activity's first-launch flow under Robolectric. That flow is a privacy dialog
 * with policy links, then a permission note, then the system permission request, and finally a
 * delayed start of the game activity. Progress is stored in the MyPrefsFile preferences as
 * TagShowPolicy and TagCheckPermission, each set to 1 once passed, so a later launch skips both
 * dialogs. Each test stores an Android ID first, and dialogs are read and tapped through their
 * view ids.
 */
package com.zentetia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.dorlevo.privacypolicy.R;
import com.dorlevo.privacypolicy.TextClickableSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void device() {
        Device.setUp();
    }

    /**
     * Builds the splash from the launcher's MAIN intent and runs it through setup, so it starts as
     * it would from the home screen.
     */
    private static ActivityController<SplashActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    private static Dialog shownDialog() {
        // Fails unless the latest dialog exists and is still showing, so a tap that closed the
        // last dialog without opening another is caught.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.privacy_title)).getText().toString();
    }

    private static void tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    private static int flag(String tag) {
        // Reads a stage flag from the preferences, giving 0 when it was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt(tag, 0);
    }

    /**
     * The permissions the note asks for, in the order the system request must list them.
     */
    private static final String[] NOTED_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Waits for the splash delay and returns the activity that the splash started. The system's
     * permission request, started without a component, is not the hand-over.
     */
    private static Intent startedAfterSplash(Activity splash) throws InterruptedException {
        // Polls up to 40 times 100 ms, about 4 seconds, skipping started intents that have no
        // component. It returns null on timeout, so a caller reading the component then fails.
        for (int i = 0; i < 40; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void firstStartShowsPrivacyDialogWithPolicyLinks() {
        launch();
        Dialog dialog = shownDialog();
        assertEquals("说明", title(dialog));
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.privacy_message)).getText();
        // Each policy name stands twice in the message, and each is a link.
        assertEquals(4, text.getSpans(0, text.length(), TextClickableSpan.class).length);
        assertEquals("同意并继续", ((TextView) dialog.findViewById(R.id.privacy_affirm)).getText().toString());
        assertEquals("拒绝", ((TextView) dialog.findViewById(R.id.privacy_cancel)).getText().toString());
    }

    @Test
    public void agreeingShowsPermissionNoteThenStartsGame() throws InterruptedException {
        SplashActivity splash = launch().get();
        tap(shownDialog(), R.id.privacy_affirm);
        // Agreeing to the privacy text sets TagShowPolicy at once, before the permission note is
        // answered.
        assertEquals(1, flag("TagShowPolicy"));

        // The load counter is read before the note is answered, because answering counts one load
        // and sets init to 1.
        int loads = DotData.getInstance().getLoad();
        Dialog note = shownDialog();
        assertEquals("权限申请说明", title(note));
        tap(note, R.id.privacy_affirm);
        assertEquals(1, flag("TagCheckPermission"));
        assertEquals(1, DotData.getInstance().getInit());
        assertEquals(loads + 1, DotData.getInstance().getLoad());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request must ask for exactly the three noted permissions, with request code 1000.
        assertArrayEquals(NOTED_PERMISSIONS, request.requestedPermissions);
        assertEquals(1000, request.requestCode);

        Intent next = startedAfterSplash(splash);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusingPermissionNoteAlsoStartsGame() throws InterruptedException {
        SplashActivity splash = launch().get();
        tap(shownDialog(), R.id.privacy_affirm);
        // Refusing the note still marks the permission stage as done, asks the system for nothing,
        // and goes on to the game.
        tap(shownDialog(), R.id.privacy_cancel);
        assertEquals(1, flag("TagCheckPermission"));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(GameActivity.class.getName(), startedAfterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void agreeingWithAllPermissionsGrantedRequestsNothing() {
        // With all three permissions already granted, agreeing to the note leads to no system
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTED_PERMISSIONS);
        SplashActivity splash = launch().get();
        tap(shownDialog(), R.id.privacy_affirm);
        tap(shownDialog(), R.id.privacy_affirm);
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void refusingPrivacyClosesAppAndAsksAgainNextStart() {
        SplashActivity splash = launch().get();
        // Refusing privacy finishes the splash and leaves TagShowPolicy at 0, so the next launch
        // shows the dialog again.
        tap(shownDialog(), R.id.privacy_cancel);
        assertTrue(splash.isFinishing());
        assertEquals(0, flag("TagShowPolicy"));

        launch();
        assertEquals("说明", title(shownDialog()));
    }

    @Test
    public void tappingPolicyLinkOpensItsUrl() {
        SplashActivity splash = launch().get();
        TextView message = shownDialog().findViewById(R.id.privacy_message);
        Spanned text = (Spanned) message.getText();
        // Clicking the span found at the first character of the policy name must open a VIEW
        // intent for that policy's URL.
        int at = text.toString().indexOf("《隐私协议》");
        text.getSpans(at, at + 1, TextClickableSpan.class)[0].onClick(message);

        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy.studio.example/privacy.html", opened.getDataString());
    }

    @Test
    public void laterStartGoesStraightToGame() throws InterruptedException {
        // commit writes both flags synchronously, so the launch sees both stages as done and shows
        // no dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putInt("TagShowPolicy", 1).putInt("TagCheckPermission", 1).commit();
        SplashActivity splash = launch().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GameActivity.class.getName(), startedAfterSplash(splash).getComponent().getClassName());
    }

    @Test
    public void gameActivityJoinsTheHelpers() {
        // Starting the game must register it as the static activity and context and with GameData,
        // and must create the GL surface view.
        GameActivity game = Device.startGame();
        assertSame(game, GameActivity.getGameActivity());
        assertSame(game, GameActivity.context);
        assertSame(game, GameData.getInstance().getGameActivity());
        assertNotNull(org.cocos2dx.lib.Cocos2dxGLSurfaceView.getInstance());
        assertFalse(game.isFinishing());
    }
}
