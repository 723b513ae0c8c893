package unnamed;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ShareTarget {

    /**
     * The localized name to be displayed to the user.
     */
    public final CharSequence label;
    /**
     * The icon representing this item.
     */
    public final Drawable icon;
    /**
     * The ResolveInfo describing this target, or null for special targets.
     */
    public final ResolveInfo resolveInfo;
    /**
     * The Intent that can be used to launch this option.
     */
    public final Intent intent;
    /**
     * The action to be executed to handle selection of this target.
     */
    public final Function1<Bundle, Unit> action;

    /**
     * Two shapes exist: a resolved app with info and intent but no action, or a special target
     * with only a label, an icon and an action. The public constructors allow nothing else.
     */
    private ShareTarget(CharSequence label, Drawable icon, ResolveInfo resolveInfo,
                        Intent intent, Function1<? super Bundle, Unit> action) {
        this.label = label;
        this.icon = icon;
        this.resolveInfo = resolveInfo;
        this.intent = intent;
        this.action = (Function1<Bundle, Unit>) action;
    }

    public ShareTarget(CharSequence label, Drawable icon, ResolveInfo resolveInfo,
                       Intent intent) {
        this(label, icon, resolveInfo, intent, null);
    }

    public ShareTarget(CharSequence label, Drawable drawable,
                       Function1<? super Bundle, Unit> lambda) {
        this(label, drawable, null, null, lambda);
    }

    @Override
    public final String toString() {
        // The label must be non-null, or this throws.
        return this.label.toString();
    }
}
