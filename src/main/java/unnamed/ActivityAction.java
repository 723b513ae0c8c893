/*
 * Represents one start or stop action with an id, a fence-trigger flag, a timestamp, an activity
 * type and an optional duration. The companion's factories and the no-argument constructor all go
 * through the public mask constructor. That constructor replaces selected arguments with defaults
 * and hands the result to the private field-assigning constructor. Equality and hashing cover all
 * six fields, so two actions built at different milliseconds differ. Fields are public and
 * mutable, so an action stored in a hash set must not be changed afterwards.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.JobActivity;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityAction implements Identifiable {
    public static final Companion Companion = new Companion((byte) 0);
    public long id;

    public unnamed.ActivityAction.ActionType type;
    public boolean isFenceTriggered;
    public long time;

    public JobActivity.ActivityType activityType;

    public Long duration;

    public enum ActionType {
        Start,
        Stop
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }

        /**
         * Mask 60 sets bits 2 to 5, so only the id and Stop are kept; the flag becomes false, time
         * the current clock, activityType Billable and duration null.
         */
        public static unnamed.ActivityAction stop(long id) {
            return new unnamed.ActivityAction(id, unnamed.ActivityAction.ActionType.Stop, false, 0L, null, null, 60);
        }

        /**
         * Uses the same defaults as stop (mask 60), but with type Start.
         */
        public static unnamed.ActivityAction start(long id) {
            return new unnamed.ActivityAction(id, ActionType.Start, false, 0L, null, null, 60);
        }

        /**
         * Mask 12 defaults only the flag (false) and the time (current clock), so the Break type
         * and the given duration, possibly null, are kept.
         */
        public static ActivityAction startBreak(long id, Long duration) {
            return new ActivityAction(id, ActionType.Start, false, 0L, JobActivity.ActivityType.Break, duration, 12);
        }
    }

    /** Bits of {@code i} select the default for the corresponding argument, from id (bit 0) to duration (bit 5). */
    public ActivityAction(long id, ActionType type, boolean isFenceTriggered, long time, JobActivity.ActivityType activityType, Long duration, int i) {
        // Each argument is read only when its bit is clear; a set bit ignores the passed value, so
        // callers pass placeholders such as 0L or null there. The time default is taken from
        // System.currentTimeMillis() at construction.
        this((i & 1) != 0 ? 0L : id,
                (i & 2) != 0 ? null : type,
                (i & 4) != 0 ? false : isFenceTriggered,
                (i & 8) != 0 ? System.currentTimeMillis() : time,
                (i & 16) != 0 ? JobActivity.ActivityType.Billable : activityType,
                (i & 32) != 0 ? null : duration);
    }

    @Override
    public final long getId() {
        return this.id;
    }

    /**
     * Mask 63 sets every bit, giving id 0, type null, flag false, the current time, Billable and a
     * null duration.
     */
    public ActivityAction() {
        this(0L, null, false, 0L, null, null, 63);
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in declaration order and the first mismatch ends in false;
        // Intrinsics.areEqual treats two nulls as equal.
        boolean z = false;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof unnamed.ActivityAction)) {
            return false;
        }
        if (this.id == ((unnamed.ActivityAction) obj).id) {
            z = true;
        }
        if (z && Intrinsics.areEqual(this.type, ((unnamed.ActivityAction) obj).type)) {
            z = this.isFenceTriggered == ((unnamed.ActivityAction) obj).isFenceTriggered;
            if (z) {
                z = this.time == ((unnamed.ActivityAction) obj).time;
                if (z && Intrinsics.areEqual(this.activityType, ((unnamed.ActivityAction) obj).activityType) && Intrinsics.areEqual(this.duration, ((unnamed.ActivityAction) obj).duration)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long j = this.id;
        long time = this.time;
        // Uses the usual 31-multiplier combination: each long is folded to an int by XOR of its
        // halves, and a null type, activityType or duration contributes 0, in line with equals.
        return (((((((((((int) (j ^ (j >>> 32))) * 31) + (this.type != null ? this.type.hashCode() : 0)) * 31) + (this.isFenceTriggered ? 1 : 0)) * 31) + ((int) (time ^ (time >>> 32)))) * 31) + (this.activityType != null ? this.activityType.hashCode() : 0)) * 31) + (this.duration != null ? this.duration.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "JobAction(id=" + this.id + ", type=" + this.type + ", isFenceTriggered=" + this.isFenceTriggered + ", time=" + this.time + ", activityType=" + this.activityType + ", duration=" + this.duration + ")";
    }

    /**
     * Assigns the fields as given, with no defaults; it is reached only through the mask
     * constructor.
     */
    private ActivityAction(long id, ActionType type, boolean isFenceTriggered, long time, JobActivity.ActivityType activityType, Long duration) {
        this.id = id;
        this.type = type;
        this.isFenceTriggered = isFenceTriggered;
        this.time = time;
        this.activityType = activityType;
        this.duration = duration;
    }
}
