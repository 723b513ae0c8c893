/*
 * Singleton share-sheet presenter whose injected fields are filled by the app component's inject
 * call during construction.
 */
package unnamed;

import android.content.Context;

import javax.inject.Singleton;

@Singleton
public final class AppShareService extends ShareSheetPresenter {
    public AppShareService(Context context) {
        SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
    }
}
