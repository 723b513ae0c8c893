/*
 * Static helpers for judging location fixes: how old a fix is, and whether it is accurate and
 * recent enough to use, plus a null-aware string comparison. The static initialiser fixes the
 * thresholds: 100 m accuracy and 30 s maximum age for a usable fix. It also sets a two-minute
 * freshFixAgeMillis exposed to callers.
 */
package unnamed;

import android.location.Location;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class LocationUtils {
    public static final LocationUtils INSTANCE;
    private static double maxAccuracyMeters;
    public static final long freshFixAgeMillis;
    private static final long maxFixAgeMillis;

    private LocationUtils() {
    }

    public static final long getFreshFixAgeMillis() {
        return freshFixAgeMillis;
    }

    public static final long getFixAgeMillis(Location location) {
        long age;
        long nowNanos;
        if (Build.VERSION.SDK_INT >= 17) {
            nowNanos = SystemClock.elapsedRealtimeNanos();
            // From API 17 the age uses the elapsed-realtime clock, which wall-clock changes do not
            // affect; a null location subtracts 0, so its age is the whole elapsed time.
            age = TimeUnit.NANOSECONDS.toMillis(nowNanos - (location != null ? location.getElapsedRealtimeNanos() : 0L));
        } else {
            long nowMillis = System.currentTimeMillis();
            // Before API 17 the age is the wall clock minus the fix's time, so clock changes shift
            // it.
            age = nowMillis - (location != null ? location.getTime() : 0L);
        }

        return age;
    }

    public static final boolean isUsableFix(Location location) {
        byte usable;
        if (location != null) {
            // Both limits are inclusive: a fix with 50 m accuracy that is 45 s old fails on age,
            // while one with 100 m accuracy that is 30 s old passes.
            if (location.getAccuracy() <= maxAccuracyMeters && getFixAgeMillis(location) <= maxFixAgeMillis) {
                usable = 1;
            } else {
                usable = 0;
            }
        } else {
            usable = 0;
        }

        return usable != 0;
    }

    public static final boolean areStringsEqual(String a, String b) {
        boolean equal;
        if (a == null) {
            // null equals only null; otherwise the strings are compared with equals.
            equal = b == null;
        } else {
            equal = Intrinsics.areEqual((Object) a, (Object) b);
        }

        return equal;
    }

    static {
        maxAccuracyMeters = 100.0;
        INSTANCE = new LocationUtils();
        maxAccuracyMeters = 100.0;
        freshFixAgeMillis = TimeUnit.MINUTES.toMillis(2L);
        maxFixAgeMillis = TimeUnit.SECONDS.toMillis(30L);
    }
}
