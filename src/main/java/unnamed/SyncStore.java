/*
 * Singleton that keeps sync timestamps in AppSettings. It listens on the bus for database-change
 * events to store the last change time, and it saves a new last sync time only when that time
 * moves forward.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.otto.Subscribe;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class SyncStore {
    Context context;
    public AppSettings settings;
    private BusRegistrar bus;


    @Subscribe
    public final void databaseChangedEvent(LongValue event) {
        // The event value is used as epoch milliseconds.
        Date date = new Date(event.value);
        this.settings.setLastChangeTime(date);
    }

    public final void updateLastSyncTime(Date val) {
        AppSettings settings = this.settings;
        SharedPreferences sp = settings.sharedPreferences;
        long lastTime = settings.getLong(sp, AppSettings.syncTimeKey());
        Date storedDate = AppSettings.toDate(lastTime);
        // Example: if 10:00 is saved, val 09:00 skips the write. If nothing is saved yet, or val
        // is 11:00, the time is written.
        if (storedDate == null || storedDate.before(val)) {
            settings = this.settings;
            // This is an identity check, so the write is skipped only when getLastSyncTime returns
            // this very Date object.
            if (settings.getLastSyncTime() != val) {
                SharedPreferences preferences = this.settings.sharedPreferences;
                this.settings.put(preferences, AppSettings.syncTimeKey(), val);
            }
        }

    }


    @Inject
    public SyncStore(Context context, AppSettings settings, BusRegistrar bus) {

        this.context = context;
        this.settings = settings;
        this.bus = bus;
        // Registering in the constructor is what makes Otto deliver databaseChangedEvent to this
        // instance.
        this.bus.register(this);
    }
}
