/*
 * Static bridge from game code to the WeChat OpenSDK. Each method builds a fresh IWXAPI on the
 * current GameActivity, then either checks the installed client or sends one request: login,
 * share, mini-program launch, customer-service chat or payment. The login, share and payment
 * methods first store the caller's id in the shared Constants.Callback_ID, so only the most recent
 * id is kept. Payment and alerts are posted to the UI thread, and the other methods run on the
 * caller's thread.
 */
package com.galvotor.island.ohanacn.wxpay;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.zentetia.game.GameActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class WXPayInterface {
    public static boolean checkWXPay(View v) {
        // Returns whether the client's reported support level reaches the same fixed threshold
        // used by isWXAppInstalledAndSupported, without a separate install check.
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID);
        return api.getWXAppSupportAPI() >= 570425345;
    }

    public static void getToken(int Callback) {
        // The callback id is stored before sendReq, so it is already set when the login request
        // for the user-info scope goes out.
        Constants.Callback_ID = Callback;
        Log.i("--*--getToken ","2");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID, false);
        api.sendReq(req);
    }

    public static boolean isQQClientAvailable() {
        int i;
        // Walks every installed package and returns true at the first name matching either listed
        // package, ignoring case; a null list gives false.
        List<PackageInfo> pinfo = GameActivity.getGameActivity().getPackageManager().getInstalledPackages(0);
        if(pinfo != null) {
            for(i = 0; i < pinfo.size(); ++i) {
                String pn = pinfo.get(i).packageName;
                if(pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isWXAppInstalledAndSupported() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID);
        // Both checks must pass, and && skips the version query when the client is not installed.
        return msgApi.isWXAppInstalled() && msgApi.getWXAppSupportAPI() >= 570425345;
    }

    public static void shareWXmini(final String pic, String url, String title, final int scene, int mini_type, int Callback) {
        // A missing image returns before Callback_ID is touched, so the previously stored id stays
        // and nothing is sent.
        if (!new File(pic).exists()) {
            return;
        }
        Constants.Callback_ID = Callback;

        String userName = "YOUR_MINI_PROGRAM_ID";
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.userName = userName;  //小程序原始id
        miniProgramObj.webpageUrl = url;
        miniProgramObj.path = url;            //小程序页面路径；
        // mini_type 2 selects the preview build; every other value, including 1, gives the release
        // build.
        if (mini_type == 2) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_PREVIEW;
        } else {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE;
        }

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = title;              // 小程序消息desc

        Bitmap bmp = BitmapFactory.decodeFile(pic);
        // The cover is always scaled to 210x168 with filtering, whatever the source's aspect
        // ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 210, 168, true);   // 小程序消息封面图片
        // The source is recycled only after the scaled copy exists, so it is not read again. A
        // source already at that size is the scaled bitmap itself, so it is kept.
        if (thumbBmp != bmp) bmp.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 20 has no effect; the thumbnail is recycled
        // right after, because only its encoded bytes are kept.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 20, output);
        thumbBmp.recycle();
        msg.thumbData = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is built from the scene alone, so two shares to the same scene carry
        // the same tag.
        req.transaction = "img" + scene;
        req.message = msg;
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID, false);
        api.sendReq(req);
    }


    public static void shareWeChat(String pic, int scene, int Callback) {     // scene 0 是会话，1是朋友圈
        File f = new File(pic);
        if (!f.exists()) {
            return;
        }

        Constants.Callback_ID = Callback;
        long len = f.length();


        int nQuality = 100;
        // Quality scales inversely with file size and is clamped to 1..100. For example, 600,000
        // bytes gives 30,000,000 / 600,000 = 50, and 100,000 bytes gives 300, clamped to 100.
        // Anything over 30,000,000 bytes gives 0, clamped to 1.
        nQuality = (int) (30000000L / len);
        if (nQuality < 1)
            nQuality = 1;
        if (nQuality > 100)
            nQuality = 100;
        Bitmap bm = BitmapFactory.decodeFile(pic);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The full image is JPEG-encoded at that quality and decoded back, so the image object
        // carries the reduced-quality bitmap instead of the original pixels.
        bm.compress(Bitmap.CompressFormat.JPEG, nQuality, baos);

        bm = BitmapFactory.decodeStream(
                new ByteArrayInputStream(baos.toByteArray()), null, null);
        WXImageObject imgObj = new WXImageObject(bm);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        msg.title = "ohana";
        msg.description = "huaeraixiaochu";
        // The file is decoded again for the thumbnail because bm now holds the re-decoded copy;
        // this thumbnail is 133x75, smaller than the mini-program cover.
        Bitmap bmp = BitmapFactory.decodeFile(pic);

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 133, 75, true);
        if (thumbBmp != bmp) bmp.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 20, output);
        thumbBmp.recycle();

        msg.thumbData = output.toByteArray();

        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + scene; // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID, false);
        api.sendReq(req);

    }

    public static void showAlert(final String message, final String buttonTitle) {
        Log.i("--*--lua_showAlert ","2");
        // The dialog is built and shown inside runOnUiThread because Android allows UI work only
        // on the main thread; the null button listener just dismisses the dialog.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("--*--lua_showAlert ","3");

                new AlertDialog.Builder(GameActivity.getGameActivity())
                        .setMessage(message)
                        .setPositiveButton(buttonTitle, null).show();
                Log.i("--*--lua_showAlert ","4");

            }
        });
    }

    public static boolean wxLaunchMiniProgram(int env) {
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(),Constants.APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
        // env 2 launches the preview build, 1 the test build and any other value the release
        // build; the caller gets back whatever sendReq reports.
        if (env == 2) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_PREVIEW;
        } else if(env == 1) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_TEST;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
        }
        return api.sendReq(req);
    }

    public static boolean wxOpenChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(),Constants.APP_ID);
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Below the fixed support threshold nothing is sent and false is returned; otherwise true
        // is returned whatever sendReq itself reports.
        if (wxSdkVersion >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            return false;
        }
        return true;
    }

    public static void wxpay(String appid, String noncestr, String packagestr,String partnerid,
                             String prepayid,String timestamp,String sign,int Callback ){
        // An appid that differs from the configured APP_ID logs an error and returns before
        // anything is posted, leaving Callback_ID unchanged.
        if(!Constants.APP_ID.equals(appid)){
            Log.e("--*--lua","appid!=Constants.APP_ID");
            return;
        }

        // The request is built and sent on the UI thread; the runnable captures the parameters, so
        // they must stay effectively final.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(),Constants.APP_ID,false);
                Log.i("--*--lua_appid",Constants.APP_ID);
                Log.i("--*--lua_noncestr",noncestr);
                Log.i("--*--lua_packagestr",packagestr);
                Log.i("--*--lua_partnerid",partnerid);
                Log.i("--*--lua_prepayid",prepayid);
                Log.i("--*--lua_timestamp",timestamp);
                Log.i("--*--lua_sign",sign);
                Log.i("--*--lua_Callback",Integer.toString(Callback));

                PayReq req = new PayReq();

                req.appId           = appid;
                req.partnerId       = partnerid;
                req.prepayId        = prepayid;
                req.nonceStr        = noncestr;
                req.timeStamp       = timestamp;
                req.packageValue    = packagestr;
                req.sign            = sign;

                // Callback_ID is set on the UI thread just before sendReq, so it changes only when
                // the posted task runs, not when wxpay returns.
                Constants.Callback_ID = Callback;
                boolean success = api.sendReq(req);

                Log.i("--*--lua_send return",Boolean.toString(success));
            }
        });
    }

}
