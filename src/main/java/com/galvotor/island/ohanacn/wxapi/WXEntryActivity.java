/*
 * Receives WeChat OpenSDK responses for login and message sharing, turns the error code into a
 * status digit and passes it to the Lua function at Constants.Callback_ID on the GL thread. The
 * launching intent is handled in onCreate and any later intent in onNewIntent, both through the
 * same IWXAPI. The activity finishes itself after every response.
 */
package com.galvotor.island.ohanacn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentetia.game.GameActivity;
import com.galvotor.island.ohanacn.wxpay.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final int GET_TOKEN = 1;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built against the game activity with APP_ID, and both intent paths feed their
        // intent back to this handler.
        api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int result;

        // OK maps to 1, user cancel to 2, auth denied to 3, and any other code to 4.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 1;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 2;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 3;
                break;
            default:
                result = 4;
                break;
        }

        // 登录、获取token
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            final String code = ((SendAuth.Resp) resp).code;
            final int status = result;
            GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Login sends the status digit followed directly by the auth code. For
                    // example, status 1 and code "abc" give "1abc", so the first character carries
                    // the status.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Constants.Callback_ID, status + code);
                }
            });
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 分享结果
            final int status = result;
            GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Share results send only the status digit, for example "2" after a cancel.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Constants.Callback_ID, "" + status);
                }
            });
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // A mini-program launch response is cast but produces no Lua callback.
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
        }
        // finish runs for every response type, including types that no branch handles.
        finish();

    }



}
