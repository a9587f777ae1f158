/*
 * Starts installation of a downloaded ad APK and chooses, on each call, between a PackageInstaller
 * session and a translucent stub Activity. startInstall picks an application Context and throttles
 * repeat calls through the static lastAttemptMillis. It then asks shouldUsePackageInstaller, which
 * combines a remote-config switch, the API level and the vendor-ROM check done by isMiuiDevice.
 * The session branch goes through checkPermissionAndInstall, which may open the unknown-sources
 * settings screen instead, and then through tryPackageInstaller on the main thread. Any failure
 * there is logged and falls back to startInstallActivity, and reportInstallStart sends start
 * monitoring before the session is attempted.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.InstallEventLogger;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.RemoteConfig;
import com.tapsdk.tapad.PackageChecker;
import com.tapsdk.tapad.NavigationBridge;
import com.tapsdk.tapad.AppContext;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;
import com.tapsdk.tapad.MainThreadExecutor;
import com.tapsdk.tapad.MonitorUrlSender;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Dispatcher for APK installation that chooses between two strategies:
 *
 * <ul>
 *   <li>PackageInstaller API (enabled by remote configuration, with a MIUI fallback).</li>
 *   <li>Legacy installation Activity.</li>
 * </ul>
 */
public final class InstallController {

    /**
     * A weak reference, so this object does not keep the Activity reachable. It is null for the
     * Context constructor, and startInstallActivity then launches from the ctx argument.
     */
    public final WeakReference<Activity> activityRef;
    public final File apkFile;
    public final AdInfo adInfo;
    public final AdType adType;
    /**
     * Records where the install was triggered. It is passed to PackageInstallerHelper.install and
     * to the start event logged by reportInstallStart.
     */
    public final String source;
    // Context used when no Activity is available.
    public final Context context;
    /**
     * Callback receiving the result of the install flow.
     */
    public interface InstallCallback {
        /**
         * InstallReporter.reportInstall invokes this with true once an install is reported. Here
         * the callback is only handed on to PackageInstallerHelper.install or to the stub Activity
         * intent, and the dedup and settings-screen paths never call it.
         */
        void onResult(boolean launched);
    }
    // Time of the most recent install attempt, used for deduplication.
    public static volatile long lastAttemptMillis = -1L;

    /**
     * context stays null here, so Context lookups fall back to AppContext or the Activity. A null
     * adType becomes InterstitialAd and a null source becomes "video_page".
     */
    public InstallController(Activity activity, File apkFile, AdInfo adInfo, @Nullable AdType adType,
                             @Nullable String source) {
        this.activityRef = new WeakReference<>(activity);
        this.apkFile = apkFile;
        this.adInfo = adInfo;
        this.context = null;
        this.adType = (adType == null) ? AdType.InterstitialAd : adType;
        this.source = (source == null) ? "video_page" : source;
    }

    /**
     * activityRef is null, so startInstallActivity always launches with FLAG_ACTIVITY_NEW_TASK
     * from the given context. adType is fixed to InterstitialAd and source to "notification".
     */
    public InstallController(Context context, File apkFile, AdInfo adInfo) {
        this.activityRef = null;
        this.apkFile = apkFile;
        this.adInfo = adInfo;
        this.context = context;
        this.adType = AdType.InterstitialAd;
        this.source = "notification";
    }

    /**
     * Reads the MIUI optimization system property, returning {@code defaultValue} if it cannot be read.
     */
    public static boolean readMiuiOptimization(boolean defaultValue) {
        try {
            // SystemProperties is a hidden framework class, so it is reached by reflection. Any
            // failure, such as a missing class or method or a wrong return type, leaves
            // defaultValue as passed.
            defaultValue = (Boolean) Class.forName("android.os.SystemProperties")
                    .getDeclaredMethod("getBoolean", String.class, boolean.class)
                    .invoke(null, "persist.sys.miui_optimization", defaultValue);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Reads a system property by reflection. A missing key and a reflection failure both yield an
     * empty string, which isMiuiDevice treats as absent.
     */
    private static String readSystemProperty(String key) {
        String value = "";
        try {
            value = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
        } catch (Exception ignored) {
        }
        return value;
    }

    // MIUI check: Build.MANUFACTURER + ro.miui.ui.version.name.
    private static boolean isMiuiDevice() {
        String manufacturer = Build.MANUFACTURER;
        // A manufacturer match short-circuits. Otherwise any non-empty ro.miui.ui.version.name
        // also counts, which covers devices reporting a different manufacturer.
        if ("Xiaomi".equalsIgnoreCase(manufacturer) || "Redmi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return !TextUtils.isEmpty(readSystemProperty("ro.miui.ui.version.name"));
    }

    public void startInstall(@Nullable InstallCallback callback) {
        // Calls are throttled through the static lastAttemptMillis, which all instances share.
        // With a first call at elapsedRealtime 10000, a second call at 10300 is 300 ms later, is
        // not over 500, and is dropped without invoking the callback. elapsedRealtime is
        // monotonic, so wall-clock changes do not affect the window.
        int myPid = android.os.Process.myPid();
        long myTid = Thread.currentThread().getId();

        // Prevent duplicate install flows from being triggered within a short window.
        if (lastAttemptMillis == -1L || (SystemClock.elapsedRealtime() - lastAttemptMillis) > 500L) {
            myPid = android.os.Process.myPid();
            myTid = Thread.currentThread().getId();
            // The timestamp is set before any install work, so a call that later fails still
            // blocks further attempts for 500 ms.
            lastAttemptMillis = SystemClock.elapsedRealtime();

            // Prefers the process-wide AppContext, then the constructor Context, then a
            // still-reachable Activity, always taking its application Context. The result is null
            // only when all three are unavailable.
            Context ctx = AppContext.context != null
                    ? AppContext.context.getApplicationContext()
                    : (context != null ? context.getApplicationContext()
                    : (activityRef != null && activityRef.get() != null ? activityRef.get().getApplicationContext() : null));

            boolean usePackageInstaller = false;

            if (shouldUsePackageInstaller()) {
                // The PackageInstaller path needs a context, ad info and an APK file.
                if (ctx != null && adInfo != null && apkFile != null) {
                    try {
                        apkFile.getAbsolutePath().equals(apkFile.getCanonicalPath());
                    } catch (Exception ignored) {
                    }
                    usePackageInstaller = true;
                }
            }

            // If the switch is off or ctx, adInfo or apkFile is missing, the flow goes straight to
            // the stub Activity, which tolerates a null ctx.
            if (usePackageInstaller) {
                checkPermissionAndInstall(ctx, callback);
            } else {
                startInstallActivity(ctx, callback);
            }
        }
    }

    /**
     * Returns whether the PackageInstaller API path should be used.
     */
    private boolean shouldUsePackageInstaller() {
        // The switch defaults to 0 when absent. Only the values 1 and 2 enable the session path,
        // and this method treats them the same.
        int switchValue = (Integer) RemoteConfig.getInstance().get("package_installer_install_switch", Integer.class, 0);
        if (switchValue == 1 || switchValue == 2) {
            // Below the level checked by isLollipopOrLater, the legacy Activity is always used.
            if (PackageInstallerHelper.isLollipopOrLater()) {
                boolean isMiui = isMiuiDevice();
                if (isMiui) {
                    boolean miuiOptimizationEnabled;
                    if (isMiuiDevice()) {
                        // The default handed to readMiuiOptimization is true unless ro.miui.cts is
                        // "1". So when the optimization property cannot be read, a device with
                        // ro.miui.cts "1" keeps the session path and any other device falls back.
                        miuiOptimizationEnabled = readMiuiOptimization(!"1".equals(readSystemProperty("ro.miui.cts")));
                    } else {
                        miuiOptimizationEnabled = false;
                    }

                    // Fall back to the legacy path when MIUI optimization is enabled.
                    if (miuiOptimizationEnabled) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false; // Disabled by remote configuration.
        }
    }

    /**
     * Checks whether the PackageInstaller API can be used and falls back to the legacy Activity if not.
     */
    public void checkPermissionAndInstall(Context ctx, InstallCallback callback) {
        // Android O (API 26)+: open the settings page for installing unknown apps if not allowed yet.
        if (!PackageInstallerHelper.canInstallUnknownApps(ctx)) {
            // The app may not install unknown apps here. On O and later the settings screen opens
            // and the flow ends with no install and no callback, so the user must trigger
            // startInstall again. Below O, or when the screen fails to open, the stub Activity
            // takes over.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + ctx.getPackageName()));
                    // The ctx that startInstall supplies is an application Context, which can
                    // start an Activity only in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                    return;
                } catch (Exception e) {
                    TapADLogger.e("InstallController: Failed to open permission settings: " + e.getMessage());
                    // Fall through to the legacy Activity as a final fallback.
                }
            }
            startInstallActivity(ctx, callback);
        } else {
            // Session work is moved onto the main thread through MainThreadExecutor.runOnMain.
            MainThreadExecutor.runOnMain(() -> tryPackageInstaller(ctx, callback));
        }
    }

    /**
     * Attempts to install the APK through PackageInstaller and falls back to the legacy Activity path otherwise.
     */
    private void tryPackageInstaller(Context ctx, InstallCallback callback) {
        try {
            // Start monitoring is sent before the session is created, so it is reported even when
            // the session then fails and falls back.
            reportInstallStart();

            PackageInstallerHelper.InstallResult result =
                    PackageInstallerHelper.install(ctx, apkFile, adInfo, adType, callback, source);

            // A failed result is logged as pkg_session_create_fail with its error code and
            // message, and the stub Activity is then tried. On success nothing further happens
            // here.
            if (!result.success) {
                InstallEventLogger.logEvent(adInfo, adType, result.errorCode, result.message, "pkg_session_create_fail", null, null, false, "install_controller");

                // The fallback is posted rather than run inline, so the Activity launch happens
                // after the current main-thread task returns.
                MainThreadExecutor.post(() -> retryInstallActivity(ctx, callback));
            }
        } catch (Throwable e) {
            TapADLogger.e("InstallController: PackageInstaller exception: " + e.getMessage());
            if (adInfo != null) {
                long spaceIdValue = adInfo.spaceId;
                int sampleRatioInstall = adInfo.sampleRatioInstall;
            }

            // Builds a detail such as {"exception":"...","ref":"package_installer"}. If building
            // the JSON fails, the plain tag open_container_fail is logged as the message instead.
            String errorDetails = null;
            try {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("exception", e.getMessage());
                json.put("ref", "package_installer");
                errorDetails = json.toString();
            } catch (Throwable ignored) {
            }
            InstallEventLogger.logEvent(adInfo, adType, 0, (errorDetails != null ? errorDetails : "open_container_fail"), "open_container_fail", null, null, false, "install_controller");

            MainThreadExecutor.post(() -> openContainerFallback(ctx, callback));
        }
    }

    /**
     * Both retryInstallActivity and openContainerFallback just open the stub Activity. They are
     * posted separately for the session-failure case and the exception case.
     */
    private void retryInstallActivity(Context ctx, InstallCallback callback) {
        startInstallActivity(ctx, callback);
    }

    private void openContainerFallback(Context ctx, InstallCallback callback) {
        startInstallActivity(ctx, callback);
    }

    /**
     * Opens the intermediate installation / open-app Activity.
     */
    public void startInstallActivity(@Nullable Context ctx, InstallCallback callback) {
        try {
            // When a handler is registered and ctx is present, NavigationBridge.handler gets
            // intermediate_page_required=1 and src=install before the stub is launched.
            if (NavigationBridge.handler != null && ctx != null) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("intermediate_page_required", 1);
                extras.put("src", "install");
                NavigationBridge.handler.handleNavigationIfEligible(ctx, extras);
            }

            // A live Activity that is not destroyed launches the stub from its own task. Otherwise
            // the ctx path needs FLAG_ACTIVITY_NEW_TASK, and with a null ctx nothing starts and
            // nothing is logged.
            if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed()) {
                Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(activityRef.get(), apkFile, adInfo, callback, adType);
                activityRef.get().startActivity(intent);
            } else {
                Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(ctx, apkFile, adInfo, callback, adType);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (ctx != null) {
                    ctx.startActivity(intent);
                }
            }
        } catch (Throwable e) {
            TapADLogger.e("InstallController: Failed to start install activity: " + e.getMessage());
            if (adInfo != null) {
                long spaceIdValue = adInfo.spaceId;
                int sampleRatioInstall = adInfo.sampleRatioInstall;
            }

            // A launch failure is logged as open_container_fail with ref "activity". The callback
            // is not invoked on this path.
            String errorDetails = null;
            try {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("exception", e.getMessage());
                json.put("ref", "activity");
                errorDetails = json.toString();
            } catch (Throwable ignored) {
            }
            InstallEventLogger.logEvent(adInfo, adType, 0, (errorDetails != null ? errorDetails : "open_container_fail"), "open_container_fail", null, null, false, "install_controller");
        }
    }

    public void reportInstallStart() {
        // With no adInfo, neither monitor URLs nor the start event are sent.
        if (adInfo == null) {
            return;
        }
        if (adInfo.installStartMonitorUrls != null && !adInfo.installStartMonitorUrls.isEmpty()) {
            MonitorUrlSender.getInstance().send(adInfo.installStartMonitorUrls, null, adInfo.getInstallStartMonitorHeaderListWrapper());
        }

        boolean appAlreadyInstalled = false;

        // appAlreadyInstalled stays false when the package name is missing or no Context can be
        // found, so an unknown state is reported as not installed.
        if (adInfo != null && adInfo.appInfo != null && adInfo.appInfo.packageName != null) {
            Context ctx = AppContext.context != null
                    ? AppContext.context.getApplicationContext()
                    : (context != null ? context.getApplicationContext()
                    : (activityRef != null && activityRef.get() != null ? activityRef.get().getApplicationContext() : null));

            if (ctx != null) {
                appAlreadyInstalled = PackageChecker.check(ctx, adInfo.appInfo.packageName);
            }
        }

        // A missing APK file object is reported as path "unknown" with size 0. File.length also
        // returns 0 for a path that does not exist.
        String apkPath = apkFile != null ? apkFile.getAbsolutePath() : "unknown";
        long apkSize = apkFile != null ? apkFile.length() : 0;
        InstallEventLogger.logEvent(adInfo, adType, apkPath, apkSize, source, appAlreadyInstalled);
    }
}
