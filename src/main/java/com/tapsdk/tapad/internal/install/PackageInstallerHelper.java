/*
 * Installs a downloaded APK through the platform PackageInstaller session API and reports the
 * outcome as an InstallResult instead of throwing. install checks its inputs, registers the shared
 * result receiver while a static flag is unset, creates a session, hands the session id and ad
 * details to PendingInstallStore, streams the file into the session, and commits it with a
 * broadcast PendingIntent that carries the session id. The real install outcome arrives later on
 * that broadcast; the returned result only says whether the commit reached the system. The
 * remaining static methods are standalone cleanup and capability checks for callers.
 */
package com.tapsdk.tapad.internal.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.PackageChecker;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 安装能力工具类
 * 
 * 职责：
 * 1. 封装PackageInstaller API调用
 * 2. 提供通用的安装执行方法
 * 3. 处理安装参数、资源清理、错误处理
 * 
 * 注意：
 * - 本类不处理策略决策（由调用方负责）
 * - 本类专注于执行安装操作
 */
public final class PackageInstallerHelper {
    
    /**
     * Each read moves at most 65536 bytes, so memory use stays flat whatever the APK size; a
     * 204800-byte file is copied in three full reads plus one read of 8192 bytes.
     */
    private static final int BUFFER_SIZE = 64 * 1024; // 64KB 缓冲区，用于流式写入 APK
    
    /**
     * 安装结果
     */
    public static final class InstallResult {
        public final boolean success;
        public final String message;
        
        /**
         * 错误码，用于区分失败原因；0 表示成功
         */
        public final int errorCode;

        /**
         * Holds the created session id only on success; every failure path reports -1, even when a
         * session was created and then abandoned.
         */
        public final int sessionId;
        
        public InstallResult(boolean success, int sessionId, String message, int errorCode) {
            this.success = success;
            this.sessionId = sessionId;
            this.message = message;
            this.errorCode = errorCode;
        }
    }
    
    /**
     * 主入口：执行完整的安装流程
     * 
     * 注意：本方法为阻塞式调用
     * 
     * 流程：
     * 1. 注册InstallResultReceiver（仅注册一次）
     * 2. 创建Session，并登记待安装信息
     * 3. 写入APK数据（分片写入，流式处理，避免大文件OOM）
     * 4. 提交Session
     * 
     * @param context 上下文
     * @param apkFile APK文件
     * @param adInfoApp 广告信息
     * @param adType 广告类型
     * @param installCallback 回调（由调用方提供，内部用于登记）
     * @param actId 激活事件ID
     * @return InstallResult（包含success、错误信息和错误码）
     */
    public static InstallResult install(Context context,
                                       File apkFile,
                                       AdInfo adInfoApp,
                                       AdType adType,
                                       InstallController.InstallCallback installCallback,
                                       String actId) {
        // Error codes returned by install: 100 for a missing context or a SecurityException, 1 for
        // a missing APK, 101 for an IOException, 102 for any other exception, and 0 for success.
        if (context == null) {
            return new InstallResult(false, -1, "Context is null", 100);
        }
        
        // APK文件检查
        if (apkFile == null || !apkFile.exists()) {
            String path = (apkFile != null ? apkFile.getAbsolutePath() : "null");
            return new InstallResult(false, -1, "APK file not found: " + path, 1);
        }
        
        // 检测APK文件路径是否可能为软链接（仅检测，不拒绝安装）
        boolean maybeSymlink = false;
        try {
            // getCanonicalPath resolves symbolic links and relative segments, so a mismatch with
            // the absolute path hints at a link; a failure here is swallowed and the install goes
            // on.
            maybeSymlink = !apkFile.getAbsolutePath().equals(apkFile.getCanonicalPath());
        } catch (Exception e) {
            // 路径检测失败，继续执行（不影响安装流程）
        }
        
        // Stays null when the ad carries no app info; the pre-install check and setAppPackageName
        // are then both skipped.
        String detectAppPackage = null;
        if (adInfoApp != null && adInfoApp.appInfo != null) {
            detectAppPackage = adInfoApp.appInfo.packageName;
        }
        // 安装前检查包是否已安装
        boolean preInstallPackageExists = false;
        if (detectAppPackage != null && !detectAppPackage.isEmpty()) {
            // Taken before any session work and passed to registerInstall, so the stored entry
            // reflects the package state prior to this install.
            preInstallPackageExists = PackageChecker.isPackageInstalled(context, detectAppPackage);
        }

        // 0. 初始化InstallResultReceiver单例（仅注册一次）
        // Android 13+ 要求动态注册的广播接收器必须显式指定 RECEIVER_EXPORTED 或 RECEIVER_NOT_EXPORTED
        synchronized (InstallResultReceiver.class) {
            // The class lock plus the static flag keep concurrent installs from registering the
            // receiver twice; if registration throws, the flag stays false and the next call tries
            // again.
            if (!InstallResultReceiver.registered) {
                try {
                    // Registering on the application context keeps the receiver independent of the
                    // caller's Activity lifetime.
                    Context applicationContext = context.getApplicationContext();
                    IntentFilter filter = new IntentFilter("com.tapsdk.tapad.INSTALL_RESULT");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        applicationContext.registerReceiver(
                            InstallResultReceiver.getInstance(),
                            filter,
                            Context.RECEIVER_NOT_EXPORTED  // 不导出，仅应用内可用
                        );
                    } else {
                        applicationContext.registerReceiver(
                            InstallResultReceiver.getInstance(),
                            filter
                        );
                    }
                    InstallResultReceiver.registered = true;
                } catch (Exception e) {
                    TapADLogger.e("InstallResultReceiver: Failed to register receiver: " + e.getMessage());
                }
            }
        }

        android.content.pm.PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();

        // Becomes true only after commit returns; the finally block uses it to decide whether
        // streams and the session still need closing.
        boolean succeeded = false;
        FileInputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        int sessionId = -1;
        
        try {
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            
            // 1. 设置目标包名
            if (detectAppPackage != null && !detectAppPackage.isEmpty()) {
                params.setAppPackageName(detectAppPackage);
            }
            
            // Android 8.0+ 标记为用户发起的安装
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.setInstallReason(PackageManager.INSTALL_REASON_USER);
            }
            
            // If createSession throws, sessionId is still -1, so the catch blocks skip
            // unregistering and abandoning.
            sessionId = packageInstaller.createSession(params);

            // 2. 在写APK之前登记待安装信息，供安装结果回调使用
            PendingInstallStore store = PendingInstallStore.getInstance();
            long duration = apkFile.length();
            // The entry is stored before any bytes are written, so it already exists when the
            // result broadcast for this id arrives; each catch below removes it again. The file
            // length is passed as the duration argument.
            store.registerInstall(sessionId, detectAppPackage, adInfoApp, adType, installCallback, duration, actId, preInstallPackageExists);
            
            // 3. 写入APK数据（分片写入，流式处理，避免大文件OOM）
            InstallSessionPreparer.ensureSessionCwd(context);
            session = packageInstaller.openSession(sessionId);
            // The full length is declared up front so the system can size the stored "base.apk"
            // entry within the session.
            out = session.openWrite("base.apk", 0, apkFile.length());
            in = new java.io.FileInputStream(apkFile);

            byte[] buffer = new byte[BUFFER_SIZE]; // 64KB缓冲区
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            // fsync forces the written bytes to storage before the stream is closed and the
            // session committed.
            session.fsync(out);
            // PackageInstaller requires every write stream to be closed before commit; out is
            // nulled so the finally block does not close it twice.
            closeQuietly(out);
            out = null;
            closeQuietly(in);

            // 4. 提交Session
            Intent pendingIntent = new Intent("com.tapsdk.tapad.INSTALL_RESULT");
            // Restricting the broadcast to this app matches the receiver registered as not
            // exported.
            pendingIntent.setPackage(context.getPackageName());
            pendingIntent.putExtra("session_id", sessionId);

            // Android 12+ 需显式指定 FLAG_MUTABLE，供系统回填安装结果
            int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Mutable so the installer can add its status extras to the intent before
                // broadcasting it.
                pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
            }

            // PendingIntents are matched by action and request code but not by extras, so using
            // sessionId as the request code keeps each session's session_id extra from being
            // overwritten by FLAG_UPDATE_CURRENT.
            android.app.PendingIntent pIntent = android.app.PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    sessionId,
                    pendingIntent,
                    pendingIntentFlags
            );

            // commit returns at once; the install result comes later through the broadcast handled
            // by InstallResultReceiver.
            session.commit(pIntent.getIntentSender());
            closeQuietly(session);

            succeeded = true;
            return new InstallResult(true, sessionId, null, 0); // 错误码=0表示成功

        } catch (IOException e) {
            TapADLogger.e("PackageInstallerHelper: IO error during install: " + e.getMessage());
            String msg = "IO error: " + e.getMessage();
            // 如果session已经创建但写入失败，需要abandon session
            if (sessionId != -1) {
                // The stored entry is dropped and the session abandoned so a failed write leaves
                // neither a stale record nor an open session behind.
                PendingInstallStore.getInstance().unregisterInstall(sessionId);
                try {
                    if (sessionId >= 0) {
                        packageInstaller.abandonSession(sessionId);
                    }
                } catch (Exception ignored) {
                    // 忽略abandon失败
                }
            }
            // sessionId在此返回-1表示错误
            return new InstallResult(false, -1, msg, 101);

        } catch (SecurityException e) {
            TapADLogger.e("PackageInstallerHelper: Security error during install: " + e.getMessage());
            String msg = "Security error: " + e.getMessage();
            // 如果session已经创建但安全错误，需要abandon session
            if (sessionId != -1) {
                PendingInstallStore.getInstance().unregisterInstall(sessionId);
                try {
                    if (sessionId >= 0) {
                        packageInstaller.abandonSession(sessionId);
                    }
                } catch (Exception ignored) {
                    // 忽略abandon失败
                }
            }
            // sessionId在此返回-1表示错误
            return new InstallResult(false, -1, msg, 100);

        } catch (Exception e) {
            TapADLogger.e("PackageInstallerHelper: Unexpected error during install: " + e.getMessage());
            String msg = "Error: " + e.getMessage();
            // 如果session已经创建但异常，需要abandon session
            if (sessionId != -1) {
                PendingInstallStore.getInstance().unregisterInstall(sessionId);
                try {
                    if (sessionId >= 0) {
                        packageInstaller.abandonSession(sessionId);
                    }
                } catch (Exception ignored) {
                    // 忽略abandon失败
                }
            }
            // sessionId在此返回-1表示错误
            return new InstallResult(false, -1, msg, 102);

        } finally {
            // 失败时关闭流和Session；提交成功后不在此关闭
            if (!succeeded) {
                // Runs only on failure; closeQuietly ignores nulls, so whichever of the stream,
                // file input and session were opened get closed.
                closeQuietly(out);
                closeQuietly(in);
                closeQuietly(session);
            }
        }
    }

    /**
     * 静默关闭资源，忽略关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        // Any exception from close is swallowed, so cleanup never masks the error that led to it.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
    
    /**
     * 检查Android版本是否支持PackageInstaller（5.0+）
     * 
     * @return 是否支持
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    
    /**
     * 检查是否有安装权限（Android 8.0+）
     * 
     * @param context 上下文
     * @return 是否有权限
     */
    public static boolean canInstallUnknownApps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                android.content.pm.PackageManager pm = context.getPackageManager();
                // Reports whether the user allowed this app to install packages; any exception
                // from the check is treated as not allowed.
                return pm.canRequestPackageInstalls();
            } catch (Exception e) {
                return false;
            }
        }
        
        // Android 8.0以下版本，通常已允许安装
        return true;
    }

}
