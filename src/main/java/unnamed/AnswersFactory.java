/*
 * A Dagger factory that hands out the Answers instance from AppModule.provideAnswers. If that
 * method returns null, it fails with a NullPointerException.
 */
package unnamed;

import com.crashlytics.android.answers.Answers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnswersFactory implements Factory<Answers> {
    private final AppModule module;

    private AnswersFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final Answers get() {
        return (Answers) Preconditions.checkNotNull(AppModule.provideAnswers(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * The constructor is private, so create is the only way to build one.
     */
    public static Factory<Answers> create(AppModule module) {
        return new AnswersFactory(module);
    }
}
