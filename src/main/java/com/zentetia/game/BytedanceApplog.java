/*
 * Wraps the AppLog analytics SDK for the game. init resolves a distribution channel on a
 * background thread, stores it for getHumeSDKChannel and initializes AppLog. Each onEvent method
 * sends one GameReportHelper event from a new thread of its own. startPlay turns a JSON parameter
 * string into a nested map through the JsonToHashMap overloads and reports it through
 * WhalerGameHelper. getHumeSDKChannel returns null until init's thread has stored the channel.
 */
package com.zentetia.game;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.bytedance.hume.readapk.HumeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BytedanceApplog {
    private final static String TAG = "FlowersTag BytedanceApplog";
    private static String HumeSDKchannel;
    private static String app_id = "YOUR_APPLOG_APP_ID";

    /**
     * Copies the object recursively: nested objects become maps, arrays become lists of maps, and
     * other values are stored by the three-argument overload. The extras are passed down the
     * recursion, so each nested map also gets them. Only two or four extras are applied, and any
     * other count is ignored. A JSONException is printed and leaves the map partly filled.
     */
    public static void JsonToHashMap(JSONObject jsonObject, Map<String, Object> hashMap, String... extras) {
        try {
            Iterator<String> iterator = jsonObject.keys();
            String key = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                Object value = jsonObject.get(key);
                // The key is trimmed only after the value has been read with the original key. So
                // " score " is stored as "score", and a later key that trims to the same text
                // overwrites it.
                key = key.trim();
                if (value instanceof JSONObject) {
                    Map<String, Object> map = new HashMap<>();
                    JsonToHashMap((JSONObject) value, map, extras);
                    hashMap.put(key, map);
                } else if (value instanceof JSONArray) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    JsonToHashMap((JSONArray) value, list, extras);
                    hashMap.put(key, list);
                } else {
                    JsonToHashMap(key, value, hashMap);
                }
            }
            // The extras are added after the JSON keys, so they replace a JSON key of the same
            // name. With extras ("a","1"), every map at every depth gets "a" mapped to "1".
            if (extras != null && extras.length == 2) {
                hashMap.put(extras[0], extras[1]);
            }
            if (extras != null && extras.length == 4) {
                hashMap.put(extras[0], extras[1]);
                hashMap.put(extras[2], extras[3]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the elements that are JSON objects. For [{"x":1}, 2, [3]] the list gets one map,
     * and the number and nested array are dropped.
     */
    public static void JsonToHashMap(JSONArray jsonArray, List<Map<String, Object>> objects, String... extras) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.get(i) instanceof JSONObject) {
                    Map<String, Object> map = new HashMap<>();
                    JsonToHashMap((JSONObject) jsonArray.get(i), map, extras);
                    objects.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "game_addiction" event on the calling thread, and its only property is origin_event
     * with value retention_2d.
     */
    public static void endPlay(String name, String cmd, int result, String errMsg) throws JSONException {
        JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("origin_event", "retention_2d");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        AppLog.onEventV3("game_addiction", jsonObject);
    }
    public static String getHumeSDKChannel() {
        return HumeSDKchannel;
    }
    /**
     * The work runs on a new thread, so this returns before the channel is known or AppLog is
     * initialized.
     */
    public static void init(Activity gameActivity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.i("--*--luaBytedanceApplog", "初始化开始");
                // The HumeSDK channel takes priority. The manifest meta-data
                // "mybo_product_channel" is the fallback, and "default" is kept only if the
                // package lookup throws.
                String channel = HumeSDK.getChannel(gameActivity);
                Log.i("--*--luaBytedanceApplog001", channel + "a");
                String manifestChannel = "default";
                try {
                    ApplicationInfo appInfo = gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);

                    if (appInfo != null) {
                        manifestChannel = appInfo.metaData.getString("mybo_product_channel");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A null or empty HumeSDK channel both fall back to the manifest value. For
                // example, "" from HumeSDK gives the meta-data value.
                if (channel == null) {
                    channel = manifestChannel;
                }
                if(channel.equals("")){
                    channel = manifestChannel;
                }
                HumeSDKchannel = channel;

                Log.i("--*--luaBytedanceApplog",channel+"a");
                HumeSDK.getVersion();


                InitConfig config = new InitConfig(app_id, channel);

                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setImeiEnable(false);

                config.setAutoTrackEnabled(true);
                config.setLogEnable(false);

                // Encryption and compression are set before AppLog.init.
                AppLog.setEncryptAndCompress(true);
                AppLog.init(gameActivity ,config);
                Log.i("--*--luaBytedanceApplog","初始化结束");

            }

        });

        //开启线程
        thread.start();



        return;
    }

    public static void onEventAccessAccount() {

        // Each event method starts its own thread. Two events sent back to back can therefore
        // reach the SDK in either order.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The account type is empty and success is true; the caller passes nothing.
                GameReportHelper.onEventAccessAccount("", true);
            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventAccessPaymentChannel() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventAccessPaymentChannel("",true);
            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventAddCart() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventAddCart("","","",0,true);
            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventAddToFavorite() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventAddToFavorite("","","",0,true);
            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventCheckOut() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventCheckOut("", "",  "", 0,  true,  "",  "", true, 0);

            }
        });

        //开启线程
        thread.start();

        return;
    }
    public static void onEventCreateGameRole() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventCreateGameRole("");

            }
        });

        //开启线程
        thread.start();

        return;
    }

    /**
     * The parameters are effectively final, so the runnable captures them as they were at call
     * time.
     */
    public static void onEventLogin(String loginName, boolean res) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventLogin(loginName, res);

            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,  String paymentChannel,  String currency, boolean isSuccess, int currencyAmount) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventPurchase(contentType, contentName, contentId,  contentNumber, paymentChannel,  currency, isSuccess, currencyAmount);

            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventQuest() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventQuest("","",  "",  0,  true, "");

            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventRegister(String registerMethod, boolean res) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventRegister(registerMethod, res);

            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventUpdateLevel() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The reported level is always 99, whatever the player's actual level.
                GameReportHelper.onEventUpdateLevel(99);

            }
        });

        //开启线程
        thread.start();

        return;
    }

    public static void onEventViewContent() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GameReportHelper.onEventViewContent("","","");

            }
        });

        //开启线程
        thread.start();

        return;
    }
    public static void setUserUniqueID(String UserUniqueID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Both null and an empty string are passed on as null.
                if (UserUniqueID == null || UserUniqueID.length() <= 0) {
                    AppLog.setUserUniqueID(null);
                } else {
                    AppLog.setUserUniqueID(UserUniqueID);
                }
            }
        });

        //开启线程
        thread.start();

        return;
    }

    /**
     * Runs on the calling thread, unlike the event methods. Malformed paramstr throws
     * JSONException before anything is sent, and no extras are added to the map.
     */
    public static void startPlay(String name, String paramstr) throws JSONException {

        JSONObject jsonObject = new JSONObject(paramstr);
        Map<String, Object> map = new HashMap<>();
        JsonToHashMap(jsonObject, map);
        WhalerGameHelper.startPlay(name, map);

    }

    /**
     * Stores the value unchanged.
     */
    public  static  void JsonToHashMap(String key, Object value, Map<String, Object> hashMap){
        // Leaf values keep their org.json types, so a JSON null is stored as JSONObject.NULL
        // rather than Java null.
        hashMap.put(key, value);
    }

}
