// Stand-in for Play services Drive's SortOrder: the fields a query's results are sorted by; not
// the library. It compares two files' metadata.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.metadata.SortableMetadataField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SortOrder implements Comparator<Metadata> {
    private final List<SortableMetadataField<?>> fields;

    private SortOrder(List<SortableMetadataField<?>> fields) {
        this.fields = fields;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(Metadata first, Metadata second) {
        for (SortableMetadataField<?> field : fields) {
            Comparable a = field.valueIn(first);
            Comparable b = field.valueIn(second);
            // descending, with missing values last
            int order = a == null ? (b == null ? 0 : 1) : b == null ? -1 : b.compareTo(a);
            if (order != 0) return order;
        }
        return 0;
    }

    public static final class Builder {
        private final List<SortableMetadataField<?>> fields = new ArrayList<>();

        public Builder addSortDescending(SortableMetadataField<?> field) {
            fields.add(field);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(new ArrayList<>(fields));
        }
    }
}
