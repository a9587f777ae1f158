/*
 * Holds in-memory context for install sessions, keyed by session id, with a 24-hour lifetime per
 * entry. It also keeps one persisted snapshot of the latest save in SharedPreferences. getInstance
 * lazily creates a single shared store. save evicts expired entries, drops earlier sessions for
 * the same package, stores the new one, writes the snapshot and schedules PendingInstallCleaner.
 * remove and evictExpired cancel the cleaner once the map becomes empty, and get drops an expired
 * entry when it is read.
 */
package com.tapsdk.tapad.internal.install;

import android.content.Context;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.AppContext;
import com.tapsdk.tapad.PendingInstallCleaner;
import com.tapsdk.tapad.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Keeps the context of pending installs keyed by session id.
 *
 * <p>Entries expire after 24 hours.
 */
public final class PendingInstallStore {

    public static volatile PendingInstallStore instance;
    // Entries expire after 24 hours.
    public static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24);

    /**
     * A ConcurrentHashMap, so save, get, remove and eviction can run on different threads.
     * Removing entries while iterating over it does not throw.
     */
    public final ConcurrentHashMap<Integer, PendingInstall> pending = new ConcurrentHashMap<>();

    public static PendingInstallStore getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile field makes the fully constructed store visible
            // to other threads.
            synchronized (PendingInstallStore.class) {
                if (instance == null) {
                    instance = new PendingInstallStore();
                }
            }
        }
        return instance;
    }

    public static final class PendingInstall {
        public final int sessionId;
        public final String packageName;
        public final AdInfo adInfo;
        public final AdType adType;
        public final InstallController.InstallCallback callback;
        public final long createdAt;
        public final String source;
        public final boolean retry;

        public PendingInstall(int sessionId, String packageName, AdInfo adInfo, AdType adType,
                              InstallController.InstallCallback callback, String source, boolean retry) {
            this.sessionId = sessionId;
            this.packageName = packageName;
            this.adInfo = adInfo;
            this.adType = adType;
            this.callback = callback;
            // createdAt is taken at construction, not from startMillis, so expiry counts from when
            // save ran.
            this.createdAt = System.currentTimeMillis();
            this.source = source != null ? source : "unknown";
            this.retry = retry;
        }
    }

    public void save(int sessionId, String packageName, AdInfo adInfo, AdType adType,
                     InstallController.InstallCallback callback, long startMillis, String source, boolean retry) {
        // If this eviction empties the map it cancels the cleaner, but the schedule call at the
        // end of save starts it again.
        evictExpired();

        // Remove older entries for the same package.
        if (packageName != null && !packageName.isEmpty()) {
            // At most one session per package is kept: saving session 12 for a package that
            // already has session 7 removes 7. A null or empty package skips this step.
            Iterator<Map.Entry<Integer, PendingInstall>> it = pending.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, PendingInstall> entry = it.next();
                if (packageName.equals(entry.getValue().packageName)) {
                    it.remove();
                }
            }
        }

        PendingInstall pendingInstall = new PendingInstall(sessionId, packageName, adInfo, adType, callback, source, retry);
        pending.put(sessionId, pendingInstall);

        // Persist minimal metadata to SharedPreferences.
        if (packageName != null) {
            Context appContext = AppContext.context;
            if (appContext != null) {
                try {
                    // Keys are pkg, sid, st (startMillis), ts (source), tid, rid and adt. Each
                    // save overwrites pending_install_info, so only the most recent install is
                    // persisted. The write is skipped when AppContext.context is unset.
                    JSONObject json = new JSONObject();
                    json.put("pkg", packageName);
                    json.put("sid", sessionId);
                    json.put("st", startMillis);
                    json.put("ts", pendingInstall.source);
                    if (adInfo != null) {
                        json.put("tid", adInfo.trackId);
                        TrackBackData trackBackData = adInfo.trackBackData;
                        if (trackBackData != null) {
                            json.put("rid", trackBackData.requestId);
                        }
                    }
                    if (adType != null) {
                        json.put("adt", adType.name());
                    }
                    // apply writes asynchronously. A failure while building the JSON is logged,
                    // and the in-memory entry stays in place.
                    appContext.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE).edit()
                            .putString("pending_install_info", json.toString()).apply();
                } catch (Exception e) {
                    ErrorLogger.log(e, new StringBuilder("PendingInstallStore: Failed to save pending install: "));
                }
            }
        }

        // Schedule cleanup for the new pending install.
        PendingInstallCleaner.getInstance().schedule();
    }

    @Nullable
    public PendingInstall get(int sessionId) {
        PendingInstall pendingInstall = pending.get(sessionId);
        if (pendingInstall == null) {
            return null;
        }
        // Expiry is strict, so an entry exactly 24 hours old is still returned.
        if (System.currentTimeMillis() - pendingInstall.createdAt > EXPIRY_MILLIS) {
            pending.remove(sessionId);
            return null;
        }
        return pendingInstall;
    }

    /**
     * Removes and returns the entry for the given session.
     */
    @Nullable
    public PendingInstall remove(int sessionId) {
        PendingInstall removed = pending.remove(sessionId);
        if (removed != null) {
            // Cancel the cleaner job once no pending installs remain.
            if (pending.isEmpty()) {
                PendingInstallCleaner.getInstance().cancel();
            }
        }
        return removed;
    }

    public void evictExpired() {
        long now = System.currentTimeMillis();
        int evicted = 0;
        // Removing during this loop is allowed on ConcurrentHashMap. The cancel runs only if this
        // pass evicted something and left the map empty, so an already-empty map triggers no
        // cancel.
        for (Map.Entry<Integer, PendingInstall> entry : pending.entrySet()) {
            if (now - entry.getValue().createdAt > EXPIRY_MILLIS) {
                pending.remove(entry.getKey());
                evicted++;
            }
        }
        // If all pending installs are gone, cancel the cleaner job.
        if (evicted > 0 && pending.isEmpty()) {
            PendingInstallCleaner.getInstance().cancel();
        }
    }
}
