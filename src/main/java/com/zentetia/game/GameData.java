/*
 * Acts as one shared bridge between the Cocos2d-x game and Android. It reads device identifiers,
 * reads and writes files under the engine's writable path, checks for a newer app version, and
 * passes store and notification results back to the game. Results go out through the native
 * callbackResult, using a callback index the game registered earlier through a setter, and several
 * of these calls are queued on the GL surface view so they run on the game's thread. The activity
 * must be set with setGameActivity before any identifier lookup, because those static methods read
 * it from a static field. Purchases are held as JSON strings in an in-memory list that the game
 * reads back as one string.
 */
package com.zentetia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GameData {
    private static final String TAG = "FlowersTag GameData";
    /**
     * Static, so it is shared by the instance and by the static device-id methods. It stays null
     * until setGameActivity runs.
     */
    private static Activity gameActivity;
    private static GameData gameData;
    /**
     * These are callback indices handed in by the game and passed back to callbackResult. They are
     * static, so each setter overwrites one shared value, and a later request replaces an earlier
     * one that is still pending.
     */
    private static long consumeIndex;
    private static long payProductIndex;
    private static long restorePurchaseIndex;
    private static long skuDetailsIndex;
    private static long purchaseListIndex;
    private static long fcmIndex;
    private static long fcmNIdx;
    /**
     * Holds raw purchase JSON strings. removePurchaseByID expects each one to carry an "orderId"
     * key.
     */
    private List<String> purchaseList = new ArrayList<String>();
    private List<String> skuDetails = new ArrayList<>();
    private List<String> subsSkuDetails = new ArrayList<>();

    public String fcmToken = "";
    /**
     * Starts as "{}", which is only two characters, so the length-over-3 test in setNoticeCallback
     * treats it as having no payload. It is set to "" after each delivery.
     */
    public String fcmJson = "{}";

    /**
     * Throws NullPointerException on null and leaves any activity set earlier in place.
     */
    public void setGameActivity(Activity _gameActivity) {
        if (_gameActivity != null) {
            gameActivity = _gameActivity;
        } else {
            throw new NullPointerException("main activity is null");
        }
    }

    public Activity getGameActivity() { return gameActivity; }

    /**
     * Creates the instance lazily on the first call. Every later call returns that same object.
     */
    public static GameData getInstance() {
        if (gameData == null) {
            gameData = new GameData();
        }
        return gameData;
    }

    /**
     * Joins the relative path onto the engine's writable directory and adds '/' only when the
     * directory lacks one. Both "/w" and "/w/" with "save.dat" give "/w/save.dat".
     */
    private String getFilePath(String filePath){
        String mWritePath = Cocos2dxHelper.getCocos2dxWritablePath();
        Log.d(TAG,"isFileExist: writablePath:" + mWritePath);
        if (mWritePath.charAt(mWritePath.length()-1) != '/' ) {
            mWritePath += "/";
        }
        mWritePath += filePath;
        return mWritePath;
    }


    public void runCloud(int tag) {
    }

    public static void initCloud(long tag) {

    }

    public static String getUUID() {
        return getUniquePsuedoID();
    }

    /**
     * First tries TelephonyManager.getDeviceId. If that gives null or throws, it calls getImei by
     * reflection. Exceptions are printed and swallowed, and a final null becomes "", so callers
     * never receive null.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI() {
		String imei = null;
        try {
			TelephonyManager telephonyManager = (TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null){
			try{
				TelephonyManager tm = (TelephonyManager) gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
				Method method = tm.getClass().getMethod("getImei");
				imei = (String) method.invoke(tm);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if (imei == null) {
			imei = "";
		}
        return imei;
    }
    /**
     * If MiitHelper reports OAID support after getDeviceIds, the OAID is returned directly.
     * Otherwise this starts MdidSdkHelper.InitSdk and at once returns an error text that carries
     * the error code. If OnIdsAvalid later delivers an OAID, it goes to the Lua function cb, so
     * callers must handle both the immediate string and a possible later callback.
     */
    public static String getDeviceOaid(final int cb) {
        MiitHelper.getDeviceIds(gameActivity);

        if (MiitHelper.isSupportOaid()) {
            return MiitHelper.getOaid();
        } else {
            String errorcode = MiitHelper.getErrorCode();
            MdidSdkHelper.InitSdk(gameActivity, true, new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(@NonNull String oaid) {
                    Log.i(TAG,"--------*-----------------oaid"+oaid);
                    ((Cocos2dxActivity) gameActivity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cb, oaid);
                        }
                    });
                }
            }));
            return "获取失败，ErrorCode: " + errorcode;
        }
    }

    /**
     * Builds "35" followed by the last digit of the length of each of thirteen Build strings; for
     * example, a 6-character BRAND adds "6" and a 12-character MODEL adds "2". It pairs that
     * string with the serial, or with the Android ID when no serial is usable. The two hashCodes
     * become the high and low halves of a UUID, so the same build fields and serial always give
     * the same result. Base64.DEFAULT wraps its output, so the returned string ends with a
     * newline.
     */
    public static String getUniquePsuedoID() {

        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                Build.USER.length()%10 ; //13 digits
        Log.d(TAG,"getUniquePsuedoID: m_szDevIDShort:" + m_szDevIDShort);
        // "serial" marks that no serial is usable. A null or "unknown" Build.SERIAL maps to it, as
        // does any exception while reading it.
        String serial = "serial";
        try {
             serial = Build.SERIAL;
             if(serial == null || serial.equals("unknown")) {
                 serial = "serial";
             }
        } catch (Exception exception) {
        }
        // fall back to the Android ID when no serial is available
        if(serial.equals("serial")) {
            serial = Settings.System.getString(gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Log.d(TAG,"getUniquePsuedoID: serial:" + serial);
        //Combine both to get a fairly unique ID
        String m_szUniqueID = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        Log.i(TAG,"getUniquePsuedoID uuidBaseBefore "+m_szUniqueID);
        m_szUniqueID = Base64.encodeToString(m_szUniqueID.getBytes(), Base64.DEFAULT);
        Log.i(TAG,"getUniquePsuedoID uuidBaseAfter "+m_szUniqueID);
        return m_szUniqueID;
    }

    /**
     * Does its work on a new thread, because AsyncTask.get() blocks until VersionChecker finishes.
     * The caller returns immediately, and the Lua callback fires later only if a newer version is
     * found.
     */
    public static void hsUpDateApp(final long callbackLua) throws ExecutionException, InterruptedException {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AsyncTask<String, String, String> versionChecker = new VersionChecker();
                try {
                    Log.d(TAG,"debug app latestVersion 1" );
                    // Blocks this worker thread until the checker returns. A null result ends the
                    // check without any callback.
                    String latestVersion = versionChecker.execute().get();
                    Log.d(TAG,"debug app latestVersion 2"+latestVersion );
                    if (latestVersion == null) return;
                    int newVersion = 0;
                    // Packs the segments into one number by position: the first is weighted
                    // 1000000, the second 1000 and the third 1, so "2.5.0" gives 2005000 and
                    // "2.10" gives 2010000. Non-numeric segments add nothing but still keep their
                    // place.
                    String[] splitNewVersion = latestVersion.split("\\.");
                    if (splitNewVersion.length > 0) {
                        for (int i = 0; i < splitNewVersion.length; i++) {
                            if (splitNewVersion[i].matches("\\d+")) {
                                newVersion = (int) (newVersion + Integer.parseInt(splitNewVersion[i]) * Math.pow(1000, 2 - i));
                            }
                        }
                    }
                    System.out.println(newVersion);
                    String currentVersion = GameVersion.getInstance().getAppVersion();

                    int curVersion = 0;
                    // The installed version is packed the same way, so both numbers compare
                    // segment by segment.
                    String[] splitCurVersion = currentVersion.split("\\.");
                    if (splitCurVersion.length > 0) {
                        for (int i = 0; i < splitCurVersion.length; i++) {
                            if (splitCurVersion[i].matches("\\d+")) {
                                curVersion = (int) (curVersion + Integer.parseInt(splitCurVersion[i]) * Math.pow(1000, 2 - i));
                            }
                        }
                    }
                    System.out.println(curVersion);

                    // Reports only a strictly newer version, and only when a callback index was
                    // given, on the GL thread where the game's Lua runs.
                    if(newVersion > curVersion && callbackLua > 0) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(callbackLua, 1, latestVersion);
                            }
                        });
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * 将输入流转化成字符串
     *
     * @param inputStream
     *            输入流
     * @return 由输入流转化的字符串
     */
    public static String inputStream2String(InputStream inputStream) {
        // Appends lines with their line breaks removed, so "a\nb" becomes "ab". On IOException it
        // returns whatever was read before the error.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        try {
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            Log.d(TAG,"inputStream2String msg:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * The index picks which game-side callback receives code and msg.
     */
    public static native void callbackResult(long index, int code, String msg);

    public static String getAndroidId() {
        String str = "";
        try {
            // Any exception leaves the result as "".
            str = Settings.Secure.getString(gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Uses the index from the last setPayProductIndex. The call is queued so the native callback
     * runs on the GL thread.
     */
    public void payProductCB(int code,String msg) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                callbackResult(payProductIndex, code, msg);
            }
        });
    }

    public void setConsumeIndex(long consumeIndex) {
        this.consumeIndex = consumeIndex;
    }

    public void consumeCB(int code, String msg){
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                callbackResult(consumeIndex, code, msg);
            }
        });
    }

    public void setRestorePurchaseIndex(long rpIndex) {
        this.restorePurchaseIndex = rpIndex;
    }

    /**
     * Sends code 100 with "{}" only when an index above zero has been registered. Otherwise
     * nothing is sent.
     */
    public void getRestorePurchaseCB(){
        Log.d(TAG,"getRestorePurchaseCB");
        if (this.restorePurchaseIndex >0) {
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    callbackResult(restorePurchaseIndex, 100, "{}");
                }
            });
        }
    }

    public void setPurchaseListIndex(long rpIndex) {
        this.purchaseListIndex = rpIndex;
    }

    /**
     * Sends the list's toString, so two entries arrive as "[{...}, {...}]". The list is read when
     * the queued runnable runs, so entries added or removed before then are included.
     */
    public void getPurchaseListCB(){
        Log.d(TAG,"getPurchaseListCB: purchaseList:" + purchaseList.toString());
        if (purchaseListIndex > 0) {
            Log.d(TAG,"getPurchaseListCB: id:" + purchaseList.toString());
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    callbackResult(purchaseListIndex, 100, purchaseList.toString());
                }
            });
        }
    }

    public void setPayProductIndex(long pIndex) {
        this.payProductIndex = pIndex;
    }

    /**
     * Stores the index and then immediately calls getSkuDetailsCB.
     */
    public void setSkuDetailsIndex(long sIndex) {
        this.skuDetailsIndex = sIndex;
        getSkuDetailsCB();
    }


    public static String getFcmJson() {
        return getInstance().fcmJson;
    }

    public static String getFirebaseToken() {
        // With an empty token this yields {"FcmToken":""}.
        return "{\"FcmToken\":\""+getInstance().fcmToken+"\"}";
    }

    /**
     * Stores the payload. If the game has already registered a notice callback, it delivers the
     * payload at once with code 2 and clears both the index and the payload, so the payload goes
     * out once. Unlike the purchase callbacks, this call is made directly on the calling thread
     * and is not queued.
     */
    public static void setFcmJson(String fcmJson) {
        getInstance().fcmJson = fcmJson;
        if (fcmIndex > 0) {
            Log.d(TAG,"setFcmJson: fcmJson: "+getInstance().fcmJson);
            callbackResult(fcmIndex, 2, fcmJson);
            fcmIndex = 0;
            getInstance().fcmJson = "";
        }
    }

    /**
     * Registers the callback. If a payload longer than 3 characters is already waiting, it is
     * delivered at once with code 1 and then cleared, so code 1 means the payload came before the
     * callback and code 2 means it came after.
     */
    public static void setNoticeCallback(int frontIdx, long idx) {
        fcmIndex = idx;
        fcmNIdx = frontIdx;
        if (getInstance().fcmJson.length()>3) {
            Log.d(TAG,"setNoticeCallback: fcmJson: "+getInstance().fcmJson);
            callbackResult(fcmIndex, 1, getInstance().fcmJson);
            fcmIndex = 0;
            getInstance().fcmJson = "";
        }
    }

    public void getSkuDetailsCB() {

    }

    public void setSkuDetails(String sDetails) {

    }

    public boolean isFileExist(String filePath) {
        File file=new File(getFilePath(filePath));
        Log.d(TAG,"isFileExist: file:"+file);
        return file.exists();
    }

    /**
     * Replaces any existing content. An IOException is printed and swallowed, so the caller gets
     * no sign that the write failed.
     */
    public void writeFile(String filePath, byte[] fileData) {
        try {
            File file = new File(getFilePath(filePath));
             if (isFileExist(filePath)!=true) {
                 file.createNewFile();
             }
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(fileData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns an empty array when the file is absent or reading fails. Otherwise the buffer is
     * sized to the file's length.
     */
    public byte[] readFile(String filePath) {
        byte[] emptyData = "".getBytes();
        if (isFileExist(filePath) == false) {
            return emptyData;
        }
        Log.d(TAG,"readFile isFileExist=true");
        try {
            File file = new File(getFilePath(filePath));
            byte[] fileData = new byte[(int) file.length()];
            try (InputStream ims = new FileInputStream(file)) {
                ims.read(fileData);
            }
            return fileData;
        } catch (IOException e) {
            e.printStackTrace();
            return emptyData;
        }
    }

    public void addPurchaseString(String purchase) {
        // Duplicates are kept, so the same purchase added twice appears twice in
        // getPurchaseListCB.
        purchaseList.add(purchase);
    }
    public void clearPurchaseList() {
        purchaseList.clear();
    }
    /**
     * Parses each entry and removes only the first one whose "orderId" matches. Entries that fail
     * to parse or lack the key throw JSONException, which is printed, and the loop then moves on
     * to the next entry.
     */
    public void removePurchaseByID(String orderId){
        Log.d(TAG,"removePurchaseByID: id:"+orderId);
        for (int i = 0; i < purchaseList.size(); i++) {
            try {
                JSONObject sourceObj = new JSONObject(purchaseList.get(i));
                String orderID = sourceObj.getString("orderId");
                if (orderID.equals(orderId)) {
                    purchaseList.remove(i);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
