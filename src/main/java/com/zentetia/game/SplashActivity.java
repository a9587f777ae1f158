/*
 * Runs the splash screen that leads into GameActivity. onCreate closes at once when the activity
 * is not the task root or was only brought to front. Otherwise it goes full screen and shows the
 * policy dialog while TagShowPolicy is 0, then the permission tip while TagCheckPermission is 0;
 * both flags are kept in SharedPreferences. Agreeing to, declining or skipping the tip ends in
 * agreeOk, which starts an IntentLauncher thread that waits SLEEP_TIME seconds. isPause,
 * isActionSleeped and isReplaceActivity, guarded by the activity's lock, let either that thread or
 * onResume launch GameActivity, once.
 */
package com.zentetia.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvotor.island.ohanacn.R;
import com.dorlevo.privacypolicy.PrivacyPolicyDialog;
import com.dorlevo.privacypolicy.listener.DefaultPrivacyPolicyListener;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashActivity extends Activity {

    private static String TAG ="FlowersTag SplashActivity";

    /**
     * Set in onPause and cleared at the end of onResume; while it is true, IntentLauncher leaves
     * the launch to onResume.
     */
    private boolean isPause = false;
    private boolean isActionSleeped = false;
    /**
     * Set by whichever of IntentLauncher or onResume launches GameActivity first, so the launch
     * happens only once.
     */
    private boolean isReplaceActivity = false;
    private boolean isFirstOpen = true;
    private List<String> permissionList = new ArrayList<String>();
    /**
     * Splash delay in seconds; IntentLauncher multiplies it by 1000, so 1 means one second.
     */
    private static long SLEEP_TIME = 1;

    /**
     * Holds the TagShowPolicy and TagCheckPermission flags; a value of 0, or no value at all,
     * means that dialog is still due.
     */
    private final String PREFS_NAME = "MyPrefsFile";

    private int getIntUserInfo(String tag, int defaultValue) {
        // 有就读取, 没有为默认值
        SharedPreferences mySharedPreferences = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        int value = mySharedPreferences.getInt(tag,defaultValue);
        Log.i(TAG,"读取用户信息");
        return value;
    }

    /**
     * commit() writes synchronously, so the flag is stored before the next dialog or a later
     * launch reads it.
     */
    private void saveIntUserInfo(String tag,int value) {
        SharedPreferences mySharedPreferences = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(tag, value);
        // Commit the edits!
        editor.commit();
        Log.i(TAG,"保存用户信息成功");
    }

    /**
     * Marks the permission tip as done and hands this activity to GameVersion and GameData before
     * the start-up analytics run. It then starts the splash timer.
     */
    public void agreeOk(){
        if (getIntUserInfo("TagCheckPermission",0) == 0)
        {
            saveIntUserInfo("TagCheckPermission",1);
        }

        GameVersion.getInstance().setGameActivity(this);
        GameData.getInstance().setGameActivity(this);
        ServerDot.getInstance().dotStartGame();
        new IntentLauncher().start();
    }

    /**
     * Asks only for the listed permissions not yet granted, under request code 1000. The result is
     * not awaited, because the caller goes straight on to agreeOk.
     */
    public void checkPermission(){
        if(permissionList != null){
            permissionList.clear();
        }
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE
                ,Manifest.permission.READ_EXTERNAL_STORAGE
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if(!permissionList.isEmpty()){
            String[] permission = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this,permission,1000);
            permissionList.clear();
        }
    }

    /**
     * IMMERSIVE_STICKY lets the bars reappear briefly after a swipe and then hide again. The flags
     * are reapplied in onResume because they can be reset while the activity is away.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        // A splash started on top of an existing task, or one whose task was only brought to
        // front, closes at once so that the existing task is shown rather than the start-up flow
        // running again.
        if(!isTaskRoot()){
            finish();
            return;
        }
        int flags = getIntent().getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Must be called before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideBottomUIMenu();

        setContentView(R.layout.splash);

        boolean show = getIntUserInfo("TagShowPolicy",0) == 0;

        // On agreement the flag is saved before moving on, so later launches go straight to
        // showPermissionTip.
        if (show) {
            new PrivacyPolicyDialog.Builder(this)
                .setTitle("说明")
                .setMessage("我们非常重视您的个人信息和隐私保护。依据最新法律要求，请您在使用花儿爱消除前，认真阅读并了解《用户协议》和《隐私协议》的所有条款。若同意《用户协议》和《隐私协议》，请点击“同意并继续”开始使用我们的产品和服务。登录后，您可以在【设置】–【关于】-【隐私协议】中查看本隐私协议的全部内容。")
                .setPolicySpan("《用户协议》","《隐私协议》")// 只加亮触发协议
                .setPolicyUrl("https://policy.studio.example/terms.html","https://policy.studio.example/privacy.html")// 只加亮触发协议
                .setAffirmText("同意并继续")
                .setCancelText("拒绝")
                .setListener(new DefaultPrivacyPolicyListener(this){
                    @Override
                    public void onPolicyAgree() {
                        saveIntUserInfo("TagShowPolicy",1);
                        showPermissionTip();
                    }
                })
                .show();
        }
        else
        {
            showPermissionTip();
        }
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG,"onPause");
        super.onPause();
        isPause = true;
    }

    /**
     * Only forwards to super; grant or denial does not change the launch, which agreeOk has
     * already started.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected synchronized void onResume()
    {
        Log.d(TAG,"onResume");
        super.onResume();
        hideBottomUIMenu();

        // If the splash delay ended while paused, IntentLauncher skipped the handoff, so it
        // happens here on return. isReplaceActivity keeps GameActivity from being started twice,
        // and the lock on this activity keeps this check and IntentLauncher's from interleaving.
        if (isActionSleeped && isPause && !isReplaceActivity) {
            isReplaceActivity = true;
            Log.d(TAG,"dd232");
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
            finish();
        }
        // Cleared only after the check, so a resume that follows a pause during the delay still
        // sees isPause as true.
        isPause = false;
        isFirstOpen = false;
    }

    private class IntentLauncher extends Thread{
        /**
         * 在闪屏页多停留一段时间，保证闪屏页完整展示
         */
        @Override
        public void run(){
            try{
                //在闪屏页多停留SLEEP_TIME秒
                Thread.sleep(SLEEP_TIME * 1000);
            } catch (Exception e){
                Log.e(TAG,e.getMessage());
            }

            // Uses the same monitor as the synchronized onResume, so these flag updates and the
            // launch check cannot interleave with it.
            synchronized (SplashActivity.this) {
                isActionSleeped = true;

                // While the activity is paused, the launch is left to onResume, which finds
                // isActionSleeped set on return.
                if (!isPause && !isReplaceActivity) {
                    isReplaceActivity = true;
                    Log.d(TAG,"dd233");
                    Intent intent = new Intent(SplashActivity.this, GameActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    public void setMargins (View v, int l, int t, int r, int b) {
        // Changes nothing when the view's layout params carry no margins.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Empty body; SplashActivityPermissionsDispatcher calls it when READ_PHONE_STATE is already
     * held or is granted.
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE})
    void readPhoneState() {

    }

    /**
     * Empty body; the dispatcher calls it when that permission is denied.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE})
    void readDeniedPhoneState() {

    }

    /**
     * Shown while TagCheckPermission is 0. Agreeing requests the permissions and then calls
     * agreeOk, which saves the flag; declining saves the flag first. Either way the game is
     * launched and the tip is not shown again.
     */
    public void showPermissionTip(){
        boolean show = getIntUserInfo("TagCheckPermission",0) == 0;
        if (show) {
            new PrivacyPolicyDialog.Builder(this)
                .setTitle("权限申请说明")
                .setMessage("为了提供完整的游戏体验，我们会向您申请必要的权限和信息。您可以同意或者拒绝权限申请，如果拒绝可能会导致部分游戏体验异常。权限和信息包括：\n" +
                        "1.获取设备信息：包括IMEI,device id等设备id，此权限主要用于上报错误日志，便于分析解决游戏中的bug；用于登录验证设备合法性。\n" +
                        "2.获取存储权限：为了实现广告缓存和使用，游戏数据的保存与读取。\n" +
                        "3.读写相册权限：用于分享游戏功能保存和读取图片")
                .setPolicySpan("《用户协议》","《隐私协议》")// 只加亮触发协议
                .setPolicyUrl("https://policy.studio.example/terms.html","https://policy.studio.example/privacy.html")// 只加亮触发协议
                .setAffirmText("同意并继续")
                .setCancelText("拒绝")
                .setListener(new DefaultPrivacyPolicyListener(this){

                    @Override
                    public void onPolicyAgree() {
                        checkPermission();
                        agreeOk();
                    }

                    @Override
                    public void onPolicyCancel() {
                        saveIntUserInfo("TagCheckPermission",1);
                        agreeOk();
                    }
                })
                .show();
        }
        else
        {
            agreeOk();
        }
    }
}
