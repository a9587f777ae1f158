/*
 * Stand-in for the JVerification SDK (one-tap phone login, a sign-in service, not part of this
 * build).
 */
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    public void setAutoFinish(boolean autoFinish) {
    }

    public void setTimeout(int timeout) {
    }
}
