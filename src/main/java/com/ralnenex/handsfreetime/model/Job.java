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
import unnamed.TextHelper;

/**
 * Equality and hash use only id. compareTo orders by name, then id.
 */
public final class Job implements Holder, Identifiable, Parcelable, Comparable<Job> {

    public long id;

    public String name;

    public Double latitude;

    public Double longitude;

    public String postalCode;

    public String city;

    public String province;

    public String streetAddress;

    public String country;

    private int rawScale;

    public boolean fenceEnabled;

    public double rate;

    public String color;

    /**
     * If true, draw as a crossed-out text value.
     */
    public boolean archived;

    public final CharSequence displayText;

    public int fenceRange;

    /**
     * Each set bit of {@code defaults} makes the matching argument fall back to its default value.
     */
    public Job(long id, Double latitude, Double longitude, boolean fenceEnabled, int fenceRange, String color, int defaults) {
        // Bit n stands for the nth parameter of the full constructor: 1 is id, 4 latitude, 8
        // longitude, 0x200 fenceEnabled, 0x400 fenceRange, 0x2000 color. Name, postalCode, city,
        // province, streetAddress, country, archived and rate are always defaulted here.
        this((defaults & 1) != 0 ? 0L : id, null, (defaults & 4) != 0 ? null : latitude,
             (defaults & 8) != 0 ? null : longitude, null, null, null, null, null,
             (defaults & 0x200) != 0 ? false : fenceEnabled, (defaults & 0x400) != 0 ? 0 : fenceRange, false, 0.0,
             (defaults & 0x2000) != 0 ? null : color);
    }

    public Job(long id, String name, Double latitude, Double longitude, String postalCode,
               String city, String province, String streetAddress, String country, boolean fenceEnabled,
               int fenceRange, boolean archived, double rate, String color) {
        this.id = id;
        this.name =  name;
        this.latitude =  latitude;
        this.longitude =  longitude;
        this.postalCode =  postalCode;
        this.city = city;
        this.province = province;
        this.streetAddress = streetAddress;
        this.country = country;
        this.fenceEnabled = fenceEnabled;
        this.rawScale = fenceRange;
        this.archived = archived;
        this.rate = rate;
        this.color = color;
        // Taken as passed, not through setFenceRange, so a fenceRange of 0 stays 0.
        this.fenceRange = rawScale;

        // Computed once. Later changes to name, streetAddress, postalCode or archived do not
        // update it.
        displayText = archived ? strikethroughText(getDisplayName()) : getDisplayName();
    }

    /**
     * Out-of-range values wrap around instead of clamping. 1001 becomes 25, 24 becomes 1000, and
     * 25 to 1000 are kept.
     */
    public void setFenceRange(int fenceRange) {
        this.fenceRange = fenceRange;
        if (fenceRange > 1000) {
            this.fenceRange = 25;
        } else if (fenceRange < 25) {
            this.fenceRange = 1000;
        }

    }

    @Override public long getId() {
        return id;
    }

    public String getTitleOrId() {
        // A null name yields the id as text, e.g. "42". An empty name is returned unchanged.
        return name == null ? String.valueOf(id) : name;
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
     * Comparison is by name, then by ID.
     */
    @Override public int compareTo(final Job job) {
        // A new collator for the default locale on every call. SECONDARY strength ignores case but
        // not accents, and null titles sort as "".
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        final Comparator<Object> titleCollator = collator;
        final Comparator<Job> byTitle = new Comparator<Job>() {
            @Override public int compare(Job first, Job second) {
                String firstTitle = first.name == null ? "" : first.name;
                String secondTitle = second.name == null ? "" : second.name;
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
        out.writeString(name);
        out.writeValue(latitude);
        out.writeValue(longitude);
        out.writeString(postalCode);
        out.writeString(city);
        out.writeString(province);
        out.writeString(streetAddress);
        out.writeString(country);
        out.writeInt(fenceEnabled ? 1 : 0);
        // The current fenceRange is written. Reading it back sets both rawScale and fenceRange to it,
        // without wrapping.
        out.writeInt(fenceRange);
        out.writeInt(archived ? 1 : 0);
        out.writeDouble(rate);
        out.writeString(color);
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
     * Falls back name (or id), then streetAddress, then postalCode, then "". getTitleOrId never
     * returns null, so streetAddress is used only for an empty name. Never returns null.
     */
    public String getDisplayName() {
        String text = getTitleOrId();
        if (TextUtils.isEmpty(text)) {
            text = streetAddress;
        }
        if (TextUtils.isEmpty(text)) {
            text = postalCode;
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    private CharSequence strikethroughText(String text) {
        SpannableString spannableString = TextHelper.newSpannable(text);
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

    public Job(long id) {
        this(id, null, null, false, 0, null, 16382);
    }

    public static final class Companion {
        private Companion() {}
    }
    public static final Companion companion = new Companion();

}
