/*
 * Gives Google Mobile Ads mediation a fixed SDK version and adapter version, each parsed from a
 * dotted string literal. It also offers initialize, native-ad request, show, rewarded-load and
 * lifecycle entry points, whose bodies either only log or are empty. The four instance fields hold
 * per-instance state, and of them only mIsInitialized is read, by isInitialized.
 */
package com.zentetia.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.List;

@Keep
public class AdCustomEvent {
    private static final String TAG = "FlowersTag AdCustomE";
    private Context mContext;
    private String adUnit;
    private RewardedAd rewardedAd;
    private boolean mIsInitialized;

        /**
         * Splits "19.1.0" on literal dots, giving ["19","1","0"], and turns it into
         * VersionInfo(19, 1, 0).
         */
        public VersionInfo getSDKVersionInfo() {
            Log.d(TAG, "getSDKVersionInfo: ");
            String[] splits = "19.1.0".split("\\.");

            // With fewer than three parts the result falls back to 0.0.0. A part that is not a
            // number would throw NumberFormatException from parseInt.
            if (splits.length >= 3) {
                int major = Integer.parseInt(splits[0]);
                int minor = Integer.parseInt(splits[1]);
                int micro = Integer.parseInt(splits[2]);
                return new VersionInfo(major, minor, micro);
            }

            return new VersionInfo(0, 0, 0);
        }

        public VersionInfo getVersionInfo() {
            Log.d(TAG, "getVersionInfo: ");
            String[] splits = "19.1.0.0".split("\\.");

            if (splits.length >= 4) {
                int major = Integer.parseInt(splits[0]);
                int minor = Integer.parseInt(splits[1]);
                // The last two parts are folded into the micro version.
                int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);
                return new VersionInfo(major, minor, micro);
            }

            return new VersionInfo(0, 0, 0);
        }

        public void initialize(
                Context context,
                InitializationCompleteCallback initializationCompleteCallback,
                List<MediationConfiguration> list) {
            Log.d(TAG, "initialize: ");
        }

        /**
         * Logs the current flag at error level on every call, then returns it unchanged.
         */
        public boolean isInitialized() {
            Log.e(TAG, "isInitialized" + mIsInitialized);
            return mIsInitialized;
        }

        public void requestNativeAd(
                Context context,
                CustomEventNativeListener customEventNativeListener,
                String serverParameter,
                NativeMediationAdRequest nativeMediationAdRequest,
                Bundle customEventExtras) {
            Log.d(TAG, "requestNativeAd: 1");
        }

        public void showVideo() {
            Log.d(TAG, "showVideo: ");
        }

        public void onDestroy() {

        }

        public void onPause() {

        }

        public void onResume() {

        }

        public void loadRewardedAd() {



        }
}
