/*
 * Callable run against a TagDao. It deletes the tag row through the database, then rewrites the
 * filter list in settings without that tag's id, and returns the delete result cast to V.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Tag;

import java.util.Collection;
import java.util.concurrent.Callable;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Deletes a tag, then removes its id from the tag filter kept in settings.
 */
public final class DeleteTagTask<V> implements Callable<V> {
    final TagDao tagDao;
    final Tag tag;

    public final V call() {
        Integer deleted = this.tagDao.database.delete2((Identifiable) this.tag);
        AppSettings settings = this.tagDao.settings;
        long[] removedIds = new long[]{this.tag.id};
        long[] syncedIds = settings.getFilterTagIds();
        // Example: filter [3, 5, 7] and tag 5 gives [3, 7]. A null filter is treated as empty and
        // saved back as an empty array, and because subtract yields a set, repeated ids collapse
        // into one.
        settings.setFilterTagIds(CollectionsKt.toLongArray((Collection) ArraysKt.subtract(syncedIds != null ? syncedIds : new long[0], ArraysKt.toList(removedIds))));
        return (V) deleted;
    }

    public DeleteTagTask(TagDao tagDao, Tag tag) {
        this.tagDao = tagDao;
        this.tag = tag;
    }
}
