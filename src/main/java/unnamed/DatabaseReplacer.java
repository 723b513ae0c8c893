/*
 * Replaces and exports the app's SQLite database file "hft.db" and reports progress through an
 * ItemMoveListener. An import copies the incoming stream to a timestamped temp file and runs an
 * integrity check on it. Then, inside dbHelper.runWithTimeout, it closes the live database,
 * overwrites its file, optimizes it, turns alarms back on and posts a SyncEvent. An export closes
 * the live database and copies its file to a temp file. It then drops indexes, vacuums and checks
 * integrity before returning that file. Temp files that fail the integrity check are deleted.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

@Singleton
public final class DatabaseReplacer {
   
   @Inject
   public DatabaseReplacer(HoursDatabase dbHelper, Context context, AppCache fileStorage, BusRegistrar syncTracker) {
      this.dbHelper = dbHelper;
      this.context = context;
      this.fileStorage = fileStorage;
      this.syncTracker = syncTracker;
   }
   
   /**
    * Imports a database from the given stream, replacing the primary database.
    *
    * @param replacer The instance performing the import.
    * @param importInputStream The stream to read the database from.
    * @return Whether the database was replaced.
    */
   public static boolean importDatabase(DatabaseReplacer replacer, final InputStream importInputStream) throws IOException {
      return replacer.importDatabase(importInputStream, NO_OP_LISTENER);
   }
   
   /**
    * Imports a database from the given stream, replacing the primary database.
    *
    * @param importInputStream The stream to read the database from.
    * @param listener Listener for receiving progress updates on the import operation.
    * @return Whether the database was replaced.
    */
   public boolean importDatabase(final InputStream importInputStream, ItemMoveListener listener) throws IOException {
      
      // Import progress runs in fifths: 0 here, 1 to 4 inside the replacement task, and 5 at the
      // end whatever the outcome.
      listener.onItemMoved(0, 5);
      
      // disable alarms before the database is replaced:
      dbHelper.resetAlarms(false);
      
      final File importFile;
      try {
         // An IOException while writing the temp file turns alarms back on before it propagates,
         // so a failed read does not leave alarms off.
         importFile = writeTempFile(importInputStream);
      } catch (IOException e) {
         dbHelper.resetAlarms(true);
         throw e;
      }
      // A null file means nothing was written or the copy failed its integrity check. For an empty
      // stream, 0 bytes are written and this path is taken: alarms come back on, and
      // replaceDatabase reports 5/5 and returns false.
      if (importFile == null) {
         dbHelper.resetAlarms(true);
      }
      
      return replaceDatabase(listener, importFile);
   }
   
   private boolean replaceDatabase(final ItemMoveListener listener, final File importFile) {
      
      if (importFile == null) {
         listener.onItemMoved(5, 5);
         return false;
      }
      
      final boolean isImported;
      try {
         // The swap runs through runWithTimeout with false as its final argument. The 5/5 progress
         // call sits in finally, so progress completes even if this throws.
         isImported = dbHelper.runWithTimeout(TimeUnit.SECONDS, new Callable<Boolean>() {
            
            @Override
            public Boolean call() throws IOException {
               // The live database is closed before its file is overwritten below.
               listener.onItemMoved(1, 5);
               
               // close the database before copying over its file:
               dbHelper.close();
               
               // replace DB:
               try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(importFile))) {
                  // Opening a FileOutputStream on getDatabasePath("hft.db") truncates the live
                  // file, and the validated temp file is then copied over it byte for byte.
                  try (BufferedOutputStream os = new BufferedOutputStream(
                        new FileOutputStream(context.getDatabasePath("hft.db")))) {
                     ByteStreamsKt.copyTo(is, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
                  }
               }
               
               listener.onItemMoved(2, 5);
               // Optimizing, turning alarms back on and posting the SyncEvent happen only after
               // the copy finishes without throwing.
               dbHelper.optimize();
               
               listener.onItemMoved(3, 5);
               dbHelper.resetAlarms(true);
               
               listener.onItemMoved(4, 5);
               syncTracker.post(new SyncEvent(System.currentTimeMillis()));
               
               return true;
            }
         }, false);
      } finally {
         listener.onItemMoved(5, 5);
      }
      
      return isImported;
   }
   
   private File writeTempFile(final InputStream stream) throws IOException {
      
      // Temp files go in the cache's tmp directory and are named "hft.db" plus the current
      // millisecond time. Names differ unless two are made in the same millisecond, and they never
      // equal "hft.db" itself.
      final File tmpExportFile = new File(fileStorage.getTmpDirectory2(), createTempName());
      
      final long writtenBytes;
      try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpExportFile))) {
         // copyTo returns the byte count, which decides whether the file is checked at all.
         writtenBytes = ByteStreamsKt.copyTo(stream, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
      }
      
      final File result;
      if (writtenBytes > 0) {
         // A temp file that is missing or unreadable is returned without the integrity check.
         if (tmpExportFile.exists() && tmpExportFile.isFile() && tmpExportFile.canRead()) {
            
            boolean integrityOk = false;
            
            SQLiteDatabase db = null;
            try {
               // The copy is opened read-only for the check. Any exception here leaves integrityOk
               // false, so the file is treated as invalid.
               db = SQLiteDatabase.openDatabase(tmpExportFile.getPath(), null, SQLiteDatabase.OPEN_READONLY, null);
               integrityOk = HoursDatabase.isIntegrityOk(db);
            } catch (Exception ignored) {
            } finally {
               if (db != null) db.close();
            }
            
            if (!integrityOk) {
               // SQLiteDatabase.deleteDatabase removes the failed copy together with its journal
               // and WAL side files.
               deleteDatabaseFile(tmpExportFile);
               result = null;
            } else {
               // A valid copy keeps only its main file, and any -journal, -shm or -wal files left
               // by the check are removed.
               deleteJournalFiles(tmpExportFile);
               result = tmpExportFile;
            }
         } else {
            result = tmpExportFile;
         }
      } else {
         result = null;
      }
      return result;
   }
   
   private static String createTempName() { return "hft.db" + System.currentTimeMillis(); }
   
   /**
    * Exports the current active database to a temporary file.
    *
    * @param replacer The instance performing the export.
    */
   public static File exportDatabase(DatabaseReplacer replacer) { return replacer.exportDatabase(NO_OP_LISTENER); }
   
   /**
    * Exports the current active database to a temporary file.
    *
    * @param listener Listener for receiving progress updates on the export operation.
    * @return A temporary database file or NULL if the operation fails.
    */
   public File exportDatabase(final ItemMoveListener listener) {
      
      // fileResult stays null unless the copy task yields a byte count above zero.
      File fileResult = null;
      final File tmpExportFile = new File(fileStorage.getTmpDirectory2(),createTempName());
      // The task reports 1/4, closes the live database, reports 2/4 and returns the number of
      // bytes copied. runWithTimeout is given 0L alongside it, and only a result greater than 0
      // continues.
      if(dbHelper.runWithTimeout(TimeUnit.SECONDS, new Callable<Long>(){
         @Override public Long call() throws IOException{
            listener.onItemMoved(1, 4);
            dbHelper.close();
            listener.onItemMoved(2, 4);
            try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(context.getDatabasePath("hft.db")))) {
               try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpExportFile))) {
                  return ByteStreamsKt.copyTo(is, os, ConstantsKt.DEFAULT_BUFFER_SIZE);
               }
            } /* Throws IOException. */
         }
      }, 0L).compareTo(0L) > 0) {
         if(tmpExportFile.exists() && tmpExportFile.isFile() && tmpExportFile.canRead()) {
            listener.onItemMoved(3, 4);
            boolean integrityOk = false;
            
            SQLiteDatabase db = null;
            try {
               // The copy is opened read-write because dropping indexes and vacuuming rewrite it,
               // which shrinks the exported file without touching the live database.
               db = SQLiteDatabase.openDatabase(tmpExportFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
               
               HoursDatabase.dropIndexes(db);
               HoursDatabase.vacuum(db);
               
               listener.onItemMoved(4, 4);
               integrityOk = HoursDatabase.isIntegrityOk(db);
            } catch (Exception ignored) {
            } finally {
               if (db != null) db.close();
            }
            
            if (!integrityOk) {
               fileResult = null;
               deleteDatabaseFile(tmpExportFile);
            } else {
               deleteJournalFiles(tmpExportFile);
               fileResult = tmpExportFile;
            }
         } else {
            // A missing or unreadable temp file is still returned, without any check.
            fileResult = tmpExportFile;
         }
      }
      
      return fileResult;
   }
   
   private static void deleteDatabaseFile(File db) {
      // This name guard stops the helper from deleting a file named exactly "hft.db". Temp names
      // always carry a numeric suffix, so they pass the guard.
      if (!"hft.db".equals(db.getName())) {
         SQLiteDatabase.deleteDatabase(db);
      }
   }
   
   private static void deleteJournalFiles(File db) {
      // Same guard as deleteDatabaseFile. It then removes the SQLite side files that share the
      // database's path plus a suffix.
      if (!"hft.db".equals(db.getName())) {
         AppCache.deleteFile(new File(db.getPath() + "-journal"));
         AppCache.deleteFile(new File(db.getPath() + "-shm"));
         AppCache.deleteFile(new File(db.getPath() + "-wal"));
      }
   }
   
   HoursDatabase dbHelper;
   Context context;
   private AppCache fileStorage;
   BusRegistrar syncTracker;
   
   /**
    * Shared listener used by the static overloads, which run without progress reporting.
    */
   private static final NoOpProgressListener NO_OP_LISTENER = new NoOpProgressListener();
   public static final ConstructorMarker DEFAULT_MARKER = new ConstructorMarker((byte) 0);
   
   private static final class NoOpProgressListener implements ItemMoveListener {
      @Override public void onItemMoved(int newPosition, int oldPosition) {
         // Ignore.
      }
   }
   
   /**
    * The byte constructor ignores its argument and delegates to the private one. DEFAULT_MARKER is
    * the one instance created here.
    */
   public static final class ConstructorMarker {
      private ConstructorMarker() { }
      
      public ConstructorMarker(byte marker) {
         this();
      }
   }
}
