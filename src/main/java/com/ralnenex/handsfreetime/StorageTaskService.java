/*
 * Scheduled job that removes leftover files from the app's storage. onCreate injects cacheManager
 * through the application component, and onRunJob needs that field set before it runs. Each run
 * clears the "hft" folder on external storage whatever the files' age. It then clears files older
 * than the two-day cutoff from the shared, tmp and upgrade directories of AppCache.
 */
package com.ralnenex.handsfreetime;

import android.os.Environment;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import unnamed.AppCache;
import unnamed.CalendarRanges;
import unnamed.SoundUtilsKt;

/**
 * Periodically cleans up old files from the app's storage directories.
 */
public final class StorageTaskService extends SimpleJobService {
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * 86400 seconds, computed once; it fits an int with a wide margin.
     */
    private static final int oneDayInSeconds = (int) TimeUnit.DAYS.toSeconds(1L);
    @Inject
    public AppCache cacheManager;

    public static final int getOneDayInSeconds() {
        return oneDayInSeconds;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Fills cacheManager; onRunJob throws if this injection has not happened.
        SoundUtilsKt.getEasyHours(this).getComponent().inject(this);
    }

    @Override
    public final int onRunJob(JobParameters parameters) {
        AppCache cache = this.cacheManager;
        // Fails with the uninitialized-property error instead of continuing with a null cache.
        if (cache == null) {
            Intrinsics.throwUninitializedPropertyAccessException("storage");
        }
        // Files older than two days (Calendar.DAY_OF_MONTH - 2) are removed
        long tooOld = new Date(CalendarRanges.CalendarUtil.addField(Long.valueOf(System.currentTimeMillis()), Calendar.DATE, -2).getTimeInMillis()).getTime();
        // The bottom-up walk lists a folder's children before the folder itself, so directories
        // come after their contents; this folder is not filtered by tooOld.
        AppCache.deleteFiles(FilesKt.walkBottomUp(new File(Environment.getExternalStorageDirectory(), "hft")));
        // The same cutoff is used for all three directories, so one run treats them alike.
        AppCache.deleteStaleFiles(cache.getSharedDirectory2(), tooOld);
        AppCache.deleteStaleFiles(cache.getTmpDirectory2(), tooOld);
        AppCache.deleteStaleFiles(cache.getUpgradeDirectory3(), tooOld);
        // 0 is the dispatcher's success result, so the job is not scheduled for a retry.
        return 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte unused) {
            this();
        }
    }
}
