// Stand-in for Play services Drive's MetadataBuffer: the result list of a query, newest first when
// sorted so; not the library. Release and close keep nothing to free.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Releasable;

import java.io.Closeable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class MetadataBuffer implements Iterable<Metadata>, Releasable, Closeable {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
        release();
    }
}
