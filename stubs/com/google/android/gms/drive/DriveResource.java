// Stand-in for Play services Drive's DriveResource: a file or folder, known by its DriveId; not
// the library.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
