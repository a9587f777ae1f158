/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service, not part of this build).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
