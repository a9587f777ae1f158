/*
 * Loads TapTap feed ads for a WindMill native adapter and wraps each returned ad in a
 * TapNativeAdData. loadAd stores the server extras, serializes the local extras to JSON, creates a
 * TapAdNative on first use, and requests feed ads with this object as the listener. onFeedAdLoad
 * wraps every returned ad, takes the first bid_price it finds and reports success, while onError
 * or an empty result reports failure. Bidding results and pause/resume calls are passed on to the
 * wrapped ads, and destroyAd disposes the TapAdNative.
 */
package com.windmill.taptap;

import android.app.Activity;
import android.content.Context;

import com.czhj.sdk.common.json.JSONSerializer;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.common.logger.LogFactory;
import com.windmill.sdk.common.util.NumberUtils;
import com.windmill.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class TapNativeUnifiedAd extends TapNativeAd implements TapAdNative.FeedAdListener {

    /**
     * Kept from the latest loadAd so that every ad built in onFeedAdLoad receives it.
     */
    private Map<String, Object> serverExtra;
    /**
     * Reused across loads until destroyAd disposes it and sets it to null, after which the next
     * load creates a fresh one.
     */
    private TapAdNative tapAdNative;

    public TapNativeUnifiedAd(WMCustomNativeAdapter customAdapter, AdListener listener) {
        super(customAdapter, listener);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();

        if (null != tapAdNative) {
            tapAdNative.dispose();
            tapAdNative = null;
        }
    }

    @Override
    public void loadAd(Context context, String spaceId, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        this.serverExtra = serverExtra;
        c.clear();
        // Stays empty when localExtra is null or serialization throws. The exception is only
        // printed when debug logging is on, and loading continues.
        String localExtraJson = "";
        try {
            if (localExtra != null) {
                localExtraJson = JSONSerializer.Serialize(localExtra);
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        if (null == tapAdNative) {
            tapAdNative = TapAdManager.get().createAdNative(context);
        }
        // spaceId is parsed to an int for the request, and the result comes back through this
        // object's FeedAdListener methods.
        tapAdNative.loadFeedAd(new AdRequest.Builder()
                .withSpaceId(NumberUtils.parseInt(spaceId))
                .withExtra1(localExtraJson)
                .withUserId(a.getUserId())
                .build(),
                this
        );
    }

    @Override
    public void notifyBiddingResult(boolean winBid, Map<String, Object> extendMap) {
        if (null != this.getNativeAdDataList()) {
            for (int i = 0; i < getNativeAdDataList().size(); i++) {
                // Each entry's original TapFeedAd gets a win or loss notice carrying the same
                // extendMap, and entries whose original ad is null are skipped.
                TapFeedAd feedAd = (TapFeedAd) ((TapNativeAdData) getNativeAdDataList().get(i)).getOriginNativeAdData();
                if (null != feedAd) {
                    if (winBid) {
                        feedAd.sendWinNotification(extendMap);
                    } else {
                        feedAd.sendLossNotification(extendMap);
                    }
                }
            }
        }
    }

    @Override
    public void onError(int i, String s) {
        AdListener listener = b;
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(i, s));
        }
    }

    @Override
    public void onFeedAdLoad(List<TapFeedAd> list) {
        AdListener listener = b;
        if (null != list && !list.isEmpty()) {
            // Only the first non-null bid_price is kept. For example, if the first ad's extras
            // lack bid_price and the second carries 12, the price is 12 and any later values are
            // ignored.
            Object price = null;
            for (int i = 0; i < list.size(); i++) {
                TapFeedAd feedAd = list.get(i);
                TapNativeAdData data = new TapNativeAdData(feedAd, tapAdNative, serverExtra);
                c.add(data);

                if (null == price) {
                    Map<String, Object> extra = feedAd.getMediaExtraInfo();
                    if (null != extra) {
                        price = extra.get("bid_price");
                    }
                }
            }
            if (listener != null) {
                listener.onNativeAdLoadSuccess(c, price);
            }

        } else {
            // A null or empty list is reported as a load failure with internal code 143.
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (c != null) {
            // Only TapNativeAdData entries get the pause; other objects are skipped, and onResume
            // filters the same way.
            for (Object object : c) {
                if (object instanceof TapNativeAdData) {
                    TapNativeAdData wmNativeAdData = (TapNativeAdData) object;
                    wmNativeAdData.onPause(activity);
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (c != null) {
            for (Object object : c) {
                if (object instanceof TapNativeAdData) {
                    TapNativeAdData wmNativeAdData = (TapNativeAdData) object;
                    wmNativeAdData.onResume(activity);
                }
            }
        }
    }

}
