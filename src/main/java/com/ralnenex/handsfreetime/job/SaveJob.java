/*
 * Counts jobs through the activity's job store and returns, as a Boolean, whether the count is
 * below Integer.MAX_VALUE; JobAddActivity passes it to checkSettingsReady when saving.
 */
package com.ralnenex.handsfreetime.job;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Tells whether the job limit still allows adding a job.
final class SaveJob extends Lambda implements Function0 {
    final JobAddActivity activity;

    @Override
    public final Object invoke() {
        int jobCount = activity.getJobStore().countJobs(true);
        JobAddActivity.access$getFlavor(activity);
        return Boolean.valueOf(jobCount < Integer.MAX_VALUE);
    }

    SaveJob(JobAddActivity jobAddActivity) {
        super(0);
        this.activity = jobAddActivity;
    }
}
