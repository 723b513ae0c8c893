// Stand-in for Play services Drive's SearchableField: the file fields the app's query filters
// test; not the library.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SearchableMetadataField;
import com.google.android.gms.drive.metadata.SearchableOrderedMetadataField;

import java.util.Date;

public final class SearchableField {
    public static final SearchableMetadataField<String> TITLE = Metadata::getTitle;
    public static final SearchableOrderedMetadataField<Date> MODIFIED_DATE = Metadata::getModifiedDate;

    private SearchableField() {
    }
}
