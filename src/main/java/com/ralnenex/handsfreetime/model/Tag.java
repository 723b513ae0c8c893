/*
 * A parcelable tag with an id and an optional name. Equality and hashing use only the id. Ordering
 * uses the default-locale Collator on the name and then the id. writeToParcel and the Parcel
 * constructor must keep the same field order: id, then name.
 */
package com.ralnenex.handsfreetime.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.Collator;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import unnamed.Identifiable;

public final class Tag implements Identifiable, Parcelable, Comparable<Tag> {

    public long id;

    public String name;

    // constructors

    public Tag(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Each set bit of {@code defaults} makes the matching argument fall back to its default value.
     */
    public Tag(long id, String name, int defaults) {
        // Bit 1 replaces id with 0 and bit 2 replaces name with null. So Tag() passes 3 and gets
        // id 0 with a null name.
        this((defaults & 1) != 0 ? 0L : id, (defaults & 2) != 0 ? null : name);
    }

    public Tag() {
        this(0L, null, 3);
    }

    // Identifiable

    @Override public long getId() {
        return id;
    }

    // convenience methods

    public String getName() {
        // Callers get "" instead of null. toString still shows the raw field, for example
        // "name=null".
        return name == null ? "" : name;
    }

    // Object methods

    @Override public boolean equals(Object obj) {
        // && binds tighter than ||, so this is "same object, or a Tag with an equal id". Two tags
        // with id 5 and different names are equal.
        return obj == this || obj instanceof Tag && id == ((Tag)obj).id;
    }

    @Override public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override public String toString() {
        return "Tag(id=" + id + ", name=" + name + ")";
    }

    // Comparable

    /** Orders by name, then by ID. */
    private static final Comparator<Tag> ORDER;

    static {
        // The collator is taken once, when the class loads, so it keeps the locale in effect at
        // that time.
        final Comparator<Object> collator = Collator.getInstance();
        final Comparator<Tag> byName = new Comparator<Tag>() {
            @Override public int compare(Tag first, Tag second) {
                // A null name compares as "", so unnamed tags sort ahead of named ones.
                String firstName = first.name == null ? "" : first.name;
                String secondName = second.name == null ? "" : second.name;
                return collator.compare(firstName, secondName);
            }
        };
        ORDER = new Comparator<Tag>() {
            @Override public int compare(Tag first, Tag second) {
                // Equal names fall back to the id. For example, two tags named "Work" with ids 7
                // and 3 order as 3, then 7.
                int result = byName.compare(first, second);
                return result == 0
                        ? ComparisonsKt.compareValues(Long.valueOf(first.id), Long.valueOf(second.id))
                        : result;
            }
        };
    }

    @Override public int compareTo(Tag tag) {
        return ORDER.compare(this, tag);
    }

    // Parcelable implementation
    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }

    public Tag(Parcel in) {
        // Reads in the order writeToParcel wrote: id, then name.
        this(in.readLong(), in.readString());
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();

}
