/*
 * Stand-in for the JPush SMS SDK (a sign-in service, not part of this build).
 */
package cn.jpush.sms.listener;

public interface SmscheckListener {
    void checkCodeSuccess(String content);

    void checkCodeFail(int errCode, String errMsg);
}
