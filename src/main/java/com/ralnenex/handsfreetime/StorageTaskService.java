package com.ralnenex.handsfreetime;

import android.os.Environment;

import com.firebase.jobdispatcher.SimpleJobService;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import unnamed.AppCache;
import unnamed.CalendarRanges;
import unnamed.SoundUtilsKt;
import unnamed.auu;
import unnamed.avp;
import unnamed.awr;
import unnamed.rl;

/**
 * Periodically cleans up old files from the app's storage directories.
 */
public final class StorageTaskService extends SimpleJobService {
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * 86,400 seconds, computed once through TimeUnit and read through getOneDayInSeconds.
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
        // Injection fills cacheManager here, so it is set before the job method reads it.
        SoundUtilsKt.getEasyHours(this).getComponent().inject(this);
    }

    @Override
    public final int c(rl parameters) {
        AppCache cache = this.cacheManager;
        if (cache == null) {
            avp.a("storage");
        }
        CalendarRanges.CalendarUtil calendarUtil = CalendarRanges.INSTANCE;
        // Files older than two days (Calendar.DAY_OF_MONTH - 2) are removed
        long tooOld = new Date(((CalendarRanges.CalendarUtil) null).addField(Long.valueOf(System.currentTimeMillis()), 5, -2).getTimeInMillis()).getTime();
        // The hft folder on external storage is deleted outright with no age check, unlike the
        // three directories below.
        AppCache.deleteFiles((awr) auu.a(new File(Environment.getExternalStorageDirectory(), "hft")));
        // All three app directories use the same cutoff: only files older than tooOld are removed.
        AppCache.deleteStaleFiles(cache.getSharedDirectory(), tooOld);
        AppCache.deleteStaleFiles(cache.getTmpDirectory(), tooOld);
        AppCache.deleteStaleFiles(cache.getUpgradeDirectory(), tooOld);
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
