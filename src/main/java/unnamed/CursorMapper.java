/*
 * Interface for objects that consume a Cursor and then expose a typed result.
 */
package unnamed;

import android.database.Cursor;

public interface CursorMapper<T> {
   
   void readCursor(Cursor cursor);
   
   T getValue();
}
