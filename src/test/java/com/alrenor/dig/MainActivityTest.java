/*
 * Robolectric tests that start MainActivity against the stub billing store and the stub
 * UnityPlayer, and judge it by logs and toasts: MainActivity.mTag holds its own log, and
 * UnityPlayer.TAG holds each message to Unity as "object.method: message". Sign-in answers come
 * from UnityHost.answerSignIn.
 */
package com.alrenor.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // The stub store is static and outlives each test, so it is reset before the activity is
        // built, because building already connects billing.
        BillingClient.paying = false;
        BillingClient.held.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startOpensAssetConnectsBillingAndBackFinishes() {
        List<String> log = logged(MainActivity.mTag);
        assertTrue(log.contains("startServiceConnection() finished code: OK"));
        // Starting the activity must log none of the messages with these prefixes.
        assertFalse(log.stream().anyMatch(msg -> msg.startsWith("InputStream") || msg.startsWith("context")));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInAnswerSendsTokenAndEmail() {
        activity.toGoogleLogin();
        UnityHost.answerSignIn(activity, "ana@example.com", "tok1");
        // Exactly one message reaches Unity: the token, then the email.
        assertEquals(List.of("sys.googleLogin: tok1 ana@example.com"), logged(UnityPlayer.TAG));
    }

    @Test
    public void cancelledOrEmptyAnswerSendsNull() {
        activity.toGoogleLogin();
        UnityHost.answerSignIn(activity, null, null);
        activity.toGoogleLogin();
        ShadowActivity shadow = shadowOf(activity);
        // A cancel that comes with no data intent must also send null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("sys.googleLogin: null", "sys.googleLogin: null"), logged(UnityPlayer.TAG));
    }

    @Test
    public void paidPurchaseIsConsumedAndReportedWithOrder() {
        BillingClient.paying = true;
        activity.toGooglePay("gem_100_-_A77_-_u5");
        List<String> sent = logged(UnityPlayer.TAG);
        assertEquals(1, sent.size());
        // The param splits on "_-_" into gem_100, A77 and u5. The message must carry the package,
        // the product, the stub's random token and the order A77, not the store's GPA order.
        assertTrue(sent.get(0), sent.get(0).matches("sys\\.googlePayparam: com\\.alrenor\\.dig,gem_100,[^,]+,A77"));
        // An empty store means the purchase was consumed.
        assertTrue(BillingClient.held.isEmpty());
    }

    @Test
    public void unpaidPurchaseToastsUserCanceled() {
        activity.toGooglePay("gem_100_-_A77_-_u5");
        // With paying false, the stub flow ends with USER_CANCELED.
        assertEquals(activity.getString(R.string.USER_CANCELED), ShadowToast.getTextOfLatestToast());
        assertTrue(logged(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void payParamWithTwoPartsIsLoggedOnly() {
        BillingClient.paying = true;
        activity.toGooglePay("gem_100_-_A77");
        // With no third part there is no index 2, so payReady logs the exception and stops there.
        assertTrue(logged(MainActivity.mTag).stream().anyMatch(msg -> msg.startsWith("payReady(): java.lang.ArrayIndexOutOfBounds")));
        assertTrue(logged(UnityPlayer.TAG).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void heldPurchaseIsReportedThenConsumedWithGivenOrder() {
        BillingClient.held.add(new Purchase("com.alrenor.dig", "gem_100", "tok9", "GPA.1"));
        // The held purchase is reported at once with its store order GPA.1, and it stays held.
        activity.toGooglePay("gem_100_-_A77_-_u5");
        assertEquals(0, ShadowToast.shownToastCount());
        // Consuming reports the token again with this order, B99, and removes the purchase.
        activity.mPay.toConsumePurchase("B99");
        assertEquals(List.of("sys.googlePayparam: com.alrenor.dig,gem_100,tok9,GPA.1",
                "sys.googlePayparam: com.alrenor.dig,gem_100,tok9,B99"), logged(UnityPlayer.TAG));
        assertTrue(BillingClient.held.isEmpty());
    }
}
