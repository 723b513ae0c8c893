// Stand-in for Play services Drive's DriveId: the id of a file (or of the app folder) of the app
// folder kept on the device, and its string form "DriveId:<id>"; not the library.
package com.google.android.gms.drive;

public final class DriveId {
    private static final String PREFIX = "DriveId:";

    /** The stored file's name in the app folder. */
    final String resourceId;

    DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX)
                || !encoded.substring(PREFIX.length()).matches("[A-Za-z0-9_-]+")) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + resourceId;
    }

    public DriveFile asDriveFile() {
        return () -> this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DriveId && ((DriveId) other).resourceId.equals(resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
