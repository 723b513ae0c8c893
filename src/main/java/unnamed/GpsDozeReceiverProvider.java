/*
 * Supplies a GpsDozeReceiver made from the Context its provider returns. The module method is
 * called anew on every get(), so this factory keeps no receiver of its own.
 */
package unnamed;

import android.content.Context;
import com.ralnenex.handsfreetime.job.GpsDozeReceiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over the static AppModule.provideGpsDozeReceiver: the Marshmallow receiver from API 23
 * on.
 */
public final class GpsDozeReceiverProvider implements Factory<GpsDozeReceiver> {
    private final AppModule module;
    private final Provider<Context> contextProvider;

    private GpsDozeReceiverProvider(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public final GpsDozeReceiver get() {
        // The context is fetched first and then passed to the static method. A null receiver
        // throws a NullPointerException carrying this message.
        return Preconditions.checkNotNull(AppModule.provideGpsDozeReceiver(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GpsDozeReceiver> create(AppModule module, Provider<Context> contextProvider) {
        return new GpsDozeReceiverProvider(module, contextProvider);
    }
}
