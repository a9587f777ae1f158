/*
 * Loads self-rendered native ads from the GDT SDK through NativeUnifiedAD and reports them to the
 * mediation layer's AdListener. loadAd clears earlier results, builds the loader with this object
 * as listener, reads video and dialog options from localExtra, then calls loadData. The SDK
 * answers through onADLoaded or onNoAD. Auto-play and mute settings are not applied to the loader.
 * They are stored in fields and handed, with the isDraw flag, to each GdtNativeUnifiedAdData built
 * in onADLoaded, so they must be read before results arrive.
 */
package com.windmill.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.pi.LADI;
import com.qq.e.comm.util.AdError;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.common.logger.LogFactory;
import com.windmill.sdk.common.util.NumberUtils;
import com.windmill.sdk.custom.WMCustomNativeAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GdtNativeAdUnified extends GdtNativeAd implements NativeADUnifiedListener {
    private static final String TAG = "gdt.GdtNativeAdUnified";

    private NativeUnifiedAD nativeUnifiedAD;
    /**
     * Fixed per instance and passed to every wrapper this adapter builds.
     */
    private final boolean isDraw;
    /**
     * Raw localExtra strings kept from setVideoOption until onADLoaded passes them on. They are
     * overwritten only when localExtra is non-null, so a load without localExtra reuses the values
     * from the previous load.
     */
    private String autoPlayPolicy;
    private String autoPlayMuted;
    private String detailPageMuted;

    public GdtNativeAdUnified(WMCustomNativeAdapter customNativeAdapter, AdListener adListener, boolean isDraw) {
        super(customNativeAdapter, adListener);
        this.isDraw = isDraw;
    }

    /**
     * Sets the dialog flag and the duration limits on the loader and keeps the playback strings
     * for later; only the string "1" enables the dialog.
     */
    private void setVideoOption(NativeUnifiedAD mAdManager, Map<String, Object> localExtra) {
        if (localExtra != null) {
            Object showDownloadDialog = localExtra.get("showDownloadDialog");
            if (showDownloadDialog != null && showDownloadDialog.equals("1")) {
                this.showDownloadDialog = true;
            } else {
                this.showDownloadDialog = false;
            }
            Object minVideoDuration = localExtra.get("minVideoDuration");
            Object maxVideoDuration = localExtra.get("maxVideoDuration");
            // These are the same limits as in the express adapter: a minimum under 5 or a maximum
            // over 60 is ignored, so "3" and "90" set nothing, while a parse exception sets 5 or
            // 60.
            if (!TextUtils.isEmpty((CharSequence) minVideoDuration)) {
                try {
                    int minVideoDurationSec = NumberUtils.parseInt(minVideoDuration);
                    if (minVideoDurationSec >= 5) {
                        mAdManager.setMinVideoDuration(minVideoDurationSec);
                    }
                } catch (Exception e) {
                    mAdManager.setMinVideoDuration(5);
                }
            }
            if (!TextUtils.isEmpty((CharSequence) maxVideoDuration)) {
                try {
                    int maxVideoDurationSec = NumberUtils.parseInt(maxVideoDuration);
                    if (maxVideoDurationSec <= 60) {
                        mAdManager.setMaxVideoDuration(maxVideoDurationSec);
                    }
                } catch (Exception e) {
                    mAdManager.setMaxVideoDuration(60);
                }
            }
            // These are casts to String, so a value of another type throws, and loadAd reports
            // that as a load failure with code 142.
            autoPlayPolicy = (String) localExtra.get("autoPlayPolicy");
            autoPlayMuted = (String) localExtra.get("autoPlayMuted");
            detailPageMuted = (String) localExtra.get("detailPageMuted");
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (nativeUnifiedAD != null) {
            nativeUnifiedAD = null;
        }
    }

    /**
     * Reads the extra info of the first loaded ad and lets AdapterProxy.getRequestId build the
     * returned map. With no ads or no origin object, an empty map is returned. Unlike the express
     * adapter, this method does not catch exceptions.
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (!getNativeAdDataList().isEmpty()) {
            GdtNativeUnifiedAdData adData = (GdtNativeUnifiedAdData) getNativeAdDataList().get(0);
            LADI object = null;
            if (adData != null) {
                object = (NativeUnifiedADData) adData.getOriginNativeAdData();
            }
            if (object != null) {
                return AdapterProxy.getRequestId(object.getExtraInfo());
            }
        }
        return Collections.emptyMap();
    }

    @Override
    public void loadAd(Context context, String slotId, Map<String, Object> params, Map<String, Object> localExtra) {
        WMCustomNativeAdapter customNativeAdapter = this.adapter;
        if (customNativeAdapter == null) return;
        try {
            adDataList.clear();
            showDownloadDialog = false;
            // Bidding type 0 passes the getHbResponseStr string to the loader; the options are set
            // right after construction, so they are in place before loadData.
            if (customNativeAdapter.getBiddingType() == 0) {
                nativeUnifiedAD = new NativeUnifiedAD(context, slotId, this, customNativeAdapter.getHbResponseStr());
            } else {
                nativeUnifiedAD = new NativeUnifiedAD(context, slotId, this);
            }
            setVideoOption(nativeUnifiedAD, localExtra);
            // Load parameters go into the loadData call itself when GdtUtil returns any.
            LoadAdParams loadAdParams = GdtUtil.getLoadAdParams(getClass(), localExtra);
            if (loadAdParams != null) {
                nativeUnifiedAD.loadData(customNativeAdapter.getAdCount(), loadAdParams);
            } else {
                nativeUnifiedAD.loadData(customNativeAdapter.getAdCount());
            }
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
     * Unlike the express path, null entries are skipped, so a batch of only nulls ends as a code
     * 143 failure rather than a success with an empty list. The reported price is the first
     * non-zero ECPM among the wrapped ads, or 0 if there is none.
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        LogFactory.getLogger().i(TAG, () -> "onADLoaded: " + ((list == null) ? "null" : list.size()));
        AdListener listener = this.listener;
        if (list != null && !list.isEmpty()) {
            int ecpm = 0;
            for (int i = 0; i < list.size(); i++) {
                NativeUnifiedADData ad = list.get(i);
                if (ad != null) {
                    if (showDownloadDialog) {
                        ad.setDownloadConfirmListener(AdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
                    }
                    GdtNativeUnifiedAdData adData = new GdtNativeUnifiedAdData(ad, isDraw, autoPlayPolicy, autoPlayMuted, detailPageMuted);
                    adDataList.add(adData);
                    if (ecpm == 0) {
                        ecpm = ad.getECPM();
                    }
                }
            }
            if (adDataList.isEmpty()) {
                if (listener != null) {
                    TBError error = TBError.ERROR_ADN_LOAD.copy();
                    error.setInternalCode(143);
                    error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                    listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                }
            } else {
                if (listener != null) {
                    listener.onNativeAdLoadSuccess(adDataList, ecpm);
                }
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

    /**
     * No fill: the SDK's code and message are forwarded to the listener as a load failure.
     */
    @Override
    public void onNoAD(AdError adError) {
        LogFactory.getLogger().i(TAG, () -> "onNoAD: " + adError.getErrorCode() + "; " + adError.getErrorMsg());
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.getErrorCode(), AdapterProxy.r(adError.getErrorMsg()), adError.getErrorMsg()));
        }
    }
}
