package com.ralnenex.handsfreetime;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: the account it
 * keeps signed in. {@link #account} is the cached account (null: none), and the sign-in screen
 * answers with it; {@link #signedInAccount} makes one as Play services stores it. Use with
 * GoogleSignInClientShadow and
 * {@code instrumentedPackages = {GoogleSignInShadow.CLASS, GoogleSignInClientShadow.CLASS}}.
 */
@Implements(GoogleSignIn.class)
public class GoogleSignInShadow {
    public static final String CLASS = "com.google.android.gms.auth.api.signin.GoogleSignIn";

    public static GoogleSignInAccount account;

    @Implementation
    protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    @Implementation
    protected static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forResult(account);
    }

    /** An unexpired account with an id token, granted these scopes. */
    public static GoogleSignInAccount signedInAccount(String email, String... scopes) throws Exception {
        JSONObject json = new JSONObject()
                .put("id", "1")
                .put("tokenId", "id-token")
                .put("email", email)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "1")
                .put("grantedScopes", new JSONArray(java.util.Arrays.asList(scopes)));
        return GoogleSignInAccount.zaa(json.toString());
    }
}
