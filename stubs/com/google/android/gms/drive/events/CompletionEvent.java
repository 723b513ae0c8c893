// Stand-in for Play services Drive's CompletionEvent: tells the app's DriveEventService that a
// commit asked to notify on completion has finished, with its status and metadata changes; not the
// library.
package com.google.android.gms.drive.events;

import android.os.Bundle;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Map;

/**
 * Carries only id, status and a change set, sent as Bundle extras: the title and each custom
 * property keyed as visibility, colon, name, with pinned dropped; Play services Drive's event also
 * offers the contents streams and tracking tags.
 */
public final class CompletionEvent {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_CONFLICT = 2;
    public static final int STATUS_CANCELED = 3;

    private final DriveId driveId;
    private final int status;
    private final MetadataChangeSet modifiedMetadataChangeSet;

    public CompletionEvent(DriveId driveId, int status, MetadataChangeSet modifiedMetadataChangeSet) {
        this.driveId = driveId;
        this.status = status;
        this.modifiedMetadataChangeSet = modifiedMetadataChangeSet;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public int getStatus() {
        return status;
    }

    public MetadataChangeSet getModifiedMetadataChangeSet() {
        return modifiedMetadataChangeSet;
    }

    /** Nothing is held for the event, so there is nothing to free. */
    public void dismiss() {
    }

    void writeTo(Bundle extras) {
        extras.putString("driveId", driveId.encodeToString());
        extras.putInt("status", status);
        extras.putString("title", modifiedMetadataChangeSet.getTitle());
        Bundle custom = new Bundle();
        for (Map.Entry<CustomPropertyKey, String> entry : modifiedMetadataChangeSet.getCustomPropertyChangeMap().entrySet()) {
            custom.putString(entry.getKey().getVisibility() + ":" + entry.getKey().getKey(), entry.getValue());
        }
        extras.putBundle("customProperties", custom);
    }

    static CompletionEvent readFrom(Bundle extras) {
        MetadataChangeSet.Builder changes = new MetadataChangeSet.Builder();
        if (extras.getString("title") != null) changes.setTitle(extras.getString("title"));
        Bundle custom = extras.getBundle("customProperties");
        if (custom != null) {
            for (String name : custom.keySet()) {
                int colon = name.indexOf(':');
                changes.setCustomProperty(new CustomPropertyKey(name.substring(colon + 1),
                        Integer.parseInt(name.substring(0, colon))), custom.getString(name));
            }
        }
        return new CompletionEvent(DriveId.decodeFromString(extras.getString("driveId")),
                extras.getInt("status"), changes.build());
    }

    @Override
    public String toString() {
        return "CompletionEvent{" + driveId + ", status=" + status + ", " + modifiedMetadataChangeSet + "}";
    }
}
