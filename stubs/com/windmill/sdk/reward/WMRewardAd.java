/*
 * Stand-in for the WindMill ads SDK (an ad service, not part of this build). A load makes the video
 * ready; showing a ready video plays it to the end, rewards and closes, and showing one that is
 * not ready is a play error.
 */
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;
    private boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onVideoAdLoadSuccess(request.placementId);
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (!ready) {
            listener.onVideoAdPlayError(new WindMillError(WindMillError.ERROR_AD_NOT_READY, "ad not ready"), request.placementId);
            return;
        }
        ready = false;
        AdInfo adInfo = new AdInfo(request.placementId);
        listener.onVideoAdPlayStart(adInfo);
        listener.onVideoAdPlayEnd(adInfo);
        listener.onVideoRewarded(adInfo, new WMRewardInfo(true));
        listener.onVideoAdClosed(adInfo);
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
