/*
 * Wraps one TapTap feed ad as an express-rendered native ad for the WindMill custom adapter layer.
 * The constructor copies the feed ad's title, description, icon, images and compliance data into
 * the base ad data, maps TapTap's interaction and image codes to base values, and registers video
 * and download listeners that forward each TapTap event to a base callback. Calling render()
 * attaches the render listener and asks TapTap to draw at the stored width and height. On success,
 * the drawn view is placed inside a holder FrameLayout, which becomes the express ad view. Video
 * controls act on both the TapAdNative and this feed ad, and destroy() disposes the feed ad.
 */
package com.windmill.taptap;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.windmill.sdk.base.TBError;
import com.windmill.sdk.base.WMAdapterError;
import com.windmill.sdk.core.api.ad.feed.WMImage;
import com.windmill.sdk.custom.WMCustomNativeAdData;
import com.windmill.sdk.natives.WMNativePrivacyInfo;

import java.util.ArrayList;
import java.util.List;

public class TapNativeExpressAdData extends WMCustomNativeAdData {

    /**
     * Set only when both constructor arguments are non-null, and cleared by destroy(). While it is
     * null, render() does nothing and getOriginNativeAdData() returns null.
     */
    private TapFeedAd tapFeedAd;
    /**
     * Holder whose single child is the view TapTap renders. This holder, not the rendered view, is
     * what gets handed on as the express view.
     */
    private FrameLayout tapFeedAdView;
    private int expressViewWidth;
    private int expressViewHeight;
    private TapAdNative tapAdNative;
    /**
     * Only the exact strings WIFI, ALWAYS or NEVER change this in the constructor, so a null or
     * any other text keeps ALWAYS.
     */
    private VideoOption.AutoPlayPolicy autoPlayPolicy = VideoOption.AutoPlayPolicy.ALWAYS;

    public TapNativeExpressAdData(TapFeedAd feedAd, TapAdNative tapAdNative, String muteConfig, int expressViewWidth, int expressViewHeight) {
        // A null feed ad or null TapAdNative leaves every field unset and registers no listeners,
        // so the later methods fall into their null checks.
        if (null == feedAd || null == tapAdNative) {
            return;
        }
        this.tapAdNative = tapAdNative;
        tapFeedAd = feedAd;

        this.expressViewWidth = expressViewWidth;
        this.expressViewHeight = expressViewHeight;

        // The holder is built from the TapAdNative's context here, before any render, so it
        // already exists when a render succeeds.
        tapFeedAdView = new FrameLayout(tapAdNative.getContext());
        tapFeedAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if ("WIFI".equals(muteConfig)) {
            autoPlayPolicy = VideoOption.AutoPlayPolicy.WIFI;
        } else if ("ALWAYS".equals(muteConfig)) {
            autoPlayPolicy = VideoOption.AutoPlayPolicy.ALWAYS;
        } else if ("NEVER".equals(muteConfig)) {
            autoPlayPolicy = VideoOption.AutoPlayPolicy.NEVER;
        }

        setTitle(feedAd.getTitle());
        setDesc(feedAd.getDescription());
        setIconUrl(feedAd.getIconUrl());
        setIsExpressAd(true);
        setIsNativeDrawAd(false);

        // TapTap codes 2, 3 and 4 all map to base type 2, and code 1 maps to 1. Any other code,
        // such as 0 or 5, becomes 0.
        switch (feedAd.getInteractionType()) {
            case 2:
            case 3:
            case 4:
                setInteractionType(2);
                break;
            case 1:
                setInteractionType(1);
                break;
            default:
                setInteractionType(0);
                break;
        }

        // Image mode 1 becomes pattern 2 and mode 2 becomes pattern 4. Every other mode falls to
        // pattern 0.
        switch (feedAd.getImageMode()) {
            case 1:
                setAdPatternType(2);
                break;
            case 2:
                setAdPatternType(4);
                break;
            default:
                setAdPatternType(0);
                break;
        }

        // Both lists are filled in TapTap's order, one entry per ImageInfo. They are set only for
        // a non-empty list, so a null or empty list leaves the base values untouched.
        List<ImageInfo> imageList = feedAd.getImageInfoList();
        if (imageList != null && !imageList.isEmpty()) {
            List<String> imglist = new ArrayList<>();
            List<WMImage> wmImageList = new ArrayList<>();
            for (ImageInfo info : imageList) {
                imglist.add(info.imageUrl);
                // Each WMImage reads the captured ImageInfo on every call and always reports
                // itself valid.
                wmImageList.add(new WMImage() {
                    @Override
                    public int getHeight() {
                        return info.height;
                    }

                    @Override
                    public String getImageUrl() {
                        return info.imageUrl;
                    }

                    @Override
                    public int getWidth() {
                        return info.width;
                    }

                    @Override
                    public boolean isValid() {
                        return true;
                    }
                });
            }
            setImageUrlList(imglist);
            setImageList(wmImageList);
        }

        // Without compliance info, no app info is set, and the download callbacks below use an
        // empty app name.
        if (feedAd.getComplianceInfo() != null) {
            // 设置隐私权限数据
            setAppInfo(
                    new WMNativePrivacyInfo(
                            feedAd.getComplianceInfo().getAppName(),
                            feedAd.getComplianceInfo().getAppVersion(),
                            0,
                            "",
                            feedAd.getComplianceInfo().getDeveloperName(),
                            feedAd.getComplianceInfo().getPrivacyUrl(),
                            "",
                            feedAd.getComplianceInfo().getPermissionUrl(),
                            feedAd.getComplianceInfo().getFunctionDescUrl()
                    )
            );
        }

        tapFeedAd.setVideoAdListener(new TapFeedAd.VideoAdListener() {
            @Override
            public void onVideoError(TapFeedAd tapFeedAd, int i, String s) {
                // The TapTap code and text are appended to the show-error message. For example,
                // code 3 with text "timeout" adds "; onVideoError: 3; timeout", and the result is
                // reported as a video error.
                TBError error = TBError.ERROR_ADN_SHOW.copy();
                error.setMessage(error.getMessage() + String.format("; onVideoError: %d; %s", i, s));
                TapNativeExpressAdData.this.callNativeAdVideoError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }

            @Override
            public void onVideoPause(TapFeedAd tapFeedAd) {
                callNativeAdVideoPause();
            }

            @Override
            public void onVideoPrepared(TapFeedAd tapFeedAd) {
                TapNativeExpressAdData.this.callNativeAdVideoLoad();
            }

            @Override
            public void onVideoStart(TapFeedAd tapFeedAd) {
                TapNativeExpressAdData.this.callNativeAdVideoStart();
            }

            @Override
            public void onVideoVolumeClose(TapFeedAd tapFeedAd) {
                TapNativeExpressAdData.this.callNativeAdVideoCompleted();
            }

            @Override
            public void onVideoVolumeOpen(TapFeedAd tapFeedAd) {
            }
        });

        // Resolved once here, so every download callback passes this same value as both name
        // arguments.
        String appName = feedAd.getComplianceInfo() != null ? feedAd.getComplianceInfo().getAppName() : "";
        tapFeedAd.setDownloadListener(new TapAppDownloadListener() {
            @Override
            public void onDownloadComplete() {
                TapNativeExpressAdData.this.callNativeAdAPKDownloadFinished(100, appName, appName);
            }

            @Override
            public void onDownloadError() {
                TapNativeExpressAdData.this.callNativeAdAPKDownloadFailed(0, 0, appName, appName);
            }

            @Override
            public void onDownloadStart() {
                // Start and every progress update both use the active callback with 100 as the
                // first number. Start passes 0 as the second number, while updates pass TapTap's
                // value, e.g. 40.
                TapNativeExpressAdData.this.callNativeAdAPKDownloadActive(100, 0, appName, appName);
            }

            @Override
            public void onIdle() {
                TapNativeExpressAdData.this.callNativeAdAPKDownloadIdle();
            }

            @Override
            public void onInstalled() {
                TapNativeExpressAdData.this.callNativeAdAPKDownloadInstalled(appName, appName);
            }

            @Override
            public void onUpdateDownloadProgress(int i) {
                TapNativeExpressAdData.this.callNativeAdAPKDownloadActive(100, i, appName, appName);
            }
        });
    }

    @Override
    public void destroy() {
        // The base class is torn down first, and then the feed ad is disposed and dropped. The
        // TapAdNative is not disposed here.
        super.destroy();

        if (null != tapFeedAd) {
            tapFeedAd.dispose();
            tapFeedAd = null;
        }

        if (null != tapFeedAdView) {
            tapFeedAdView = null;
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        // Returns the raw TapFeedAd, or null after destroy() or after a constructor given a null
        // argument.
        return tapFeedAd;
    }

    @Override
    public void pauseVideo() {
        // Pausing goes through the TapAdNative rather than through the feed ad itself.
        if (null != tapAdNative) {
            tapAdNative.pause();
        }
    }

    @Override
    public void bindDislikeDialog(Activity activity) {

    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int logoResId) {

    }

    @Override
    public void bindMediaView(Context context, ViewGroup adContainer) {

    }

    @Override
    public void render() {
        if (null == tapFeedAd) {
            return;
        }

        // The listener is attached before the render request below, so it is in place for the
        // callbacks that request produces.
        tapFeedAd.setExpressRenderListener(new TapFeedAd.ExpressRenderListener() {
            @Override
            public void onAdClicked(View view) {
                callNativeAdClick();
            }

            @Override
            public void onAdClosed(View view) {
                // Closing the ad is reported as a dislike selection with index 0 and the reason
                // "taptap".
                callNativeAdDislikeSelect(0, "taptap", true);
            }

            @Override
            public void onAdShow(View view) {
                callNativeAdShow();
            }

            @Override
            public void onAdValidShow(View view) {
                callNativeAdShow();
            }

            @Override
            public void onRenderFail(View view, TapFeedAd tapFeedAd, int i, String s) {
                TBError error = TBError.ERROR_ADN_SHOW.copy();
                error.setMessage(error.getMessage() + "; onRenderFail");
                TapNativeExpressAdData.this.callNativeAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }

            @Override
            public void onRenderSuccess(View view) {
                // A null view, or a holder already dropped by destroy(), makes success a no-op.
                // Otherwise the old child is removed first, so the holder only ever contains the
                // latest rendered view.
                if (null != view && null != tapFeedAdView) {
                    tapFeedAdView.removeAllViews();
                    tapFeedAdView.addView(view);
                    setExpressAdView(tapFeedAdView);
                    // The size reported comes from the holder's current layout, not from
                    // expressViewWidth and expressViewHeight.
                    callNativeAdRenderSuccess(tapFeedAdView, tapFeedAdView.getWidth(), tapFeedAdView.getHeight());
                }
            }
        });
        // The render options are rebuilt on each call from the constructor's express size and the
        // chosen auto-play policy.
        tapFeedAd.render(
                new FeedOption.Builder()
                        .expressWidth(expressViewWidth)
                        .expressHeight(expressViewHeight)
                        .videoOption(
                                new VideoOption.Builder()
                                        .autoPlayPolicy(autoPlayPolicy)
                                        .build()
                        )
                        .build()
        );
    }

    @Override
    public void resumeVideo() {
        if (null != tapAdNative) {
            tapAdNative.resume();
        }
    }

    @Override
    public void startVideo() {
        // Start resumes the TapAdNative before starting this ad's playback. stopVideo mirrors this
        // order, pausing first and then stopping.
        if (null != tapAdNative) {
            tapAdNative.resume();
        }
        if (null != tapFeedAd) {
            tapFeedAd.startVideoPlay();
        }
    }

    @Override
    public void stopVideo() {
        if (null != tapAdNative) {
            tapAdNative.pause();
        }
        if (null != tapFeedAd) {
            tapFeedAd.stopVideoPlay();
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View convertView, List<View> clickViews, List<View> exposuredViews, View closeView) {

    }

}
