/*
 * Collects app and device details for the game, and encrypts text with AES/CBC tagged by an
 * HMAC-SHA256. A single shared instance comes from getInstance. Most lookups read the static
 * activity set by setGameActivity, and until that call they return a fixed value such as "1.0.0",
 * "", "?" or "Android" instead of asking the system. Encryption runs AES128Encrpt, then
 * AESEncrypt, then Base64, then crypto_hmac, which puts the hex tag in front of the Base64 text.
 * AES128Decrypt checks the text with isBase64, decodes and decrypts it, and strips trailing zero
 * bytes in processDecodedString.
 */
package com.zentetia.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GameVersion {
    private static String TAG = "FlowersTag GameVersion";
    /**
     * Shared by every instance and static method, and assigned only in setGameActivity.
     */
    private static Activity gameActivity;
    /**
     * Created lazily by getInstance.
     */
    private static GameVersion gameVersion;

    public String getAppVersion() {
        if (gameActivity == null) {
            return "1.0.0";
        }
        // Looks up the app's own package. The not-found fallback matches the no-activity default,
        // so callers always get a version string.
        try {
            return gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0).versionName.trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getAppVersion: ex:" + e.getMessage());
            return "1.0.0";
        }
    }

    public String getBuildID() {
        if (gameActivity == null) {
            return "";
        }
        try {
            // Returns the package name read back from PackageInfo, not a build number.
            return gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getBuildID: ex:" + e.getMessage());
            return "";
        }
    }

    public String getBuildVersion() {
        if (gameActivity == null) {
            return "";
        }
        try {
            // versionCode is an int, so 42 becomes "42".
            return String.valueOf(gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), 0).versionCode).trim();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getBuildVersion: ex" + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the full release text unchanged, such as "12.1". getDeviceVersion reduces it to the
     * major number.
     */
    public static String getBuildSDK() {
        if (gameActivity == null) {
            return "?";
        }
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        if (gameActivity == null) {
            return "Android";
        }
        // Base64.DEFAULT ends the text with a line break, which the trim below removes.
        // Example: "ab cd" becomes "YWIgY2Q=".
        String deviceModel = Build.BRAND + " " + Build.MODEL;
        Log.i(TAG, "getDeviceModel before" + deviceModel);
        String base64DeviceModel = Base64.encodeToString(deviceModel.getBytes(), Base64.DEFAULT);
        Log.i(TAG, "getDeviceModel after" + base64DeviceModel);
        return base64DeviceModel.trim();
    }

    public String getDeviceVersion() {
        if (gameActivity == null) {
            return "";
        }
        // Keeps only the part before the first dot: "12.1" splits to ["12","1"] and gives "12".
        // "R" is mapped to "11". Text that still fails parseInt, such as a codename, gives "1". An
        // empty release splits to [""] and also ends as "1".
        String[] parts = Build.VERSION.RELEASE.split("\\.");
        String deviceVersion = Build.VERSION.RELEASE;
        if (parts.length > 0) {
            deviceVersion = parts[0];
        }
        if (deviceVersion.equals("R")) {
            deviceVersion = "11";
        }
        try {
            Integer.parseInt(deviceVersion);
            return deviceVersion;
        } catch (NumberFormatException e) {
            return "1";
        }
    }

    public String getDeviceId() {
        // Decodes the Base64 text from GameData.getUUID and returns the bytes as a string in the
        // platform charset. Unlike the other lookups, this one needs no activity.
        return new String(Base64.decode(GameData.getUUID().getBytes(), Base64.DEFAULT));
    }

    public static String getCachePath() {
        if (gameActivity == null) {
            return "";
        }
        try {
            // getExternalFilesDir returns null when external storage is unavailable. The
            // NullPointerException that follows is caught here and gives "", the same as having no
            // activity.
            return gameActivity.getExternalFilesDir(null).getAbsolutePath();
        } catch (Exception e) {
            Log.i(TAG, "获取路径失败");
            return "";
        }
    }

    /**
     * Must run before the lookups. The activity is stored statically, so the latest call applies
     * to every instance.
     */
    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static GameVersion getInstance() {
        if (gameVersion == null) {
            gameVersion = new GameVersion();
        }
        return gameVersion;
    }

    /**
     * Reads the "aid" column of the first row from another app's content provider. Returns "?"
     * when there is no activity, no provider, no row or a query error. Every path closes the
     * cursor, and the Throwable branch closes it before rethrowing errors that are not Exceptions.
     */
    public static String getFacebookAttributionId() {
        String attributionId = "?";
        Uri providerUri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
        if (gameActivity == null) {
            return "?";
        }
        Cursor cursor = null;
        try {
            cursor = gameActivity.getContentResolver().query(providerUri, new String[]{"aid"}, null, null, null);
            // When moveToFirst is false the result is empty, and attributionId stays "?".
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("aid");
                // If reading the value throws, attributionId keeps "?" and the catch below closes
                // the cursor.
                attributionId = cursor.getString(columnIndex);
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return attributionId;
        } catch (Exception e) {
            e.printStackTrace();
            // The error path closes the cursor too and still returns whatever was read before the
            // failure.
            if (cursor == null) {
                return attributionId;
            }
            try {
                cursor.close();
                return attributionId;
            } catch (Exception closeError) {
                closeError.printStackTrace();
                return attributionId;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Returns "?" without an activity and "-" when offline. Otherwise returns "WIFI" for Wi-Fi, a
     * 2G/3G/4G label for the listed mobile subtypes, and "?" for anything else.
     */
    public static String getNetworkClass() {
        if (gameActivity == null) {
            return "?";
        }
        ConnectivityManager connectMgr = (ConnectivityManager) gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "-";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes not listed below, such as 5G NR, fall through to "?".
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
                    return "?";
            }
        } else {
            return "?";
        }
    }

    /**
     * Expects setGameActivity to have run, since there is no null check here. availMem is in bytes
     * and is returned as decimal text, such as "2147483648".
     */
    private String getSystemAvailableMemorySize() {
        ActivityManager am = (ActivityManager) gameActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return "" + mi.availMem;
    }

    /**
     * Same precondition as above. totalMem is the device's total memory in bytes, returned as
     * decimal text.
     */
    private String getSystemTotalMemorySize() {
        ActivityManager am = (ActivityManager) gameActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return "" + mi.totalMem;
    }

    private static byte[] getIV() {
        return "".getBytes();
    }

    /**
     * Builds a fixed 16-byte AES-128 key from the platform-charset bytes of the key text. Longer
     * keys are cut to 16 bytes, and shorter ones are padded with zero bytes, so a 10-byte key
     * leaves positions 10 to 15 as zero.
     */
    private static SecretKeySpec getAESKey(String key) {
        byte[] keyBytes = key.getBytes();
        byte[] arrKey = new byte[16];
        for (int i = 0; i < keyBytes.length && i < arrKey.length; i++) {
            arrKey[i] = keyBytes[i];
        }
        return new SecretKeySpec(arrKey, "AES");
    }

    private static byte[] AESEncrypt(String strData, String strKey, String strVec) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec keySpec = getAESKey(strKey);
        // strVec must give exactly 16 bytes, or init throws InvalidAlgorithmParameterException,
        // which AES128Encrpt catches.
        IvParameterSpec ivSpec = new IvParameterSpec(strVec.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        int blockSize = cipher.getBlockSize();
        byte[] dataBytes = strData.getBytes();
        int length = dataBytes.length;
        int plaintextLength = length;
        // NoPadding needs whole blocks, so the data is zero-filled up to the next multiple of 16.
        // For 20 bytes, 20 % 16 = 4, giving 20 + 12 = 32. Lengths of 16 and 0 stay as they are.
        if (length % blockSize != 0) {
            plaintextLength = length + (blockSize - (length % blockSize));
        }
        byte[] plaintext = new byte[plaintextLength];
        System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(plaintext);
    }

    /**
     * The input length must be a multiple of 16, or doFinal throws IllegalBlockSizeException. The
     * zero fill added by encryption is removed in processDecodedString.
     */
    private static String AESDecrypt(byte[] encrypted, String strKey, String strVec) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec keySpec = getAESKey(strKey);
        IvParameterSpec ivSpec = new IvParameterSpec(strVec.getBytes());
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return processDecodedString(cipher.doFinal(encrypted));
    }

    /**
     * Returns null for empty output. Otherwise it cuts trailing zero bytes, so plaintext that
     * really ended in zero bytes loses them, and output made only of zeros becomes an empty
     * string.
     */
    private static String processDecodedString(byte[] decrypted) {
        if (decrypted.length == 0) {
            return null;
        }
        int length = decrypted.length;
        while (length > 0 && decrypted[length - 1] == 0) {
            length--;
        }
        byte[] temp = new byte[length];
        for (int i = 0; i < length; i++) {
            temp[i] = decrypted[i];
        }
        return new String(temp);
    }

    /**
     * Returns null instead of decoding when isBase64 rejects the text.
     */
    private static byte[] base64Decode(String base64Data) {
        if (isBase64(base64Data)) {
            return Base64.decode(base64Data.getBytes(), Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Uses Base64.DEFAULT line breaks, unlike the NO_WRAP text produced by AES128Encrpt.
     */
    private static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Accepts only unbroken standard Base64 with correct "=" padding. Empty text, line breaks and
     * URL-safe characters are rejected, so output encoded with Base64.DEFAULT, which ends in a line
     * break, does not pass.
     */
    private static boolean isBase64(String strBase64) {
        return Pattern.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$", strBase64);
    }

    /**
     * Returns HMAC-SHA256 as 64 uppercase hex characters, or "" if the algorithm or key is
     * rejected. %02x on a byte prints a negative value as unsigned (-1 gives "ff"), so each byte
     * is always two characters.
     */
    public static String crypto_hmac(String edata, String strKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(strKey.getBytes(), "HmacSHA256"));
            byte[] bytes = mac.doFinal(edata.getBytes());
            String hash = "";
            for (int i = 0; i < bytes.length; i++) {
                // Rebuilds the string once for each of the 32 digest bytes. The result is
                // uppercased afterwards, so 0xAB gives "ab" and then "AB".
                hash = String.format("%s%02x", hash, bytes[i]);
            }
            return hash.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The result is the HMAC of the Base64 text (64 hex characters) followed by that text, encoded
     * without line breaks (Base64.NO_WRAP). If encryption throws, the body is empty and only the
     * HMAC prefix is returned.
     */
    public static String AES128Encrpt(String strData, String strKey, String strVec) {
        byte[] encrypt = new byte[0];
        try {
            encrypt = AESEncrypt(strData, strKey, strVec);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        // The HMAC uses the same strKey text as the AES key. It covers the Base64 text, not the
        // raw ciphertext.
        return crypto_hmac(base64, strKey) + base64;
    }

    /**
     * Returns null when the text fails isBase64 or when decryption throws, since decrypt then
     * stays null. It also returns null when the decrypted output is empty.
     */
    public static String AES128Decrypt(String edata, String strKey, String strVec) {
        if (!isBase64(edata)) {
            return null;
        }
        // Decodes with NO_WRAP, matching the encrypt side. isBase64 has already ruled out line
        // breaks.
        byte[] encryptByte = Base64.decode(edata, Base64.NO_WRAP);
        String decrypt = null;
        try {
            decrypt = AESDecrypt(encryptByte, strKey, strVec);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decrypt;
    }
}
