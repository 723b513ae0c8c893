package com.ralnenex.handsfreetime;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in at the edge of the Play services app, which these machines lack: it answers a
 * token request for any account and scope with {@link #TOKEN}, as the Play services app does for
 * an account that has granted the scope. Use with
 * {@code @Config(shadows = GoogleAuthUtilShadow.class, instrumentedPackages = GoogleAuthUtilShadow.CLASS)}.
 */
@Implements(GoogleAuthUtil.class)
public class GoogleAuthUtilShadow {
    public static final String CLASS = "com.google.android.gms.auth.GoogleAuthUtil";
    public static final String TOKEN = "test-token";

    @Implementation
    protected static String getToken(Context context, Account account, String scope) {
        return TOKEN;
    }

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return TOKEN;
    }
}
