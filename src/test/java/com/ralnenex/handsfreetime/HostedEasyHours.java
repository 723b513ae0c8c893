package com.ralnenex.handsfreetime;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

/**
 * The app as Android starts it: before Application.onCreate Android installs the manifest's
 * content providers, WorkManager's initializer among them. Robolectric installs none, so this
 * test application takes that one step (with a fresh WorkManager, its database in memory, for
 * each test's application) and then runs EasyHours as it is. robolectric.properties names it.
 */
public class HostedEasyHours extends EasyHours {
    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, new Configuration.Builder().build(),
                new WorkManagerTaskExecutor(), true));
        super.onCreate();
    }
}
