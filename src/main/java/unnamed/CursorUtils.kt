@file:JvmName("CursorUtils")

package unnamed

import android.database.Cursor

/**
 * Column readers for the cursor mappers. A SQL NULL reads as null.
 */
fun getLong(cursor: Cursor, index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)

fun getDoubleOrNull(cursor: Cursor, index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)

/**
 * Flags are stored as tinyint; only a value above 0 reads as true, so NULL reads as false.
 */
fun getBoolean(cursor: Cursor, index: Int): Boolean = cursor.getShort(index) > 0
