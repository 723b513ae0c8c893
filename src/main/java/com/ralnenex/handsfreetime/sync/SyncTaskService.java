/*
 * Runs the periodic sync when the job dispatcher starts this service. onCreate injects
 * syncDelegate, and onRunJob calls autoSync only if the job's tag equals the sync tag, which
 * getSyncTag exposes for scheduling. Both paths return 0, so no run asks for a retry.
 */
package com.ralnenex.handsfreetime.sync;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import unnamed.DriveBackupManager;
import unnamed.SoundUtilsKt;

/**
 * Job service that triggers a sync when run with the sync tag.
 */
public final class SyncTaskService extends SimpleJobService {
    @Inject
    public DriveBackupManager syncDelegate;

    public static final Companion companion = new Companion((byte) 0);

    public static final String getSyncTag() {
        return syncTag;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // syncDelegate is injected here, before any onRunJob call uses it.
        SoundUtilsKt.getEasyHours((Context) SoundUtilsKt.getEasyHours(this)).getComponent().inject(this);
    }

    @Override
    public final int onRunJob(JobParameters job) {
        // A null job or a different tag returns 0 at once without syncing.
        if (!Intrinsics.areEqual(job != null ? (Object) job.getTag() : null, (Object) syncTag)) return 0;

        syncDelegate.autoSync();
        return 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    private static String syncTag;

    static {
        syncTag = "synctask:sync";
    }
}
