package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The OAuth scope the app asks GoogleAuthUtil for when it sends mail, and the test that a send
 * job's extras still carry what the send needs.
 */
public final class SyncScopes {
    private static final String scope = "oauth2:https://www.googleapis.com/auth/gmail.send";

    public static String getScope() {
        return scope;
    }

    /** True when the extras hold both the auth token and the sender's account name. */
    public static boolean isValid(Bundle extras) {
        return extras != null
                && !TextUtils.isEmpty(extras.getString(ShareKeys.ShareKeyConstants.getTokenKey()))
                && !TextUtils.isEmpty(extras.getString(ShareKeys.ShareKeyConstants.getFromKey()));
    }
}
