/*
 * newBuilder and build() return this same object, where Play Billing uses separate Builder
 * classes. The stub client never reads the account or profile ids.
 */
package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing's BillingFlowParams (the library is not served); each class is its own builder. */
public class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
        return this;
    }

    public BillingFlowParams setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        return this;
    }

    public BillingFlowParams setObfuscatedProfileId(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }
}
