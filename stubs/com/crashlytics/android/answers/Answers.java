// Stand-in for Crashlytics Answers: an analytics kit that takes the app's events and sends
// nothing (it writes them to the debug log); not the library.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public final class Answers extends Kit {
    private static final String TAG = "Answers";

    public Answers() {
    }

    /** The kit given to Fabric.with, or null before that. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logShare(ShareEvent event) {
        Log.d(TAG, String.valueOf(event));
    }
}
