/*
 * Callback invoked with a ShareTarget and a Bundle; it closes the bottom sheet and then runs the
 * target's action with the bundle.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ItemSelectedHandler extends Lambda implements Function2 {

    final BottomSheetDialog dialog;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ShareTarget shareTarget = (ShareTarget) obj;
        Bundle bundle = (Bundle) obj2;
        // Dismissal comes first and is unconditional, so the sheet closes even when the target has
        // no action.
        dialog.dismiss();
        Function1<Bundle, Unit> function1 = shareTarget.action;
        if (function1 != null) {
            return (Unit) function1.invoke(bundle);
        }
        // A target without an action yields null, with nothing run.
        return null;
    }

    ItemSelectedHandler(BottomSheetDialog bottomSheetDialog) {
        super(2);
        this.dialog = bottomSheetDialog;
    }
}
