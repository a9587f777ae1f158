/*
 * Reports game analytics events to a logging server. Each event method builds a small JSON payload
 * with the current time. addDotCommand wraps that payload with its event code, and
 * createBaseCommand merges it into the device profile in dotUser and encrypts it with
 * GameVersion.AES128Encrpt. post then sends it as an asynchronous HTTP POST to a URL carrying a
 * fresh random logId. The single instance fills dotUser from GameVersion once, when it is first
 * created.
 */
package com.zentetia.game;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerDot {

    private static String TAG ="FlowersTag ServerDot2";
    private DotUser dotUser;
    private static final String IV = "YOUR_AES_IV";
    private static final String SECRET = "YOUR_AES_KEY";

    private static final String CENTER_SERVER = "https://log.studio.example";

    private static final String LOGW = "log/write";

    private static final String DOT = "dot";

    /**
     * post counts attempts from 0 and stops at this value, so a payload is tried at most three
     * times.
     */
    private static final int MAX_SEND_COUNT = 3;

    private static ServerDot _instance;

    /**
     * Created on the first call and reused afterwards, so the device profile is read from
     * GameVersion only once.
     */
    public static ServerDot getInstance() {
        if (_instance == null) {
            _instance = new ServerDot();
        }
        return _instance;
    }

    private ServerDot() {
        dotUser = new DotUser();
        GameVersion gameVersion = GameVersion.getInstance();
        String version = gameVersion.getAppVersion() + "." + gameVersion.getBuildVersion();
        dotUser.setAppVersion(version);

        String deviceVersion = gameVersion.getDeviceVersion();
        dotUser.setOsVersion(deviceVersion);

        String model = gameVersion.getDeviceModel();
        dotUser.setDeviceModel(model);

        String deviceId = gameVersion.getDeviceId();
        dotUser.setDeviceId(deviceId);
    }

    /**
     * Returns a value from i_min up to i_max - 1, because Math.random() is always below 1;
     * getRandomInt(1,4) yields 1, 2 or 3.
     */
    public int getRandomInt(int i_min, int i_max){
        return i_min + (int) (Math.random() * ( i_max  - i_min ));
    }

    /**
     * Appends strLength - 7 random characters, each a digit, an upper-case letter or a lower-case
     * letter with equal odds, then the last six digits of the current time in milliseconds. For 32
     * that is 25 random characters plus 6 digits, 31 in all; lengths 1 to 7 give just the six
     * digits.
     */
    private String getRandomString(int strLength) {
        if (strLength <= 0) {
            return "";
        }

        String rtnStr = "";
        for(int i = 1; i < strLength - 6; i ++) {
            int ret = getRandomInt(1,4);
            if (ret == 1) {
                int r = getRandomInt(0,10);
                rtnStr += r;
            } else if (ret == 2) {
                int r = getRandomInt(65,91);
                rtnStr += (char)r;
            } else {
                int r = getRandomInt(97,123);
                rtnStr += (char)r;
            }
        }

        long time = System.currentTimeMillis();

        String tStr = "" + time;
        rtnStr += tStr.substring(tStr.length() - 6);

        return rtnStr;
    }

    private String getUrl() {
        String logId = getRandomString(32);

        return String.format("%s?logId=%s", CENTER_SERVER, logId);
    }

    /**
     * A failure reported by OkHttp calls post again with nextCount + 1 on the callback thread,
     * until MAX_SEND_COUNT is reached; any response, whatever its status, ends the attempts.
     */
    public static void post(final String url,final String data, final int nextCount){
        Log.i(TAG,data);
        if(nextCount >= MAX_SEND_COUNT){
           return;
        }
        try {
            OkHttpClient client = new OkHttpClient();
            // A null media type leaves the body without a Content-Type, and getBytes() uses the
            // platform default charset.
            MediaType type = null;
            RequestBody body = RequestBody.create(type,data.getBytes());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Java dot return onFailure() e="+e);
                    post(url,data,nextCount+1);
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    Log.i(TAG,"Java dot return onResponse()");
                    response.close();
                }
            });

        } catch (Exception e) {
            // Reached when building or enqueuing the request throws, for example on a malformed
            // URL; such a payload is not retried.
            Log.i(TAG, "网路问题");
            e.printStackTrace();
        }
    }

    private void createBaseCommand(String url,String data) {
        Log.i(TAG,url);
        // The device profile JSON serves as the format pattern, so data is inserted wherever that
        // string has a format specifier.
        String info = String.format(dotUser.toJsonString(),data);

        String sign = GameVersion.AES128Encrpt(info,ServerDot.SECRET,ServerDot.IV);

        post(url,sign, 0);
    }

    // dot data

    public enum EVENT
    {
        Event_User_Init(100001),
        Event_Game_Load(100002),
        Event_Game_Activity_1(100003),
        Event_Game_Activity_2(100004),
        Event_Game_Activity_3(100005),
        Event_Game_Activity_4(100006),
        Event_Game_Activity_5(100007),
        Event_Game_Activity_6(100008),
        Event_Game_Activity_7(100009),
        Event_Game_Activity_8(100010),
        Event_Game_Activity_9(100011),
        Event_Game_Device(100012),
        Event_Game_LoadNativeError(100013);
        private int index;
        private EVENT(int index)
        {
            this.index = index;
        }
        public int getIndex() {
            return index;
        }
    }

    /**
     * Builds one record: index 100002 with data {"lcount":3,"time":T} at time T gives
     * "T":["log/write","dot",100002,{"lcount":3,"time":T}]. data is inserted unchanged, so it must
     * already be JSON.
     */
    private void addDotCommand(int index, String data) {
        long time = System.currentTimeMillis();
        String start = String.format("\"%d\":[\"%s\",\"%s\",%d,%s]",time,LOGW,DOT,index,data);

        String url = getUrl();

        createBaseCommand(url,start);
    }

    public void dotGameActivity(int index) {
        Log.i(String.valueOf(index),"Java dot GameActivity");
        long time = System.currentTimeMillis();
        addDotCommand(index, String.format("{\"time\":%s}",time));
    }

    public void dotGameLoadNative(int num) {
        long time = System.currentTimeMillis();
        addDotCommand(EVENT.Event_Game_LoadNativeError.getIndex(), String.format("{\"loadNative\":%d, \"time\":%s}",num, time));
    }

    private   void dotGameDeviceInfo() {
        String devModel = dotUser.getDeviceModel();

        String systemVersion = GameVersion.getBuildSDK();

        String networkClass = GameVersion.getInstance().getNetworkClass();
        long time = System.currentTimeMillis();
        addDotCommand(EVENT.Event_Game_Device.getIndex(), String.format("{\"devModel\":\"%s\",\"osVersion\":\"%s\",\"networkClass\":\"%s\", \"time\":%s}",
                devModel, systemVersion,networkClass, time));
    }

    /**
     * Each call advances the stored load count, so a second call during one start-up is counted as
     * another load.
     */
    public void dotStartGame() {
        Log.i(TAG,"Java dot startGame");

        //  首次
        DotData data = DotData.getInstance();
        if (data.getInit() == 0) {
            Log.i(TAG,"Java dot firstStartGame");
            // The first-run event is built and sent on its own thread, so it may reach post after
            // the load and device events.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String aid = GameVersion.getFacebookAttributionId();

                        Locale locale = Locale.getDefault();
                        String localestr = locale.toString();
                        long time = System.currentTimeMillis();
                        addDotCommand(EVENT.Event_User_Init.getIndex(), String.format("{\"init\":%d, \"time\":%s,\"os_build\":\"%s\",\"os_device\":\"%s\",\"os_locale\":\"%s\",\"os_version\":\"%s\",\"os_aid\":\"%s\"}",
                                1,time,Build.ID,Build.MODEL,localestr,Build.VERSION.RELEASE,aid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Set right after the thread starts rather than after the send, so a later call skips
            // the first-run event even if its send failed.
            data.setInit(1);
        }

        int lcount = DotData.getInstance().getLoad();
        // The stored count is incremented before sending: a stored 2 is saved and reported as
        // lcount 3.
        lcount++;
        data.setLoad(lcount);
        long time = System.currentTimeMillis();
        addDotCommand(EVENT.Event_Game_Load.getIndex(), String.format("{\"lcount\":%d, \"time\":%s}", lcount, time));

        //机型信息
        dotGameDeviceInfo();
    }
}
