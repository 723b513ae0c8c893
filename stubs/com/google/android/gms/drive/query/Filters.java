// Stand-in for Play services Drive's Filters: makes the query filters the app uses, evaluated
// over the stored files' metadata; not the library.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.metadata.SearchableMetadataField;
import com.google.android.gms.drive.metadata.SearchableOrderedMetadataField;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        return metadata -> value.equals(field.valueIn(metadata));
    }

    public static Filter eq(final CustomPropertyKey key, final String value) {
        return metadata -> value.equals(metadata.getCustomProperties().get(key));
    }

    public static <T extends Comparable<T>> Filter greaterThan(final SearchableOrderedMetadataField<T> field, final T value) {
        return metadata -> {
            T fieldValue = field.valueIn(metadata);
            return fieldValue != null && fieldValue.compareTo(value) > 0;
        };
    }

    public static Filter not(final Filter filter) {
        return metadata -> !filter.matches(metadata);
    }
}
