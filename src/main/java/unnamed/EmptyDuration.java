/*
 * Placeholder ActivityDurations with zero duration, zero amount and id -1 that carries only an int
 * value. Its work and break figures come from ActivityDurations.Conversions applied to itself.
 */
package unnamed;

public final class EmptyDuration implements ActivityDurations {
    public int value;

    @Override
    public final double getWorkMinutes() {
        return ActivityDurations.Conversions.toSeconds(this);
    }

    @Override
    public final double getBreakMinutes() {
        return ActivityDurations.Conversions.toBreakHours(this);
    }

    @Override
    public final long getDurationMillis() {
        return (long)0;
    }

    @Override
    public final double getAmount() {
        return 0.0D;
    }

    @Override
    public final long getId() {
        return (long)-1;
    }

    public EmptyDuration(int value) {
        this.value = value;
    }

    private EmptyDuration() {
        this(0);
    }
}
