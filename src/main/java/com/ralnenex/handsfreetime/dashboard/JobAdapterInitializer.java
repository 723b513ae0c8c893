package com.ralnenex.handsfreetime.dashboard;

import unnamed.JobAdapter;
import unnamed.avc;
import unnamed.avd;
import unnamed.avq;

/**
 * Creates the job filter adapter on first use.
 */
final class JobAdapterInitializer extends avq implements avc {

    final FilterActivity activity;

    @Override
    public final Object a() {
        // Called when the job adapter is first requested. Taps on a row go to JobSelectionHandler,
        // which is bound to this activity.
        return new JobAdapter(null, (avd)(new JobSelectionHandler(this)), 1);
    }

    JobAdapterInitializer(FilterActivity activity) {
        super(0);
        this.activity = activity;
    }
}
