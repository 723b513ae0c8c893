/*
 * Binds one job activity to a swipeable RecyclerView row. The row shows the start and end times, a
 * total that keeps ticking while the activity runs, a break label in the job's color, tags, a date
 * range when the span crosses days, and the note. bind fills the views and installs click
 * listeners. updateTotalHours writes the total and, for an activity with no end time, posts itself
 * on a Handler to run again at the next whole minute. The pending runnable is field state, so bind
 * cancels it first. The static accessors let the separate click listener classes reach the private
 * listeners, swipe layout and surface view.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;
import com.ralnenex.handsfreetime.model.Tag;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class JobActivityViewHolder extends RecyclerView.ViewHolder {
   private final SwipeLayout swipeLayout;
   private final View surfaceView;
   private final TextView startTimeView;
   private final TextView endTimeView;
   private final RelativeLayout timesView;
   private final TextView dateView;
   private final TextView noteView;
   private final TextView tagsView;
   private final TextView totalHourView;
   private final TextView typeView;
   private final View dividerView;
   private final FrameLayout deleteView;

   private final Context context;
   /**
    * Theme color used when the activity has no job, the job has no color, or its color does not
    * parse.
    */
   private final int defaultColor;

   /**
    * Used to post and cancel the per-minute refresh of the total.
    */
   private Handler handler;
   /**
    * Refresh currently posted for this row, or null; updateTotalHours replaces it for a running
    * activity and bind clears it.
    */
   private Runnable updateRunnable;

   private final Function2<JobActivity, Bundle, Unit> editListener;
   private final Function1<JobActivity, Unit> deleteListener;

   public JobActivityViewHolder(
         final View itemView,
         final Function2<? super JobActivity, ? super Bundle, Unit> editListener,
         final Function1<? super JobActivity, Unit> deleteListener) {
      super(itemView);

      this.editListener = (Function2<JobActivity, Bundle, Unit>) editListener;
      this.deleteListener = (Function1<JobActivity, Unit>) deleteListener;

      context = itemView.getContext();
      defaultColor = ThemeUtils.getDefaultColor(context);

      swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
      surfaceView = swipeLayout.getSurfaceView();

      startTimeView = (TextView) itemView.findViewById(R.id.startTimeView);
      endTimeView = (TextView) itemView.findViewById(R.id.endTimeView);
      timesView = (RelativeLayout) itemView.findViewById(R.id.timesView);
      noteView = (TextView) itemView.findViewById(R.id.noteView);
      dateView = (TextView) itemView.findViewById(R.id.dateView);
      tagsView = (TextView) itemView.findViewById(R.id.tagsView);
      typeView = (TextView) itemView.findViewById(R.id.typeView);
      totalHourView = (TextView) itemView.findViewById(R.id.totalHourView);
      dividerView = itemView.findViewById(R.id.divider);
      deleteView = (FrameLayout) itemView.findViewById(R.id.deleteView);
      handler = SoundUtilsKt.getEasyHours(context).getComponent().getHandler();

      // Scale the times column with the user's font size
      final ViewGroup.LayoutParams layoutParams = timesView.getLayoutParams();
      // Scales the base width by fontScale and truncates, e.g. 80 px at 1.5 gives 120 px;
      // totalHourView then takes the same width so the two columns line up.
      layoutParams.width = (int) (context.getResources().getDimensionPixelSize(R.dimen.times_width)
            * context.getResources().getConfiguration().fontScale);
      totalHourView.getLayoutParams().width = timesView.getLayoutParams().width;
   }

   /**
    * These static accessors let JobActivityDeleteClickListener and SwipeClickListener, which are
    * separate classes, read private fields of a holder.
    */
   public static Function1<JobActivity, Unit> getDeleteListener(final JobActivityViewHolder viewHolder) {
      return viewHolder.deleteListener;
   }

   public static void updateTotalHours(final JobActivityViewHolder viewHolder, final JobActivity activity) {
      viewHolder.updateTotalHours(activity);
   }

   public static SwipeLayout getSwipeLayout(final JobActivityViewHolder viewHolder) {
      return viewHolder.swipeLayout;
   }

   public static Function2<JobActivity, Bundle, Unit> getEditListener(final JobActivityViewHolder viewHolder) {
      return viewHolder.editListener;
   }

   public static View getSurfaceView(final JobActivityViewHolder viewHolder) {
      return viewHolder.surfaceView;
   }

   /**
    * indexInList hides the divider on the first row and is passed on to the click listeners.
    */
   public void bind(
         final JobActivity activity,
         final int indexInList) {

      // Cancels any refresh left from what this holder showed before; without this a recycled row
      // would keep rewriting its total from the old activity every minute.
      if (updateRunnable != null) {
         handler.removeCallbacks(updateRunnable);
         updateRunnable = null;
      }

      final int colorValue;
      @Nullable String color;
      // The job color is parsed by ColorHelper; a null job, a null color or a failed parse all
      // fall back to defaultColor.
      if (activity.job != null && (color = activity.job.color) != null) {
         @Nullable final Integer parsed = ColorHelper.parseColor(color);
         if (parsed != null) {
            colorValue = parsed;
         } else {
            colorValue = defaultColor;
         }
      } else {
         colorValue = defaultColor;
      }

      final DateFormat timeFormat = RelativeDateFormatter.DateFormats.getShortTimeFormat(context);
      // INVISIBLE rather than GONE keeps the space, so the first row is laid out the same as the
      // others.
      dividerView.setVisibility(indexInList == 0 ? View.INVISIBLE : View.VISIBLE);

      // Both times are truncated to the minute before formatting and the same-day check; a missing
      // time shows as an empty string.
      @Nullable final Date startDate =
            activity.startTime != null ? CalendarRanges.CalendarUtil.truncate(activity.startTime, Calendar.MINUTE).getTime() : null;
      @Nullable final Date endDate =
            activity.endTime != null ? CalendarRanges.CalendarUtil.truncate(activity.endTime, Calendar.MINUTE).getTime() : null;


      startTimeView.setText(startDate != null ? timeFormat.format(startDate) : "");
      endTimeView.setText(endDate != null ? timeFormat.format(endDate): "");

      // Also schedules the next refresh when the activity has no end time.
      updateTotalHours(activity);

      // <editor-fold desc="Job name/tags">
      @Nullable final CharSequence jobName;
      @Nullable final CharSequence tagText;

      // Only breaks get a type label; for other types, setting null text clears any label left by
      // an earlier bind.
      if (JobActivity.ActivityType.Break.equals(activity.type)) {
         jobName = context.getString(R.string._break);
      } else {
         jobName = null;
      }

      typeView.setText(jobName);
      typeView.setTextColor(colorValue);

      if (activity.tags != null) {
         // collectionSizeOrDefault presizes the list to the tag count.
         final List<Object> tagNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(activity.tags, 10));
         for (final Tag tag : activity.tags) {
            tagNames.add(tag.name);
         }
         // Tag names joined with the tag prefix; the remaining parameters keep their default values
         tagText = CollectionsKt.joinToString(tagNames, " " + context.getString(R.string.tagPrefix),
               context.getString(R.string.tagPrefix), "", -1, "...", null);
      } else {
         tagText = null;
      }

      // For tags a and b with prefix string P the text is "Pa Pb"; the -1 limit means no tag is
      // cut off.
      tagsView.setText(tagText);

      // The note starts with 3 lines and loses one for the tag row and one for the date row when
      // each is shown, so it gets 1 to 3 lines.
      int maxLines = 3;
      // An empty tag list still yields prefix-only text, but the view is hidden here.
      if (activity.tags != null && !activity.tags.isEmpty()) {
         tagsView.setVisibility(View.VISIBLE);
         maxLines -= 1;
      } else {
         tagsView.setVisibility(View.GONE);
      }
      // </editor-fold>

      // <editor-fold desc="Date range">
      if (!CalendarRanges.CalendarUtil.isSameDay(startDate, endDate != null ? endDate : new Date())) {
         dateView.setText(context.getString(R.string.dateRangeFormat,
               RelativeDateFormatter.DateFormats.getDateTimeFormat(context, startDate),
               endDate != null ? RelativeDateFormatter.DateFormats.getDateTimeFormat(context, endDate) : ""));
         // The date range may wrap to 2 lines and takes one line from the note's budget.
         dateView.setMaxLines(2);
         dateView.setVisibility(View.VISIBLE);
         maxLines -= 1;
      } else {
         dateView.setText("");
         dateView.setVisibility(View.GONE);
      }
      // </editor-fold>

      // <editor-fold desc="Note">
      noteView.setText(activity.note);
      noteView.setVisibility(View.VISIBLE);
      noteView.setMaxLines(maxLines);
      // </editor-fold>

      // <editor-fold desc="Listeners">
      if (deleteListener != null) {
         // A new listener is set on each bind so it carries the current activity.
         deleteView.setOnClickListener(new JobActivityDeleteClickListener(activity, this, indexInList));
      }

      // A long press reveals the swipe actions; returning true consumes the event, so no click
      // follows it.
      surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
         @Override public boolean onLongClick(final View v) {
            swipeLayout.open();
            return true;
         }
      });

      if (editListener != null && surfaceView != null) {
         // A click opens the editor through SwipeClickListener, which ignores clicks while the row
         // is swiped open.
         surfaceView.setOnClickListener(new SwipeClickListener(activity, this, indexInList));
      }
      // </editor-fold>
   }

   private void updateTotalHours(final JobActivity activity) {
      // <editor-fold desc="Total time">
      totalHourView.setText(DurationUtils.formatDuration(context, ActivityDurations.Conversions.toWorkHours(activity)));
      // </editor-fold>

      // A running activity refreshes its total at the next full minute
      if (activity.endTime == null) {
         updateRunnable = new Runnable() {
            @Override public void run() {
               updateTotalHours(activity);
            }
         };

         final long updatePeriod = TimeUnit.MINUTES.toMillis(1);
         // Waits until the next whole minute of elapsed duration: with 150000 ms elapsed, 150000 %
         // 60000 = 30000, so it waits 30000 ms; at an exact minute it waits a full 60000.
         final long delay = updatePeriod - activity.getDurationMillis() % updatePeriod;
         handler.postDelayed(updateRunnable, delay);
      }
   }

   @Override public String toString() {
      return "JobActivityViewHolder:" +
            getItemId() + "@" + getAdapterPosition() +
            ",old:" + getOldPosition() +
            ",recycle:" + isRecyclable();
   }
}
