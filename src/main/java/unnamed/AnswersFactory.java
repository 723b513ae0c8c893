package unnamed;

/**
 * Factory over the static AppModule.provideAnswers. Instances can only be obtained through create.
 */
public final class AnswersFactory implements amb<mx> {
    private final AppModule module;

    private AnswersFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public final mx get() {
        return (mx) amc.a(AppModule.provideAnswers(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static amb<mx> create(AppModule module) {
        return new AnswersFactory(module);
    }
}
