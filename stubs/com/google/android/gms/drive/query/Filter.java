// Stand-in for Play services Drive's query Filter: a condition on a file's metadata, made by
// Filters; not the library.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata metadata);
}
