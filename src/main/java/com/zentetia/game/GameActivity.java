/*
 * Hosts the game's engine and, on creation, publishes itself through static fields and hands
 * itself to each helper singleton. Later system callbacks are forwarded: new intents go to the
 * Weibo share handler and activity results to the Facebook helper. Permission results go to the
 * generated dispatcher, which calls the annotated storage methods that report to ShareInterface.
 */
package com.zentetia.game;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.galvotor.island.ohanacn.jpush.JAuth;
import com.galvotor.island.ohanacn.weiboshare.ShareInterface;
import com.zentetia.mFacebook.MFacebookUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The activity the game's engine runs in. It hands itself to the helpers that the game's Lua
 * calls, and passes permission, share and activity results on to them.
 */
@RuntimePermissions
public class GameActivity extends Cocos2dxActivity {
    /**
     * Static handle for code that has no Context of its own; onCreate sets it.
     */
    public static Context context;
    private static GameActivity gameActivity;

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameActivity = this;
        context = this;
        GameVersion.getInstance().setGameActivity(this);
        GameData.getInstance().setGameActivity(this);
        AdsManage.getInstance().setGameActivity(this);
        GameTracker.getInstance().setGameActivity(this);
        MFacebookUtil.getInstance().setGameActivity(this);
        IapManage.getInstance().setGameActivity(this);
        ShareInterface.init(this);
        JAuth.init();
        BytedanceApplog.init(this);
        KuaiShouAppLog.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this one rather than
        // the intent that first started the activity.
        setIntent(intent);
        // A Weibo share comes back to the activity that shared.
        ShareInterface.shareHandler.doResultIntent(intent, new ShareInterface());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by the Facebook helper reach it only through this forward.
        MFacebookUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher that PermissionsDispatcher generates from @RuntimePermissions matches the
        // request code and calls the @NeedsPermission method when the permission is granted, or
        // the @OnPermissionDenied one when it is not.
        GameActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // AdsManage's static onDestroy runs before the activity's own teardown.
        AdsManage.onDestroy();
        super.onDestroy();
    }

    /**
     * Package-private so the generated dispatcher in this package can call it; each of the four
     * methods below passes ShareInterface a granted flag and its permission.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void readExtStorage() {
        ShareInterface.onPermission(true, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void readDeniedExtStorage() {
        ShareInterface.onPermission(false, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void writeExtStorage() {
        ShareInterface.onPermission(true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void writeDeniedExtStorage() {
        ShareInterface.onPermission(false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
