/*
 * Pins the limits of LocationUtils.isUsableFix. The helper builds a Location with a given accuracy
 * in metres and an elapsed-realtime stamp ageMillis in the past. The asserts probe each limit:
 * accuracy up to 100, age up to 30 seconds, and null.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The fix rule that the geofence clock-in and clock-out (H2, H3) rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private static Location fix(float accuracy, long ageMillis) {
        Location location = new Location("test");
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(ageMillis));
        return location;
    }

    @Test
    public void usableFixNeedsAccuracyAndFreshness() {
        // The clock is moved to one hour so that a location stamped 30 001 ms in the past still
        // has a positive elapsed-realtime stamp.
        SystemClock.setCurrentTimeMillis(TimeUnit.HOURS.toMillis(1));
        assertTrue(LocationUtils.isUsableFix(fix(100f, 30_000)));
        assertFalse(LocationUtils.isUsableFix(fix(101f, 0)));
        assertFalse(LocationUtils.isUsableFix(fix(10f, 30_001)));
        assertFalse(LocationUtils.isUsableFix(null));
    }
}
