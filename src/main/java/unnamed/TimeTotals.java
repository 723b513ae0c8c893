/*
 * Static aggregators over ActivityDurations collections: the total milliseconds, that total
 * divided by 1000 and 60, and a sum of per-item rounded break minutes.
 */
package unnamed;

public final class TimeTotals {
    public static final TimeTotals INSTANCE = new TimeTotals();

    private TimeTotals() {
    }

    public static <T extends ActivityDurations> long sumDurationMillis(Iterable<? extends T> durations) {
        long j = 0;
        // A null iterable yields 0, and the long addition wraps silently on overflow.
        if (durations != null) {
            for (ActivityDurations item : durations) {
                j = (j + item.getDurationMillis());
            }
        }
        return j;
    }

    public static <T extends ActivityDurations> double sumHours(Iterable<? extends T> durations) {
        // Divides the millisecond total by 1000 and then by 60, so 7,200,000 ms gives 120.0.
        return (((double) sumDurationMillis(durations)) / 1000.0d) / ((double) 60);
    }

    public static <T extends ActivityDurations> long sumRoundedBreakMinutes(Iterable<? extends T> periods, int minuteRounding) {
        long j = 0;
        if (periods != null) {
            for (ActivityDurations item : periods) {
                // DurationUtils.roundMinutes rounds each item before the sum is taken, so the
                // result can differ from rounding the total once.
                j = (j + DurationUtils.roundMinutes(item.getBreakMinutes(), minuteRounding));
            }
        }
        return j;
    }
}
