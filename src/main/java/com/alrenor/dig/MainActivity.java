/*
 * Unity's launching activity, extended with native hooks that the game calls for Google sign-in,
 * Google Play purchases, logging and toasts. onCreate checks that the InstallPack asset can be
 * opened, builds the sign-in client and creates the GooglePay helper, which must exist before
 * toGooglePay is called. Sign-in starts in toGoogleLogin, returns through onActivityResult under
 * RC_SIGN_IN and is passed on to Unity's "sys" object by GoogleupdateUI.
 */
package com.alrenor.dig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

public class MainActivity extends UnityPlayerActivity {
    public static String mTag = "unity";
    public GooglePay mPay;
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log_e("onCreate");

        // A context for this app's own package; if the lookup fails, the asset check is skipped
        // and the failure is only logged.
        Context context = null;
        try {
            context = createPackageContext("com.alrenor.dig", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            log_e("context" + e.toString());
        }
        //using context to access specified asset file
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            try {
                // Opening the asset only tests that it is readable; the stream is closed unread. A
                // failure is logged and onCreate continues.
                assetManager.open("InstallPack").close();
            } catch (IOException e) {
                e.printStackTrace();
                log_e("InputStream" + e.toString());
            }
        } else {
            log_e("context = null");
        }

        activity = this;
        Log.d(mTag," -Google onCreate:");
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .requestEmail()
                        .build());
        mPay = new GooglePay(this);
    }

    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that links the sign-in intent from toGoogleLogin to its result in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 登入google
        if (requestCode == RC_SIGN_IN) {
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed, and that path sends "null" to
                // Unity.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(mTag," -AuthWithGoogle:" + account.getEmail());
                GoogleupdateUI(account);
            } catch (ApiException e) {
                Log.w(mTag, "Google sign in failed", e);
                GoogleupdateUI(null);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public void log_d(String msg) {
        Log.d(mTag, msg);
    }

    public void log_e(String msg) {
        Log.e(mTag, msg);
    }

    public void toasts(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void toGoogleLogin() {
        Log.e("unity","----toGoogleLogin ");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Sends the id token and the email separated by one space, or the literal "null" when there is
     * no account, to the googleLogin method of the Unity object "sys".
     */
    public void GoogleupdateUI(GoogleSignInAccount account) {
        String idTokenString = "";
        if(account == null)idTokenString = "null";
        else{
            String email = account.getEmail();
            String idToken = account.getIdToken();
            idTokenString = idToken + " " + email;
            Log.e("unity","ggidtoken" + idToken.length());
        }
        UnityPlayer.UnitySendMessage("sys", "googleLogin", idTokenString);
    }

    /**
     * param uses the product_-_order_-_user format that GooglePay.purchaseReady parses.
     */
    public void toGooglePay(String param) {
        Log.e("unity","----toGooglePay");
        mPay.purchaseReady(param);
    }
}
