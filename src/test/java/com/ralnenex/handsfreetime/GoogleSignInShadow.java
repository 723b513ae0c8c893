package com.ralnenex.handsfreetime;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: the last
 * signed-in Google account is the one a test sets in {@link #lastSignedIn} (null: nobody signed in), and
 * {@link #account} makes an account as the Play services sign-in screen hands it back. Use with
 * {@code @Config(shadows = GoogleSignInShadow.class, instrumentedPackages = GoogleSignInShadow.CLASS)}.
 */
@Implements(GoogleSignIn.class)
public class GoogleSignInShadow {
    public static final String CLASS = "com.google.android.gms.auth.api.signin.GoogleSignIn";

    public static GoogleSignInAccount lastSignedIn;

    @Implementation
    protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /** An unexpired account with an id token, granted these scopes (in the form Play services stores it). */
    public static GoogleSignInAccount account(String email, String... scopes) throws Exception {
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
