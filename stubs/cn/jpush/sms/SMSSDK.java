/*
 * Stand-in for the JPush SMS SDK (a sign-in service, not part of this build). A code is
 * "sent" to a mobile number (eleven digits, starting with 1) by logging it, as the SMS would bring
 * it to the phone; checking succeeds only with the last code sent to that number.
 */
package cn.jpush.sms;

import android.util.Log;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SMSSDK {
    public static final int ERROR_INVALID_PHONE = 3002;
    public static final int ERROR_WRONG_CODE = 3003;
    private static final SMSSDK instance = new SMSSDK();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static SMSSDK getInstance() {
        return instance;
    }

    public void getSmsCodeAsyn(String phone, String templateId, SmscodeListener listener) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            listener.getCodeFail(ERROR_INVALID_PHONE, "invalid phone number");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(phone, code);
        Log.i("SMSSDK", "SMS to " + phone + ": " + code);
        listener.getCodeSuccess(UUID.randomUUID().toString());
    }

    public void checkSmsCodeAsyn(String phone, String code, SmscheckListener listener) {
        if (code != null && code.equals(sentCodes.get(phone))) {
            sentCodes.remove(phone);
            listener.checkCodeSuccess(phone);
        } else {
            listener.checkCodeFail(ERROR_WRONG_CODE, "wrong verification code");
        }
    }
}
