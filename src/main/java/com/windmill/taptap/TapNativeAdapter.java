/*
 * Adapts TapTap feed ads to the WindMill custom native adapter contract. loadAd builds an
 * AdRequest from the parsed space id, the serialized custom params and the user id, and creates
 * one TapAdNative on first use. When the SDK calls back, each TapFeedAd is wrapped in a
 * TapFeedAdData and stored in adDataList, and the listener hears success with a bid price or a
 * failure. That one list then drives isAdReady, getNativeAdDataList, win/loss notification and
 * pause/resume forwarding. destroy disposes the TapAdNative and empties the list, so the next
 * loadAd creates a fresh loader.
 */
package com.windmill.taptap;

import android.app.Activity;
import android.content.Context;

import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.logger.SigmobLog;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.base.WMBidUtil;
import com.windmill.sdk.base.WMLogUtil;
import com.windmill.sdk.custom.WMCustomNativeAdapter;
import com.windmill.sdk.natives.WMNativeAdData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TapNativeAdapter extends BaseNativeAdapter {
    /**
     * Receives load success and failure; every use is null-checked, so with a null listener
     * results are silently dropped.
     */
    BaseNativeAdapter.Listener listener;
    WMCustomNativeAdapter adapter;
    TapAdNative tapAdNative;
    /**
     * Holds the wrapped ads of the latest load only. It is cleared at the start of loadAd and in
     * destroy, and getNativeAdDataList hands out this same instance, so callers see those later
     * changes.
     */
    List<WMNativeAdData> adDataList = new ArrayList<>();

    public TapNativeAdapter(WMCustomNativeAdapter adapter, BaseNativeAdapter.Listener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onResume(Activity activity) {
        // Resumes only ads whose weak activity reference still resolves to an activity equal to
        // the given one; a collected reference yields null and is skipped. The activity argument
        // must be non-null because equals is called on it. Every ad of a load was built with the
        // same TapAdNative, so it is resumed once per matching ad.
        List<WMNativeAdData> adDataList = this.adDataList;
        if (adDataList != null) {
            for (WMNativeAdData data : adDataList) {
                if (data instanceof TapFeedAdData) {
                    TapFeedAdData feedAdData = (TapFeedAdData) data;
                    WMLogUtil.d(WMLogUtil.TAG, "---------resume----------");
                    WeakReference<Activity> activityRef = feedAdData.activityRef;
                    if (activityRef != null && activity.equals(activityRef.get())) {
                        TapAdNative tapAdNative = feedAdData.tapAdNative;
                        if (tapAdNative != null) {
                            tapAdNative.resume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void loadAd(
            final Context context,
            final String spaceId,
            Map<String, Object> customParams,
            final Map<String, Object> extraDatas) {
        // Any exception thrown while building the request or starting the load reaches the outer
        // catch and is reported as ERROR_AD_ADAPTER_LOAD with the exception's message.
        try {
              // Clearing first makes isAdReady false until the new request succeeds, and drops the
              // previous load's ads even if this one fails.
              adDataList.clear();
              SigmobLog.i(getClass().getSimpleName() + " loadAd " + spaceId);
              // Stays the empty string when customParams is null or serialization throws, so the
              // request is still sent.
              String extraData = "";
              if (customParams != null) {
                  try {
                      extraData = JSONSerializer.Serialize(customParams);
                      SigmobLog.i(getClass().getSimpleName() + " json " + extraData);
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }
              // The loader is reused across loads and is only recreated after destroy has nulled
              // it.
              if (tapAdNative == null) {
                  tapAdNative = TapAdManager.get().createAdNative(context);
              }
              AdRequest adRequest =
                      new AdRequest.Builder()
                              .withSpaceId(WMBidUtil.parseInt(spaceId))
                              .withExtra1(extraData)
                              .withUserId(adapter.getUserId())
                              .build();
              tapAdNative.loadFeedAd(adRequest, new TapAdNative.FeedAdListener() {
                  @Override
                  public final void onError(int code, String message) {
                      // SDK errors are forwarded with TapTap's own code and message, not a
                      // WindMill code.
                      WMLogUtil.d(WMLogUtil.TAG, "-----------onError---------" + code + ":" + message);
                      if (listener != null) {
                          listener.onNativeAdFailToLoad(new WMAdapterError(code, message));
                      }
                  }

                  @Override
                  public final void onFeedAdLoad(List<TapFeedAd> list) {
                      // A null or empty result counts as a failed load, and the space id is put in
                      // the message.
                      if (list == null || list.isEmpty()) {
                          if (listener != null) {
                              listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null " + spaceId));
                          }
                      } else {
                          WMLogUtil.d(WMLogUtil.TAG, "-------------onAdLoaded-----------" + list.size());
                          // Holds the "bid_price" of the first ad whose media extra map yields a
                          // non-null value; later ads are not compared. For prices null, 5, 8 the
                          // value passed on is 5, and if no ad has one it stays null.
                          Object highestPrice = null;
                          for (int i = 0; i < list.size(); i++) {
                              TapFeedAd ad = list.get(i);
                              TapFeedAdData feedAdData =
                                      new TapFeedAdData(
                                              tapAdNative,
                                              ad,
                                              adapter,
                                              extraDatas);
                              // Ads go into the adapter's own list, which is the same list passed
                              // to the listener.
                              adDataList.add(feedAdData);
                              if (highestPrice == null) {
                                  Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
                                  if (mediaExtraInfo != null) {
                                      highestPrice = mediaExtraInfo.get("bid_price");
                                  }
                              }
                          }
                          if (listener != null) {
                              listener.onNativeAdLoadSuccess(adDataList, highestPrice);
                          }
                      }
                  }
              });
          } catch (Throwable e) {
              SigmobLog.i(TapNativeAdapter.class.getSimpleName() + " catch " + "throwable " + e);
              if (listener != null) {
                  listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
              }
          }
    }

    @Override
    public final void notifyBidResult(boolean isWin, Map<String, Object> extraDatas) {
        // Sends the same win or loss result and extraDatas to every loaded ad. The cast assumes
        // each entry is a TapFeedAdData, which holds because loadAd adds only those.
        if (adDataList != null) {
            for (int i = 0; i < adDataList.size(); i++) {
                TapFeedAdData adData = (TapFeedAdData) adDataList.get(i);
                TapFeedAd originNativeAdData = (TapFeedAd) adData.getOriginNativeAdData();
                if (originNativeAdData != null) {
                    if (isWin) {
                        originNativeAdData.sendWinNotification(extraDatas);
                    } else {
                        originNativeAdData.sendLossNotification(extraDatas);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isAdReady() {
        // True once the latest load has produced at least one ad.
        return adDataList.size() > 0;
    }

    @Override
    public final void destroy() {
        // Nulling after dispose forces the next loadAd to create a new loader instead of reusing
        // the disposed one.
        if (tapAdNative != null) {
            tapAdNative.dispose();
            tapAdNative = null;
        }
        adDataList.clear();
    }

    @Override
    public final void onPause(Activity activity) {
        // Mirrors onResume: pauses the shared loader once for each ad tied to an activity equal to
        // the given one.
        List<WMNativeAdData> adDataList = this.adDataList;
        if (adDataList != null) {
            for (WMNativeAdData data : adDataList) {
                if (data instanceof TapFeedAdData) {
                    TapFeedAdData feedAdData = (TapFeedAdData) data;
                    WMLogUtil.d(WMLogUtil.TAG, "---------pause----------");
                    WeakReference<Activity> activityRef = feedAdData.activityRef;
                    if (activityRef != null && activity.equals(activityRef.get())) {
                        TapAdNative tapAdNative = feedAdData.tapAdNative;
                        if (tapAdNative != null) {
                            tapAdNative.pause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final List<WMNativeAdData> getNativeAdDataList() {
        return adDataList;
    }
}
