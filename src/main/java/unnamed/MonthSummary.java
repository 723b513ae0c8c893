/*
 * HTML summary dashboard built on HtmlDashboard. It turns off durations, time entries and notes,
 * and renders with the summary template. It sets the table column span from the share settings and
 * ends the range one year after its start, less a minute. Headers use a month-and-year date
 * pattern.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.RawRes;

import com.ralnenex.handsfreetime.R;

import org.jetbrains.annotations.NotNull;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class MonthSummary extends HtmlDashboard
{
	@Inject public MonthSummary(@NotNull Context context, @NotNull AppCache appCache, @NotNull AppSettings appSettings, @NotNull RelativeDateFormatter relativeDateFormatter)
	{
		super(context, appCache, appSettings, relativeDateFormatter);
	}

	@Override protected final boolean shouldIncludeDurations()
	{
		return false;
	}

	@Override protected final boolean includeTimeEntries()
	{
		return false;
	}

	@Override protected final boolean includeNotes()
	{
		return false;
	}

	@RawRes @Override public final int getTemplateResId()
	{
		return R.raw.html_summary_dashboard;
	}

	@NotNull @Override protected final Map<String, Object> buildSummaryMap(@NotNull Set<? extends ActivityPager> activityGroups)
	{
		Map<String, Object> map = super.buildSummaryMap(activityGroups);
		// The span is four columns, or six when amounts are shared.
		int colspan = 0;
		if (shareData.getShareAmount()) colspan += 2;
		colspan += 4;
		map.put("colspan", colspan);
		return map;
	}

	@Override protected final Long getEndTime(@NotNull Set<? extends ActivityPager> activityGroups)
	{
		// The end is the start plus one year, minus one minute. A start at midnight on a month's
		// first day gives 23:59 on the last day before that month a year later.
		Calendar cal = CalendarRanges.CalendarUtil.addField(getStartTime(activityGroups), Calendar.YEAR, 1);
		cal.add(Calendar.MINUTE, -1);
		return cal.getTimeInMillis();
	}

	@NotNull @Override public final DateFormat createHeaderDateFormat()
	{
		Context formatterContext = dateFormats.context;
		// The pattern comes from the monthYearFormat string, fitted to the locale by
		// getBestPattern.
		return RelativeDateFormatter.DateFormats.getBestPattern(formatterContext, formatterContext.getString(R.string.monthYearFormat));
	}
}
