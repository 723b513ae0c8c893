/*
 * Row holder for a single job activity. It shows the work-hours total and, while the activity has
 * no end time, keeps that total current by reposting a rebind on the app's shared handler once per
 * minute. The adapter fills in the time and type text and cancels pendingUpdate before each
 * rebind.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class JobActivityTimeViewHolder extends RecyclerView.ViewHolder
{
	final @Nullable Function2<ActivityDurations, Bundle, Unit> clickListener;
	final @NotNull Context context;
	@ColorInt final int defaultColor;
	final @NotNull TextView timeView;
	final @NotNull TextView typeView;
	private final @NotNull TextView totalHourView;
	@NotNull Handler handler;
	/**
	 * Set only while an open activity is shown; JobActivityAdapter removes it from the handler
	 * before binding another item.
	 */
	Runnable pendingUpdate;

	public JobActivityTimeViewHolder(@NotNull View itemView, @Nullable Function2<? super ActivityDurations, ? super Bundle, Unit> clickListener)
	{
		super(itemView);
		// Unchecked cast from the wildcard type; the listener is only ever invoked with these
		// exact argument types.
		this.clickListener = (Function2<ActivityDurations, Bundle, Unit>) clickListener;
		context = itemView.getContext();
		defaultColor = ThemeUtils.getDefaultColor(context);
		timeView = (TextView) itemView.findViewById(R.id.timeView);
		typeView = (TextView) itemView.findViewById(R.id.typeView);
		totalHourView = (TextView) itemView.findViewById(R.id.totalHourView);
		handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();
	}

	final void bind(@NotNull final JobActivity item)
	{
		totalHourView.setText(DurationUtils.formatDuration(context, ActivityDurations.Conversions.toWorkHours(item)));
		// Activities with an end time are final, so no refresh is scheduled for them.
		if (item.endTime == null)
		{
			pendingUpdate = new Runnable()
			{
				@Override public final void run()
				{
					refresh(JobActivityTimeViewHolder.this, item);
				}
			};
			// The delay lands on the next whole minute of the running duration. With 150,000 ms
			// elapsed, 150,000 % 60,000 = 30,000, so the rebind runs 30,000 ms later.
			long updateIntervalMillis = TimeUnit.MINUTES.toMillis(1);
			// rebind on the next full minute of the running activity
			handler.postDelayed(pendingUpdate, (updateIntervalMillis - (item.getDurationMillis() % updateIntervalMillis)));
		}
	}

	@Override public final String toString()
	{
		return "JobActivityTimeViewHolder:" + getItemId() + "@" + getAdapterPosition() + ",old:" + getOldPosition() + ",recycle:" + isRecyclable();
	}

	public static final void refresh(JobActivityTimeViewHolder holder, JobActivity item)
	{
		holder.bind(item);
	}
}
