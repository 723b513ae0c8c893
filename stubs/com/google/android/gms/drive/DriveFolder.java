// Stand-in for Play services Drive's DriveFolder: here only the app folder; not the library.
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
}
