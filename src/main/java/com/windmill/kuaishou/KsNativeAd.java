/*
 * Base for native ad loaders. It holds the adapter, a listener and the collected ad data, which
 * isReady and destroyAd read. Subclasses load through loadAd with a prepared KsScene builder and
 * report results through AdListener.
 */
package com.windmill.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsScene;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.custom.WMCustomNativeAdData;
import com.windmill.sdk.custom.WMCustomNativeAdapter;
import com.windmill.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class KsNativeAd {

    protected AdListener listener;
    protected WMCustomNativeAdapter adapter;
    /**
     * Filled by subclasses, and a non-empty list is what makes isReady true.
     */
    protected List<WMCustomNativeAdData> adDataList = new ArrayList<>();

    public KsNativeAd(WMCustomNativeAdapter adapter, AdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * Clears the listener, the adapter and the collected data, so isReady returns false
     * afterwards.
     */
    public void destroyAd() {
        if (listener != null)
            listener = null;
        if (adapter != null)
            adapter = null;
        adDataList.clear();
    }

    public boolean isReady() {
        return !adDataList.isEmpty();
    }

    public abstract void loadAd(KsScene.Builder builder, Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    /**
     * Returns null unless a subclass overrides it.
     */
    public Object getChannelObject() {
        return null;
    }

    public abstract Map<String, Object> getMediaExtraOption();

    public abstract void notifyBiddingResult(WMBidResult bidResult);

    /**
     * Carries a subclass's load result: either the ad data list with a features string, or an
     * error.
     */
    public interface AdListener {

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> ad, String features);
        void onNativeAdFailToLoad(WMAdapterError error);
    }

}
