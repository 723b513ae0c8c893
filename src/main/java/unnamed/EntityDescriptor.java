/*
 * Describes how one Identifiable type maps to a database table: its table, columns, id column,
 * sort order, conversion to ContentValues, and a CursorReader that turns rows back into objects.
 * CursorSetLoader drives a reader over a whole cursor and collects the rows into an ordered set.
 * LongColumnReader reads a single long column.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.LinkedHashSet;
import java.util.Set;

public interface EntityDescriptor<I extends Identifiable> {

    ContentValues toContentValues(I obj);

    String getTableName();

    String[] getColumns();

    String getIdColumn();

    CursorReader<I> createReader();

    String getSortOrder();

    default CursorSetLoader<I> createSetLoader() {
        return CursorSetLoaderFactory.create(this);
    }


    /**
     * bindColumns must run on a cursor before readItem, because readers cache column indices taken
     * from that cursor.
     */
    interface CursorReader<T> {

        T readItem(Cursor cr);

        void bindColumns(Cursor cr);
    }


    final class CursorSetLoader<T> implements CursorMapper<Set<T>> {
        private Cursor cursor;
        private final CursorReader<T> reader;

        public CursorSetLoader(CursorReader<T> reader) {
            this.reader = reader;
        }

        @Override
        public final Set<T> getValue() {
            // Uses the cursor stored by readCursor, so readCursor must be called first.
            reader.bindColumns(cursor);
            // LinkedHashSet keeps cursor row order, and an empty cursor returns this empty set.
            Set result = (Set) (new LinkedHashSet());
            if (cursor.getCount() > 0) {
                result = (Set) (new LinkedHashSet(cursor.getCount()));
                // Iteration starts from the cursor's current position, so a fresh cursor
                // positioned before the first row yields every row. Null items are dropped.
                while (cursor.moveToNext()) {
                    Object item = reader.readItem(cursor);
                    if (item != null) {
                        result.add(item);
                    }
                }
            }

            return result;
        }

        @Override
        public final void readCursor(Cursor cr) {
            cursor = cr;
            reader.bindColumns(cursor);
        }
    }


    final class CursorSetLoaderFactory {
        public static <I extends Identifiable> CursorSetLoader<I> create(EntityDescriptor<I> descriptor) {
            return new CursorSetLoader(descriptor.createReader());
        }
    }


    final class LongColumnReader implements CursorReader {
        private int columnIndex;
        private final String columnName;

        public LongColumnReader(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public final Object readItem(Cursor cr) {
            return cr.getLong(columnIndex);
        }

        @Override
        public final void bindColumns(Cursor cr) {
            // Stores the index for later readItem calls, so it must be rebound whenever the cursor
            // changes.
            columnIndex = cr.getColumnIndex(columnName);
        }
    }
}
