package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ProductDetails (the library is not served). */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
