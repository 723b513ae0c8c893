// Stand-in for Play services Drive's SortableField: the file fields the app's queries sort by;
// not the library.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SortableMetadataField;

import java.util.Date;

public final class SortableField {
    public static final SortableMetadataField<Date> MODIFIED_DATE = Metadata::getModifiedDate;

    private SortableField() {
    }
}
