// Stand-in for Play services Drive's SearchableMetadataField: a file field a query filter can
// test; not the library. valueIn reads the field from a file's metadata.
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public interface SearchableMetadataField<T> {
    T valueIn(Metadata metadata);
}
