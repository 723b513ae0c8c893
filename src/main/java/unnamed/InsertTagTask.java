package unnamed;

import com.ralnenex.handsfreetime.model.Tag;

import java.util.Collection;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Inserts a tag, writes the insert result back onto it, and may record its id in the tag filter.
 */
public final class InsertTagTask<V> implements Callable<V> {
    final TagDao tagDao;
    final Tag tag;

    public final V call() {
        // The tag is changed in place, so the caller's object carries the value returned by
        // insert.
        this.tag.id = this.tagDao.database.insert2(this.tag);
        long[] syncedIds = this.tagDao.settings.getFilterTagIds();
        // The new id is only added when a non-empty id list is already stored.
        if (syncedIds != null && syncedIds.length != 0) {
            AppSettings settings = this.tagDao.settings;
            long[] addedIds = new long[]{this.tag.id};
            long[] currentIds = settings.getFilterTagIds();
            // A null list read here is treated as empty before the new id is merged in.
            settings.setFilterTagIds(CollectionsKt.toLongArray((Collection) ArraysKt.union(currentIds != null ? currentIds : new long[0], ArraysKt.toList(addedIds))));
        }

        return (V) Unit.INSTANCE;
    }

    public InsertTagTask(TagDao tagDao, Tag tag) {
        this.tagDao = tagDao;
        this.tag = tag;
    }
}
