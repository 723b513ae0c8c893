// Stand-in for Play services Drive's SearchableOrderedMetadataField: a searchable field whose
// values are ordered (for greaterThan); not the library.
package com.google.android.gms.drive.metadata;

public interface SearchableOrderedMetadataField<T> extends SearchableMetadataField<T> {
}
