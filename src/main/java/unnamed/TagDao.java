/*
 * Singleton table description and data access for tags. It tells the generic database code the
 * table name, the id and name columns, the sort order, how to write a Tag as ContentValues and how
 * to read one back. Its queries run the database call inside database.runShared and turn null
 * results into empty defaults. Its settings field is also used by the insert and delete tasks to
 * keep the tag filter in step.
 */
package unnamed;

import android.content.ContentValues;

import com.ralnenex.handsfreetime.model.Tag;

import java.util.Set;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.collections.EmptySet;

@Singleton
public final class TagDao implements EntityDescriptor<Tag> {

    private static final String[] COLUMNS;

    /**
     * The static block replaces this value with one built from the schema's column names.
     */
    private static String SORT_ORDER = "upper(name) COLLATE LOCALIZED, _id";
    public final HoursDatabase database;
    AppSettings settings;

    static {
        ReminderSchema.TagColumns.TagUris uris = ReminderSchema.TagColumns.INSTANCE;
        String nameColumn = ReminderSchema.TagColumns.getNameColumn();
        // Example: with name column name and id column _id, tags sort case-insensitively by name
        // under the localized collation, and the id breaks ties.
        SORT_ORDER = "upper(" + nameColumn + ") COLLATE LOCALIZED, " + ReminderSchema.TagColumns.getIdColumn();
        COLUMNS = new String[]{ReminderSchema.TagColumns.getIdColumn(), ReminderSchema.TagColumns.getNameColumn()};
    }

    public String getTableName() {
        return "tag";
    }

    public final String[] getColumns() {
        return COLUMNS;
    }

    public String getIdColumn() {
        ReminderSchema.TagColumns.TagUris uris = ReminderSchema.TagColumns.INSTANCE;
        return ReminderSchema.TagColumns.getIdColumn();
    }

    public CursorReader<Tag> createReader() {
        return (CursorReader) (new TagCursorReader());
    }

    public String getSortOrder() {
        return SORT_ORDER;
    }

    public ContentValues toContentValues(Tag obj) {
        ContentValues v = new ContentValues();
        ReminderSchema.TagColumns.TagUris uris = ReminderSchema.TagColumns.INSTANCE;
        // Only the name is written; InsertTagTask takes the new id back from insert2.
        v.put(ReminderSchema.TagColumns.getNameColumn(), obj.name);
        return v;
    }

    public final CursorSetLoader<Tag> createSetLoader() {
        return CursorSetLoaderFactory.create(this);
    }

    public final Set<Tag> getAll() {
        Set tags = (Set) this.database.runShared((Callable) (new Callable() {

            public final Object call() {
                return (Object) TagDao.this.database.queryAll(Tag.class);
            }
        }));
        // A null from runShared becomes an empty set, so callers never see null.
        if (tags == null) {
            tags = (Set) EmptySet.INSTANCE;
        }

        return tags;
    }

    public final int count() {
        Object result = this.database.runShared((Callable) (new Callable() {

            public final Object call() {
                return (Object) TagDao.this.database.count(Tag.class);
            }
        }));
        // A null count becomes 0.
        return result != null ? ((Number) result).intValue() : 0;
    }

    public final  Tag getById(long id) {

        return (Tag) this.database.runShared((Callable) (new Callable() {

            public final Tag call() {
                return (Tag) TagDao.this.database.getById((Class) Tag.class, Long.valueOf(id));
            }
        }));
    }

    public static final class DefaultMarker {
        private DefaultMarker() {
        }

        public DefaultMarker(byte marker) {
            this();
        }
    }


    public static final DefaultMarker DEFAULT_MARKER = new DefaultMarker((byte) 0);

    @Inject
    public TagDao(HoursDatabase database, AppSettings settings) {
        this.database = database;
        this.settings = settings;
    }
}
