// Stand-in for Play services Drive's DriveContents: the open contents of a stored file (read
// mode) or a pending file that a commit or createFile makes the file's contents (write mode); not
// the library.
package com.google.android.gms.drive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    /** Null for new contents from createContents. */
    final DriveId driveId;
    /** The stored file (read mode) or the pending file (write mode). */
    final File file;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    DriveContents(DriveId driveId, File file, InputStream inputStream, OutputStream outputStream) {
        this.driveId = driveId;
        this.file = file;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
    }

    /** Null in write mode. */
    public InputStream getInputStream() {
        return inputStream;
    }

    /** Null in read mode. */
    public OutputStream getOutputStream() {
        return outputStream;
    }

    void closeOutput() throws IOException {
        if (outputStream != null) outputStream.close();
    }
}
