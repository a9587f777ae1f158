/*
 * Adapts the Kuaishou SDK interstitial ad to the WindMill custom interstitial adapter. loadAd
 * builds a KsScene from the slot id and asks the Kuaishou load manager for an interstitial, with
 * this object as the load listener. onInterstitialAdLoad keeps the first returned ad in
 * ksInterstitialAd, and isReady, showAd, notifyBiddingResult and getMediaExtraOption all read it
 * from there. showAd registers this object as the interaction listener, so click, show, skip,
 * completion and dismiss events reach the adapter. Callbacks that touch the adapter check it for
 * null first, because destroy clears it.
 */
package com.windmill.kuaishou;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.BaseKSAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.windmill.sdk.WMAdConfig;
import com.windmill.sdk.WMCustomController;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.common.logger.LogFactory;
import com.windmill.sdk.common.util.NumberUtils;
import com.windmill.sdk.custom.WMCustomInterstitialAdapter;
import com.windmill.sdk.models.BidPrice;
import com.windmill.sdk.models.WMBidResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both load listener and interaction listener, so load results and playback events both
 * arrive on this instance.
 */
public class KsInterstitialAdExpress extends KsInterstitialAd implements KsLoadManager.InterstitialAdListener, com.kwad.sdk.api.KsInterstitialAd.AdInteractionListener {

    public KsInterstitialAdExpress(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    /**
     * Holds the first ad from the load callback list. It is null before a successful load and
     * after destroy.
     */
    public com.kwad.sdk.api.KsInterstitialAd ksInterstitialAd;
    private static final String TAG = "kuaishou.KsInterstitialAdExpress";

    /**
     * Drops the ad and the adapter. Any SDK callback that arrives later finds the adapter null and
     * returns without reporting.
     */
    @Override
    public void destroy() {
        if (ksInterstitialAd != null) {
            ksInterstitialAd = null;
        }
        adapter = null;
    }

    @Override
    public Object getChannelObject() {
        return ksInterstitialAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        BaseKSAd ksInterstitialAd = this.ksInterstitialAd;
        if (ksInterstitialAd != null) {
            return ksInterstitialAd.getMediaExtraInfo();
        }
        return Collections.emptyMap();
    }

    /**
     * Ready only means an ad object was received. No further check is made here, unlike the
     * full-screen variant, which also asks isAdEnable.
     */
    @Override
    public boolean isReady() {
        return ksInterstitialAd != null;
    }

    @Override
    public void loadAd(String slotId, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (null == adapter) {
            return;
        }
        KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(slotId));
        // When the bidding type is 0, the header-bidding response string held by the adapter is
        // attached to the scene through setBidResponseV2.
        if (adapter.getBiddingType() == 0) {
            builder.setBidResponseV2(adapter.getHbResponseStr());
        }
        WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
        // The sensor setting is applied only when a global ad config with a custom controller
        // exists. When sensors are disallowed, -1 is passed to setSensorType; otherwise the scene
        // keeps its default.
        if (null != adConfig && adConfig.getCustomController() != null) {
            WMCustomController customController = adConfig.getCustomController();
            boolean canUseSensor = customController.isCanUseSensor();
            LogFactory.getDebugger().d(TAG, () -> "setSensorStatus: " + customController.isCanUseSensor());
            if (!canUseSensor) {
                builder.setSensorType(-1);
            }
        }
        // The load runs asynchronously, and its result arrives through onInterstitialAdLoad or
        // onError on this object.
        KsAdSDK.getLoadManager().loadInterstitialAd(builder.build(), this);
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // The field is copied to a local, so the anonymous callback captures a fixed reference
        // even if destroy later clears the field. Without a loaded ad there is nothing to report.
        com.kwad.sdk.api.KsInterstitialAd ksInterstitialAd = this.ksInterstitialAd;
        if (null == ksInterstitialAd) {
            return;
        }
        // AdapterProxy turns the bid result into one of two calls. onWin passes the first and
        // second prices to setBidEcpm. onLose passes the winning eCPM and a failure reason to
        // reportAdExposureFailed.
        AdapterProxy.notifyBiddingResult(bidResult, new AdapterProxy.BidResultCallback() {
            @Override
            public void onWin(long firstPrice, long price) {
                ksInterstitialAd.setBidEcpm(firstPrice, price);
            }

            @Override
            public void onLose(int winEcpm, AdExposureFailedReason adExposureFailedReason) {
                ksInterstitialAd.reportAdExposureFailed(winEcpm, adExposureFailedReason);
            }
        });
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        if (null == adapter) {
            return;
        }
        adapter.callVideoAdClick();
    }

    /**
     * Only logged. The adapter receives its close event from onPageDismiss instead.
     */
    @Override
    public void onAdClosed() {
        LogFactory.getLogger().i(TAG, () -> "onAdClosed");
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        if (null == adapter) {
            return;
        }
        adapter.callVideoAdShow();
    }

    /**
     * Load failure from the SDK. The code and message are forwarded unchanged as a WMAdapterError.
     */
    @Override
    public void onError(int code, String msg) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + msg);
        if (null == adapter) {
            return;
        }
        adapter.callLoadFail(new WMAdapterError(code, msg));
    }

    @Override
    public void onInterstitialAdLoad(List<com.kwad.sdk.api.KsInterstitialAd> list) {
        LogFactory.getLogger().i(TAG, () -> "onInterstitialAdLoad: " + (list == null ? "null" : list.size()));
        if (adapter == null) {
            return;
        }
        // A success callback with a null or empty list becomes a load failure.
        // ERROR_ADN_LOAD.copy() is given internal code 143 and a fixed note appended to its
        // message.
        if (list == null || list.isEmpty()) {
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(143);
            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
            adapter.callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        } else {
            // Only the first ad is kept, and any further entries are ignored.
            ksInterstitialAd = list.get(0);
            // With bidding type 1, the ad's ECPM is reported as a string bid price before load
            // success is signalled. For example, 1500 becomes "1500".
            if (adapter.getBiddingType() == 1) {
                int ecpm = ksInterstitialAd.getECPM();
                adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
            }
            adapter.callLoadSuccess();
        }
    }

    /**
     * The adapter receives dismissal of the ad page as its close event.
     */
    @Override
    public void onPageDismiss() {
        LogFactory.getLogger().i(TAG, () -> "onPageDismiss");
        if (null == adapter) {
            return;
        }
        adapter.callVideoAdClosed();
    }

    /**
     * Only logged, and the argument is not used further.
     */
    @Override
    public void onRequestResult(int i) {
        LogFactory.getLogger().i(TAG, () -> "onRequestResult: " + i);
    }

    @Override
    public void onSkippedAd() {
        LogFactory.getLogger().i(TAG, () -> "onSkippedAd");
        if (null == adapter) {
            return;
        }
        adapter.callVideoAdSkipped();
    }

    @Override
    public void onVideoPlayEnd() {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayEnd");
        if (null == adapter) {
            return;
        }
        adapter.callVideoAdPlayComplete();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayError: " + code + "; " + extra);
        if (null == adapter) {
            return;
        }
        // Both SDK values are appended to the message of ERROR_ADN_SHOW.copy(). For example, code
        // 3 and extra 7 add "; onVideoPlayError: 3; 7".
        TBError tbError = TBError.ERROR_ADN_SHOW.copy();
        tbError.setMessage(tbError.getMessage() + String.format("; onVideoPlayError: %d; %d", code, extra));
        adapter.callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));

    }

    /**
     * Only logged. The adapter's show event comes from onAdShow in this class.
     */
    @Override
    public void onVideoPlayStart() {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayStart");
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> scene, Map<String, Object> localExtra) {
        // Adapter and ad are read into locals, so the rest of the method works on one consistent
        // pair of references even if destroy clears the fields.
        WMCustomInterstitialAdapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        com.kwad.sdk.api.KsInterstitialAd ksInterstitialAd = this.ksInterstitialAd;
        if (isReady() && ksInterstitialAd != null) {
            // Registering this object here is what routes click, show, skip, completion and
            // dismiss events to the adapter.
            ksInterstitialAd.setAdInteractionListener(this);
            Object playDirection = localExtra.get("playDirection");
            Object autoPlayMuted = localExtra.get("autoPlayMuted");
            // 配置视频播放相关参数
            KsVideoPlayConfig.Builder builder = new KsVideoPlayConfig.Builder();
            // Portrait is kept only for null, an empty string or "0". Any other value selects
            // landscape, for example "1", or an Integer 0, which does not equal the string "0".
            if (playDirection == null || playDirection.equals("") || playDirection.equals("0"))
                builder.showLandscape(false);
            else
                builder.showLandscape(true);
            // For autoPlayMuted, "1" turns video sound off and "0" turns it on. Any other
            // non-empty value leaves the builder default. The value is cast to CharSequence, so it
            // is read as a string.
            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                if (autoPlayMuted.equals("1")) builder.videoSoundEnable(false);
                else if (autoPlayMuted.equals("0")) builder.videoSoundEnable(true);
            }
            // With bidding type 0, an eCpm from localExtra is passed as the first price with 0 as
            // the second, so "300" becomes setBidEcpm(300, 0). Any exception here is ignored, so
            // the ad is still shown.
            try {
                if (adapter.getBiddingType() == 0) {
                    Object ecpm = localExtra.get("eCpm");
                    if (ecpm != null) {
                        ksInterstitialAd.setBidEcpm(NumberUtils.parseLong(ecpm), 0);
                    }
                }
            } catch (Exception ignore) {
            }
            ksInterstitialAd.showInterstitialAd(activity, builder.build());
        } else {
            // If the ad is not ready or missing, this is reported as a play error carrying
            // ERROR_ADN_NOT_READY as is.
            TBError tbError = TBError.ERROR_ADN_NOT_READY;
            adapter.callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
        }
    }
}
