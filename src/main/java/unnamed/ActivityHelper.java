/*
 * Static helpers for starting activities from an Activity. Optional transition options are built
 * from a view, and ActivityCompat does the launch so the support library can cover older platform
 * versions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

public final class ActivityHelper {

    // Fullscreen window laid out over the whole screen.
    public static final void enableFullscreen(Activity activity) {
        // 1024 is the window flag FLAG_FULLSCREEN, which hides the status bar.
        activity.getWindow().addFlags(1024);
        // 256 is FLAG_LAYOUT_IN_SCREEN, which places the window within the entire screen area.
        activity.getWindow().addFlags(256);
    }

    public static void startActivityWithSharedElement(Activity activity, Intent intent, View originatingView) {
        // With no originating view there are no animation options, and null options give a plain
        // launch.
        Bundle options = originatingView != null ? RevealAnimationKt.makeDefaultBundle(originatingView) : null;
        startActivityCompat(activity, intent, options);
    }

    public static final void startActivityCompat(Activity activity, Intent intent, Bundle options) {
        ActivityCompat.startActivity((Context) activity, intent, options);
    }

    public static void startActivityForResultWithSharedElement(Activity activity, Intent intent, int request, View originatingView) {
        // As in startActivityWithSharedElement, a null view means a plain launch, and the result
        // comes back under the given request code.
        Bundle options = originatingView != null ? RevealAnimationKt.makeDefaultBundle(originatingView) : null;
        ActivityCompat.startActivityForResult(activity, intent, request, options);

    }


}
