/*
 * Handles the replace button of the overlap dialog. It logs how many activities overlap, then
 * collects their ids and the ids of their jobs. If any activity ids are found, it runs an
 * ActivitiesByIdsQuery over them as an exclusive database task. When that reports a count above
 * zero, it notifies that the collected jobs changed. In every case it dismisses both dialogs and
 * then saves through saveJob.
 */
package com.ralnenex.handsfreetime.activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnenex.handsfreetime.model.Job;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

import unnamed.ActivitiesByIdsQuery;
import unnamed.JobActivityStore;

final class JobActivityActivity$OverlapConfirmListener implements MaterialDialog.SingleButtonCallback {
    final JobActivityActivity this$0;
    final Set $activities;
    final MaterialDialog $dialog;

    JobActivityActivity$OverlapConfirmListener(JobActivityActivity activity, Set activities, MaterialDialog dialog) {
        this.this$0 = activity;
        this.$activities = activities;
        this.$dialog = dialog;
    }

    @Override
    public final void onClick(MaterialDialog replaceDialog, DialogAction which) {
        JobActivityActivity.getTracker(this.this$0).trackEvent("Overlap", "onReplace", "activityCount", Integer.valueOf(this.$activities.size()));
        JobActivityStore jobActivityStore = this.this$0.getJobActivityStore();
        Set<JobActivity> set = this.$activities;
        // Sized to the set's size, so adding the ids never grows the list.
        Collection arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(set, 10));
        for (JobActivity jobActivity : set) {
            arrayList.add(jobActivity.id);
        }
        // Activities whose id is null are dropped, so the array can be shorter than the set.
        long[] activityIds = CollectionsKt.toLongArray((Collection) CollectionsKt.filterNotNull((Iterable) (List) arrayList));
        boolean isEmpty = activityIds.length == 0;
        // With no ids the query and the notification are skipped, but the dialogs still close and
        // the save still runs.
        if (!isEmpty) {
            Set<JobActivity> set2 = this.$activities;
            Collection arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault((Iterable) set2, 10));
            for (JobActivity overlapping : set2) {
                Job job = overlapping.getJob();
                // An activity without a job adds null, which is filtered out below; two activities
                // of one job add that job id twice.
                arrayList2.add(job != null ? Long.valueOf(job.id) : null);
            }
            long[] jobIds = CollectionsKt.toLongArray((Collection) CollectionsKt.filterNotNull((Iterable) (List) arrayList2));
            // A null result is treated as 0 below, which suppresses the notification.
            Integer count = (Integer) jobActivityStore.getDatabase().runExclusive((Callable) new ActivitiesByIdsQuery(jobActivityStore, activityIds));
            // Jobs are only notified when the query reports at least one row.
            if ((count != null ? count.intValue() : 0) > 0) {
                jobActivityStore.notifyJobsChanged(jobIds);
            }
        }
        // replaceDialog is the dialog whose button was pressed and $dialog is the one it came
        // from; both are closed before saving.
        replaceDialog.dismiss();
        this.$dialog.dismiss();
        JobActivityActivity.saveJob(this.this$0);
    }
}
