/*
 * Adapts the Kuaishou SDK full-screen video ad to the WindMill custom interstitial adapter, using
 * the same load, bid and show path as the express interstitial. loadAd builds a KsScene and asks
 * the Kuaishou load manager for a full-screen video ad, with this object as listener. Two load
 * callbacks each store the first returned ad. onFullScreenVideoResult reports the ECPM bid price
 * for bidding type 1. onFullScreenVideoAdLoad signals load success, or turns an empty result into
 * a load failure. showAd registers this object for playback events, which are forwarded to the
 * adapter. destroy clears both the ad and the adapter, so later callbacks do nothing.
 */
package com.windmill.kuaishou;

import android.app.Activity;
import android.text.TextUtils;

import com.kwad.sdk.api.BaseKSAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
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

public class KsInterstitialAdFullScreen extends KsInterstitialAd implements KsLoadManager.FullScreenVideoAdListener, KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    public KsInterstitialAdFullScreen(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    /**
     * Holds the first ad from the latest load callback. It is null before a load and after
     * destroy.
     */
    private KsFullScreenVideoAd ksFullScreenVideoAd;
    private static final String TAG = "kuaishou.KsInterstitialAdFullScreen";

    @Override
    public void destroy() {
        if (ksFullScreenVideoAd != null) {
            ksFullScreenVideoAd = null;
        }
        adapter = null;
    }

    @Override
    public Object getChannelObject() {
        return ksFullScreenVideoAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        BaseKSAd ksFullScreenVideoAd = this.ksFullScreenVideoAd;
        if (ksFullScreenVideoAd != null) {
            return ksFullScreenVideoAd.getMediaExtraInfo();
        }
        return Collections.emptyMap();
    }

    /**
     * Ready requires both a loaded ad and isAdEnable() returning true, so an ad the SDK reports as
     * not enabled is not shown.
     */
    @Override
    public boolean isReady() {
        KsFullScreenVideoAd ksFullScreenVideoAd = this.ksFullScreenVideoAd;
        return ksFullScreenVideoAd != null && ksFullScreenVideoAd.isAdEnable();
    }

    @Override
    public void loadAd(String slotId, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (null == adapter) {
            return;
        }
        KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(slotId));
        // With bidding type 0, the adapter's header-bidding response string is attached through
        // setBidResponseV2.
        if (adapter.getBiddingType() == 0) {
            builder.setBidResponseV2(adapter.getHbResponseStr());
        }
        WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
        // Only when a custom controller disallows sensors is -1 passed to setSensorType. Otherwise
        // the scene keeps its default.
        if (null != adConfig && adConfig.getCustomController() != null) {
            WMCustomController customController = adConfig.getCustomController();
            boolean canUseSensor = customController.isCanUseSensor();
            LogFactory.getDebugger().d(TAG, () -> "setSensorStatus: " + customController.isCanUseSensor());
            if (!canUseSensor) {
                builder.setSensorType(-1);
            }
        }
        // The result arrives asynchronously through onFullScreenVideoResult,
        // onFullScreenVideoAdLoad or onError.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(builder.build(), this);
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
         // Captured as a local so the anonymous callback keeps this reference even if destroy
         // clears the field.
         KsFullScreenVideoAd ksFullScreenVideoAd = this.ksFullScreenVideoAd;
        if (null == ksFullScreenVideoAd) {
            return;
        }
        // A win passes the first and second prices to setBidEcpm. A loss passes the winning eCPM
        // and a reason to reportAdExposureFailed.
        AdapterProxy.notifyBiddingResult(bidResult, new AdapterProxy.BidResultCallback() {
            @Override
            public void onWin(long firstPrice, long price) {
                ksFullScreenVideoAd.setBidEcpm(firstPrice, price);
            }

            @Override
            public void onLose(int winEcpm, AdExposureFailedReason adExposureFailedReason) {
                ksFullScreenVideoAd.reportAdExposureFailed(winEcpm, adExposureFailedReason);
            }
        });
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i(TAG, () -> "onAdClicked");
        if (adapter == null) return;
        adapter.callVideoAdClick();
    }

    /**
     * The SDK's code and message are forwarded unchanged as a load failure.
     */
    @Override
    public void onError(int i, String msg) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + i + ":" + msg);
        if (null == adapter) return;
        adapter.callLoadFail(new WMAdapterError(i, msg));
    }

    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad: " + (list == null ? "null" : list.size()));
        if (adapter == null) return;
        // A null or empty list becomes a load failure. ERROR_ADN_LOAD.copy() is given internal
        // code 143 and a fixed note appended to its message.
        if (list == null || list.isEmpty()) {
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(143);
            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
            adapter.callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        } else {
            // Stores the first ad and signals load success. No bid price is reported here.
            this.ksFullScreenVideoAd = list.get(0);
            adapter.callLoadSuccess();
        }
    }

    /**
     * Also stores the first ad, and with bidding type 1 reports its ECPM as a string bid price. A
     * null or empty list is ignored here; onFullScreenVideoAdLoad reports that case as a failure.
     */
    @Override
    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoResult: " + (list == null ? "null" : list.size()));
        if (adapter == null) return;
        if (list != null && !list.isEmpty()) {
            ksFullScreenVideoAd = list.get(0);
            if (adapter.getBiddingType() == 1) {
                int ecpm = ksFullScreenVideoAd.getECPM();
                adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
            }
        }
    }

    /**
     * The adapter receives dismissal of the page as its close event.
     */
    @Override
    public void onPageDismiss() {
        LogFactory.getLogger().i(TAG, () -> "onPageDismiss");
        if (null == adapter) return;
        adapter.callVideoAdClosed();
    }

    @Override
    public void onSkippedVideo() {
        LogFactory.getLogger().i(TAG, () -> "onSkippedVideo");
        if (null == adapter) return;
        adapter.callVideoAdSkipped();
    }

    @Override
    public void onVideoPlayEnd() {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayEnd");
        if (null == adapter) return;
        adapter.callVideoAdPlayComplete();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayError: " + code + "; " + extra);
        if (null == adapter) return;
        // Both SDK values are appended to the message of ERROR_ADN_SHOW.copy(). For example, code
        // 3 and extra 7 add "; onVideoPlayError: 3; 7".
        TBError tbError = TBError.ERROR_ADN_SHOW.copy();
        tbError.setMessage(tbError.getMessage() + String.format("; onVideoPlayError: %d; %d", code, extra));
        adapter.callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
    }

    /**
     * Playback start is what the adapter receives as the show event for this ad type.
     */
    @Override
    public void onVideoPlayStart() {
        LogFactory.getLogger().i(TAG, () -> "onVideoPlayStart");
        if (null == adapter) return;
        adapter.callVideoAdShow();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> scene, Map<String, Object> localExtra) {
        // Works on local copies, so a destroy during the call does not change which adapter and ad
        // are used.
        WMCustomInterstitialAdapter adapter = this.adapter;
        if (adapter == null) return;
        KsFullScreenVideoAd ksFullScreenVideoAd = this.ksFullScreenVideoAd;
        // Because isReady also requires isAdEnable, a disabled ad goes to the not-ready error
        // branch.
        if (isReady() && ksFullScreenVideoAd != null) {
            ksFullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);
            Object playDirection = localExtra.get("playDirection");
            Object autoPlayMuted = localExtra.get("autoPlayMuted");
            // 配置视频播放相关参数
            KsVideoPlayConfig.Builder builder = new KsVideoPlayConfig.Builder();
            // Landscape is chosen unless the value is null, an empty string or "0". For example,
            // "1" gives landscape and "0" gives portrait.
            builder.showLandscape(!(playDirection == null || playDirection.equals("") || playDirection.equals("0")));
            // "1" disables sound and "0" enables it. Other non-empty values leave the builder
            // default.
            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                if (autoPlayMuted.equals("1")) builder.videoSoundEnable(false);
                else if (autoPlayMuted.equals("0")) builder.videoSoundEnable(true);
            }
            // With bidding type 0, an eCpm from localExtra such as "300" becomes setBidEcpm(300,
            // 0). Exceptions are swallowed, so showing continues.
            try {
                if (adapter.getBiddingType() == 0) {
                    Object ecpm = localExtra.get("eCpm");
                    if (ecpm != null) {
                        ksFullScreenVideoAd.setBidEcpm(NumberUtils.parseLong(ecpm), 0);
                    }
                }
            } catch (Exception ignore) {
            }
            // 展示全屏视频广告播放视频
            ksFullScreenVideoAd.showFullScreenVideoAd(activity, builder.build());
        } else {
            // Reported as a play error carrying ERROR_ADN_NOT_READY when there is no enabled ad.
            TBError tbError = TBError.ERROR_ADN_NOT_READY;
            adapter.callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
        }
    }
}
