/*
 * Bridges a Cocos2d-x Lua game to Weibo sharing, storage permission requests, saving images to the
 * gallery and a user-agent query, all through static methods. init must run first with the hosting
 * activity, because shareMessage uses the shareHandler that init creates. Lua callers pass a
 * callback id. Permission and share results arrive later and are delivered on the GL thread
 * through Cocos2dxLuaJavaBridge, after which the id is released. The pending ids are held in two
 * static fields, so only one permission request and one share can be awaited at a time, and a
 * newer call overwrites the stored id.
 */
package com.galvotor.island.ohanacn.weiboshare;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentetia.game.GameActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Instances implement the Weibo share callbacks, and each callback reports to the Lua id that
 * shareMessage stored in the static luaFuncCallback.
 */
public class ShareInterface implements WbShareCallback {
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 微博开放平台上应用的回调页。
     */
    public static final String REDIRECT_URL = "https://www.taptap.com/app/153077";
    /**
     * 微博开放平台上应用配置的授权作用域。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    /**
     * Created by init and used by shareMessage, so it stays null until init has run.
     */
    public static WbShareHandler shareHandler;           // Weibo分享 处理 listener

    /**
     * -1 means no permission request is pending. onPermission returns early in that state, and
     * each delivered result sets it back to -1.
     */
    private static int permissionLuaFuncID = -1;  // 请求读取、写入外部存储权限的回调

    /**
     * Set by shareMessage only when the Weibo client is installed, and read by whichever share
     * callback fires.
     */
    private static int luaFuncCallback = 0;    // lua的回调方法

    // 查看微博客户端是否已安装
    public static boolean WbInstall() {
        return WbSdk.isWbInstall(GameActivity.getGameActivity());
    }

    /**
     * 请求读取、写入外部存储权限
     *
     * @param luaFuncID 权限请求结果的lua回调id
     * @return 3: 已请求写入外部存储权限, 4: 已请求读取外部存储权限, 0: 已具有权限
     */
    public static int checkReadExternalStoragePermission(int luaFuncID) {
        // Write is checked before read, so at most one permission is requested per call. Once
        // write is granted, onPermission asks for read if it is still missing. Request code 1 is
        // used for write and 0 for read.
        if (ContextCompat.checkSelfPermission(GameActivity.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLuaFuncID = luaFuncID;
            ActivityCompat.requestPermissions(GameActivity.getGameActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            return 3;
        } else if (ContextCompat.checkSelfPermission(GameActivity.context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLuaFuncID = luaFuncID;
            ActivityCompat.requestPermissions(GameActivity.getGameActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0);
            return 4;
        }
        return 0;
    }

    // 获取 User-Agent 信息，非可打印字符转义为 \\uXXXX
    public static String getUserAgentString() {
        Log.i("--*--lua", "getUserAgent");
        String userAgentString;
        try {
            // getDefaultUserAgent is wrapped in a try, and on any exception the JVM http.agent
            // property is used instead.
            userAgentString = WebSettings.getDefaultUserAgent(GameActivity.context);
        } catch (Exception e) {
            userAgentString = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgentString.length(); i < length; i++) {
            char c = userAgentString.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // 微博授权 初始化
    public static void init(Activity context) {
        // Installs the SDK with the key, redirect page and scope above, then builds the share
        // handler on the same activity and registers it.
        WbSdk.install(context, new AuthInfo(context, APP_KEY, REDIRECT_URL, SCOPE));
        shareHandler = new WbShareHandler(context);
        shareHandler.registerApp();
    }

    /**
     * Routes a storage permission result to the stored Lua id: "0" means both permissions are now
     * held, "1" means write was denied and "2" means read was denied. If write is granted while
     * read is still missing, a second request is made instead of a callback, and the id stays
     * pending for the read result.
     */
    public static void onPermission(boolean bGranted, String permissionStr) {
        if (permissionLuaFuncID == -1) return;

        // A permission string other than these two matches no case and leaves the pending id as it
        // is.
        switch (permissionStr) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (bGranted) {
                    if (ContextCompat.checkSelfPermission(GameActivity.context,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(GameActivity.getGameActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
                    } else {
                        GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Calls the Lua function, releases it and clears the id on the GL
                                // thread, so the next request starts from -1.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionLuaFuncID, "0");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionLuaFuncID);
                                permissionLuaFuncID = -1;
                            }
                        });
                    }
                } else {
                    GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionLuaFuncID, "1");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionLuaFuncID);
                            permissionLuaFuncID = -1;
                        }
                    });
                }
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                if (bGranted) {
                    GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionLuaFuncID, "0");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionLuaFuncID);
                            permissionLuaFuncID = -1;
                        }
                    });
                } else {
                    GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionLuaFuncID, "2");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionLuaFuncID);
                            permissionLuaFuncID = -1;
                        }
                    });
                }
                break;
        }
    }

    // 保存图片到相册
    public static String saveImageToGallery(String filePath) {
        // Returns "0" after inserting the file into the MediaStore images and broadcasting a scan.
        // Returns "1" when the file does not exist or when insertImage throws
        // FileNotFoundException.
        File file = new File(filePath);

        if (!file.exists()) {
            return "1";
        } else{
            try {
                MediaStore.Images.Media.insertImage(GameActivity.context.getContentResolver(), filePath , "相册图片", "花儿爱消除相册图片");
                Uri uri = Uri.fromFile(file);
                // The scan broadcast uses a file Uri for the original path, so the media scanner
                // is asked to index that file as well.
                GameActivity.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Log.d("savepath =", filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "1";
            }
            return "0";
        }
    }

    // 微博 分享
    public static void shareMessage(String strText, String weiboNoData, String filePath, final int luaFuncID) {
        // Without the client, the Lua id receives "-1" at once and is released here, and
        // luaFuncCallback keeps its earlier value.
        if (!WbSdk.isWbInstall(GameActivity.getGameActivity())) { // 微博客户端是否已安装
            GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncID, "-1");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncID);
                }
            });
            return;
        } else {
            luaFuncCallback = luaFuncID;// 微博分享 lua回调id
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();   // 初始化微博的分享消息

        // 分享文字
        TextObject textObject = new TextObject();
        // Null or empty text falls back to weiboNoData. For example, strText "" sends weiboNoData
        // as the post text.
        if (strText != null && !strText.isEmpty()) {
            textObject.text = strText;
        } else {
            textObject.text = weiboNoData;
        }
        weiboMessage.textObject = textObject;

        // 分享图片
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        // The outcome is not returned here; it arrives later through one of the three callbacks
        // below.
        shareHandler.shareMessage(weiboMessage, false);
    }

    // 分享 取消回调
    @Override
    public void onWbShareCancel() {
        Log.i("--*--lualog", "onWbShareCancel");
        GameActivity.getGameActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Cancel reports "1", failure "2" and success "0", alongside the "-1" that
                // shareMessage sends when the client is missing.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallback, "1");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
            }
        });
    }

    // 分享 失败回调
    @Override
    public void onWbShareFail() {
        Log.i("--*--lualog", "onWbShareFail");
        GameActivity.getGameActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Failure reports "2" to the same stored id and releases it.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallback, "2");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
            }
        });
    }

    // 分享 成功回调
    @Override
    public void onWbShareSuccess() {
        Log.i("--*--lualog", "onWbShareSuccess");
        GameActivity.getGameActivity().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Success reports "0" to the same stored id and releases it.
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFuncCallback, "0");
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
            }
        });
    }
}
