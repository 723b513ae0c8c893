package com.ralnenex.handsfreetime.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;

import java.text.Collator;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import unnamed.Holder;
import unnamed.Identifiable;
import unnamed.SpanUtils;

/**
 * Equality and hash use only id. compareTo orders by title, then id.
 */
public final class Job implements Holder, Identifiable, Parcelable, Comparable<Job> {

    public long id;

    public String title;

    public Double latitude;

    public Double longitude;

    public String description;

    public String address;

    public String location;

    public String subtitle;

    public String category;

    private int rawScale;

    public boolean completed;

    public double amount;

    public String notes;

    /**
     * If true, draw as a crossed-out text value.
     */
    public boolean strikethrough;

    public final CharSequence displayText;

    public int scale;

    /**
     * Each set bit of {@code defaults} makes the matching argument fall back to its default value.
     */
    public Job(long id, Double latitude, Double longitude, boolean completed, int scale, String notes, int defaults) {
        // Bit n stands for the nth parameter of the full constructor: 1 is id, 4 latitude, 8
        // longitude, 0x200 completed, 0x400 scale, 0x2000 notes. Title, description, address,
        // location, subtitle, category, strikethrough and amount are always defaulted here.
        this((defaults & 1) != 0 ? 0L : id, null, (defaults & 4) != 0 ? null : latitude,
             (defaults & 8) != 0 ? null : longitude, null, null, null, null, null,
             (defaults & 0x200) != 0 ? false : completed, (defaults & 0x400) != 0 ? 0 : scale, false, 0.0,
             (defaults & 0x2000) != 0 ? null : notes);
    }

    public Job(long id, String title, Double latitude, Double longitude, String description,
               String address, String location, String subtitle, String category, boolean completed,
               int scale, boolean strikethrough, double amount, String notes) {
        this.id = id;
        this.title =  title;
        this.latitude =  latitude;
        this.longitude =  longitude;
        this.description =  description;
        this.address = address;
        this.location = location;
        this.subtitle = subtitle;
        this.category = category;
        this.completed = completed;
        this.rawScale = scale;
        this.strikethrough = strikethrough;
        this.amount = amount;
        this.notes = notes;
        // Taken as passed, not through setScale, so a scale of 0 stays 0.
        this.scale = rawScale;

        // Computed once. Later changes to title, subtitle, description or strikethrough do not
        // update it.
        displayText = strikethrough ? strikethroughText(getDisplayName()) : getDisplayName();
    }

    /**
     * Out-of-range values wrap around instead of clamping. 1001 becomes 25, 24 becomes 1000, and
     * 25 to 1000 are kept.
     */
    public void setScale(int scale) {
        this.scale = scale;
        if (scale > 1000) {
            this.scale = 25;
        } else if (scale < 25) {
            this.scale = 1000;
        }

    }

    @Override public long getId() {
        return id;
    }

    public String getTitleOrId() {
        // A null title yields the id as text, e.g. "42". An empty title is returned unchanged.
        return title == null ? String.valueOf(id) : title;
    }

    @Override public String toString() {
        return getDisplayName();
    }

    /**
     * Hash code is based on ID.
     * @return hash code based on ID
     */
    @Override public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    /**
     * Equality is based on ID.
     */
    @Override public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof Job && id == ((Job)obj).id;
    }

    /**
     * Comparison is by title, then by ID.
     */
    @Override public int compareTo(final Job job) {
        // A new collator for the default locale on every call. SECONDARY strength ignores case but
        // not accents, and null titles sort as "".
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        final Comparator<Object> titleCollator = collator;
        final Comparator<Job> byTitle = new Comparator<Job>() {
            @Override public int compare(Job first, Job second) {
                String firstTitle = first.title == null ? "" : first.title;
                String secondTitle = second.title == null ? "" : second.title;
                return titleCollator.compare(firstTitle, secondTitle);
            }
        };
        Comparator<Job> byTitleThenId = new Comparator<Job>() {
            @Override public int compare(Job first, Job second) {
                int result = byTitle.compare(first, second);
                return result == 0
                        ? ComparisonsKt.compareValues(Long.valueOf(first.id), Long.valueOf(second.id))
                        : result;
            }
        };
        return byTitleThenId.compare(this, job);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in Job(Parcel) exactly. Nullable coordinates use
     * writeValue so null survives the round trip.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeValue(latitude);
        out.writeValue(longitude);
        out.writeString(description);
        out.writeString(address);
        out.writeString(location);
        out.writeString(subtitle);
        out.writeString(category);
        out.writeInt(completed ? 1 : 0);
        // The current scale is written. Reading it back sets both rawScale and scale to it,
        // without wrapping.
        out.writeInt(scale);
        out.writeInt(strikethrough ? 1 : 0);
        out.writeDouble(amount);
        out.writeString(notes);
    }

    public Job(Parcel in) {
        this(in.readLong(),
             in.readString(),
             (Double) in.readValue(Double.class.getClassLoader()),
             (Double) in.readValue(Double.class.getClassLoader()),
             in.readString(),
             in.readString(),
             in.readString(),
             in.readString(),
             in.readString(),
             in.readInt() > 0,
             in.readInt(),
             in.readInt() > 0,
             in.readDouble(),
             in.readString());
    }

    public static final Creator<Job> CREATOR = new Creator<Job>() {
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        public Job[] newArray(int size) {
            return new Job[size];
        }
    };

    public boolean hasCoordinates() {
        return latitude != null && longitude != null;
    }

    /**
     * Falls back title (or id), then subtitle, then description, then "". getTitleOrId never
     * returns null, so subtitle is used only for an empty title. Never returns null.
     */
    public String getDisplayName() {
        String text = getTitleOrId();
        if (TextUtils.isEmpty(text)) {
            text = subtitle;
        }
        if (TextUtils.isEmpty(text)) {
            text = description;
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    private CharSequence strikethroughText(String text) {
        SpannableString spannableString = SpanUtils.newSpannable(text);
        final int length = spannableString.length();
        spannableString.setSpan(new StrikethroughSpan(), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 16383 is 0x3FFF, all 14 bits set, so every argument takes its default.
     */
    public Job() {
        this(0L, null, null, false, 0, null, 16383);
    }

    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();

}
