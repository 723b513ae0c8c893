package com.ralnenex.handsfreetime;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: a silent sign-in
 * answers with GoogleSignInShadow's account (or fails when there is none), and a sign-out drops
 * it.
 */
@Implements(GoogleSignInClient.class)
public class GoogleSignInClientShadow {
    public static final String CLASS = "com.google.android.gms.auth.api.signin.GoogleSignInClient";

    @Implementation
    protected Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignInShadow.account;
        return account != null ? Tasks.forResult(account)
                : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    @Implementation
    protected Task<Void> signOut() {
        GoogleSignInShadow.account = null;
        return Tasks.forResult(null);
    }
}
