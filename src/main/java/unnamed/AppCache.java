/*
 * Manages app-private storage under the context's files directory: lazily created tmp, shared and
 * upgrade subdirectories, text reads of raw resources and files that check an in-memory LRU cache
 * first, PNG bitmap and temp text writes, and pruning of old files. The directory getters resolve
 * their Lazy on the first call, and the loader then creates the folder with mkdirs if it is
 * missing, so the context field must be set before any getter runs. deleteOldFiles turns a day
 * count into a cutoff timestamp and passes each directory to deleteStaleFiles. That method walks
 * bottom-up, removing old regular files first and then empty subdirectories through deleteFile.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import java.util.Calendar;
import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

@Singleton
public final class AppCache {
  public static final Companion Companion = new Companion();
  /**
   * Each Lazy is built in the constructor and resolved once by its getter; kotlin's lazy()
   * defaults to synchronized initialization, so concurrent first calls still yield one value.
   */
  private final Lazy filesDirLazy;
  private final Lazy tmpDirectoryLazy;
  private final Lazy sharedDirectoryLazy;
  private final Lazy upgradeDirectoryLazy;
  private final Lazy sharedFileProviderLazy;
  Context context;
  /**
   * Keys are either a raw resource id in decimal string form or a file path; capacity is measured
   * in the units returned by sizeOf below.
   */
  private final LruCache<String, String> memoryCache;

  /**
   * Returns a subdirectory of the shared directory, not a plain file, because ensureDirectory runs
   * mkdirs on the path; saveBitmap relies on this to get a writable folder.
   */
  public final File sharedFile(String fileName) {
    File directory = getSharedDirectory2();
    File file = ensureDirectory(new File(directory, fileName));
    return file;
  }

  /**
   * Runs two passes over separate bottom-up walks, with threshold in epoch millis: the first
   * removes regular files last modified before threshold, and the second removes empty
   * subdirectories; the root directory is excluded from both. Example: with threshold set to now
   * minus 7 days, a 10-day-old file is deleted, and if its folder is then empty the second pass
   * removes the folder.
   */
  public static void deleteStaleFiles(final File directory, final long threshold) {
    final class StaleFileFilter extends Lambda implements Function1 {
      @Override
      public Object invoke(Object p1) {
        File it = (File) p1;
        return invoke(it);
      }

      public final boolean invoke(File it) {
        // The comparison is strict, so a file modified exactly at threshold is kept.
        boolean stale = !Intrinsics.areEqual(it, directory) && it.isFile() && it.lastModified() < threshold;
        return stale;
      }

      StaleFileFilter() {
        super(1);
      }
    }

    Sequence staleFiles = SequencesKt.filter((Sequence) FilesKt.walkBottomUp(directory), new StaleFileFilter());
    deleteFiles(staleFiles);
    final class EmptyDirFilter extends Lambda implements Function1 {
      @Override
      public Object invoke(Object p1) {
        File it = (File) p1;
        return invoke(it);
      }

      public final boolean invoke(File file) {
        boolean emptyDirectory;
        if (!Intrinsics.areEqual(file, directory) && file.isDirectory()) {
          String[] children = file.list();
          emptyDirectory = children.length == 0;
        } else {
          emptyDirectory = false;
        }
        return emptyDirectory;
      }

      EmptyDirFilter() {
        super(1);
      }
    }

    Sequence emptyDirectories = SequencesKt.filter((Sequence) FilesKt.walkBottomUp(directory), new EmptyDirFilter());
    deleteFiles(emptyDirectories);
  }

  /**
   * A null sequence does nothing; each element goes through deleteFile, which leaves non-empty
   * directories in place.
   */
  public static void deleteFiles(Sequence<? extends File> files) {
    Iterable iterable;
    if (files != null) {
      iterable = SequencesKt.asIterable(files);
    } else {
      iterable = null;
    }

    if (iterable != null) {
      for (File file : (Iterable<File>) iterable) {
        deleteFile(file);
      }
    }
  }

  public static void deleteUriPath(Uri uri) {
    String path = uri != null ? uri.getPath() : null;
    if (path != null) {
      deleteFile(new File(path));
    }
  }

  /**
   * Deletes only a regular file or an empty directory; a missing path, a non-empty directory or
   * any other kind of entry is left alone.
   */
  public static void deleteFile(File file) {
    if (file != null && file.exists()) {
      if (!file.isFile()) {
        if (!file.isDirectory()) {
          return;
        }
        String[] children = file.list();
        // A null listing counts as non-empty, so that directory is kept.
        boolean emptyDirectory = children != null && children.length == 0;
        if (!emptyDirectory) {
          return;
        }
      }

      boolean success = file.delete();
      if (!success) {
        // A failed delete is not reported; deletion is retried when the JVM exits.
        file.deleteOnExit();
      }
    }
  }

  /**
   * On a cache miss, reads the whole raw resource as text using the platform default charset;
   * returns null for an unknown id or when reading fails with an IOException.
   */
  public final String readRawResource(int resourceId) {
    String cacheKey = String.valueOf(resourceId);
    String resourceContent = memoryCache.get(cacheKey);
    if (resourceContent == null) {
      try {
        InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(resourceId));
        resourceContent = readText(reader);
      } catch (Resources.NotFoundException e) {
      }
    }

    return resourceContent;
  }

  /**
   * The URI's path serves both as the cache key and as a filesystem path, so only file-style URIs
   * resolve; a null URI, a null path or a missing file yields null.
   */
  public final String readFileText(Uri uri) {
    String path = uri != null ? uri.getPath() : null;
    String text = null;
    if (path != null) {
      text = memoryCache.get(path);
      if (text == null) {
        try {
          FileReader reader = new FileReader(path);
          text = readText(reader);
        } catch (FileNotFoundException e) {
        }
      }
    }

    return text;
  }

  /**
   * Reads all text, then closes the reader through closeFinally, which keeps the original failure
   * and attaches any close failure as suppressed; an IOException becomes a null result and other
   * exceptions propagate.
   */
  private static String readText(Reader reader) {
    String text;
    try {
      Closeable closeable = reader;
      Throwable failure = null;
      try {
        text = TextStreamsKt.readText((Reader) closeable);
      } catch (Throwable e) {
        failure = e;
        throw e;
      } finally {
        CloseableKt.closeFinally(closeable, failure);
      }
    } catch (Exception e) {
      // only I/O failures are swallowed
      if (!(e instanceof IOException)) {
        throw e;
      }
      text = null;
    }
    return text;
  }

  /**
   * Writes into shared/bitmaps, creating that folder first; returns the PNG file, or null when
   * bitmap is null.
   */
  public static File saveBitmap(AppCache cache, Bitmap bitmap, String outName) throws FileNotFoundException {
    File directory = cache.sharedFile("bitmaps");
    File imageFile = writeBitmap(bitmap, outName, directory);
    return imageFile;
  }

  /**
   * PNG compression is lossless, so compress ignores the quality value of 100; a file with the
   * same name is overwritten. A FileNotFoundException from opening the stream propagates, while
   * failures on close are swallowed.
   */
  public static File writeBitmap(Bitmap bitmap, String outName, File outDirectory) throws FileNotFoundException {
    File imageFile = null;
    if (bitmap != null) {
      imageFile = new File(outDirectory, outName);
      OutputStream out = null;

      try {
        out = new BufferedOutputStream(new FileOutputStream(imageFile));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        try {
          if (out != null) {
            out.close();
          }
        } catch (IOException e) {
        }
      }
    }

    return imageFile;
  }

  /**
   * File.createTempFile inserts a generated middle part between the "text-" prefix and the ".txt"
   * suffix, so each call creates a new file in the tmp directory.
   */
  public static File writeTempText(AppCache cache, String text) {
    File directory = cache.getTmpDirectory2();
    File tmpFile = writeTempFile(text, "text-", ".txt", directory);
    return tmpFile;
  }

  /**
   * Null text returns null without creating a file. Text is written with FileWriter's default
   * charset, and an IOException from creating or writing is rethrown unchecked through
   * sneakyThrow.
   */
  private static File writeTempFile(String text, String fileBase, String extension, File directory) {
    try {
      File tmpFile;
      if (text != null) {
        tmpFile = File.createTempFile(fileBase, extension, directory);
        Closeable closeable = new FileWriter(tmpFile);
        Throwable failure = null;

        try {
          FileWriter out = (FileWriter) closeable;
          out.write(text);
        } catch (Throwable e) {
          failure = e;
          throw e;
        } finally {
          CloseableKt.closeFinally(closeable, failure);
        }
      } else {
        tmpFile = null;
      }

      return tmpFile;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The declared RuntimeException return type lets a caller write throw sneakyThrow(e) so the
    // compiler sees that branch end; the method itself never returns normally.
    throw (T) thrown;
  }

  /**
   * The result of mkdirs is not checked, and a regular file already at the path is returned
   * unchanged.
   */
  public static File ensureDirectory(File directory) {
    if (!directory.exists()) {
      directory.mkdirs();
    }

    return directory;
  }

  /**
   * Resolves to context.getFilesDir() on the first call; the subdirectory loaders call this getter
   * when they run.
   */
  public final File getFilesDir2() {
    return (File) filesDirLazy.getValue();
  }

  public final File getTmpDirectory2() {
    return (File) tmpDirectoryLazy.getValue();
  }

  public final File getSharedDirectory2() {
    return (File) sharedDirectoryLazy.getValue();
  }

  public final File getUpgradeDirectory3() {
    return (File) upgradeDirectoryLazy.getValue();
  }

  public final String getSharedFileProvider2() {
    return (String) sharedFileProviderLazy.getValue();
  }

  /**
   * Deletes the files older than the given number of days (Calendar.DAY_OF_MONTH) from the shared,
   * tmp and upgrade directories, as StorageTaskService does.
   */
  public final void deleteOldFiles(int days) {
    // Calendar.DATE is the same field constant as the DAY_OF_MONTH named in the doc comment; the
    // negative days argument moves the current time back, giving the cutoff in epoch millis.
    long tooOld = CalendarRanges.CalendarUtil.addField(Long.valueOf(System.currentTimeMillis()), Calendar.DATE, -days).getTimeInMillis();
    deleteStaleFiles(getSharedDirectory2(), tooOld);
    deleteStaleFiles(getTmpDirectory2(), tooOld);
    deleteStaleFiles(getUpgradeDirectory3(), tooOld);
  }

  @Inject
  public AppCache(Context context) {
    this.context = context;
    // The maximum heap is converted to KiB and one thirty-second of it becomes the LRU capacity;
    // for example, a 256 MiB heap gives 262144 KiB and a capacity of 8192.
    int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L);
    this.memoryCache = new LruCache<String, String>(cacheSize / 32) {
      @Override
      protected int sizeOf(String key, String value) {
        // An entry's weight is its char count divided by 1024 with integer division, so strings
        // under 1024 chars weigh zero toward the capacity.
        return value.length() / 1024;
      }
    };
    // Each loader reads fields only when its Lazy is first resolved, not at construction, so it
    // uses the values current at that moment.
    final class FilesDirLoader extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        return AppCache.this.context.getFilesDir();
      }
      FilesDirLoader() {
        super(0);
      }
    }

    this.filesDirLazy = LazyKt.lazy(new FilesDirLoader());
    final class TmpDirLoader extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        // The created File is cached by the Lazy, so a tmp folder deleted later is not recreated
        // by this getter.
        return ensureDirectory(new File(getFilesDir2(), "tmp"));
      }
      TmpDirLoader() {
        super(0);
      }
    }

    this.tmpDirectoryLazy = LazyKt.lazy(new TmpDirLoader());
    final class SharedDirLoader extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        return ensureDirectory(new File(getFilesDir2(), "shared"));
      }
      SharedDirLoader() {
        super(0);
      }
    }

    this.sharedDirectoryLazy = LazyKt.lazy(new SharedDirLoader());
    final class UpgradeDirLoader extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        return ensureDirectory(new File(getFilesDir2(), "upgrade"));
      }
      UpgradeDirLoader() {
        super(0);
      }
    }

    this.upgradeDirectoryLazy = LazyKt.lazy(new UpgradeDirLoader());
    final class FileProviderLoader extends Lambda implements Function0 {
      @Override
      public final Object invoke() {
        // Produces a FileProvider authority string: the package name followed by ".fileprovider".
        return AppCache.this.context.getPackageName() + ".fileprovider";
      }
      FileProviderLoader() {
        super(0);
      }
    }

    this.sharedFileProviderLazy = LazyKt.lazy(new FileProviderLoader());
  }

  public static final class Companion {
    private Companion() {
    }
  }
}
