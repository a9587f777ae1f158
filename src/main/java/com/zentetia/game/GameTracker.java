/*
 * Keeps one shared tracker instance and relays SMS verification to the game through the SMSSDK
 * library. sendSmsAuthCode asks for a code to be sent to a phone number, and sendSmsAuthTestCode
 * checks a code the user entered; both run asynchronously. Each outcome is queued on the GL
 * surface view and passed to the native callbackResult with the index of its own request. Code 1
 * means success, and on failure the SDK's error code is passed through.
 */
package com.zentetia.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class GameTracker {
    private static Activity gameActivity;
    private static GameTracker gameTracker;
    private static String TAG = "FlowersTag GameTracker";

    private static long smsIndex;


    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static GameTracker getInstance() {

        if(gameTracker == null) {
            gameTracker = new GameTracker();
        }
        return gameTracker;
    }

    /**
     * Throws NullPointerException on null and keeps any activity set earlier.
     */
    public void setGameActivity(Activity _gameActivity) {
        if (_gameActivity != null) {
            gameActivity = _gameActivity;
        } else {
            throw new NullPointerException("main activity is null");
        }

    }


    /**
     * Implemented natively. The index selects the game-side callback that receives code and msg.
     */
    public static native void callbackResult(long index, int code,String msg);

    @SuppressLint("InvalidAnalyticsName")
    public void logFirebaseEvent(String eventName, String jsonData, int dotCode) {
        Bundle bundle = new Bundle();
        bundle.putString("dotCode",""+dotCode);
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                bundle.putString(key,value);
            }
        } catch (JSONException e) {
            bundle.putString("message",jsonData);
        }
    }

    /**
     * Both the send and check requests store smsIndex, but each reply reports to the index of its
     * own request.
     */
    public static void sendSmsAuthCode(String phoneNum, long _smsIndex) {
        // On failure the SDK's errCode is forwarded with an empty message. On success code 1 is
        // sent, and the uuid is not passed on.
        Log.d(TAG,"sendSmsAuthCode4544: isOpen:"+phoneNum);
        smsIndex = _smsIndex;
        SMSSDK.getInstance().getSmsCodeAsyn(phoneNum, "1",new SmscodeListener() {
            @Override
            public void getCodeFail(int errCode, String errMsg) {
                Log.d(TAG,"sendSmsAuthCode888899774: isOpen:"+errCode);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(_smsIndex, errCode,"");
                    }
                });
            }

            @Override
            public void getCodeSuccess(String uuid) {
                Log.d(TAG,"sendSmsAuthCode8888787: isOpen:"+uuid);
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(_smsIndex, 1,"");
                    }
                });
            }
        });
    }

    /**
     * Uses the same codes as sendSmsAuthCode. Neither errMsg nor content reaches the game; only
     * the code does.
     */
    public static void sendSmsAuthTestCode(String phoneNum,String testCode, long _smsIndex) {
        smsIndex = _smsIndex;
        Log.d(TAG,"sendSmsAuthCode4: isOpen:"+phoneNum);
        Log.d(TAG,"sendSmsAuthCode9: isOpen:"+testCode);

        SMSSDK.getInstance().checkSmsCodeAsyn(phoneNum, testCode,
                new SmscheckListener() {
                    @Override
                    public void checkCodeFail(int errCode, String errMsg) {
                        Log.d(TAG,"sendSmsAuthCodeF: isOpen:"+errCode);
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(_smsIndex, errCode,"");
                            }
                        });
                    }

                    @Override
                    public void checkCodeSuccess(String content) {
                        Log.d(TAG,"sendSmsAuthCodeS: isOpen:");
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                callbackResult(_smsIndex, 1,"");
                            }
                        });
                    }
                });
    }


    /**
     * Only logs the flag; userId is not used.
     */
    public void setAppsFlyerUserID(String userId, boolean isOpen) {
        Log.d(TAG,"setAppsFlyerUserID: isOpen:"+isOpen);
    }


    public void setUserId(String userId,int userAge) {

    }

    public void setUserProperty(String userName,String gender) {

    }

    public static void trackAppsFlyerEvent(String eventName,String eventValue,int eventCode) {

    }

    public void setPushAlias(String registrationID,int userAge) {

    }

    public void setOrderWightTime(String eventValue,int status) {

    }


}
