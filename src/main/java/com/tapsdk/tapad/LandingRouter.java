/*
 * Routes an ad click to a landing target: a deep link, a mini program launched reflectively
 * through the OpenSDK, the in-app BrowserActivity, a WebDialog fragment, or a plain ACTION_VIEW
 * intent. handleInteraction is the entry point. It picks the view or button InteractionInfo,
 * switches on interactionType, and falls from one opener to the next when an earlier one reports
 * failure, with openUri as the last resort. Outcomes are reported through MonitorUrlSender and
 * ObservabilityManager. The static browserRef is reset at the start of every handleInteraction
 * call and, in this class, written again only by openInnerBrowser.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.ui.views.web.BrowserActivity;
import com.tapsdk.tapad.internal.ui.views.web.WebDialog;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.WxMiniProgramInfo;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告落地路由工具类，根据广告互动信息打开深链、微信小程序、内置浏览器或 Web 弹窗。
 *
 * <p>同时维护最近一次内置浏览器对应回调的弱引用，供浏览器页返回时查询。
 */
public final class LandingRouter {
    // 最近一次内置浏览器对应的回调
    public static WeakReference<InteractionCallback> browserRef;

    /**
     * 通过 ACTION_VIEW 打开链接
     *
     * @param activity 活动上下文
     * @param uriStr   链接
     */
    public static ResultPair<Boolean, ? extends Exception> openUri(Activity activity, String uriStr) {
        // Null and empty strings are rejected before parsing, so callers get false with an
        // IllegalArgumentException rather than an intent with an empty data Uri.
        if (uriStr == null || uriStr.length() == 0) {
            return new ResultPair<>(false, new IllegalArgumentException("link is empty"));
        }
        // Any exception from parsing or startActivity, such as ActivityNotFoundException when no
        // app handles the scheme, is returned as the second value instead of thrown. The pair is
        // (true, null) only after startActivity returns normally.
        try {
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is started from the activity's base context rather than the activity
            // itself, so FLAG_ACTIVITY_NEW_TASK is required, since Android requires it when a
            // non-activity context starts an activity.
            Context context = activity.getBaseContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new ResultPair<>(true, null);
        } catch (Exception e) {
            return new ResultPair<>(false, e);
        }
    }

    /**
     * Returns false without showing anything when the activity is null or destroyed, when
     * landingUrl is null or empty, or when creating or showing the dialog throws. A null adInfo is
     * allowed and simply passes no landing headers.
     */
    public static boolean openWebPage(Activity activity, InteractionInfo interactionInfo,
                                      boolean isFullScreen, AdInfo adInfo) {
        if (activity != null && !activity.isDestroyed()) {
            if (TextUtils.isEmpty(interactionInfo.landingUrl)) {
                return false;
            }
            try {
                WebDialog webDialog = WebDialog.newInstance(interactionInfo.landingUrl, isFullScreen,
                        adInfo != null ? adInfo.getLandingHeaderListWrapper() : null, adInfo);
                // The listener is attached before show() so it is already in place when the dialog
                // first appears.
                webDialog.listener = new DialogClickListener(interactionInfo, activity, webDialog, adInfo);
                webDialog.show(activity.getFragmentManager(), WebDialog.TAG);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Synchronized on the class so concurrent clicks cannot interleave their writes to browserRef.
     * Type 2 opens the landing page and then tries a deep link. Type 4 tries a mini program, then
     * web fallbacks. Type 3 prefers the inner browser, then web fallbacks. Any other type, or a
     * missing InteractionInfo, does nothing. interactionCallback is used only on the type 3 path.
     */
    public static synchronized void handleInteraction(final Activity activity, boolean isClickView,
                                                      AdInfo adInfo, final InteractionCallback interactionCallback) {

        // Cleared first so a callback recorded by an earlier interaction is never returned for
        // this one.
        browserRef = null;

        // isClickView selects the view-area interaction over the button interaction. adInfo is
        // dereferenced here before any null check, so it must be non-null.
        InteractionInfo interactionInfo = isClickView ? adInfo.viewInteractionInfo : adInfo.btnInteractionInfo;
        if (interactionInfo == null) {
            return;
        }
        switch (interactionInfo.interactionType) {
            case 2:

                // On this path the landing page opens first with a null callback, so no usable
                // callback is recorded. Its result does not stop the deep-link attempt that
                // follows.
                String browserUrl = interactionInfo.deeplinkUrl;

                // 展示页
                openInnerBrowser(activity, adInfo, interactionInfo, null);

                // 仅在深链非空时跳转
                if (browserUrl != null && browserUrl.length() > 0) {

                    // DeepLink开始
                    try {
                        String tradeId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.tradeId : null;
                        String trackId = adInfo != null ? adInfo.trackId : null;

                        // Each telemetry call is wrapped in a catch-Throwable block so a tracking
                        // failure cannot stop the navigation that follows.
                        ObservabilityManager.getInstance().trackDeeplinkStart(tradeId, trackId, browserUrl);
                    } catch (Throwable ignored) {
                    }

                    // 交由中间页处理跳转
                    if (BridgeRegistry.navigationHandler != null) {
                        // The bridge message asks the registered navigation handler to route the
                        // link through an intermediate page, with source "dp". If the handler
                        // accepts, the success monitor URLs are sent and the method returns
                        // without calling openUri and without a trackDeeplinkSuccess event.
                        HashMap<String, Object> bridgeMessage = new HashMap<>();
                        bridgeMessage.put("intermediate_page_required", 1);
                        bridgeMessage.put("src", "dp");
                        bridgeMessage.put("link", browserUrl);

                        if (BridgeRegistry.navigationHandler.handleNavigationIfEligible(activity, bridgeMessage)) {

                            // 内部跳转成功
                            MonitorUrlSender.send(adInfo.dpSuccessMonitorUrlsList, (HashMap<String, String>) null, (List<DynamicHeader>) null);

                            return;
                        }
                    }

                    // Reached when no handler is registered or the handler declines, so the deep
                    // link goes straight to ACTION_VIEW.
                    ResultPair<Boolean, ? extends Exception> result = openUri(activity, browserUrl);

                    if (result.first) {
                        // 跳转成功
                        MonitorUrlSender.send(adInfo.dpSuccessMonitorUrlsList, (HashMap<String, String>) null, (List<DynamicHeader>) null);

                        try {
                            String tradeId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.tradeId : null;
                            String trackId = adInfo != null ? adInfo.trackId : null;

                            ObservabilityManager.getInstance().trackDeeplinkSuccess(tradeId, trackId, browserUrl);
                        } catch (Throwable ignored) {
                        }

                    } else {
                        // 跳转失败
                        Exception error = result.second;

                        // The failure monitor URLs are sent without extra params.
                        MonitorUrlSender.sendFailed(adInfo.dpFailedMonitorUrlsList, null);

                        try {
                            String tradeId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.tradeId : null;
                            String trackId = adInfo != null ? adInfo.trackId : null;

                            // The message from openUri's exception is reported, or "unknown" when
                            // no exception came back.
                            ObservabilityManager.getInstance().trackDeeplinkFailed(tradeId, trackId, browserUrl, error != null ? error.getMessage() : "unknown");
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return;

            case 4: {
                // The start time is taken before reflection and the install check, so
                // launch_duration covers the whole OpenSDK attempt; for example, a start at 1000
                // ms and success seen at 1250 ms gives 250.
                final long launchStartTime = System.currentTimeMillis();

                final String tradeId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.tradeId : null;
                final String trackId = adInfo != null ? adInfo.trackId : null;

                // 获取小程序参数
                final WxMiniProgramInfo wxMiniProgramInfo = interactionInfo.wxMiniProgramInfo;
                String oriId = null;
                String userName = null;
                String path = null;
                String deeplinkUrl = null;

                // The fields are copied out for telemetry only; deeplinkUrl holds the packageName
                // field. Without a WxMiniProgramInfo all four stay null, the OpenSDK branch is
                // skipped, and control goes directly to the landingType switch.
                if (wxMiniProgramInfo != null) {
                    oriId = wxMiniProgramInfo.appId;
                    userName = wxMiniProgramInfo.userName;
                    path = wxMiniProgramInfo.path;
                    deeplinkUrl = wxMiniProgramInfo.packageName;
                }

                // 参数完整且宿主包名一致时通过 OpenSDK 启动小程序
                if (wxMiniProgramInfo != null
                        && !TextUtils.isEmpty(wxMiniProgramInfo.appId)
                        && !TextUtils.isEmpty(interactionInfo.wxMiniProgramInfo.userName)
                        && TextUtils.equals(activity.getApplicationContext().getPackageName(), interactionInfo.wxMiniProgramInfo.packageName)) {

                    // 小程序启动埋点
                    ObservabilityManager.getInstance().trackMiniProgramLaunch(tradeId, trackId, oriId, userName, path, deeplinkUrl, "OPEN_SDK");

                    // The OpenSDK branch runs only with a non-empty appId and userName and when
                    // packageName equals this app's own package name. launched stays false unless
                    // sendReq returns without throwing.
                    boolean launched = false;
                    try {
                        // 通过反射调用 OpenSDK
                        Object wxApi = WXAPIFactory.class.getDeclaredMethod("createWXAPI", Context.class, String.class)
                                .invoke(null, activity, interactionInfo.wxMiniProgramInfo.appId);

                        // 查看是否安装了微信并校验签名
                        boolean wxInstalled = false;
                        // Installation is checked by reading the com.tencent.mm package with its
                        // signatures and passing them to SignatureUtil.isValid. A missing package
                        // throws NameNotFoundException, which is caught here, leaving wxInstalled
                        // false so no launch is attempted.
                        try {
                            if (wxApi != null) {
                                PackageInfo pi = activity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
                                wxInstalled = pi != null && SignatureUtil.isValid(pi.signatures);
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        } catch (Throwable e) {
                            TapADLogger.e("WXUtil isWXInstalledThroughOpenSDK error:" + e.getMessage());
                        }

                        if (wxInstalled) {
                            IWXAPI.class.getDeclaredMethod("sendReq", BaseReq.class);

                            // The request is built reflectively: userName and path come from
                            // WxMiniProgramInfo, and miniprogramType is set to 0.
                            Object req = WXLaunchMiniProgram.Req.class.newInstance();
                            WXLaunchMiniProgram.Req.class.getDeclaredField("userName").set(req, userName);
                            WXLaunchMiniProgram.Req.class.getDeclaredField("path").set(req, path);
                            WXLaunchMiniProgram.Req.class.getDeclaredField("miniprogramType").setInt(req, 0);

                            // Any reflective failure, including an exception thrown inside
                            // sendReq, lands in the outer catch and leaves launched false, which
                            // leads to the fallback below.
                            IWXAPI.class.getDeclaredMethod("sendReq", BaseReq.class).invoke(wxApi, req);
                            launched = true;
                        }
                    } catch (Exception error) {
                        // 打开失败，走schemeUrl链接
                        ErrorLogger.log(error, new StringBuilder("Launch miniProgram error:"));
                    }

                    if (launched) {
                        // 成功
                        HashMap<String, String> params = new HashMap<>();
                        // open_mode "1" marks the OpenSDK route in the monitor params. Monitor
                        // URLs are sent only when the list is non-empty.
                        params.put("open_mode", String.valueOf(1));

                        if (adInfo != null && adInfo.openDeeplinkMonitorUrls != null && adInfo.openDeeplinkMonitorUrls.size() > 0) {
                            MonitorUrlSender.send(adInfo.openDeeplinkMonitorUrls, params, adInfo.getOpenDeepLinkMonitorHeaderListWrapper());
                        }

                        // 发送小程序启动耗时
                        long launchDuration = System.currentTimeMillis() - launchStartTime;
                        // The duration event is sent only when observability is enabled, and a
                        // failure there is only logged, so the method still returns after a
                        // successful launch.
                        ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
                        if (observabilityManager.enabled) {
                            try {
                                observabilityManager.trackEvent("ab4dbc55",
                                        new EventParamsBuilder().tradeId(tradeId).trackId(trackId)
                                                .put(launchDuration, "launch_duration")
                                                .put("OPEN_SDK", "open_mini_program_mode")
                                                .extras((Map) null).build());
                            } catch (Exception e) {
                                TapADLogger.e("ObservabilityManager: Error tracking miniprogram_launch_success", e);
                            }
                        }
                        return;
                    }

                    // Reached only when the OpenSDK branch ran but did not launch. When that
                    // branch was skipped, no fallback event is recorded here.
                    ObservabilityManager.getInstance().trackLaunchFallback(tradeId, trackId, "opensdk_launch_failed", "try_scheme_url");
                }

                // landingType 1 and 2 try the WebDialog, with 2 in full screen. Any other value,
                // or a WebDialog that fails, ends in openUri on landingUrl, and openUri's result
                // is not inspected.
                switch (interactionInfo.landingType) {
                    case 1:
                    case 2:
                        // 小程序未唤起，走schemeURL打开逻辑
                        boolean shouldTryH5 = true;
                        boolean fullScreen = false;

                        // 发送数据
                        ObservabilityManager.getInstance().trackMiniProgramLaunch(tradeId, trackId, oriId, userName, path, deeplinkUrl, "SCHEME_URL");

                        if (interactionInfo.landingType == 2) {
                            fullScreen = true;
                        }

                        // shouldTryH5 becomes false only when openWebPage reports success.
                        if (openWebPage(activity, interactionInfo, fullScreen, adInfo)) {
                            shouldTryH5 = false;
                        }

                        if (shouldTryH5) {
                            // 记录Fallback，按照普通链接打开逻辑处理
                            ObservabilityManager.getInstance().trackLaunchFallback(tradeId, trackId, "scheme_launch_failed", "open_h5");

                            openUri(activity, interactionInfo.landingUrl);
                        }
                        return;
                    default:
                        // 未知落地类型
                        ObservabilityManager.getInstance().trackLaunchFallback(tradeId, trackId, "unsupported_landing_type", "open_h5");

                        openUri(activity, interactionInfo.landingUrl);
                        return;
                }
            }
            // openInnerBrowser accepts only landingType 1 with a non-empty landingUrl and the
            // remote flag on, and only then is the caller's callback recorded.
            case 3: {
                // 优先使用内置浏览器
                if (openInnerBrowser(activity, adInfo, interactionInfo, interactionCallback)) {
                    return;
                }

                int landingType = interactionInfo.landingType;
                // Types other than 1 and 2 go straight to openUri without telemetry. For 1 and 2,
                // the mini-program fields are logged as a SCHEME_URL launch although no OpenSDK
                // attempt is made in this branch.
                if (landingType != 1 && landingType != 2) {
                    openUri(activity, interactionInfo.landingUrl);
                    return;
                }

                boolean isFullScreen = false;
                final String tradeId = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.tradeId : null;
                final String trackId = adInfo != null ? adInfo.trackId : null;

                // 获取参数
                final WxMiniProgramInfo wxMiniProgramInfo = interactionInfo.wxMiniProgramInfo;
                String oriId = null;
                String userName = null;
                String path = null;
                String deeplinkUrl = null;

                if (wxMiniProgramInfo != null) {
                    oriId = wxMiniProgramInfo.appId;
                    userName = wxMiniProgramInfo.userName;
                    path = wxMiniProgramInfo.path;
                    deeplinkUrl = wxMiniProgramInfo.packageName;
                }

                // 发送数据
                ObservabilityManager.getInstance().trackMiniProgramLaunch(tradeId, trackId, oriId, userName, path, deeplinkUrl, "SCHEME_URL");

                if (interactionInfo.landingType == 2) {
                    isFullScreen = true;
                }

                // A landingType 1 reaching here means the inner browser refused it, for instance
                // with the remote flag off. With an empty landingUrl, both openWebPage and the
                // final openUri fail.
                if (openWebPage(activity, interactionInfo, isFullScreen, adInfo)) {
                    return;
                }

                // 发送失败埋点，按照普通链接打开逻辑处理
                ObservabilityManager.getInstance().trackLaunchFallback(tradeId, trackId, "scheme_launch_failed", "open_h5");

                openUri(activity, interactionInfo.landingUrl);

                return;
            }
            default:
                return;
        }
    }

    /**
     * Opens url either in a WebDialog or through ACTION_VIEW, depending on the ad's default web
     * open mode. A null adInfo counts as mode 0, the dialog. Returns false for a null or destroyed
     * activity or a null or empty url.
     */
    public static boolean openWebOrBrowser(Activity activity, String url, AdInfo adInfo) {

        int dialogOpenMode = adInfo != null ? adInfo.getDefaultOpenWebMode() : 0;

        if (activity != null && !activity.isDestroyed() && url != null && url.length() != 0) {
            try {
                if (dialogOpenMode == 0) {
                    WebDialog webDialog = WebDialog.newInstance(url, adInfo);
                    webDialog.listener = new WebDialogListener(activity, url, webDialog);
                    webDialog.show(activity.getFragmentManager(), WebDialog.TAG);
                } else {
                    openUri(activity, url);
                }
                // In the openUri branch, true is returned whatever openUri's result. false comes
                // only from the guards or from an exception on the dialog path.
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Starts BrowserActivity for landingType 1 with a non-empty landingUrl when either remote flag
     * is 1, and returns false otherwise with no side effects. adInfo is put in the bundle as a
     * Parcelable and must be non-null because getInnerWebViewIsSelf is called on it.
     */
    public static boolean openInnerBrowser(Activity activity, AdInfo adInfo, InteractionInfo interactionInfo, InteractionCallback interactionCallback) {

        int type = interactionInfo.landingType;
        String landingUrl = interactionInfo.landingUrl;

        // The first flag defaults to 1 and the second to 0, so without remote values the new inner
        // browser is on. It is off only when the first flag is not 1 and the second is not 1.
        Boolean isNewInnerBrowser = ((Integer) RemoteConfig.get("event_flag_is_new_inner_browser", Integer.class, 1)).intValue() == 1
                || ((Integer) RemoteConfig.get("event_flag_is_new_inner_browser_v2", Integer.class, 0)).intValue() == 1;

        if (type == 1 && !TextUtils.isEmpty(landingUrl) && isNewInnerBrowser) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("data", adInfo);
            bundle.putString("landing_url", landingUrl);
            bundle.putInt("call_process_id", android.os.Process.myPid());
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtras(bundle);

            // 记录当前的回调
            if (adInfo.getInnerWebViewIsSelf() == 1) {
                // The callback is held weakly, so browserRef does not keep its owner alive and a
                // reader may find it cleared. It is recorded only when getInnerWebViewIsSelf() is
                // 1, and a null callback is wrapped as-is.
                browserRef = new WeakReference<>(interactionCallback);
            }

            // Started from the activity itself, so unlike openUri no NEW_TASK flag is needed.
            activity.startActivity(intent);
            return true;
        }

        return false;
    }
}
