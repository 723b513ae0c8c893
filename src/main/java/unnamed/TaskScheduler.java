/*
 * Schedules background work off the main thread. An AsyncTask checks Play Services availability
 * before each of three FirebaseJobDispatcher jobs: a recurring updater job, a sync job whose final
 * Job comes from ConstraintsBuilder, and a recurring storage job. Each job is cancelled by tag
 * before it is rescheduled, and scheduling exceptions are swallowed so one failure does not stop
 * the rest. Afterwards it starts the GeofenceManager, which the constructor injects through the
 * component, so construction must finish before scheduleTasks runs.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ralnenex.handsfreetime.StorageTaskService;
import com.ralnenex.handsfreetime.UpdaterTaskService;
import com.ralnenex.handsfreetime.sync.SyncTaskService;
import com.ralnenex.handsfreetime.sync.ConstraintsBuilder;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.jvm.functions.Function1;

@Singleton
public final class TaskScheduler implements BackgroundScheduler {
  @Inject
  public GeofenceManager jobFenceService;

  @Override
  public final void scheduleTasks(final Context appContext) {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params) {
        Context context = appContext;
        if (ConnectivityChecker.Companion.isPlayServicesAvailable(context)) {
          FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher((Driver) new GooglePlayDriver(context));
          dispatcher.cancel("updatertask");
          Job.Builder builder = dispatcher.newJobBuilder().setService(UpdaterTaskService.class)
                  .setReplaceCurrent(true).setTag("updatertask").setRecurring(true).setTrigger((JobTrigger) Trigger.executionWindow(5, UpdaterTaskService.Companion.getUpdateIntervalSeconds())).setLifetime(Lifetime.FOREVER).setConstraints(new int[]{2});
          try {
            // mustSchedule throws when the dispatcher rejects the job; the empty catch lets the
            // sync and storage jobs still be attempted.
            dispatcher.mustSchedule(builder.build());
          } catch (Exception e) {
          }
        }
        String syncTag = SyncTaskService.getSyncTag();
        // The ConstraintsBuilder singleton is used as a function that turns the partly configured
        // builder into a Job, so the sync job's trigger and constraints are set there, not here.
        Function1<Job.Builder, Job> constraintsBuilder = (Function1) ConstraintsBuilder.INSTANCE;
        boolean playServices = ConnectivityChecker.Companion.isPlayServicesAvailable(context);
        if (playServices) {
          FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher((Driver) new GooglePlayDriver(context));
          dispatcher.cancel(syncTag);
          try {
            Job.Builder builder = dispatcher.newJobBuilder().setService(SyncTaskService.class).setTag(syncTag).setReplaceCurrent(true);
            dispatcher.mustSchedule(constraintsBuilder.invoke(builder));
          } catch (Exception e) {
          }
        } else
          new StringBuilder("unable to schedule ").append(syncTag).append(" because google play is unavailable");
        if (ConnectivityChecker.Companion.isPlayServicesAvailable(context)) {
          FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher((Driver) new GooglePlayDriver(context));
          dispatcher.cancel("storagetask");
          Job.Builder builder = dispatcher.newJobBuilder().setService(StorageTaskService.class)
                  .setReplaceCurrent(true).setTag("storagetask").setRecurring(true).setTrigger((JobTrigger) Trigger.executionWindow(5, StorageTaskService.getOneDayInSeconds())).setLifetime(Lifetime.FOREVER);
          try {
            dispatcher.mustSchedule(builder.build());
          } catch (Exception e) {
          }
        } else
          new StringBuilder("unable to schedule tasks because of ").append(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
        GeofenceManager jobFence = jobFenceService;
        // Runs on the AsyncTask's background thread after every scheduling attempt, whether or not
        // Play Services was available.
        jobFence.start();
        return null;
      }
    }.execute(new Void[0]);
  }

  public TaskScheduler(Context context) {
    // Field injection through the component returned by SoundUtilsKt.getEasyHours fills
    // jobFenceService before scheduleTasks can read it.
    SoundUtilsKt.getEasyHours(context).getComponent().inject(this);
  }
}
