/*
 * Supplies MarshmallowGpsDozeReceiver with its AlarmManager and PowerManager by assigning the
 * receiver's fields; the two setters are independent and each overwrites any earlier value.
 */
package unnamed;

import android.app.AlarmManager;
import android.os.PowerManager;

import com.ralnenex.handsfreetime.job.MarshmallowGpsDozeReceiver;

public final class MarshmallowGpsDozeReceiverInjector {
    public static final void injectAlarmManager(MarshmallowGpsDozeReceiver receiver, AlarmManager alarmManager) {
        receiver.alarmManager = alarmManager;
    }

    public static final void injectPowerManager(MarshmallowGpsDozeReceiver receiver, PowerManager powerManager) {
        receiver.powerManager = powerManager;
    }
}
