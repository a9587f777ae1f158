/*
 * Checks the game's data bridge and version helper under Robolectric, each test starting from a
 * fresh game activity. It covers the update check against a local HTTP server, the OAID fallback,
 * file storage, purchase and notice replies, device and app details, and AES encryption with an
 * HMAC tag. Replies to the game are read as callbackResult lines logged under the GameData tag,
 * after native_ has run the work queued for the GL thread.
 */
package com.zentetia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Device.startGame();
    }

    /**
     * Runs the queued GL-thread work first, then returns every GameData log line so far, in the
     * order the replies were sent.
     */
    private static List<String> native_() {
        Device.runGLThread();
        return Device.log("GameData");
    }

    /** Runs the update check against a version server on this machine and waits for its end. */
    private static void checkUpdate(String published, long index) throws Exception {
        // try-with-resources shuts the server down after each check, so port 18080 is free again
        // for the next call.
        try (MockWebServer server = new MockWebServer()) {
            // When published is null no server is started, so the check cannot connect and logs
            // null as the latest version.
            if (published != null) {
                server.enqueue(new MockResponse().setBody(published));
                server.start(18080);
            }
            GameData.hsUpDateApp(index);
            // The checker logs this line when it finishes; with published 2.6.0 the line is the
            // literal prefix followed directly by 2.6.0.
            String done = "debug app latestVersion 2" + (published == null ? "null" : published);
            // The check runs off the test thread, so this polls up to 250 times 20 ms, about 5
            // seconds, for the finish line.
            for (int i = 0; i < 250 && !Device.log("FlowersTag GameData").contains(done); i++) {
                Thread.sleep(20);
            }
            assertTrue(Device.log("FlowersTag GameData").contains(done));
            Thread.sleep(100);
        }
    }

    @Test
    public void updateCheckReportsOnlyANewerVersion() throws Exception {
        checkUpdate("2.6.0", 91);
        // The game hears of it on the GL thread, not on the checker's.
        assertTrue(Device.log("GameData").isEmpty());
        // An equal version (2.5.0), an older one (2.4.9) and an unreachable server all produce no
        // reply, so only index 91 appears below.
        checkUpdate("2.5.0", 92);
        checkUpdate("2.4.9", 93);
        checkUpdate(null, 94);
        assertEquals(List.of("callbackResult 91 1 2.6.0"), native_());

        // Raising the installed versionName to 2.6.0 means 2.6.0 is no longer newer, while 2.7.0
        // still is; the earlier reply for 91 stays in the log.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "2.6.0";
        checkUpdate("2.6.0", 95);
        checkUpdate("2.7.0", 96);
        assertEquals(List.of("callbackResult 91 1 2.6.0", "callbackResult 96 1 2.7.0"), native_());
    }

    @Test
    public void oaidFromTheDeviceOrTheErrorCode() {
        // The expected OAID is the name-based UUID of the Android ID's bytes, the value that
        // Device.setUp stored.
        String expected = UUID.nameUUIDFromBytes(Device.ANDROID_ID.getBytes()).toString();
        assertEquals(expected, GameData.getDeviceOaid(95));
        ContentResolver resolver = game.getContentResolver();
        // Removing the ID from Settings.Secure alone is enough to get the error text back, even
        // though setUp also stored it under Settings.System.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, null);
        assertEquals("获取失败，ErrorCode: 1008612", GameData.getDeviceOaid(96));
    }

    @Test
    public void filesAreWrittenAndReadBack() {
        GameData data = GameData.getInstance();
        data.writeFile("save.dat", new byte[]{1, 2, 3});
        assertTrue(data.isFileExist("save.dat"));
        assertArrayEquals(new byte[]{1, 2, 3}, data.readFile("save.dat"));
        assertFalse(data.isFileExist("missing.dat"));
        // A missing file reads back as an empty array, not as null.
        assertEquals(0, data.readFile("missing.dat").length);
    }

    @Test
    public void purchaseRepliesReachTheGame() {
        GameData data = GameData.getInstance();
        // The purchase list belongs to a singleton and outlives a single test, so it is cleared
        // first; after o1 is removed only o2 is left.
        data.clearPurchaseList();
        data.addPurchaseString("{\"orderId\":\"o1\"}");
        data.addPurchaseString("{\"orderId\":\"o2\"}");
        data.removePurchaseByID("o1");
        data.setPurchaseListIndex(101);
        data.getPurchaseListCB();
        data.setRestorePurchaseIndex(102);
        data.getRestorePurchaseCB();
        data.setPayProductIndex(103);
        data.payProductCB(1, "paid");
        data.setConsumeIndex(104);
        data.consumeCB(1, "consumed");
        // Each reply uses the index set just before it. The list and restore replies carry code
        // 100, and the restore payload here is an empty object. Pay and consume pass on their own
        // code and text.
        assertEquals(List.of("callbackResult 101 100 [{\"orderId\":\"o2\"}]", "callbackResult 102 100 {}",
                "callbackResult 103 1 paid", "callbackResult 104 1 consumed"), native_());
    }

    @Test
    public void purchaseRepliesWithoutIndexSendNothing() {
        GameData data = GameData.getInstance();
        // An index of 0 means no request is pending, so neither reply is sent.
        data.setPurchaseListIndex(0);
        data.getPurchaseListCB();
        data.setRestorePurchaseIndex(0);
        data.getRestorePurchaseCB();
        assertTrue(native_().isEmpty());
    }

    @Test
    public void noticesAreDeliveredOnceInEitherOrder() {
        // Registering index 0 first resets the notice callback, and clearing the log means only
        // this test's lines count.
        GameData.setNoticeCallback(1, 0);
        org.robolectric.shadows.ShadowLog.clear();
        // The JSON set before any callback is held and delivered once 201 registers, with count 1.
        // Callback 202 then gets the next JSON with count 2. The third JSON arrives with no
        // callback waiting, so it is only stored, and getFcmJson returns it.
        GameData.setFcmJson("{\"a\":1}");
        GameData.setNoticeCallback(1, 201);
        GameData.setNoticeCallback(1, 202);
        GameData.setFcmJson("{\"b\":2}");
        GameData.setFcmJson("{\"c\":3}");
        assertEquals(List.of("callbackResult 201 1 {\"a\":1}", "callbackResult 202 2 {\"b\":2}"), native_());
        assertEquals("{\"c\":3}", GameData.getFcmJson());
        // No token has been set, so the token JSON holds an empty string.
        assertEquals("{\"FcmToken\":\"\"}", GameData.getFirebaseToken());
    }

    @Test
    public void deviceAndAppDetails() {
        String uuid = GameData.getUUID();
        // getUUID returns the Base64 form of the device id.
        assertEquals(new String(Base64.decode(uuid, Base64.DEFAULT)), GameVersion.getInstance().getDeviceId());
        assertEquals(Device.ANDROID_ID, GameData.getAndroidId());
        assertEquals(Build.BRAND, GameData.getDeviceBrand());
        // This only checks that getIMEI returns without throwing.
        GameData.getIMEI();
        GameVersion version = GameVersion.getInstance();
        assertEquals("2.5.0", version.getAppVersion());
        assertEquals("com.galvotor.island.ohanacn", version.getBuildID());
        assertEquals("43878", version.getBuildVersion());
        assertEquals(Build.VERSION.RELEASE, GameVersion.getBuildSDK());
        // The model is Base64 of brand, a space, then model. The device version is the part of the
        // release before the first dot; for example, 13.0 gives 13.
        assertEquals(Build.BRAND + " " + Build.MODEL, new String(Base64.decode(version.getDeviceModel(), Base64.DEFAULT)));
        assertEquals(Build.VERSION.RELEASE.split("\\.")[0], version.getDeviceVersion());
        assertFalse(GameVersion.getCachePath().isEmpty());
        assertEquals("?", GameVersion.getFacebookAttributionId());

        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // Wi-Fi reads as WIFI. A mobile network with subtype 13, Android's LTE type, reads as 4G.
        // With no active network the result is a dash.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", GameVersion.getNetworkClass());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", GameVersion.getNetworkClass());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-", GameVersion.getNetworkClass());
    }

    @Test
    public void aesRoundTripsAndRejectsNonBase64() {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        // The sealed string is a 64-character HMAC of the body followed by the encrypted body. The
        // test splits it at 64, checks the tag and decrypts the rest; the key and IV are 16
        // characters each.
        String sealed = GameVersion.AES128Encrpt("{\"event\":100002}", key, iv);
        String body = sealed.substring(64);
        assertEquals(GameVersion.crypto_hmac(body, key), sealed.substring(0, 64));
        assertEquals("{\"event\":100002}", GameVersion.AES128Decrypt(body, key, iv));
        // Input that is not Base64 decrypts to null instead of throwing.
        assertNull(GameVersion.AES128Decrypt("not base64!", key, iv));
    }
}
