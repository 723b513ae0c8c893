/*
 * Common state for share builders: the Android context, an app cache and the user's share
 * settings, all set once by the constructor, plus an export format that each subclass defines.
 */
package unnamed;

import android.content.Context;

public abstract class ShareBase {
    protected final Context context;
    final AppCache settings;
    protected final AppSettings shareData;

    public ShareBase(Context context, AppCache settings, AppSettings shareData) {
        this.context = context;
        this.settings = settings;
        this.shareData = shareData;
    }

    public abstract ExportFormat getFormat();

    /**
     * Pairs a tag string with a value; both fields are mutable and package-visible.
     */
    public static final class TaggedValue<T> {
        String tag;
        T value;

        public TaggedValue(String tag, T value) {
            this.tag = tag;
            this.value = value;
        }
    }
}
