/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service, not part of this build).
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPROGRAM_TYPE_RELEASE = 0;
    public static final int MINIPTOGRAM_TYPE_PREVIEW = 2;

    public String userName;
    public String webpageUrl;
    public String path;
    public int miniprogramType;
}
