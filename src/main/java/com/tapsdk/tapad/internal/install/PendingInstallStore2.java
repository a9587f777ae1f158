/*
 * Reads and clears a single pending-install record kept as a JSON string under one key of the
 * tapad_pending_install SharedPreferences file. loadPending parses that record into an immutable
 * PendingInstall, clearPending removes the key, and clearIfPackage loads first and clears only
 * when the stored package name matches. All three use the shared AppContext.context and return
 * without effect, or with null, while it is unset.
 */
package com.tapsdk.tapad.internal.install;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.tapsdk.tapad.AppContext;
import com.tapsdk.tapad.ErrorLogger;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 待安装信息存储（SP 持久化）
 * 
 * 职责：
 * 1. 读取持久化的待安装包名、任务ID等关键信息
 * 2. 清除待安装信息
 * 
 * 注意：
 * - 仅保存当前安装，单个PendingInstall对象，非集合
 */
public final class PendingInstallStore2 {
    // SP键名（仅保存当前待安装的一条，非集合）
    private static final String PREF_KEY_PENDING_INSTALL = "pending_install_info";
    public static final int FLAGS = 0;
    
    // Pending超时时间：24小时
    public static final long PENDING_TIMEOUT_MS = TimeUnit.HOURS.toMillis(24);
    
    /**
     * 待安装信息（从SP中的JSON读取）
     */
    public static final class PendingInstall {
        /**
         * When built by loadPending, packageName is never null or empty, while the other string
         * fields may be null, startTime is 0 if absent, and timestamp falls back to "unknown".
         */
        public final String packageName;      // 检测包名，用于标识安装目标
        public final String taskId;           // 任务ID
        public final String requestId;        // 请求ID
        public final String adType;           // 广告类型
        public final long startTime;          // 开始时间
        public final String timestamp;        // 时间戳，缺省为 "unknown"
        
        public PendingInstall(String packageName, String taskId, String requestId, String adType, 
                      long startTime, String timestamp) {
            this.packageName = packageName;
            this.taskId = taskId;
            this.requestId = requestId;
            this.adType = adType;
            this.startTime = startTime;
            this.timestamp = timestamp;
        }
        
    }
    
    /**
     * 清除待安装信息
     */
    public static void clearPending() {
        Context context = AppContext.context;
        if (context == null) return;
        
        // apply writes asynchronously, so the removal is visible to later reads in this process at
        // once but may reach disk later.
        context.getSharedPreferences("tapad_pending_install", Context.MODE_PRIVATE)
                .edit()
                .remove(PREF_KEY_PENDING_INSTALL)
                .apply();
    }
    
    /**
     * 加载待安装信息
     * 
     * <p>流程：</p>
     * <ol>
     *   <li>从SP读取JSON</li>
     *   <li>要求JSON中包含pkg字段</li>
     *   <li>构建PendingInstall对象</li>
     * </ol>
     * 
     * @return 待安装信息，如果不存在或不完整则返回null
     */
    @Nullable
    public static PendingInstall loadPending() {
        Context context = AppContext.context;
        if (context == null) return null;
        
        try {
            SharedPreferences sp = context.getSharedPreferences(
                    "tapad_pending_install", Context.MODE_PRIVATE);
            String infoJson = sp.getString(PREF_KEY_PENDING_INSTALL, null);
            
            if (infoJson == null || infoJson.isEmpty()) {
                return null;
            }
            
            JSONObject obj = new JSONObject(infoJson);
            // With a null fallback, a missing "pkg" key yields null, which together with an empty
            // value makes the whole record count as absent.
            String packageName = obj.optString("pkg", null);
            
            // pkg 是必需的
            if (packageName == null || packageName.isEmpty()) {
                return null;
            }
            
            String taskId = obj.optString("tid", null);
            String requestId = obj.optString("rid", null);
            String adType = obj.optString("adt", null);
            // Stored keys are abbreviated; for {"pkg":"com.example.game","st":1000} the result has
            // taskId, requestId and adType null, startTime 1000 and timestamp "unknown".
            long startTime = obj.optLong("st", 0);
            String timestamp = obj.optString("ts", "unknown");
            return new PendingInstall(packageName, taskId, requestId, adType, startTime, timestamp);
        } catch (Exception e) {
            // Malformed JSON is logged and reported as no pending install; the stored string
            // itself is left untouched.
            ErrorLogger.logError(e, new StringBuilder("PendingInstallStore: Failed to load pending install: "));
            return null;
        }
    }

    
    /**
     * 清空指定包名的待安装信息
     * 
     * @param expectedPackageName 预期的包名（用于验证）
     */
    public static void clearIfPackage(@Nullable String expectedPackageName) {
        // A null or empty expected name returns before anything is read, so it can never clear the
        // record.
        if (expectedPackageName == null || expectedPackageName.isEmpty()) return;
        
        PendingInstall pending = loadPending();
        if (pending == null) return;
        
        // 验证包名匹配，才清空（防止清错）
        if (expectedPackageName.equals(pending.packageName)) {
            // On a mismatch the stored record stays in place for the install it belongs to.
            clearPending();
        }
    }
}
