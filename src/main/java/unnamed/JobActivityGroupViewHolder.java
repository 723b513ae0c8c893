/*
 * Shows a group of job activities in a row, with the group total in one text view. When the group
 * holds an activity that passes the open-billable filter, the row schedules its own rebind on the
 * shared handler. Because refresh calls bind again, that scheduling repeats for as long as such an
 * activity stays in the group. The click callback is read through getPredicate by
 * GroupClickListener.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class JobActivityGroupViewHolder extends RecyclerView.ViewHolder
{
	/**
	 * When set, the total shows the group's amount through this formatter; when null, it shows the
	 * break minutes as a duration.
	 */
	@Nullable NumberFormat durationFormatter;
	private final @Nullable Function1<JobActivityGroup, Unit> unusedPredicate;

	final @Nullable Function1<JobActivityGroup, Unit> activityPredicate;
	@ColorInt final int defaultColor;
	final @NotNull Context context;
	private final @NotNull TextView totalHourView;
	final @NotNull TextView jobView;
	@NotNull Handler handler;
	@NotNull private final AppSettings settings;
	/**
	 * Holds the most recently posted rebind for the group.
	 */
	Runnable updateRunnable;

	private JobActivityGroupViewHolder(@NotNull View itemView, @Nullable NumberFormat formatter)
	{
		super(itemView);
		durationFormatter = formatter;
		activityPredicate = null;
		unusedPredicate = null;
		context = itemView.getContext();
		settings = SoundUtilsKt.getEasyHours(context).getComponent().getSettings();
		defaultColor = ThemeUtils.getDefaultColor(context);
		totalHourView = (TextView) itemView.findViewById(R.id.totalHourView);
		jobView = (TextView) itemView.findViewById(R.id.jobView);
		handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();
	}

	public JobActivityGroupViewHolder(@NotNull View itemView, @Nullable NumberFormat formatter, byte unused)
	{
		this(itemView, formatter);
	}

	/**
	 * Only the first activity matching the filter sets the timing; the loop stops there.
	 */
	final void bind(@NotNull final JobActivityGroup item)
	{
		totalHourView.setText((durationFormatter != null) ? durationFormatter.format(item.getAmount()) : DurationUtils.formatDuration(context, item.getBreakMinutes()));
		Function1<JobActivity, Boolean> dateTimePredicate = JobActivity.Companion.getOpenBillableFilter();
		JobActivity unreported = null;
		for (JobActivity activity : item.activities)
		{
			if (dateTimePredicate.invoke(activity))
			{
				unreported = activity;
				break;
			}
		}
		if (unreported != null)
		{
			updateRunnable = new Runnable()
			{
				@Override public final void run()
				{
					refresh(JobActivityGroupViewHolder.this, item);
				}
			};
			int intervalMinutes = settings.getRoundingMinutes();
			// The refresh step is half the rounding interval, or one minute when rounding is zero
			// or less. With 15-minute rounding the step is 450,000 ms. A duration of 1,000,000 ms
			// leaves 100,000 past a step, so the delay is 350,000 ms.
			long updateIntervalMillis = (intervalMinutes > 0) ? TimeUnit.MINUTES.toMillis(intervalMinutes) / 2 : TimeUnit.MINUTES.toMillis(1);
			// rebind when the running activity reaches the next interval boundary
			handler.postDelayed(updateRunnable, (updateIntervalMillis - (unreported.getDurationMillis() % updateIntervalMillis)));
		}
	}

	@Override public final String toString()
	{
		return "JobActivityGroupViewHolder:" + getItemId() + "@" + getAdapterPosition() + ",old:" + getOldPosition() + ",recycle:" + isRecyclable();
	}

	/**
	 * Static accessor that GroupClickListener uses to reach the callback; it returns
	 * activityPredicate as stored.
	 */
	public static final Function1 getPredicate(JobActivityGroupViewHolder holder)
	{
		return holder.activityPredicate;
	}

	/**
	 * Target of the posted runnable: it rebinds the same item, which may post the next update.
	 */
	public static final void refresh(JobActivityGroupViewHolder holder, JobActivityGroup item)
	{
		holder.bind(item);
	}
}
