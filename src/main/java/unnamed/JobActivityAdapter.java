/*
 * Feeds a RecyclerView with a list of job activities, one row each, using a single row layout and
 * a single holder type. When a row is bound, its holder's pending refresh is cancelled and its
 * time range, break label and job colour are set. The holder then takes over the duration text and
 * the ticking refresh for activities still running. A row click goes through TimeViewClickListener
 * to the callback given at construction.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class JobActivityAdapter extends RecyclerView.Adapter
{
	@Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The cast holds because onCreateViewHolder only ever makes JobActivityTimeViewHolder
		// instances.
		JobActivityTimeViewHolder timeHolder = (JobActivityTimeViewHolder) holder;
		final JobActivity item = this.activities[position];
		// Holders are recycled, so a refresh posted while showing another activity would rebind
		// that old item over this row. It is cancelled before anything else.
		if (timeHolder.pendingUpdate != null)
		{
			timeHolder.handler.removeCallbacks(timeHolder.pendingUpdate);
			timeHolder.pendingUpdate = null;
		}
		int activityColor;
		final Job job = item.job;
		// The job's colour string is parsed when present; with no job, no colour or a null parse
		// result, the theme's default colour is used.
		@ColorInt Integer color = null;
		if (job != null)
		{
			String _color = job.color;
			if (_color != null) color = ColorHelper.parseColor(_color);
		}
		if (color == null) activityColor = timeHolder.defaultColor;
		else activityColor = color;
		DateFormat timeFormat = RelativeDateFormatter.DateFormats.getShortTimeFormat(timeHolder.context);
		TextView timeView = timeHolder.timeView;
		final Long startTime = item.startTime;
		final Long endTime = item.endTime;
		Date truncatedStartTime = null;
		// Both ends are cut to the whole minute, so seconds never appear in the range text.
		if (startTime != null) truncatedStartTime = CalendarRanges.CalendarUtil.truncate(startTime, Calendar.MINUTE).getTime();
		Date truncatedEndTime = null;
		if (endTime != null) truncatedEndTime = CalendarRanges.CalendarUtil.truncate(endTime, Calendar.MINUTE).getTime();
		// If start and end fall on the same day, where an open activity is compared with now, only
		// the two times are shown; otherwise both get full date-times. An open activity leaves the
		// end slot empty. For example, 09:00 to 17:30 on one day shows two short times, and a span
		// across midnight shows two date-times.
		timeView.setText((CalendarRanges.CalendarUtil.isSameDay(truncatedStartTime, ((truncatedEndTime == null) ? new Date() : truncatedEndTime))) ? timeHolder.itemView.getResources().getString(R.string.dateRangeFormat, timeFormat.format(truncatedStartTime), (truncatedEndTime != null) ? timeFormat.format(truncatedEndTime) : "") : timeHolder.itemView.getResources().getString(R.string.dateRangeFormat, RelativeDateFormatter.DateFormats.getDateTimeFormat(timeHolder.context, truncatedStartTime), (truncatedEndTime != null) ? RelativeDateFormatter.DateFormats.getDateTimeFormat(timeHolder.context, truncatedEndTime) : ""));
		timeHolder.typeView.setText((JobActivity.ActivityType.Break.equals(item.type)) ? timeHolder.itemView.getResources().getString(R.string._break) : null);
		timeHolder.typeView.setTextColor(activityColor);
		timeHolder.bind(item);
		// A listener is attached only when a callback exists, so rows without one do not respond
		// to clicks.
		if (timeHolder.clickListener != null) timeHolder.itemView.setOnClickListener(new TimeViewClickListener(item, timeHolder, item));
	}

	/**
	 * Stable ids are switched on, so each JobActivity id must be unique within the array. The
	 * empty array makes the count zero until activities are assigned.
	 */
	public JobActivityAdapter(Function2<? super ActivityDurations, ? super Bundle, Unit> listener)
	{
		this.listener = listener;
		this.setHasStableIds(true);
		this.activities = new JobActivity[0];
	}

	@Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_job_activity_row, parent, false);
		return new JobActivityTimeViewHolder(view, listener);
	}

	private JobActivityAdapter()
	{
		this(null);
	}

	@Override public final int getItemCount()
	{
		return this.activities.length;
	}

	Function2<? super ActivityDurations, ? super Bundle, Unit> listener;
	/**
	 * Each position maps directly to an index here; getItemId and onBindViewHolder both read it.
	 */
	JobActivity[] activities;

	@Override public final long getItemId(int position)
	{
		return this.activities[position].id;
	}
}
