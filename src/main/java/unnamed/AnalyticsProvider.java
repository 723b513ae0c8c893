package unnamed;

import com.crashlytics.android.answers.Answers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory over the static AppModule.provideAnalytics: wraps the Answers the provider returns.
 */
public final class AnalyticsProvider implements Factory<Analytics> {
    private final AppModule module;
    private final Provider<Answers> answersProvider;

    private AnalyticsProvider(AppModule module, Provider<Answers> answersProvider) {
        this.module = module;
        this.answersProvider = answersProvider;
    }

    @Override
    public final Analytics get() {
        return Preconditions.checkNotNull(AppModule.provideAnalytics(answersProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Analytics> create(AppModule module, Provider<Answers> answersProvider) {
        return new AnalyticsProvider(module, answersProvider);
    }
}
