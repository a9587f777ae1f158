/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build). A load makes the ad
 * ready; showing a ready ad plays it through to closed, and showing one that is not ready is a
 * play error.
 */
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;
    private boolean ready;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onInterstitialAdLoadSuccess(request.placementId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            listener.onInterstitialAdPlayError(new WindMillError(WindMillError.ERROR_AD_NOT_READY, "ad not ready"), request.placementId);
            return;
        }
        ready = false;
        AdInfo adInfo = new AdInfo(request.placementId);
        listener.onInterstitialAdPlayStart(adInfo);
        listener.onInterstitialAdPlayEnd(adInfo);
        listener.onInterstitialAdClosed(adInfo);
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
