/*
 * Declares the duration and amount figures shared by tracked items, and Conversions provides
 * static helpers that turn them into seconds or hours.
 */
package unnamed;

public interface ActivityDurations extends Identifiable {

    final class Conversions {
        public static double toSeconds(ActivityDurations activityDurations) {
            // Divides the milliseconds by 1000 as a double, so 1500 ms gives 1.5.
            return ((double) activityDurations.getDurationMillis()) / 1000.0d;
        }

        public static double toWorkHours(ActivityDurations activityDurations) {
            // Divides the minutes by 60, so 90 work minutes give 1.5 hours; toBreakHours does the
            // same for break minutes.
            return activityDurations.getWorkMinutes() / ((double) 60);
        }

        public static double toBreakHours(ActivityDurations activityDurations) {
            return activityDurations.getBreakMinutes() / ((double) 60);
        }
    }

    double getBreakMinutes();

    double getAmount();

    long getDurationMillis();

    double getWorkMinutes();
}
