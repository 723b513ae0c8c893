package unnamed;

import android.os.Bundle;

/**
 * Item-selection callback shared by every entry in the sheet.
 */
final class ItemSelectedHandler extends avq implements ave {

    final p dialog;

    @Override
    public final Object a(Object obj, Object obj2) {
        ShareTarget shareTarget = (ShareTarget) obj;
        Bundle bundle = (Bundle) obj2;
        // Dismissal happens first, so the sheet closes even when the entry has no action; in that
        // case null is returned.
        dialog.dismiss();
        avd<Bundle, ata> function1 = shareTarget.action;
        if (function1 != null) {
            return (ata) function1.a(bundle);
        }
        return null;
    }

    ItemSelectedHandler(p bottomSheetDialog) {
        super(2);
        this.dialog = bottomSheetDialog;
    }
}
