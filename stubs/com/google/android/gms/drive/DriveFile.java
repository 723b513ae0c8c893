// Stand-in for Play services Drive's DriveFile: a file of the app folder and its open modes; not
// the library.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

public interface DriveFile extends DriveResource {
    int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
    int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;
}
