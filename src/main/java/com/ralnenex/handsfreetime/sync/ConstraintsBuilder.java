package com.ralnenex.handsfreetime.sync;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Configures the given job builder and builds the job.
 */
public final class ConstraintsBuilder extends Lambda implements Function1 {
    public static final ConstraintsBuilder INSTANCE;

    @Override
    public final Object invoke(Object argument) {
        // The argument must be a Job.Builder; any other type throws ClassCastException.
        Job.Builder builder = (Job.Builder) argument;
        Job job = builder.setConstraints(new int[]{8}).setRecurring(true).setTrigger((JobTrigger) Trigger.executionWindow(30, 300)).setLifetime(Lifetime.FOREVER).build();
        return job;
    }

    static {
        // One shared instance is created once in the static initializer and exposed as INSTANCE.
        ConstraintsBuilder instance = new ConstraintsBuilder();
        INSTANCE = instance;
    }

    ConstraintsBuilder() {
        super(1);
    }
}
