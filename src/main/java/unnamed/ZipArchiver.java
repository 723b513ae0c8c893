/*
 * Handles single-entry zip archives, using the temp directory taken from AppCache at construction.
 * unzipToTempFile extracts only the first entry of a stream into a file named from the current
 * time, and writeZipEntry compresses one input stream as a single named entry into the given
 * output. Both nest the zip stream's closeFinally inside the outer stream's, so both streams get
 * closed, the first failure is kept, and later close failures are attached as suppressed.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;

@Singleton
public final class ZipArchiver {
  private Context context;
  private File tempDirectory;

  public final File unzipToTempFile(InputStream inputStream) throws IOException {
    File directory = tempDirectory;
    // The name is "zipper." followed by the current epoch millis, and FileOutputStream truncates
    // any existing file with that name.
    String pattern = "zipper.%s";
    Object[] args = new Object[]{System.currentTimeMillis()};
    String fileName = String.format(pattern, Arrays.copyOf(args, args.length));
    File outFile = new File(directory, fileName);
    Closeable outCloseable = new BufferedOutputStream(new FileOutputStream(outFile));
    Throwable outFailure = null;

    long copied;
    try {
      BufferedOutputStream out = (BufferedOutputStream) outCloseable;
      // Closing this ZipInputStream also closes the caller's inputStream.
      Closeable zipCloseable = new ZipInputStream(inputStream);
      Throwable zipFailure = null;

      try {
        ZipInputStream zipStream = (ZipInputStream) zipCloseable;
        // An archive with no entries copies nothing, and any entries after the first are ignored.
        if (zipStream.getNextEntry() == null) {
          copied = 0L;
        } else {
          copied = ByteStreamsKt.copyTo(zipStream, out, ConstantsKt.DEFAULT_BUFFER_SIZE);
          zipStream.closeEntry();
        }
      } catch (Throwable e) {
        zipFailure = e;
        throw e;
      } finally {
        CloseableKt.closeFinally(zipCloseable, zipFailure);
      }
    } catch (Throwable e) {
      outFailure = e;
      throw e;
    } finally {
      CloseableKt.closeFinally(outCloseable, outFailure);
    }

    // Returns null when zero bytes were copied, either from an empty archive or an empty first
    // entry; the output file, created when the stream opened, stays on disk in that case.
    return copied != 0L ? outFile : null;
  }

  /**
   * Closes outputStream when done but leaves inputStream open; level 9 is the strongest Deflater
   * compression, and the return value is the number of uncompressed bytes copied.
   */
  public static long writeZipEntry(OutputStream outputStream, String name, InputStream inputStream) throws IOException {
    Closeable outCloseable = outputStream;
    Throwable outFailure = null;

    long copied;
    try {
      Closeable zipCloseable = new ZipOutputStream(outputStream);
      Throwable zipFailure = null;

      try {
        ZipOutputStream zipStream = (ZipOutputStream) zipCloseable;
        zipStream.setLevel(9);
        zipStream.putNextEntry(new ZipEntry(name));
        copied = ByteStreamsKt.copyTo(inputStream, zipStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
        zipStream.closeEntry();
      } catch (Throwable e) {
        zipFailure = e;
        throw e;
      } finally {
        CloseableKt.closeFinally(zipCloseable, zipFailure);
      }
    } catch (Throwable e) {
      outFailure = e;
      throw e;
    } finally {
      CloseableKt.closeFinally(outCloseable, outFailure);
    }

    return copied;
  }

  @Inject
  public ZipArchiver(Context context, AppCache cache) {
    this.context = context;
    // Resolving the tmp directory here also creates it on first use.
    this.tempDirectory = cache.getTmpDirectory2();
  }
}
