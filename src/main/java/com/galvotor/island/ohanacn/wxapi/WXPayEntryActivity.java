/*
 * Receives WeChat pay responses, forwards the raw error code as a decimal string to the Lua
 * function at Constants.Callback_ID on the GL thread, then finishes itself. onCreate handles the
 * launching intent and onNewIntent any later one, both through the same IWXAPI handler.
 */
package com.galvotor.island.ohanacn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentetia.game.GameActivity;
import com.galvotor.island.ohanacn.wxpay.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(GameActivity.getGameActivity(), Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("--*--lua_req", "req.errCode");
    }

    @Override
    public void onResp(BaseResp resp) {
        // The code is copied into a final local so the Runnable can read it after onResp returns.
        // For example, errCode -2 is sent as "-2".
        final int errCode = resp.errCode;
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            GameActivity.getGameActivity().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Constants.Callback_ID,Integer.toString(errCode));
                }
            });
        }
        // Responses that are not payments send nothing to Lua but still close the activity.
        finish();
    }
}
