// Stand-in for Play services Drive's CustomPropertyKey: the name and visibility (PUBLIC or
// PRIVATE) of a custom file property; not the library.
package com.google.android.gms.drive.metadata;

public final class CustomPropertyKey {
    public static final int PUBLIC = 0;
    public static final int PRIVATE = 1;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomPropertyKey && ((CustomPropertyKey) other).key.equals(key)
                && ((CustomPropertyKey) other).visibility == visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }

    @Override
    public String toString() {
        return "CustomPropertyKey(" + key + "," + visibility + ")";
    }
}
