/*
 * Builds a NotificationHelper on each get() from three providers. create() only stores the
 * providers; get() then pulls one value from each, left to right: manager, then bus, then
 * settings. Only after that does the static module method run.
 */
package unnamed;

import android.app.NotificationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over the static AppModule.provideNotificationHelper, which also registers the helper on
 * the bus.
 */
public final class NotificationHelperProvider implements Factory<NotificationHelper> {
    private final AppModule module;
    private final Provider<NotificationManager> notificationManagerProvider;
    private final Provider<BusRegistrar> busProvider;
    private final Provider<AppSettings> settingsProvider;

    private NotificationHelperProvider(AppModule module, Provider<NotificationManager> notificationManagerProvider, Provider<BusRegistrar> busProvider, Provider<AppSettings> settingsProvider) {
        this.module = module;
        this.notificationManagerProvider = notificationManagerProvider;
        this.busProvider = busProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final NotificationHelper get() {
        // There is no caching here, so repeated get() calls each invoke the module method anew and
        // fetch new values from all three providers; a null helper throws NullPointerException
        // carrying this message.
        return Preconditions.checkNotNull(AppModule.provideNotificationHelper(notificationManagerProvider.get(), busProvider.get(), settingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The private constructor leaves this as the only entry point, and it resolves no dependency
     * until get() is called.
     */
    public static Factory<NotificationHelper> create(AppModule module, Provider<NotificationManager> notificationManagerProvider, Provider<BusRegistrar> busProvider, Provider<AppSettings> settingsProvider) {
        return new NotificationHelperProvider(module, notificationManagerProvider, busProvider, settingsProvider);
    }
}
