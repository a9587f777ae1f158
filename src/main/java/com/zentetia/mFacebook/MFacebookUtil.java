/*
 * Holds Facebook login, sharing and event-logging entry points for the game behind a lazily
 * created singleton and static fields. Several methods return fixed values or have empty bodies:
 * callers get a null token, a not-connected state and true from loginFacebook, with no network
 * call. Request indexes passed in are stored in static fields, and callbackResult is a native
 * method that takes such an index with a code and a message.
 */
package com.zentetia.mFacebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MFacebookUtil {
    private static String TAG = "FlowersTag " + MFacebookUtil.class.getSimpleName();
    /**
     * The share parameters live in static fields, so the latest shareSheetFB call overwrites those
     * of any earlier one.
     */
    private static String shareLinkUrl = "", sharePictureUrl = "", shareContentTitle = "", shareContentDescription = "";
    private List<String> permissions;
    private static MFacebookUtil mFacebookUtil;
    private static Activity gameActivity;
    /**
     * Each index field keeps only the index of the most recent request of its kind.
     */
    private static  long inviteFBIndex;
    private static  long shareSheetIndex;
    private static  long loginIndex;
    private static  long userInfoIndex;
    private static  long friendIDsIndex;
    private static  long friendsIndex;
    private static  long sharePhotoIndex;
    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static MFacebookUtil getInstance(){
        if (mFacebookUtil == null){
            mFacebookUtil = new MFacebookUtil();
        }
        return mFacebookUtil;
    }

    /**
     * Must be called before shareSheetFB, which posts to gameActivity's UI thread. The field is
     * static, so one activity serves every caller.
     */
    public void setGameActivity(Activity activity) {
        if(activity == null) {
            throw new NullPointerException("main activity is null");
        }
        gameActivity = activity;
    }
    public static native void callbackResult(long index, int code, String msg);

    public static String getFacebookToken() {
        return null ;
    }

    public static boolean isFacebookConnected() {
       return  false;
    }

    public static  String getFriends(long index) {
       return "GetFriends Request Send";
    }

    public boolean loginFacebook(long index) {
        return  true;
    }
    public static void fetchUserInfo(long index) {

    }

    public void sendFacebookSharePhoto(String path, long index) {

    }
    /**
     * Copies srcPath to toPath in 2048-byte chunks, creating or overwriting toPath. It returns 0
     * on success, or -1 if the source is missing or any step throws. For example, a 5000-byte file
     * is written as 2048, 2048 and 904 bytes.
     */
    public  int copy(String srcPath, String toPath) {
       File srcFile = new File(srcPath);
       if (!srcFile.exists()) {
           Log.d("share", "不存在");
           return -1;
       } else {
           // try-with-resources closes both streams on success and on failure.
           try (InputStream inputStream = new FileInputStream(srcPath);
                OutputStream outputStream = new FileOutputStream(toPath)) {
               byte[] bytes = new byte[2048];
               int readSize;
               // read returns -1 at end of file, which ends the loop.
               while((readSize = inputStream.read(bytes)) > 0) {
                   outputStream.write(bytes, 0, readSize);
               }
               return 0;
           } catch (Exception e) {
               Log.d("share", e.getMessage().toString());
               return -1;
           }
       }
    }

    /**
     * Stores the share parameters, then runs shareResultFB on the UI thread with isReturn.
     * gameActivity must be set first, or this throws NullPointerException.
     */
    public void shareSheetFB(String url, String picUrl, String contentTitle, String contentDescription, long index,int isReturn) {
        shareSheetIndex = index;
        shareLinkUrl = url;
        sharePictureUrl = picUrl;
        shareContentTitle = contentTitle;
        shareContentDescription = contentDescription;
        gameActivity.runOnUiThread(new Runnable() {
            public void run() {
                shareResultFB(isReturn);
            }
        });
    }

    public void inviteFB(String appLinkUrl, String previewImageUrl, long index) {
        inviteFBIndex = index;
    }

    public void sendFacebookNotification(String title, String body, String callToAction) {

    }

    public static void getFBFriendInfoByIds(String type, long index) {

    }

    private void shareResultFB(int isReturn){

    }

    public static void logEvent(String eventName,String params) {

    }

    public static void logEVENT_NAME_PURCHASEDEvent( int duplicationFlag, String orderId,String ProductID,String VirtualCCurrencyCode,double VirtualCCurrencyAmount) {

    }

    public void logout() {
        Log.d(TAG, "logout: LoginManager");
    }

    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: start");
    }
}
