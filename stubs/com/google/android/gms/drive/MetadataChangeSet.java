// Stand-in for Play services Drive's MetadataChangeSet: the title and custom properties a commit
// or createFile sets on a file; not the library.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only title, pinned and custom properties can be set here; Play services Drive's builder also
 * sets fields such as MIME type, description and starred.
 */
public final class MetadataChangeSet {
    private final String title;
    /** Null when unchanged. */
    final Boolean pinned;
    private final Map<CustomPropertyKey, String> customPropertyChangeMap;

    private MetadataChangeSet(Builder builder) {
        title = builder.title;
        pinned = builder.pinned;
        customPropertyChangeMap = Collections.unmodifiableMap(new HashMap<>(builder.customProperties));
    }

    /** Null when unchanged. */
    public String getTitle() {
        return title;
    }

    public Map<CustomPropertyKey, String> getCustomPropertyChangeMap() {
        return customPropertyChangeMap;
    }

    @Override
    public String toString() {
        return "MetadataChangeSet{" + title + ", " + customPropertyChangeMap + "}";
    }

    public static final class Builder {
        private String title;
        private Boolean pinned;
        private final Map<CustomPropertyKey, String> customProperties = new HashMap<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            customProperties.put(key, value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
