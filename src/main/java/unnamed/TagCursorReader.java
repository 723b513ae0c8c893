/*
 * CursorReader for Tag rows. bindColumns looks up the id and name column indices once per cursor,
 * and readItem uses them to build a Tag from the current row.
 */
package unnamed;

import android.database.Cursor;

import com.ralnenex.handsfreetime.model.Tag;

public final class TagCursorReader implements EntityDescriptor.CursorReader<Tag> {
    private int idIndex;
    private int nameIndex;

    TagCursorReader() {
    }

    public Tag readItem(Cursor cr) {
        // A cursor without the name column gives index -1 and a null name; the id column has no
        // such guard.
        return new Tag((long) cr.getLong(this.idIndex), nameIndex == -1 ? null : cr.getString(this.nameIndex));
    }

    public void bindColumns(Cursor cr) {
        ReminderSchema.TagColumns.TagUris idUris = ReminderSchema.TagColumns.INSTANCE;
        this.idIndex = cr.getColumnIndex(ReminderSchema.TagColumns.getIdColumn());

        ReminderSchema.TagColumns.TagUris nameUris = ReminderSchema.TagColumns.INSTANCE;
        this.nameIndex = cr.getColumnIndex(ReminderSchema.TagColumns.getNameColumn());
    }
}
