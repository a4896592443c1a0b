/*
 * getPurchaseState and isAcknowledged return fixed values, and fields are passed in directly,
 * where Play Billing parses them from purchase JSON and a signature.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play Billing's Purchase (the library is not served): a purchased, unacknowledged item. */
public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String packageName;
    private final String product;
    private final String purchaseToken;
    private final String orderId;

    public Purchase(String packageName, String product, String purchaseToken, String orderId) {
        this.packageName = packageName;
        this.product = product;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The stand-in signs nothing. */
    public String getSignature() {
        return "";
    }

    public boolean isAcknowledged() {
        return false;
    }
}
