/*
 * Makes sure a Google account allowed to send Gmail is signed in, then finishes, reporting
 * RESULT_OK only when such an account is available. onCreate sets a cancelled result and calls
 * startSignInFlow. That method accepts the last signed-in account, launches the Google sign-in
 * screen, or shows the Play services error dialog. onActivityResult checks the account returned by
 * sign-in, or reruns startSignInFlow once a Play services error is resolved. The
 * GoogleApiAvailability instance is created lazily on first use.
 */
package com.ralnenex.handsfreetime.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import unnamed.DialogWindowKt;
import unnamed.SoundUtilsKt;

public final class ChooseEmailAccountActivity extends FlavorActivity {
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ChooseEmailAccountActivity.class), "googleApiAvailability", "getGoogleApiAvailability()Lcom/google/android/gms/common/GoogleApiAvailability;"))};
    public static final Companion Companion = new Companion((byte) 0);
    private HashMap viewCache;
    /**
     * Built by GoogleApiAvailabilityProvider on the first getGoogleApiAvailability call, then
     * reused for the life of the activity.
     */
    private final Lazy googleApiAvailability = LazyKt.lazy(GoogleApiAvailabilityProvider.INSTANCE);

    @TargetApi(23)
    private final void startSignInFlow() {
        // Any status other than SUCCESS skips sign-in entirely and falls to the error handling
        // below.
        int status = getGoogleApiAvailability().isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
            // An account that is still valid and has the gmail.send scope is enough, no need to sign in again
            if ((lastAccount != null ? lastAccount.getEmail() : null) != null && !lastAccount.isExpired()
                    && lastAccount.getGrantedScopes().contains(new Scope("https://www.googleapis.com/auth/gmail.send"))) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            // The requested scope must match the one checked above and in onActivityResult, or a
            // fresh sign-in would never count as enough.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.googleWebClientId))
                    .requestScopes(new Scope("https://www.googleapis.com/auth/gmail.send"))
                    .build();
            GoogleSignInClient client = GoogleSignIn.getClient(this, options);
            // Request code 11000 routes the sign-in answer to the first branch of
            // onActivityResult.
            startActivityForResult(client != null ? client.getSignInIntent() : null, 11000);
            return;
        }
        if (getGoogleApiAvailability().isUserResolvableError(status)) {
            SoundUtilsKt.playResource(this, R.raw.synth_chord);
            // Request code 11003 brings the resolution result back to onActivityResult; cancelling
            // the dialog instead finishes with the cancelled result set in onCreate.
            Dialog errorDialog = getGoogleApiAvailability().getErrorDialog(this, status, 11003);
            errorDialog.setOnCancelListener(dialog -> finish());
            errorDialog.show();
            DialogWindowKt.applyStatusBarColor(errorDialog);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11000 && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            setProgressVisible(false);
            try {
                // getResult throws ApiException when sign-in failed, which only plays the error
                // sound; either way the activity finishes, and RESULT_OK is set only for an
                // unexpired account with an email and the Gmail send scope.
                GoogleSignInAccount account = task != null ? task.getResult(ApiException.class) : null;
                if ((account != null ? account.getEmail() : null) != null && !account.isExpired()
                        && account.getGrantedScopes().contains(new Scope("https://www.googleapis.com/auth/gmail.send"))) {
                    setResult(Activity.RESULT_OK);
                }
            } catch (ApiException e) {
                SoundUtilsKt.playResource(this, R.raw.synth_chord);
            }
            finish();
            return;
        }
        // Play services error resolved, try again
        if (requestCode == 11003 && resultCode == Activity.RESULT_OK) {
            startSignInFlow();
            return;
        }
        // Any other answer, such as a cancelled sign-in or an unresolved Play services error,
        // finishes with the cancelled result.
        finish();
    }

    private GoogleApiAvailability getGoogleApiAvailability() {
        return (GoogleApiAvailability) this.googleApiAvailability.getValue();
    }

    @Override
    public final View findCachedView(int i) {
        // The map is created on first lookup; each id then goes through findViewById once and is
        // served from the map afterwards.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        view = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    @Override
    public final int getLayoutResId() {
        return 0;
    }

    @Override
    public final String getScreenName() {
        return "Email";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        getAppComponent().inject(this);
        super.onCreate(bundle);
        // 0 is RESULT_CANCELED, so the caller sees a cancellation unless a later branch sets
        // RESULT_OK.
        setResult(0);
        // Skips the sign-in flow when the activity is already finishing after superclass setup.
        if (!isFinishing()) {
            startSignInFlow();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
