/*
 * Shows jobs as checkbox rows with a color swatch and tracks which job ids are selected. Stable
 * ids come from each job's id, and selectedIds stores those ids, so selection is matched by id
 * rather than by position. getSelectedIds returns only ids still found in jobs, while
 * setSelectedIds replaces the set and redraws every row. Row clicks go through JobClickListener to
 * the optional onJobClick callback, which each JobViewHolder keeps a reference to.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class JobAdapter extends RecyclerView.Adapter {
    /**
     * Public and reassignable; the adapter reads it on each bind and count, so callers that
     * replace or change it must notify the adapter.
     */
    public List<Job> jobs;
    /**
     * Sorted set of job ids; it may hold ids not present in jobs, which getSelectedIds filters
     * out.
     */
    public final Set<Long> selectedIds;

    /**
     * Row holder that keeps the click callback and the theme default color, both fixed when it is
     * created.
     */
    public static final class JobViewHolder extends RecyclerView.ViewHolder {
        final Function1<Job, Unit> onJobClick;
        final int defaultColor;

        public JobViewHolder(@NonNull View itemView, final Function1<? super Job, Unit> onJobClick) {
            super(itemView);
            this.onJobClick = (Function1<Job, Unit>) onJobClick;

            Context context = itemView.getContext();
            defaultColor = ThemeUtils.getDefaultColor(context);
        }
    }

    /**
     * Stable ids are backed by getItemId, which returns each job's id.
     */
    private JobAdapter(List<Job> jobs, final @Nullable Function1<? super Job, Unit> onJobClick) {
        selectedIds = new TreeSet<Long>();
        this.jobs = jobs;
        this.onJobClick = (Function1<Job, Unit>) onJobClick;
        setHasStableIds(true);
    }

    // Bits of defaultsMask select the default value for the matching argument
    public JobAdapter(List<Job> jobs, final @Nullable Function1<? super Job, Unit> onJobClick, final int defaultsMask) {
        // With mask 3 the adapter gets an empty list and no callback; with mask 1 it keeps
        // onJobClick but uses a new empty list; with 0 it uses both arguments as given.
        this((defaultsMask & 1) != 0 ? new ArrayList<Job>() : jobs, (defaultsMask & 2) != 0 ? null : onJobClick);
    }

    public JobAdapter() {
        this(
                /* jobs */ new ArrayList<Job>(),
                /* onJobClick */ null);
    }

    /**
     * Inflates the tag_choice layout and gives its checkbox a theme-tinted drawable scaled to
     * about half size around the center.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_choice, parent, false);

        final JobViewHolder viewHolder = new JobViewHolder(view, onJobClick);
        final Drawable checkboxDrawable = ThemeUtils.getActionTintedDrawable(parent.getContext(), R.drawable.checkbox);
        final ScaleDrawable scaledCheckboxDrawable = new ScaleDrawable(checkboxDrawable, Gravity.CENTER, 0.5f, 0.5f);
        // ScaleDrawable draws nothing at level 0, so a nonzero level is needed for the checkbox to
        // show.
        scaledCheckboxDrawable.setLevel(1);
        ((CheckBox) viewHolder.itemView.findViewById(R.id.checkboxView)).setButtonDrawable(scaledCheckboxDrawable);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final JobViewHolder viewHolder = (JobViewHolder) holder;
        final Job job = jobs.get(position);
        // Selection is looked up by the job's id, so it follows a job when the list is reordered.
        final boolean selected = selectedIds.contains(this.getItemId(position));
        ((TextView) viewHolder.itemView.findViewById(R.id.titleView)).setText(job.name);
        viewHolder.itemView.findViewById(R.id.iconView).setVisibility(View.VISIBLE);
        // A null job color or a value that does not parse falls back to the holder's defaultColor.
        viewHolder.itemView.findViewById(R.id.iconView).setBackgroundColor(
                job.color != null && ColorHelper.parseColor(job.color) != null ? ColorHelper.parseColor(job.color) : viewHolder.defaultColor);
        ((CheckBox) viewHolder.itemView.findViewById(R.id.checkboxView)).setChecked(selected);
        ((SwipeLayout) viewHolder.itemView.findViewById(R.id.swipe)).getSurfaceView()
                .setOnClickListener(new JobClickListener(job, viewHolder, selected));
    }

    @Override
    public long getItemId(final int position) {
        return jobs.get(position).id;
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    // Only the selected ids that still belong to a listed job
    public long[] getSelectedIds() {
        // The nested scan costs the selected count times the job count; the result keeps the set's
        // ascending id order.
        final Collection<Long> existingIds = new ArrayList<>();
        for (final Long selectedId : selectedIds) {
            final long id = selectedId;
            for (final Job job : jobs) {
                if (job.id == id) {
                    existingIds.add(selectedId);
                    break;
                }
            }
        }
        return CollectionsKt.toLongArray(existingIds);
    }

    /**
     * A null or empty array clears the selection; duplicate ids collapse into one entry in the
     * set.
     */
    public void setSelectedIds(@Nullable final long[] selectedIds) {
        this.selectedIds.clear();

        if (selectedIds != null && selectedIds.length != 0) {
            CollectionsKt.addAll(this.selectedIds, ArraysKt.toList(selectedIds));
        }

        // Rebinds every row so the checkboxes match the new set.
        notifyItemRangeChanged(0, getItemCount());
    }

    private final Function1<Job, Unit> onJobClick;
}
