/*
 * Static bridge between the game's native code and the WindMill ad SDK. setGameActivity and
 * getInstance must run before initAdSDK, which reads the stored activity and calls the singleton's
 * listener setup. initAdSDK creates one interstitial and one rewarded ad for a user, attaches
 * listeners, applies consent and age settings, and starts the SDK. loadAd and showAd send
 * "InterstitialAD" to the interstitial and every other name to the rewarded video. On the GL
 * thread, rewarded-video close and play-error callbacks hand the pointer saved by showAd back to
 * native code through callbackResult.
 */
package com.zentetia.game;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.WindMillUserAgeStatus;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AdsManage {
    /**
     * This is an instance method, yet it writes the static field, so the activity is shared by
     * every caller of the static methods.
     */
    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    private static String TAG = "FlowersTag\u00a0AdsManage";
    private static Activity gameActivity;

    private static String ISAppKey = "YOUR_IS_APP_KEY";
    private static boolean isInitRewardedVideo = false;
    private static boolean isInitOfferwall = false;
    private static boolean isInitInterstitial = false;
    private static AdsManage adsManage;
    private static Handler adHandler;
    private static boolean isVideoRewarded = false;
    private static boolean isRewardedVideoShowing = false;
    private static boolean isOfferwallShowing = false;
    /**
     * Appended after a semicolon to every result string. While it keeps this initial value, the
     * game receives "onRewardedVideoAdClosed;0".
     */
    private static String mEcpm = "0";
    /**
     * Reported by getTradPlusEcpm through Float.toString, so the initial 0f reads as "0.0".
     */
    public static Float mTradPlusEcpm = 0f;
    private static String mShowAdName = "";

    public static WMRewardAd windRewardedVideoAd = null;
    public static WMInterstitialAd windInterstitialAd = null;

    static Map<String,String> interstitialAdMap = new HashMap<>();
    static Map<String,String> rewardedAdMap = new HashMap<>();
    static Map<String,String> offerwallAdMap = new HashMap<>();

    /**
     * Looks the name up only in rewardedAdMap and returns null for a name that has no entry.
     */
    private static String getISADByName(String name){
        Log.d(TAG,"getISADByName: name: "+name);
        return rewardedAdMap.get(name);
    }
    /**
     * Both indexes keep only the latest pointer passed in, so a new loadAd or showAd overwrites
     * the previous one.
     */
    private static long loadAdIndex = 0;
    /**
     * Read by the queued callbacks when they run, not when they are queued. A second showAd before
     * the first video closes therefore sends the result to the newer pointer.
     */
    private static long showAdIndex = 0;
    private static long segmentIndex = 0;
    /**
     * Implemented in native code. Across the callbacks below, result code 1 means the rewarded
     * video was watched to the end or rewarded, and 0 means it was closed early or failed to play.
     */
    public static native void callbackResult(long loadPointer, int resultCode, String res);

    /**
     * Creates the singleton lazily on the first call. initAdSDK dereferences adsManage, so this
     * must have run before it.
     */
    public static AdsManage getInstance(){
        if (adsManage == null) {
            adsManage = new AdsManage();
        }
        return adsManage;
    }
    public static void enterAdScene(String scenename) {

    }
    public static String getTradPlusEcpm(){
        return Float.toString(mTradPlusEcpm);
    }
    /**
     * Each ad object is created only while its field is null, so a repeat call keeps the requests
     * built with the first userID. The listeners and SDK start run again on every call. A null
     * userID becomes the text "null" in options.
     */
    public static void initAdSDK(String userID){
        Log.d("morgan","------initAdSDK------" + userID);
        if(windInterstitialAd == null){
            Map<String, Object> options = new HashMap<>();
            options.put("user_id", String.valueOf(userID));
            windInterstitialAd = new WMInterstitialAd(gameActivity, new WMInterstitialAdRequest("YOUR_INTERSTITIAL_PLACEMENT_ID", userID, options));
        }
        if(windRewardedVideoAd == null){
            Map<String, Object> options = new HashMap<>();
            options.put("user_id", String.valueOf(userID));
            windRewardedVideoAd = new WMRewardAd(gameActivity, new WMRewardAdRequest("YOUR_REWARDED_PLACEMENT_ID", userID, options));
        }
        // Reattaching replaces any listener set by an earlier call on the same ad objects.
        adsManage.initRewardedVideoListener();
        adsManage.initInterstitialListener();

        WindMillAd sharedAds = WindMillAd.sharedAds();
        // This block fixes the user profile as an 18-year-old, personalised ads on, not
        // age-restricted and GDPR consent accepted, all set before startWithAppId below.
        sharedAds.setUserAge(18);
        //设置用户是否为成年人的参数
        sharedAds.setAdult(true);
        //是否允许广告使用用户个性化信息
        sharedAds.setPersonalizedAdvertisingOn(true);
        //设置用户是否是: 受监护人
        sharedAds.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);
        //设置GDPR情况，接受
        sharedAds.setUserGDPRConsentStatus(WindMillConsentStatus.ACCEPT);

        //初始化广告
        sharedAds.startWithAppId(gameActivity, "YOUR_WINDMILL_APP_ID", new WMAdConfig.Builder().customController(new WMCustomController() {
            // Each override returns the superclass default, so the SDK gets the default answers.
            // Changing location, phone-state, IMEI, OAID or Android ID access means editing these
            // methods.
            @Override
            public boolean isCanUseLocation() {
                return super.isCanUseLocation();
            }

            @Nullable
            @Override
            public Location getLocation() {
                return super.getLocation();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return super.isCanUsePhoneState();
            }

            @Override
            public String getDevImei() {
                return super.getDevImei();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }
        }).build());
    }
    public static void initAdSDK2(String userID){
        Log.d(TAG,"initAdSDK:"+userID);
    }

    /**
     * Every interstitial callback only logs or does nothing. No interstitial event reaches native
     * code through callbackResult.
     */
    private void initInterstitialListener() {
        windInterstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                Log.d("morgan","------onInterstitialAdLoadSuccess------" + placementId);
            }

            @Override
            public void onInterstitialAdPlayStart(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onInterstitialAdPlayStart------" + (adInfo == null ? null : adInfo.getPlacementId()));
            }

            @Override
            public void onInterstitialAdPlayEnd(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onInterstitialAdPlayEnd------" + (adInfo == null ? null : adInfo.getPlacementId()));
            }

            @Override
            public void onInterstitialAdClosed(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onInterstitialAdClosed------" + (adInfo == null ? null : adInfo.getPlacementId()));
            }

            @Override
            public void onInterstitialAdPlayError(@Nullable WindMillError windMillError, String placementId) {

            }

            @Override
            public void onInterstitialAdLoadError(@Nullable WindMillError windMillError, String placementId) {
                Log.d("morgan","------onInterstitialAdLoadError------" + placementId);
            }

            @Override
            public void onInterstitialAdClicked(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onInterstitialAdClicked------" + (adInfo == null ? null : adInfo.getPlacementId()));
            }
        });
    }

    /**
     * isVideoRewarded is set by both onVideoAdPlayEnd and onVideoRewarded. It is read and then
     * cleared in onVideoAdClosed.
     */
    private void initRewardedVideoListener() {
        windRewardedVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String placementId) {
                Log.d("morgan","------onVideoAdLoadSuccess------" + placementId);
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                Log.d("morgan","------onVideoAdPlayStart------" + adInfo.getPlacementId());
            }

            @Override
            public void onVideoAdPlayEnd(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onVideoAdPlayEnd------" + (adInfo == null ? null : adInfo.getPlacementId()));
                // Reaching the end of playback grants the reward on its own, so a watched video
                // counts as rewarded even if onVideoRewarded never arrives.
                isVideoRewarded = true;
            }

            @Override
            public void onVideoAdPlayError(@Nullable WindMillError windMillError, String placementId) {
                Log.d("morgan","------onVideoAdPlayError------" + windMillError + ":" + placementId);
                // A video that fails to play ends for the game as one closed without a reward.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackResult(showAdIndex, 0, "onRewardedVideoAdClosed;" + mEcpm);
                    }
                });
            }

            @Override
            public void onVideoAdLoadError(@Nullable WindMillError windMillError, String placementId) {
                Log.d("morgan","------onVideoAdLoadError------" + windMillError + ":" + placementId);
            }

            @Override
            public void onVideoAdClicked(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onVideoAdClicked------" + (adInfo == null ? null : adInfo.getPlacementId()));
            }

            @Override
            public void onVideoAdClosed(@Nullable AdInfo adInfo) {
                Log.d("morgan","------onVideoAdClosed------" + (adInfo == null ? null : adInfo.getPlacementId()));
                // isVideoRewarded marks that the rewarded video was watched to the end
                if (isVideoRewarded) {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(showAdIndex, 1, "onRewardedVideoAdClosed;" + mEcpm);
                        }
                    });
                } else {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            callbackResult(showAdIndex, 0, "onRewardedVideoAdClosed;" + mEcpm);
                        }
                    });
                }
                // Reset after queueing so the next video starts unrewarded. The result code was
                // already fixed by the branch taken above.
                isVideoRewarded = false;
            }

            @Override
            public void onVideoRewarded(@Nullable AdInfo adInfo, WMRewardInfo rewardInfo) {
                isVideoRewarded = true;
                Log.d("morgan","------onVideoRewarded------" + rewardInfo.toString() + ":" + (adInfo == null ? null : adInfo.getPlacementId()));
            }
        });
    }
    /**
     * A null name, or any name other than "InterstitialAD", checks the rewarded video. Both ads
     * must exist, created by initAdSDK and not yet cleared by onDestroy.
     */
    public static boolean isReady(String name) {
        if (name != null && name.equals("InterstitialAD")) {
            return windInterstitialAd.isReady();
        }else {
            return windRewardedVideoAd.isReady();
        }
    }
    public static void regSegmentListener() {
    }
    /**
     * unitID is only logged. Load success or failure is only logged by the listeners, so native
     * code gets no load result through callbackResult.
     */
    public static void loadAd(String name, String unitID,long loadPointer){
        Log.d(TAG,"loadAd: name: "+name+" unitID: "+unitID+" lp: "+loadPointer);
        loadAdIndex = loadPointer;
        if (name != null && name.equals("InterstitialAD")) {
            //加载插屏广告
            windInterstitialAd.loadAd();
        }else {
            // A rewarded video that is already loaded is kept rather than reloaded, whereas the
            // interstitial reloads on every call.
            if (!windRewardedVideoAd.isReady()) {
                //加载视频广告
                windRewardedVideoAd.loadAd();
            }
        }
    }
    /**
     * Nulling the fields lets a later initAdSDK build fresh ad objects, because its creation is
     * guarded by null checks.
     */
    public static void onDestroy(){
        Log.d(TAG,"onDestroy");
        if (windInterstitialAd != null) {
            windInterstitialAd.destroy();
            windInterstitialAd = null;
        }
        if (windRewardedVideoAd != null) {
            windRewardedVideoAd.destroy();
            windRewardedVideoAd = null;
        }

    }
    /**
     * The pointer saved here is where the rewarded-video result goes later. For example,
     * showAd("DailyBonus", p) shows the rewarded video with scene_id and scene_desc "DailyBonus",
     * and the close callback reports to p.
     */
    public static void showAd(String name,long showPointer){
        Log.d(TAG,"showAd: name: "+name+" lp: "+showPointer);
        showAdIndex = showPointer;
        mShowAdName = name;
        HashMap<String, String> extraData = new HashMap<String, String>();
        extraData.put("scene_id", name);
        extraData.put("scene_desc", name);
        if (name != null && name.equals("InterstitialAD")) {
            windInterstitialAd.show(gameActivity, extraData);
        }else {
            windRewardedVideoAd.show(gameActivity, extraData);
        }
    }
    public static void initSegmentByJson(String ab_test_config, long loadPointer){
    }

}
