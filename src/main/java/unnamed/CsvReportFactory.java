/*
 * Dagger factory that builds a new CsvReport on each get call. It takes one value from each of its
 * four providers, in constructor order: context, app cache, settings and date formatter.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CsvReportFactory implements Factory<CsvReport> {
    private final Provider<Context> contextProvider;
    private final Provider<AppCache> secondProvider;
    private final Provider<AppSettings> thirdProvider;
    private final Provider<RelativeDateFormatter> fourthProvider;

    /**
     * This is the only way to build the factory because the constructor is private. The providers
     * are stored, not resolved, so nothing is created until get.
     */
    public static Factory<CsvReport> create(Provider<Context> provider, Provider<AppCache> provider2, Provider<AppSettings> provider3, Provider<RelativeDateFormatter> provider4) {
        return new CsvReportFactory(provider, provider2, provider3, provider4);
    }

    private CsvReportFactory(Provider<Context> provider, Provider<AppCache> provider2, Provider<AppSettings> provider3, Provider<RelativeDateFormatter> provider4) {
        this.contextProvider = provider;
        this.secondProvider = provider2;
        this.thirdProvider = provider3;
        this.fourthProvider = provider4;
    }

    @Override
    public final CsvReport get() {
        // Makes a fresh instance every time; the factory itself does not enforce CsvReport's
        // Singleton scope.
        return new CsvReport(this.contextProvider.get(), this.secondProvider.get(), this.thirdProvider.get(), this.fourthProvider.get());
    }
}
