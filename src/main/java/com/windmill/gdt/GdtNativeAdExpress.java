/*
 * Loads template-rendered native ads from the GDT SDK through NativeExpressAD and reports them to
 * the mediation layer's AdListener. loadAd first clears adDataList and reads the requested size
 * from params. It then builds the loader with this object as its listener, applies load parameters
 * and video options from localExtra, and starts the load, after which the SDK calls onADLoaded or
 * onNoAD. onADLoaded wraps each returned view in a GdtNativeExpressAdData kept in the inherited
 * adDataList. The later render, exposure, click and close callbacks find their wrapper by matching
 * view identity. The showDownloadDialog flag set during loading decides whether loaded views get
 * the download confirm listener.
 */
package com.windmill.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.common.logger.LogFactory;
import com.windmill.sdk.common.util.NumberUtils;
import com.windmill.sdk.custom.WMCustomNativeAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Express native adapter: the SDK renders the ad views, and every view callback below is passed on
 * to the wrapped ad in adDataList that holds that view.
 */
public class GdtNativeAdExpress extends GdtNativeAd implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "gdt.GdtNativeAdExpress";

    /**
     * Loader created by each loadAd call, replacing any earlier one, and cleared by destroyAd.
     */
    private NativeExpressAD nativeExpressAD;

    public GdtNativeAdExpress(WMCustomNativeAdapter customNativeAdapter, AdListener adListener) {
        super(customNativeAdapter, adListener);
    }

    /**
     * Reads optional flags from localExtra and applies them to the loader before loadAD is called;
     * when localExtra is null nothing is set and showDownloadDialog keeps the false value loadAd
     * gave it. Only the exact string "1" turns the dialog on, so a Boolean true or an Integer 1
     * leaves it off.
     */
    private void setVideoOption(NativeExpressAD nativeExpressAD, Map<String, Object> localExtra) {
        if (localExtra != null) {
            Object showDownloadDialog = localExtra.get("showDownloadDialog");
            if (showDownloadDialog != null && showDownloadDialog.equals("1")) {
                this.showDownloadDialog = true;
            } else {
                this.showDownloadDialog = false;
            }
            Object autoPlayPolicy = localExtra.get("autoPlayPolicy");// WIFI, ALWAYS or NEVER
            Object autoPlayMuted = localExtra.get("autoPlayMuted");// "1" or "0"
            Object detailPageMuted = localExtra.get("detailPageMuted");// "1" or "0"
            VideoOption.Builder builder = new VideoOption.Builder();

            // Each of the three keys is optional, and a missing, empty or unrecognised value
            // leaves that builder setting at its default. A value that is not a CharSequence makes
            // the cast throw, which reaches loadAd's catch and is reported as a load failure.
            if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
                if (autoPlayPolicy.equals("WIFI")) {
                    builder.setAutoPlayPolicy(0);
                } else if (autoPlayPolicy.equals("ALWAYS")) {
                    builder.setAutoPlayPolicy(1);
                } else if (autoPlayPolicy.equals("NEVER")) {
                    builder.setAutoPlayPolicy(2);
                }
            }

            if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
                if (autoPlayMuted.equals("1")) {
                    builder.setAutoPlayMuted(true);
                } else if (autoPlayMuted.equals("0")) {
                    builder.setAutoPlayMuted(false);
                }
            }
            if (!TextUtils.isEmpty((CharSequence) detailPageMuted)) {
                if (detailPageMuted.equals("1")) {
                    builder.setDetailPageMuted(true);
                } else if (detailPageMuted.equals("0")) {
                    builder.setDetailPageMuted(false);
                }
            }
            // The VideoOption is set even when no key was present, and then it carries only
            // builder defaults.
            nativeExpressAD.setVideoOption(builder.build());

            Object minVideoDuration = localExtra.get("minVideoDuration");
            Object maxVideoDuration = localExtra.get("maxVideoDuration");
            // A minimum below 5 is ignored, so "3" sets nothing while "8" sets 8; if parseInt
            // throws, 5 is set instead.
            if (!TextUtils.isEmpty((CharSequence) minVideoDuration)) {
                try {
                    int minVideoDurationSec = NumberUtils.parseInt(minVideoDuration);
                    if (minVideoDurationSec >= 5) {
                        nativeExpressAD.setMinVideoDuration(minVideoDurationSec);
                    }
                } catch (Exception e) {
                    nativeExpressAD.setMinVideoDuration(5);
                }
            }
            // Mirrors the minimum: a maximum above 60 is ignored, so "90" sets nothing and "30"
            // sets 30, while a parse exception sets 60.
            if (!TextUtils.isEmpty((CharSequence) maxVideoDuration)) {
                try {
                    int maxVideoDurationSec = NumberUtils.parseInt(maxVideoDuration);
                    if (maxVideoDurationSec <= 60) {
                        nativeExpressAD.setMaxVideoDuration(maxVideoDurationSec);
                    }
                } catch (Exception e) {
                    nativeExpressAD.setMaxVideoDuration(60);
                }
            }
        }
    }

    /**
     * Lets the base class release its state first, then drops the loader reference.
     */
    @Override
    public void destroyAd() {
        super.destroyAd();
        if (nativeExpressAD != null) {
            nativeExpressAD = null;
        }
    }

    /**
     * Returns the request_id from the extra info of the first loaded view as a one-entry map,
     * turning a non-string id into text with toString. An empty map comes back when nothing is
     * loaded or any step throws. The map has no entry when the view or its id is missing or the id
     * text is empty.
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {
        try {
            if (!getNativeAdDataList().isEmpty()) {
                Map<String, Object> mediaExtra = new HashMap<>();
                // The first wrapper stands for the whole batch; its origin object is the
                // NativeExpressADView it was built with in onADLoaded.
                LADI object = (NativeExpressADView) ((GdtNativeExpressAdData) getNativeAdDataList().get(0)).getOriginNativeAdData();
                if (object != null) {
                    Map<String, Object> info = object.getExtraInfo();
                    String requestId = null;
                    if (info != null) {
                        Object idObject = info.get("request_id");
                        if (idObject instanceof String) {
                            requestId = (String) idObject;
                        } else if (idObject != null) {
                            requestId = idObject.toString();
                        }
                    }
                    if (!TextUtils.isEmpty(requestId)) {
                        mediaExtra.put("request_id", requestId);
                    }
                }
                return mediaExtra;
            }
        } catch (Exception e) {
        }
        return Collections.emptyMap();
    }

    @Override
    public void loadAd(Context context, String slotId, Map<String, Object> params, Map<String, Object> localExtra) {
        // Local copy of the adapter; without an adapter nothing is loaded and no listener is
        // called.
        WMCustomNativeAdapter customNativeAdapter = this.adapter;
        if (customNativeAdapter == null) return;
        try {
            // Results of a previous load are discarded and the dialog flag is reset, so nothing
            // carries over into this request.
            adDataList.clear();
            showDownloadDialog = false;
            // The size defaults stay when params is null, a key is missing or its value is 0; for
            // example, width 0 and height 300 give ADSize(-1, 300). The casts unbox an Integer,
            // and any other type throws, is swallowed and keeps the width default.
            int width = -1;
            int height = -2;
            if (params != null) {
                try {
                    Object widthObj = params.get("ad_key_width");
                    int parsedWidth = -1;
                    if (widthObj != null) {
                        int value = (int) widthObj;
                        if (value != 0) {
                            parsedWidth = value;
                        }
                    }

                    Object heightObj = params.get("ad_key_height");
                    if (heightObj != null) {
                        int value = (int) heightObj;
                        if (value != 0) {
                            height = value;
                        }
                    }
                    // the width is only taken once the height was read without error
                    width = parsedWidth;
                } catch (Exception exception) {
                }
            }
            // With bidding type 0, the string from getHbResponseStr is handed to the loader; any
            // other type uses the plain constructor.
            if (customNativeAdapter.getBiddingType() == 0) {
                nativeExpressAD = new NativeExpressAD(context, new ADSize(width, height), slotId, this, customNativeAdapter.getHbResponseStr());
            } else {
                nativeExpressAD = new NativeExpressAD(context, new ADSize(width, height), slotId, this);
            }
            // Load parameters and video options are applied before loadAD starts the request.
            LoadAdParams loadAdParams = GdtUtil.getLoadAdParams(getClass(), localExtra);
            if (loadAdParams != null) {
                nativeExpressAD.setAdParams(loadAdParams);
            }
            setVideoOption(nativeExpressAD, localExtra);
            // Requests getAdCount ads; results arrive on this object through onADLoaded or onNoAD.
            nativeExpressAD.loadAD(customNativeAdapter.getAdCount());
        } catch (Throwable throwable) {
            if (this.listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(142);
                error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
                this.listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
        }
    }

    /**
     * Wraps every entry of the batch in order, null entries included, and reports the shared
     * adDataList itself to the listener. The reported price is the first non-zero ECPM among
     * non-null views: ECPMs 0, 120 and 300 give 120, and the price is 0 only if none is non-zero.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogFactory.getLogger().i(TAG, () -> "onADLoaded: " + ((list == null) ? "null" : list.size()));
        AdListener listener = this.listener;
        if (list != null && !list.isEmpty()) {
            int ecpm = 0;
            for (int i = 0; i < list.size(); i++) {
                NativeExpressADView ad = list.get(i);
                if (ad != null) {
                    if (showDownloadDialog) {
                        ad.setDownloadConfirmListener(AdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                }
                GdtNativeExpressAdData adData = new GdtNativeExpressAdData(ad);
                adDataList.add(adData);
                if (ecpm == 0 && ad != null) {
                    ecpm = ad.getECPM();
                }
            }
            if (listener != null) {
                listener.onNativeAdLoadSuccess(adDataList, ecpm);
            }
        } else {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
        }
    }

    @Override
    public void onRenderSuccess(final NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onRenderSuccess: " + nativeExpressADView);
        // Only the wrapped ad that holds the view gets the render result.
        if (!adDataList.isEmpty()) {
            // Matching is by reference, so a view that never came through onADLoaded reaches no
            // wrapper.
            for (int i = 0; i < adDataList.size(); i++) {
                GdtNativeExpressAdData adData = (GdtNativeExpressAdData) adDataList.get(i);
                if (adData.getOriginNativeAdData() == nativeExpressADView) {
                    adData.onRenderSuccess();
                }
            }
        }
    }

    /**
     * Uses the same identity lookup as onRenderSuccess and forwards the failure to the wrapper of
     * the view.
     */
    @Override
    public void onRenderFail(final NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onRenderFail: " + nativeExpressADView);
        if (!adDataList.isEmpty()) {
            for (int i = 0; i < adDataList.size(); i++) {
                GdtNativeExpressAdData adData = (GdtNativeExpressAdData) adDataList.get(i);
                if (adData.getOriginNativeAdData() == nativeExpressADView) {
                    adData.onRenderFail();
                }
            }
        }
    }

    @Override
    public void onADExposure(final NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onADExposure: " + nativeExpressADView);
        // Exposure is passed to the wrapped ad whose view fired.
        if (!adDataList.isEmpty()) {
            for (int i = 0; i < adDataList.size(); i++) {
                GdtNativeExpressAdData adData = (GdtNativeExpressAdData) adDataList.get(i);
                if (adData.getOriginNativeAdData() == nativeExpressADView) {
                    adData.onShow();
                }
            }
        }
    }

    @Override
    public void onADClicked(final NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onADClicked: " + nativeExpressADView);
        // Clicks are passed to the wrapped ad whose view fired.
        if (!adDataList.isEmpty()) {
            for (int i = 0; i < adDataList.size(); i++) {
                GdtNativeExpressAdData adData = (GdtNativeExpressAdData) adDataList.get(i);
                if (adData.getOriginNativeAdData() == nativeExpressADView) {
                    adData.onClick();
                }
            }
        }
    }

    @Override
    public void onADClosed(final NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onADClosed: " + nativeExpressADView);
        // Close is passed to the wrapped ad whose view fired.
        if (!adDataList.isEmpty()) {
            for (int i = 0; i < adDataList.size(); i++) {
                GdtNativeExpressAdData adData = (GdtNativeExpressAdData) adDataList.get(i);
                if (adData.getOriginNativeAdData() == nativeExpressADView) {
                    adData.onClose();
                }
            }
        }
    }

    /**
     * Leaving the app is only logged; no wrapper or listener is told.
     */
    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogFactory.getLogger().i(TAG, () -> "onADLeftApplication: " + nativeExpressADView);
    }

    /**
     * No ad was filled: the SDK's error code and message become the load failure passed to the
     * listener, and adDataList stays as loadAd cleared it.
     */
    @Override
    public void onNoAD(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNoAD: " + adError.getErrorCode() + "; " + adError.getErrorMsg());
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.getErrorCode(), AdapterProxy.r(adError.getErrorMsg()), adError.getErrorMsg()));
        }
    }

}
