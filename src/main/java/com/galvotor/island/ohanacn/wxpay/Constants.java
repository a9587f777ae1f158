package com.galvotor.island.ohanacn.wxpay;

/**
 * The WeChat app id, and the Lua callback that the latest WeChat request answers to.
 */
public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static int Callback_ID;
}
