package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeParams (the library is not served); it is its own builder. */
public class ConsumeParams {
    private String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
