// Stand-in for Play services Drive's Drive entry point: the sign-in scopes and the resource
// client, here over an app folder kept on the device (see DriveResourceClient); not the library.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    /** One app folder per device, whichever account is signed in. */
    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(context.getApplicationContext());
    }
}
