package com.ralnenex.handsfreetime.sync;

import unnamed.avd;
import unnamed.avq;
import unnamed.rh;
import unnamed.rn;
import unnamed.rr;

/**
 * Configures the given job builder and builds the job.
 */
public final class ConstraintsBuilder extends avq implements avd {
    public static final ConstraintsBuilder INSTANCE;

    @Override
    public final Object a(Object argument) {
        // The argument must be an rh.a; any other type throws ClassCastException.
        rh.a builder = (rh.a) argument;
        rh job = builder.a(new int[]{8}).m().a((rn) rr.a(30, 300)).l().k();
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
