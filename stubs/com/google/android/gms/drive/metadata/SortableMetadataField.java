// Stand-in for Play services Drive's SortableMetadataField: a file field a query can sort by;
// not the library. valueIn reads the field from a file's metadata.
package com.google.android.gms.drive.metadata;

import com.google.android.gms.drive.Metadata;

public interface SortableMetadataField<T extends Comparable<? super T>> {
    T valueIn(Metadata metadata);
}
