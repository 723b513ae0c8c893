package unnamed;

import com.ralnenex.handsfreetime.backup.RestoreImportActivity;

/**
 * Mirrors database import moves in the progress of a RestoreImportActivity. For example,
 * fromPosition 2 gives progress 3, so the last move (5 of 5) leaves progress 6.
 */
public final class ImportProgressListener implements ItemMoveListener {

    final RestoreImportActivity activity;

    @Override
    public final void onItemMoved(int fromPosition, int toPosition) {
        this.activity.updateProgress(fromPosition + 1);
        // Success is shown once fromPosition reaches toPosition.
        if (fromPosition >= toPosition) {
            this.activity.showSuccess();
        }
    }

    public ImportProgressListener(RestoreImportActivity activity) {
        this.activity = activity;
    }
}
