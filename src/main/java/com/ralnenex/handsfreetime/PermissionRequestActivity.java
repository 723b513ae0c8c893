/*
 * Requests coarse and fine location permission, but only when the launch intent's MIME type equals
 * the job content type and those permissions are not yet held. Otherwise it finishes at once. When
 * the request result arrives with the matching request code and the grant results pass allZero, it
 * starts the GeofenceManager. It finishes in both cases.
 */
package com.ralnenex.handsfreetime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;

import javax.inject.Inject;

import unnamed.SoundUtilsKt;
import unnamed.GeofenceManager;
import unnamed.ReminderSchema;

/**
 * Requests location permission.
 */

public final class PermissionRequestActivity extends FlavorActivity {

    @Inject
    public GeofenceManager jobFenceService;

    @Override
    public final String getScreenName() {
        return "Permissions";
    }

    @Override
    public final int getLayoutResId() {
        // Returns 0 instead of a layout resource id.
        return 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            String type1 = ReminderSchema.JobSchema.getContentType();
            Intent intent = getIntent();
            // A null intent compares as a null type. Both conditions must hold before the request
            // is made, so a matching type with permissions already held also ends in finish.
            if (TextUtils.equals(type1, intent != null ? intent.getType() : null) && !SoundUtilsKt.hasPermissions(this,
                            new String[]{ "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION" })) {
                // The static requestCode (1) is sent with the request, and
                // onRequestPermissionsResult checks for it.
                ActivityCompat.requestPermissions(this, new String[]{
                                "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION" }, requestCode);
            }
            else {
                finish();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PackageManager.PERMISSION_GRANTED is 0 on Android. A copy of the grant results is passed
        // to allZero, and the service starts only if that check and the request code both pass.
        if (requestCode == PermissionRequestActivity.requestCode && SoundUtilsKt.allZero(Arrays.copyOf(grantResults, grantResults.length))) {
            jobFenceService.start();
        }

        // Runs whatever the outcome, so the activity closes after every permission result.
        finish();
    }

    @Override
    public final View findCachedView(int id) {
        if (this.viewCache8 == null) {
            this.viewCache8 = new HashMap();
        }

        View view = (View) this.viewCache8.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache8.put(id, view);
        }

        return view;
    }

    /**
     * Set to 1 in the static initializer and compared against incoming results.
     */
    private static int requestCode;

    /**
     * Created once in the static initializer. The nested class declares no members besides its
     * constructors.
     */
    public static final Companion Companion;
    private HashMap viewCache8;

    public static final class Companion {

        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    static {
        requestCode = 1;
        Companion = new Companion((byte) 0);
        requestCode = 1;
    }
}
