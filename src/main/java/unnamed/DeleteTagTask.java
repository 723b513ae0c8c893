package unnamed;

import com.ralnenex.handsfreetime.model.Tag;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Deletes a tag, then removes its id from the synced id list kept in settings.
 */
public final class DeleteTagTask<V> implements Callable<V> {
    final TagDao tagDao;
    final Tag tag;

    public final V call() {
        Integer deleted = this.tagDao.database.delete((Identifiable) this.tag);
        AppSettings settings = this.tagDao.settings;
        long[] removedIds = new long[]{this.tag.a};
        long[] syncedIds = settings.getSyncedIds();
        // A null stored list is treated as empty before the result is written back.
        settings.setSyncedIds(CollectionsKt.b((Collection) ArraysKt.a(syncedIds != null ? syncedIds : new long[0], ArraysKt.c(removedIds))));
        // The value from the database delete is returned unchanged.
        return (V) deleted;
    }

    public DeleteTagTask(TagDao tagDao, Tag tag) {
        this.tagDao = tagDao;
        this.tag = tag;
    }
}
