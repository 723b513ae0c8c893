/*
 * RecyclerView adapter that shows one row per JobDashboardItem in items, with stable ids taken
 * from each item. A new holder receives the current number format and click listener. Binding
 * cancels any refresh the holder still has queued, colors the row from the job's color string or a
 * theme default, and then lets the holder fill in the total and schedule its own next refresh.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.icu.text.NumberFormat;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Adapts job dashboard items to preview summary.
 */
public final class JobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional number format; when set, rows show the billable amount formatted with it instead of
     * a duration.
     */
    NumberFormat filter;
    /**
     * Handed to each holder when it is created; while it is null, rows get no click handler.
     */
    private Function2<? super ActivityDurations, ? super Bundle, Unit> listener = null;
    List<JobDashboardItem> items;

    private JobListAdapter() {
        // Stable ids are enabled here, before the adapter can be attached; getItemId supplies them
        // from JobDashboardItem.getId.
        setHasStableIds(true);
        items = new ArrayList<>();
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    public JobListAdapter(byte marker) {
        this();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JobViewHolder h = (JobViewHolder) holder;
        h.setFilter(filter);
        JobDashboardItem item = items.get(position);

        // A recycled holder may still have a refresh posted for its previous item; removing it
        // stops that runnable from rebinding the old item into this view.
        if (h.pendingRunnable != null) {
            h.handler.removeCallbacks(h.pendingRunnable);
            h.pendingRunnable = null;
        }

        Job job = item.job;
        String colors = job.color;
        Integer parsed;
        int color;
        // parseColor can yield null, so both a missing and an unparsable color string fall back to
        // the holder's default color.
        if (colors != null && (parsed = ColorUtils.parseColor(colors)) != null) {
            color = parsed;
        } else {
            color = h.defaultColor;
        }
        h.jobView.setText(job.name);
        h.totalHourView.setTextColor(color);
        // Tints the icon's current drawable with the row color, so the icon and the total share
        // one color.
        h.iconView.setImageDrawable(ThemeUtils.tintDrawable(h.iconView.getDrawable(), color));

        h.bind(item);

        // JobListClickListener calls holder.listener without a null check, so it is attached only when
        // a listener exists.
        if (h.listener != null) {
            h.itemView.setOnClickListener(new JobListClickListener(item, h));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_job_row, parent, false);
        // The format is passed here at creation, and onBindViewHolder passes it again so that a
        // format changed later is picked up on the next bind.
        return new JobViewHolder(view, filter, listener);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).getId();
    }
}
