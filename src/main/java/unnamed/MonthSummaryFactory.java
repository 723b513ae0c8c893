/*
 * Dagger factory for MonthSummary. Each get call reads all four providers once and builds a new
 * instance with their values, in the order the constructor takes them.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class MonthSummaryFactory implements Factory
{
	private final Provider<Context> contextProvider;
	private final Provider<AppCache> dataSourceProvider;
	private final Provider<AppSettings> settingsProvider;
	private final Provider<RelativeDateFormatter> dateFormatProvider;

	@Override public final Object get() 
	{
		return new MonthSummary(contextProvider.get(),
				dataSourceProvider.get(),
				settingsProvider.get(),
				dateFormatProvider.get());
	}

	/**
	 * Private, so instances come only from create.
	 */
	private MonthSummaryFactory(Provider<Context> contextProvider, Provider<AppCache> dataSourceProvider, Provider<AppSettings> settingsProvider, Provider<RelativeDateFormatter> dateFormatProvider)
	{
		this.contextProvider = contextProvider;
		this.dataSourceProvider = dataSourceProvider;
		this.settingsProvider = settingsProvider;
		this.dateFormatProvider = dateFormatProvider;
	}

	/**
	 * Wraps the four providers without calling any of them; they are first read when get runs.
	 */
	public static Factory<MonthSummary> create(Provider<Context> contextProvider, Provider<AppCache> dataSourceProvider, Provider<AppSettings> settingsProvider, Provider<RelativeDateFormatter> dateFormatProvider)
	{
		return new MonthSummaryFactory(contextProvider, dataSourceProvider, settingsProvider, dateFormatProvider);
	}
}
