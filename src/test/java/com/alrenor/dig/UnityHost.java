package com.alrenor.dig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start example: Android (Robolectric) launches MainActivity, and this plays Unity's part. It prints
 * the app's log, with each message that reaches Unity (tag UnityPlayer), and each toast.
 * -Dlogin=EMAIL/TOKEN or -Dlogin=cancel calls toGoogleLogin and answers the sign-in screen;
 * -Dpay=product_-_order_-_uid calls toGooglePay.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String login = System.getProperty("login");
        if (login != null) {
            activity.toGoogleLogin();
            String[] emailAndToken = login.split("/", 2);
            answerSignIn(activity, login.equals("cancel") ? null : emailAndToken[0],
                    emailAndToken.length > 1 ? emailAndToken[1] : null);
        }
        String pay = System.getProperty("pay");
        if (pay != null) {
            activity.toGooglePay(pay);
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Answers the sign-in screen that MainActivity started, as Play services does: an account
     * carrying the email and id token in its parcel (fields 3 and 4), or a cancelled Status when
     * email is null.
     */
    static void answerSignIn(Activity activity, String email, String idToken) {
        Intent data = new Intent();
        if (email == null) {
            data.putExtra("googleSignInStatus", new Status(12501));
        } else {
            Parcel parcel = Parcel.obtain();
            int header = SafeParcelWriter.beginObjectHeader(parcel);
            SafeParcelWriter.writeString(parcel, 3, idToken, false);
            SafeParcelWriter.writeString(parcel, 4, email, false);
            SafeParcelWriter.finishObjectHeader(parcel, header);
            parcel.setDataPosition(0);
            data.putExtra("googleSignInAccount", GoogleSignInAccount.CREATOR.createFromParcel(parcel));
        }
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent,
                email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }
}
