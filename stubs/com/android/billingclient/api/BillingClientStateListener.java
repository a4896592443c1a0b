package com.android.billingclient.api;

/** Stand-in for Google Play Billing's BillingClientStateListener (the library is not served). */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
