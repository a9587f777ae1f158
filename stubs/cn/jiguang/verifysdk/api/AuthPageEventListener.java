/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build).
 */
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
