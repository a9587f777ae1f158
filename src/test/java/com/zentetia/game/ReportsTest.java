/*
 * Exercises the game's reporting and helper classes under Robolectric, each test starting from a
 * fresh game activity. It covers two analytics loggers, the server report builder and its retrying
 * POST, the report data file kept on disk, config properties, a file copy and share helper, and
 * the billing manager with no connection. Work that happens off the test thread is waited for by
 * polling the logs through await, which also drains the main looper so that posted callbacks run.
 */
package com.zentetia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentetia.mFacebook.MFacebookUtil;
import com.zentetia.util.PropertiesUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Device.startGame();
    }

    /**
     * Polls up to 150 times with 20 ms sleeps, about 3 seconds, running main-looper work each
     * round. It returns the condition's final value, so a timeout shows up as a failed assertion.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Device.runGLThread();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void bytedanceReportsEventsAndPlays() throws Exception {
        // The init line is awaited rather than checked at once, and the same channel, mybo, comes
        // back from getHumeSDKChannel.
        assertTrue(await(() -> Device.log("AppLog").contains("init appId=YOUR_APPLOG_APP_ID channel=mybo")));
        assertEquals("mybo", BytedanceApplog.getHumeSDKChannel());
        BytedanceApplog.onEventLogin("wechat", true);
        BytedanceApplog.onEventPurchase("gem", "pack", "p1", 1, "alipay", "CNY", true, 6);
        BytedanceApplog.startPlay("level", "{\"stage\":{\"no\":3},\"items\":[{\"id\":1},5]}");
        BytedanceApplog.setUserUniqueID("u-1");
        assertTrue(await(() -> Device.log("AppLog").containsAll(List.of("login [wechat, true]",
                "purchase [gem, pack, p1, 1, alipay, CNY, true, 6]", "userUniqueID=u-1"))));
        // An empty user id is passed on as null.
        BytedanceApplog.setUserUniqueID("");
        assertTrue(await(() -> Device.log("AppLog").contains("userUniqueID=null")));
        // The play's JSON is turned into maps and lists: the nested stage object becomes {no=3},
        // and the bare 5 in the array is dropped, leaving [{id=1}].
        String play = Device.log("AppLog").stream().filter(m -> m.startsWith("start_play level")).findFirst().get();
        assertTrue(play.contains("stage={no=3}") && play.contains("items=[{id=1}]"));
    }

    @Test
    public void jsonToHashMapAddsExtrasAtEveryLevel() throws Exception {
        Map<String, Object> map = new HashMap<>();
        // The JSON is copied into map, and the extra pair a=1 is put into every nested map as
        // well; at the top level it overrides the JSON's own value, json.
        BytedanceApplog.JsonToHashMap(new JSONObject("{\"x\":{\"y\":2},\"a\":\"json\"}"), map, "a", "1");
        assertEquals("1", map.get("a"));
        assertEquals(Map.of("y", 2, "a", "1"), map.get("x"));
    }

    @Test
    public void kuaishouReportsKnownEventsOnly() {
        assertTrue(Device.log("TurboAgent").contains("init appId=YOUR_KUAISHOU_APP_ID appName=OhanaIsland"));
        // Each known event name leads to one agent call, while EVENT_UNKNOWN makes no agent call
        // and is logged under a separate tag, checked below.
        for (String name : new String[]{"EVENT_REGISTER", "EVENT_GAME_CREATE_ROLE", "EVENT_GAME_UPGRADE_ROLE",
                "EVENT_ACTIVE", "EVENT_NEXTDAY_STAY", "EVENT_UNKNOWN"}) {
            KuaiShouAppLog.reportEvent(name, "");
        }
        KuaiShouAppLog.reportEvent("EVENT_PAY", "6.0");
        // The exact list pins the order and shows that nothing else reached the agent; role
        // creation carries the name Ohana and the upgrade carries level 1.
        assertEquals(List.of("init appId=YOUR_KUAISHOU_APP_ID appName=OhanaIsland", "onRegister",
                "onGameCreateRole Ohana", "onGameUpgradeRole 1", "onAppActive", "onNextDayStay", "onPay 6.0"),
                Device.log("TurboAgent"));
        assertTrue(Device.log("--*--KuaiShouAppLog re").contains("EVENT_UNKNOWN"));
    }

    @Test
    public void serverDotBuildsReports() {
        // Reading the load counter before and after shows that dotStartGame raises it by exactly
        // one.
        int loads = DotData.getInstance().getLoad();
        ServerDot.getInstance().dotStartGame();
        assertEquals(loads + 1, DotData.getInstance().getLoad());
        ServerDot.getInstance().dotGameActivity(ServerDot.EVENT.Event_Game_Activity_1.getIndex());
        ServerDot.getInstance().dotGameLoadNative(2);
        List<String> log = Device.log("FlowersTag ServerDot2");
        assertTrue(log.contains("Java dot startGame"));
        // load and device reports, the activity and the native-load reports (and the first start's)
        assertTrue(log.stream().filter(m -> m.startsWith("https://log.studio.example?logId=")).count() >= 4);
    }

    @Test
    public void dotDataFileKeepsTheLastActionsAcrossLaunches() throws Exception {
        // Nulling the static singleton by reflection makes the next getInstance rebuild it from
        // the file, as a new launch would.
        ReflectionHelpers.setStaticField(DotData.class, "dotData", null);
        DotData.getInstance();
        ReflectionHelpers.setStaticField(DotData.class, "dotData", null);
        // The second setActions replaces the first, so only the last value survives the reload and
        // ends the file's JSON.
        DotData.getInstance().setActions("消除,level-12,level-13");
        DotData.getInstance().setActions("花儿");
        ReflectionHelpers.setStaticField(DotData.class, "dotData", null);
        assertEquals("花儿", DotData.getInstance().getActions());
        File file = new File(GameVersion.getCachePath(), "dotData.txt");
        // The file is decoded as UTF-8 so the non-ASCII value compares correctly.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").endsWith("\"actions\":\"花儿\"}"));
    }

    @Test
    public void postReachesAnsweringServer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            server.start();
            ServerDot.post(server.url("/log").toString(), "payload", 0);
            // takeRequest waits up to 5 seconds for the background POST, whose body must arrive
            // unchanged.
            assertEquals("payload", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getBody().readUtf8());
            assertTrue(await(() -> Device.log("FlowersTag ServerDot2").contains("Java dot return onResponse()")));
        }
    }

    @Test
    public void postToRefusingServerStopsAfterThreeAttempts() throws Exception {
        // Starting and then shutting down the server gives a URL with nothing listening, so every
        // attempt is refused.
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/log").toString();
        server.shutdown();
        ServerDot.post(url, "refused", 0);
        // Four log lines equal to the payload mark the end of the run; the extra 300 ms sleep then
        // checks that no further failure attempt follows the three.
        BooleanSupplier done = () -> Device.log("FlowersTag ServerDot2").stream().filter("refused"::equals).count() == 4;
        assertTrue(await(done));
        Thread.sleep(300);
        assertEquals(3, Device.log("FlowersTag ServerDot2").stream().filter(m -> m.startsWith("Java dot return onFailure()")).count());
    }

    @Test
    public void propertiesComeFromConfigFile() {
        // The version check URL points at port 18080, where the update check test runs its server.
        // A missing key gives the default through getProperty but null through getString.
        assertEquals("http://localhost:18080/version", PropertiesUtils.getProperty("version_check_url", "none"));
        assertEquals("none", PropertiesUtils.getProperty("no_such_key", "none"));
        assertNull(PropertiesUtils.getString("no_such_key"));
    }

    @Test
    public void facebookCopyAndShareSheet() throws Exception {
        File source = new File(game.getFilesDir(), "source.bin");
        byte[] data = new byte[5000];
        // A fixed seed keeps the 5000 bytes the same on every run.
        new java.util.Random(1).nextBytes(data);
        Files.write(source.toPath(), data);
        File target = new File(game.getFilesDir(), "target.bin");
        // copy returns 0 when it succeeds and -1 when the source file does not exist.
        assertEquals(0, MFacebookUtil.getInstance().copy(source.getPath(), target.getPath()));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(-1, MFacebookUtil.getInstance().copy(new File(game.getFilesDir(), "missing").getPath(), target.getPath()));
        // This only checks that the share call and its posted work run without throwing.
        MFacebookUtil.getInstance().shareSheetFB("https://example.org", "pic", "title", "text", 9, 1);
        Device.runGLThread();
    }

    @Test
    public void iapManageAnswersUnconnected() {
        assertSame(IapManage.getInstance(), IapManage.getIapManage());
        // Both accessors return the same object, and with no billing connection the consume and
        // unconsumed-purchase calls must not throw.
        assertFalse(IapManage.getInstance().checkBillingConnected());
        IapManage.getInstance().setConsumeIndex(3);
        IapManage.getInstance().getUnconsumePurchase(4);
    }
}
