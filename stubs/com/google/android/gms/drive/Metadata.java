// Stand-in for Play services Drive's Metadata: a stored file's id, title, modified date, size and
// custom properties; not the library.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * Values are set once by the package-private constructor; Play services Drive's Metadata offers
 * many more fields, such as MIME type and trashed state.
 */
public final class Metadata {
    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;
    private final long fileSize;
    private final Map<CustomPropertyKey, String> customProperties;

    Metadata(DriveId driveId, String title, Date modifiedDate, long fileSize, Map<CustomPropertyKey, String> customProperties) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
        this.fileSize = fileSize;
        this.customProperties = Collections.unmodifiableMap(customProperties);
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        return customProperties;
    }

    /** Every stored file lies in the app folder. */
    public boolean isInAppFolder() {
        return true;
    }

    @Override
    public String toString() {
        return "Metadata{" + driveId + ", " + title + ", " + modifiedDate + ", " + fileSize + ", " + customProperties + "}";
    }
}
