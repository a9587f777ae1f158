/*
 * Holds in-app billing state in one shared instance from getInstance. Results are reported to
 * native code through callbackResult, which carries a request index, a code and a message. The
 * static index fields keep the indexes that callers pass in, as getUnconsumePurchase and
 * setConsumeIndex do, so a later report can name the request it answers. Many of the billing entry
 * points here do nothing when called, and the lookups return "" or null. checkBillingConnected
 * reports a connection only while billingConnectStatus is 2.
 */
package com.zentetia.game;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapManage {
    private static final String TAG = "FlowersTag IapManage";
    /**
     * Request index stored by setConsumeIndex.
     */
    private static long consumeIndex = 0;
    private static Activity gameActivity;
    private static IapManage iapManage;
    /**
     * Index fields are static, so they are shared with every caller regardless of instance.
     */
    private static long payProductIndex;
    private static long purchaseListIndex;
    private static long restorePurchaseIndex;
    private static long skuDetailsIndex;
    /**
     * Connection state. Only the value 2 counts as connected in checkBillingConnected.
     */
    private int billingConnectStatus = 0;
    private final Map<String, Integer> querySkuState = new HashMap<>();
    private final Map<String, Integer> queryPurchaseState = new HashMap<>();
    private String purchaseJsonStr = null;
    private String skuDetailsJsonStr = null;
    private String subsSkuDetailsJsonStr = null;

    public static IapManage getInstance() {
        if (iapManage == null) {
            iapManage = new IapManage();
        }
        return iapManage;
    }

    /**
     * Returns the same singleton as getInstance, typed as Object.
     */
    public static Object getIapManage() {
        return getInstance();
    }

    public void setGameActivity(Activity activity) {
    }

    /**
     * Implemented in native code. The index names the request whose code and message are being
     * reported.
     */
    public static native void callbackResult(long index, int code, String msg);

    public boolean checkBillingConnected() {
        return this.billingConnectStatus == 2;
    }

    public void consumePurchase(final String _purchaseToken, final long _payProductIndex) {
    }

    public void acknowledgePurchase(final String _purchaseToken, final long _payProductIndex) {
        Log.d(TAG, "acknowledgePurchase");
    }

    public void queryPurchasesAsync(final String skuType, boolean isRestore) {
    }

    public void payProduct(final String _productID, final String _chargeType, String _consumeType, final long _index) {
    }

    public void launchBillingFlow() {
    }

    public void querySkuDetailsAsync(List<String> skuList, final String skuType) {
    }

    public void queryPurchases() {
    }

    public void checkRestorePurchase() {
    }

    public String purchaseToString() {
        return "";
    }

    /**
     * Stores the caller's index in purchaseListIndex before running checkUnconsumePurchase.
     */
    public void getUnconsumePurchase(final long index) {
        purchaseListIndex = index;
        checkUnconsumePurchase();
    }

    public void setConsumeIndex(long _index) {
        consumeIndex = _index;
    }

    public void checkUnconsumePurchase() {
    }

    public void startConnectBillingClient() {
    }

    public void initBillingClient() {
    }

    public void clearPurchaseList() {
    }

    public void initPurchaseJsonStr() {
    }

    public void initSkuDetailsJsonStr() {
    }

    public String getSkuDetailsByID(String skuID) {
        return null;
    }

    public void querySkuDetails() {
    }

    public void removePurchaseByID(String skuID) {
    }

    public void getRestorePurchase(final long index) {
    }

    public void getSkuDetails(final long index) {
    }

    public void payProductCB(final int state, final String message) {
    }

    public void consumeCB(final int state, final String message) {
    }

    public void getPurchaseListCB() {
    }

    public void getRestorePurchaseCB() {
    }

    public void getSkuDetailsCB() {
    }
}
