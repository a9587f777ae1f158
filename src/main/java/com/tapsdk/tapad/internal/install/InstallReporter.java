/*
 * Reports a completed package install for an ad. InstallRequest is an immutable value built
 * through its Builder, which either takes fields set directly or copies them from a
 * PersistedInstallStore.Record found after a restart. reportInstall clears the persisted record
 * and fires the installed monitor URLs. It then logs an install event in one of two shapes, tracks
 * the install, and finally invokes the callback with true.
 */
package com.tapsdk.tapad.internal.install;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.EventTracker;
import com.tapsdk.tapad.InstallEventLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.MonitorUrlSender;

public final class InstallReporter {

    public static final class InstallRequest {
        @NonNull
        public final String packageName;
        @Nullable
        public final String appName;
        @Nullable
        public final String filePath;
        @Nullable
        public final AdInfo adInfo;
        @Nullable
        public final AdType adType;
        @Nullable
        public final InstallController.InstallCallback callback;
        /**
         * Time from install start to detection. When set through applyRestartInfo, it is the
         * current wall-clock time minus the record's startTime.
         */
        public final long elapsedMillis;
        @NonNull
        public final String detectionReason;
        @Nullable
        public final String source;
        public final boolean retry;

        public InstallRequest(@NonNull Builder builder) {
            this.packageName = builder.packageName;
            this.appName = builder.appName;
            this.filePath = builder.filePath;
            this.adInfo = builder.adInfo;
            this.adType = builder.adType;
            this.callback = builder.callback;
            this.elapsedMillis = builder.elapsedMillis;
            this.detectionReason = builder.detectionReason;
            this.source = builder.source;
            this.retry = builder.retry;
        }

        /**
         * Fields are public and assigned directly. detectionReason defaults to "unknown", and
         * build checks only packageName.
         */
        public static final class Builder {
            public String packageName;
            public String appName;
            public String filePath;
            public AdInfo adInfo;
            public AdType adType;
            public InstallController.InstallCallback callback;
            public long elapsedMillis;
            public String source;
            public boolean retry;
            public String detectionReason = "unknown";
            public String restartCheck = "unknown";

            /**
             * Maps the record's fields as stored: requestId goes to appName, taskId to filePath
             * and timestamp to source. An adType string that matches no AdType constant leaves
             * adType null, which reportInstall treats as InterstitialAd. For example, startTime
             * 1000 and a current time of 61000 give elapsedMillis 60000.
             */
            public Builder applyRestartInfo(@NonNull PersistedInstallStore.Record pending) {
                this.packageName = pending.packageName;
                this.appName = pending.requestId;
                this.filePath = pending.taskId;

                this.adType = null;
                if (pending.adType != null) {
                    try {
                        this.adType = AdType.valueOf(pending.adType);
                    } catch (IllegalArgumentException ignored) {
                    }
                }

                this.elapsedMillis = System.currentTimeMillis() - pending.startTime;
                this.detectionReason = "restart_detection";
                this.source = pending.timestamp;
                this.restartCheck = "restart_check";
                return this;
            }

            @NonNull
            public InstallRequest build() {
                // A null or empty packageName fails with IllegalArgumentException, because
                // reportInstall keys the persisted-record clear on it.
                if (packageName == null || packageName.isEmpty()) {
                    throw new IllegalArgumentException("packageName is required");
                }
                return new InstallRequest(this);
            }
        }
    }

    public static void reportInstall(@NonNull InstallRequest request) {
        // The persisted pending record for this package is cleared before any monitoring or
        // logging runs.
        PersistedInstallStore.clearIfPackage(request.packageName);

        AdInfo adInfo = request.adInfo;
        if (adInfo != null && adInfo.installedMonitorUrls != null && !adInfo.installedMonitorUrls.isEmpty()) {
            int urlCount = adInfo.installedMonitorUrls.size();
            MonitorUrlSender.getInstance().send(adInfo.installedMonitorUrls, null, adInfo.getInstalledMonitorHeaderListWrapper());
        }

        // Ads with trackBackData get the full ad event, with a null adType treated as
        // InterstitialAd. Otherwise an event is logged only when appName or filePath is known, and
        // with neither, no event is logged.
        if (request.adInfo != null && request.adInfo.trackBackData != null) {
            InstallEventLogger.logEvent(request.adInfo, request.adType != null ? request.adType : AdType.InterstitialAd,
                    request.packageName, request.elapsedMillis, request.detectionReason, request.source, request.retry);
        } else if (request.appName != null || request.filePath != null) {
            InstallEventLogger.logEvent(request.appName, request.filePath, request.packageName,
                    request.elapsedMillis, request.detectionReason, request.source);
        }

        // Tracking and the callback are each wrapped in their own try, so a failure in one does
        // not stop the other. The callback always receives true.
        try {
            EventTracker.getInstance().track(request.appName, request.filePath, request.packageName);
        } catch (Throwable t) {
            String msg = t.getMessage();
        }

        if (request.callback != null) {
            try {
                request.callback.onResult(true);
            } catch (Exception e) {
                String msg = e.getMessage();
            }
        }
    }
}
