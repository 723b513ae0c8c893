/*
 * Handles a tap on a job row: it flips that job's id in the adapter's selection, redraws just that
 * row and refreshes the activity title with the new counts.
 */
package com.ralnenex.handsfreetime.dashboard;

import java.util.Iterator;

import com.ralnenex.handsfreetime.model.Job;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.JobAdapter;

/**
 * Toggles a tapped job in the filter selection and refreshes its row and the subtitle.
 */
final class JobSelectionHandler extends Lambda implements Function1 {

    final JobAdapterInitializer initializer;

    @Override
    public final Object invoke(Object job) {
        Job currentJob = (Job) job;
        JobAdapter adapter = FilterActivity.getJobAdapter(initializer.activity);
        long jobId = currentJob.id;
        long[] selectedIds = FilterActivity.getJobAdapter(initializer.activity).getSelectedIds();
        // Select unless the id is already in the selection; a null array means nothing is
        // selected, so the job is added. With {4, 7} selected, tapping 7 removes it and tapping 9
        // adds it.
        boolean select = selectedIds != null ? !ArraysKt.contains(selectedIds, currentJob.id) : true;
        // The contains check keeps the id collection free of duplicates and skips removing an id
        // that is absent.
        boolean contains = adapter.selectedIds.contains(jobId);
        if (select) {
            if (!contains)
                adapter.selectedIds.add(jobId);
        } else {
            if (contains)
                adapter.selectedIds.remove(jobId);
        }

        // Linear search for the job's position in adapter.jobs by id, so that only that row is
        // rebound.
        int index = -1;
        int pos = 0;
        Iterator iterator = adapter.jobs.iterator();

        while (true) {
            if (!iterator.hasNext()) {
                break;
            }

            Job element = (Job) iterator.next();
            if (  (element.id == jobId ? 1 : 0) != 0) {
                index = pos;
                break;
            }
            pos++;
        }

        adapter.notifyItemChanged(index);
        FilterActivity.refreshSubtitle(initializer.activity);
        return Unit.INSTANCE;
    }

    JobSelectionHandler(JobAdapterInitializer initializer) {
        super(1);
        this.initializer = initializer;
    }
}
