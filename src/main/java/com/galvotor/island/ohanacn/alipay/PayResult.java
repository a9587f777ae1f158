/*
 * Copies resultStatus, result and memo out of the payment SDK's result map; a null map or a
 * missing key leaves that field null, which toString prints as null.
 */
package com.galvotor.island.ohanacn.alipay;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns: resultStatus, result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
