package com.zentetia.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorlevo.privacypolicy.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the Android launcher does, under Robolectric, and plays the person's part:
 * prints each dialog and taps the button named by -Dtap (agree or refuse; agree when none is
 * named), prints the system's permission request that follows, then goes on to the activity
 * that the app starts. The app's log is printed as it runs.
 * Run it with: mvn -q test -Dtest=Start [-Dtap=refuse]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Device.setUp();
        boolean agree = !"refuse".equals(System.getProperty("tap", "agree"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        for (Dialog dialog = ShadowDialog.getLatestDialog(); dialog != null && dialog.isShowing(); dialog = ShadowDialog.getLatestDialog()) {
            System.out.println("\n[screen] dialog: " + text(dialog, R.id.privacy_title));
            System.out.println("[screen] " + text(dialog, R.id.privacy_message));
            System.out.println("[screen] buttons: [" + text(dialog, R.id.privacy_cancel) + "] [" + text(dialog, R.id.privacy_affirm) + "]");
            System.out.println("[tap] " + text(dialog, agree ? R.id.privacy_affirm : R.id.privacy_cancel) + "\n");
            dialog.findViewById(agree ? R.id.privacy_affirm : R.id.privacy_cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            System.out.println("\n[screen] system permission request " + request.requestCode + ": "
                    + Arrays.toString(request.requestedPermissions));
        }
        if (splash.isFinishing() && shadowOf(splash).peekNextStartedActivity() == null) {
            System.out.println("\n[screen] the app has closed");
            return;
        }
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the system's permission request, not the hand-over
            }
        }
        System.out.println("\n[start] " + next);
        Robolectric.buildActivity(GameActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[screen] GameActivity: the game engine's view (the engine is not part of this build)");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
