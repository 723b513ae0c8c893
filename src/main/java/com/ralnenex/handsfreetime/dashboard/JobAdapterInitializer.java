/*
 * Kotlin lazy initializer that builds the job filter adapter, giving it a JobSelectionHandler that
 * keeps a link back to this initializer and through it to the activity.
 */
package com.ralnenex.handsfreetime.dashboard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.JobAdapter;

/**
 * Creates the job filter adapter on first use.
 */
final class JobAdapterInitializer extends Lambda implements Function0 {

    final FilterActivity activity;

    @Override
    public final Object invoke() {
        return new JobAdapter(null, (Function1)(new JobSelectionHandler(this)), 1);
    }

    JobAdapterInitializer(FilterActivity activity) {
        super(0);
        this.activity = activity;
    }
}
