/*
 * Bridges the Unity game to Google Play Billing for one-time in-app products. A request enters at
 * purchaseReady, which parses it and asks for owned purchases. The first owned purchase in
 * PURCHASED state is reported to Unity's "sys" object and kept in _purchase for a later
 * toConsumePurchase; when nothing is owned, queryProduct looks the product up and startToPay opens
 * the billing flow. Results of that flow come back through the client listener into
 * AfterPurchaseDeal, which consumes each purchase and reports it to Unity once consumption
 * succeeds. mProductId, mOrderId and muid are shared state written by purchaseReady and read by
 * the later asynchronous steps, so they always reflect the most recent request.
 */
package com.alrenor.dig;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

class GooglePay {
    private MainActivity m_act;
    private BillingClient mBillingClient;

    /**
     * Set true only when setup finishes with OK and cleared on service disconnect; purchaseReady
     * reads it to decide whether to reconnect and whether to query.
     */
    private boolean mIsConnectGoogle;
    private String m_pay_id = "";
    /**
     * Starts as "ios_001", which queryProduct and startToPay treat as no product chosen and reject
     * with the ERROR message; purchaseReady replaces it.
     */
    private String mProductId = "ios_001";
    private String mOrderId = "";
    private String muid = "";
    /**
     * Last PURCHASED purchase found by queryPurchase; toConsumePurchase consumes this object, so
     * queryPurchase has to have found one first.
     */
    Purchase _purchase;

    GooglePay(MainActivity _act) {
        m_act = _act;
        // Every result of launchBillingFlow arrives in this listener and goes to
        // AfterPurchaseDeal. Pending purchases are enabled, so a purchase can arrive in PENDING
        // state; toConsumeItem consumes only PURCHASED ones.
        mBillingClient = BillingClient.newBuilder(_act)
                .enablePendingPurchases()
                .setListener((br, ps) -> {
                    m_act.log_d("onPurchasesUpdated()");
                    AfterPurchaseDeal(br, ps);
                }).build();
        // Connects at construction with no follow-up action and no toast on failure.
        startServiceConnection(null,false);
    }

    /**
     * Expects three fields joined by "_-_": product id, order id and user id. For
     * "gem10_-_A7_-_u3" the product id is "gem10", the order id "A7" and the user id "u3"; the
     * last two are attached to the billing flow and reported back to Unity.
     */
    void purchaseReady(String payReady) {
        m_act.log_d("payReady(): " + payReady);
        String[] parts = payReady.split("_-_");
        // With fewer than three fields the array index throws and the request is dropped after
        // logging. Fields assigned before the failing index keep their new values, such as
        // mProductId when only the order id is absent.
        try {
            mProductId = m_pay_id = parts[0];
            mOrderId = parts[1];
            muid = parts[2];
        } catch (Exception e) {
            m_act.log_e("payReady(): " + e.toString());
            return;
        }
        // The connection is started with no follow-up action and with showErr set, so a failed
        // setup shows a toast; the query below depends only on the flag's value at the moment of
        // the next check.
        if(!mIsConnectGoogle){
            startServiceConnection(null, true);
        }
        if(mIsConnectGoogle){
            queryPurchase();
        }
    }

    /**
     * Asks for all owned in-app purchases. The first one in PURCHASED state is sent to Unity as
     * package,product,token,orderId and stored in _purchase, and no new purchase is started. Only
     * an empty list leads on to queryProduct, so a non-empty list with no PURCHASED entry ends the
     * request with no message.
     */
    void queryPurchase() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (!purchases.isEmpty()) {
                            for (Purchase ps : purchases) {
                                if (ps.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                                _purchase = ps;
                                // Only the first product id of the purchase is reported.
                                String msg = ps.getPackageName() + ","
                                        + ps.getProducts().get(0) + ","
                                        + ps.getPurchaseToken() + ","
                                        + ps.getOrderId();
                                m_act.log_d("queryPurchase: " + msg);
                                UnityPlayer.UnitySendMessage("sys", "googlePayparam", msg);
                                break;
                            }
                        } else {
                            queryProduct();
                        }
                    }
                }
        );
    }

    /**
     * Replaces the order id that the consume callback will report, then consumes the purchase
     * saved by queryPurchase.
     */
    void toConsumePurchase(String orderId){
        mOrderId = orderId;
        toConsumeItem(_purchase);
    }

    // 1. get product
    private void queryProduct() {
        // The initial product id means purchaseReady never set one, so no lookup is made.
        if (mProductId.equals("ios_001")) {
            m_act.toasts(getResponseDesc(BillingResponseCode.ERROR));
            return;
        }
        // Copied into a final local so the callback compares against the id requested here, even
        // if a newer purchaseReady changes mProductId while the query is pending.
        final String productId = mProductId;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                int responseCode = billingResult.getResponseCode();
                String msg = getBillingResponseCode(responseCode, "");
                m_act.log_d("queryProduct() onSkuDetailsResponse() Code: " + msg);

                // On OK, the first details entry whose id matches opens the billing flow, and a
                // list with no match shows "No This Product". Any other code is shown as its
                // constant name in a toast.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    boolean hasProduct = false;
                    for (ProductDetails product : productDetailsList) {
                        if (product.getProductId().equals(productId)) {
                            hasProduct = true;
                            m_act.log_e("queryProduct() HasProduct: " + productId);
                            m_act.log_e("After queryProduct");
                            startToPay(product);

                            break;
                        }
                    }

                    if (!hasProduct) {
                        m_act.toasts("No This Product");
                        m_act.log_e("queryProduct() no this Product: " + productId);
                    }
                } else {
                    m_act.toasts(msg);
                }
            }
        });
    }

    // 2. pay
    private void startToPay(ProductDetails details) {
        // Reached only from queryProduct, which already made this check, so it matters only if
        // mProductId changed while the details query was pending.
        if (mProductId.equals("ios_001")) {
            m_act.toasts(getResponseDesc(BillingResponseCode.ERROR));
            return;
        }

        List<BillingFlowParams.ProductDetailsParams > productDetailsParamslist = new ArrayList<>();
        productDetailsParamslist.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .build()
        );

        // The user id and order id go into the account and profile fields of the flow, so they
        // travel with the resulting purchase.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamslist)
                .setObfuscatedAccountId(muid)
                .setObfuscatedProfileId(mOrderId)
                .build();

        // No outcome is returned here; it arrives later in the listener set in the constructor.
        mBillingClient.launchBillingFlow(m_act, billingFlowParams);
    }

    // 3. after pay
    private void AfterPurchaseDeal(BillingResult br, List<Purchase> purchases) {
        int bc = br.getResponseCode();
        m_act.log_d(getBillingResponseCode(bc, "AfterPurchaseDeal(): ResponseCode: "));
        m_act.log_d("AfterPurchaseDeal(): PurchasesSize: " + (purchases == null ? "null" : purchases.size()));
        // OK with a non-null list consumes every purchase in it; cancellation, already-owned and
        // any other code only log and show the localized description.
        if (bc == BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    toConsumeItem(purchase);
                }
            }
        } else if (bc == BillingResponseCode.USER_CANCELED) {
            m_act.log_d("AfterPurchaseDeal() BillingResponseCode.USER_CANCELED");
            m_act.toasts(getResponseDesc(bc));
        } else if (bc == BillingResponseCode.ITEM_ALREADY_OWNED) {
            m_act.log_e("You have already owned the item");
            m_act.toasts(getResponseDesc(bc));
        } else {
            m_act.log_e("AfterPurchaseDeal() else");
            m_act.toasts(getResponseDesc(bc));
        }
    }

    private void toConsumeItem(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        m_act.log_d("handlePurchase() PurchaseState: " + (
                purchaseState == Purchase.PurchaseState.PURCHASED ? "PURCHASED"
                        : purchaseState == Purchase.PurchaseState.PENDING ? "PENDING"
                        : "UNSPECIFIED_STATE"
        ));
        // Only PURCHASED purchases that are not yet acknowledged are consumed; pending or
        // acknowledged ones are logged and left alone.
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            m_act.log_d("purchase.isAcknowledged "+purchase.getSignature()+": " + purchase.isAcknowledged());
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                m_act.log_e("ConsumeParams: token、load: " + consumeParams.getPurchaseToken() + "、" );

                mBillingClient.consumeAsync(consumeParams, (result, token) -> {
                    int responseCode = result.getResponseCode();
                    m_act.log_e(getBillingResponseCode(responseCode, "toConsumeItem() onConsumeResponse Code: "));

                    // On success the reported product becomes the purchase's first product id. The
                    // message carries the consume token and mOrderId, not the purchase's own order
                    // id, e.g. "pkg,gem10,tok,A7". Any failure shows the ITEM_NOT_OWNED text,
                    // whatever the actual code was.
                    if (responseCode == BillingResponseCode.OK) {
                        if (!mProductId.equals(purchase.getProducts().get(0))) {
                            mProductId = purchase.getProducts().get(0);
                        }
                        String msg = purchase.getPackageName() + ","
                                + mProductId + ","
                                + token + ","
                                + mOrderId;
                        m_act.log_d("consume after: " + msg);
                        UnityPlayer.UnitySendMessage("sys", "googlePayparam", msg);
                    } else {
                        m_act.toasts(getResponseDesc(BillingResponseCode.ITEM_NOT_OWNED));
                    }
                });
            }
        }
    }

    /**
     * executeOnSuccess runs only after setup reports OK, and showErr decides whether a failed
     * setup shows a toast. A later disconnect clears mIsConnectGoogle, so the next purchaseReady
     * reconnects.
     */
    private void startServiceConnection(final Runnable executeOnSuccess, boolean showErr) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            public void onBillingServiceDisconnected() {
                mIsConnectGoogle = false;
            }

            public void onBillingSetupFinished(BillingResult billingResult) {
                int resultCode = billingResult.getResponseCode();
                String msg = getBillingResponseCode(resultCode, "startServiceConnection() finished code: ");
                if (resultCode == BillingResponseCode.OK) {
                    m_act.log_d(msg);
                    mIsConnectGoogle = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    m_act.log_e(msg);
                    if(showErr){
                        m_act.toasts("BILLING UNAVAILABLE");
                    }
                }
            }
        });
    }

    /**
     * Maps a response code to its constant name for logs, after prefix. An unlisted code is
     * written as its decimal number, so code 99 with prefix "x: " gives "x: 99".
     */
    private String getBillingResponseCode(int code, String prefix) {
        String codeText;
        switch (code) {
            case BillingResponseCode.OK:
                codeText = "OK";
                break;
            case BillingResponseCode.USER_CANCELED:
                codeText = "USER_CANCELED";
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                codeText = "SERVICE_UNAVAILABLE";
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                codeText = "BILLING_UNAVAILABLE";
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                codeText = "ITEM_UNAVAILABLE";
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                codeText = "DEVELOPER_ERROR";
                break;
            case BillingResponseCode.ERROR:
                codeText = "ERROR";
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                codeText = "ITEM_ALREADY_OWNED";
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                codeText = "ITEM_NOT_OWNED";
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                codeText = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                codeText = "SERVICE_DISCONNECTED";
                break;
            case BillingResponseCode.SERVICE_TIMEOUT:
                codeText = "SERVICE_TIMEOUT";
                break;
            default:
                codeText = code + "";
        }
        return prefix + codeText;
    }

    /**
     * Returns the user-facing string resource for a code. OK and any unlisted code give an empty
     * string, which then appears as an empty toast.
     */
    private String getResponseDesc(int code) {
        String desc = "";
        switch (code) {
            case BillingResponseCode.USER_CANCELED:
                desc = m_act.getText(R.string.USER_CANCELED).toString();
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                desc = m_act.getText(R.string.SERVICE_UNAVAILABLE).toString();
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                desc = m_act.getText(R.string.BILLING_UNAVAILABLE).toString();
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                desc = m_act.getText(R.string.ITEM_UNAVAILABLE).toString();
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                desc = m_act.getText(R.string.DEVELOPER_ERROR).toString();
                break;
            case BillingResponseCode.ERROR:
                desc = m_act.getText(R.string.ERROR).toString();
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                desc = m_act.getText(R.string.ITEM_ALREADY_OWNED).toString();
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                desc = m_act.getText(R.string.ITEM_NOT_OWNED).toString();
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                desc = m_act.getText(R.string.FEATURE_NOT_SUPPORTED).toString();
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                desc = m_act.getText(R.string.SERVICE_DISCONNECTED).toString();
                break;
            case BillingResponseCode.SERVICE_TIMEOUT:
                desc = m_act.getText(R.string.SERVICE_TIMEOUT).toString();
                break;
        }
        return desc;
    }
}
