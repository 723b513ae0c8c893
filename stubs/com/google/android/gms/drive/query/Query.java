// Stand-in for Play services Drive's Query: the filters (all must match) and sort order of a
// children query; not the library.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(Builder builder) {
        filters = new ArrayList<>(builder.filters);
        sortOrder = builder.sortOrder;
    }

    public Filter getFilter() {
        return metadata -> {
            for (Filter filter : filters) {
                if (!filter.matches(metadata)) return false;
            }
            return true;
        };
    }

    /** Null when the query has none. */
    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(this);
        }
    }
}
