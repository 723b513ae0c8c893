// Stand-in for Play services Drive's ChangeEvent: tells the app's DriveEventService that a
// subscribed file or folder changed; not the library.
package com.google.android.gms.drive.events;

import android.os.Bundle;

import com.google.android.gms.drive.DriveId;

/**
 * Carries only the id and two change flags, moved between processes as Bundle extras; Play
 * services Drive's ChangeEvent is Parcelable and also reports deletion.
 */
public final class ChangeEvent {
    private final DriveId driveId;
    private final boolean contentChanged;
    private final boolean metadataChanged;

    public ChangeEvent(DriveId driveId, boolean contentChanged, boolean metadataChanged) {
        this.driveId = driveId;
        this.contentChanged = contentChanged;
        this.metadataChanged = metadataChanged;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public boolean hasContentChanged() {
        return contentChanged;
    }

    public boolean hasMetadataChanged() {
        return metadataChanged;
    }

    void writeTo(Bundle extras) {
        extras.putString("driveId", driveId.encodeToString());
        extras.putBoolean("contentChanged", contentChanged);
        extras.putBoolean("metadataChanged", metadataChanged);
    }

    static ChangeEvent readFrom(Bundle extras) {
        return new ChangeEvent(DriveId.decodeFromString(extras.getString("driveId")),
                extras.getBoolean("contentChanged"), extras.getBoolean("metadataChanged"));
    }

    @Override
    public String toString() {
        return "ChangeEvent{" + driveId + ", content=" + contentChanged + ", metadata=" + metadataChanged + "}";
    }
}
