/*
 * Stand-in for the JPush SMS SDK (a sign-in service, not part of this build).
 */
package cn.jpush.sms.listener;

public interface SmscodeListener {
    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
