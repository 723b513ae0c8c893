/*
 * Shows a bottom sheet of "add" actions when the view is clicked. onClick inflates the sheet
 * layout and fills its RecyclerView from buildItems. Picking a row goes through
 * ItemSelectedHandler, which closes the sheet and then runs that row's action with a Bundle. Each
 * action starts another screen for a result. The job store is resolved lazily, on the first
 * buildItems call rather than at construction.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public class AddItemSheetListener implements View.OnClickListener {

    /**
     * Host activity: it inflates the sheet, supplies strings and tinting, and launches the screens
     * whose results come back to it.
     */
    private final ApplicationActivity activity;
    /**
     * Kotlin Lazy: the cache lookup in JobStoreInitializer runs on the first getValue() and is
     * reused afterwards.
     */
    private final Lazy jobStore;

    /**
     * Static accessor that lets the local handler classes reach the activity through the enclosing
     * instance.
     */
    public static final ApplicationActivity getActivity(AddItemSheetListener listener) {
        return listener.activity;
    }

    /**
     * Supplies the fresh JobActivity handed to insertActivity each time "add activity" is chosen;
     * protected, so a subclass can supply a different one.
     */
    protected JobActivity newJob() {
        return new JobActivity();
    }

    @Override
    public void onClick(View view) {
        // A new dialog, view and adapter are built on every click, so nothing from a previous
        // sheet is reused.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        View view2 = activity.getLayoutInflater().inflate(R.layout.sheet, null);
        Intrinsics.checkExpressionValueIsNotNull(view2, "view");
        RecyclerView recyclerView = (RecyclerView) view2.findViewById(R.id.listView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "view.listView");
        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ((RecyclerView) view2.findViewById(R.id.listView)).setHasFixedSize(true);

        RecyclerView recyclerView2 = (RecyclerView) view2.findViewById(R.id.listView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "view.listView");
        // Rebuilt per click, so whether the second entry appears follows the job count at that
        // moment.
        List<ShareTarget> items = buildItems();
        // Closes this dialog before running the chosen entry's action.
        Function2 activityClickHandler = (Function2) new ItemSelectedHandler(bottomSheetDialog);
        recyclerView2.setAdapter(new LauncherAdapter(items, activityClickHandler));


        // The content is set up before show(), and the status bar colour is applied after it.
        DialogWindowKt.setupBottomSheet(bottomSheetDialog, view2);
        bottomSheetDialog.show();
        DialogWindowKt.applyStatusBarColor((Dialog) bottomSheetDialog);
    }

    /**
     * Returns "add job" first, always, followed by "add activity" only when countJobs(true)
     * reports more than zero.
     */
    public List<ShareTarget> buildItems() {
        ArrayList arrayList = new ArrayList();
        String string = activity.getString(R.string.addJob);
        Intrinsics.checkExpressionValueIsNotNull(string, "activity.getString(R.string.addJob)");
        CharSequence charSequence = string;
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        Drawable tintWithAttr = ThemeUtils.tintWithAttr(activity, R.drawable.location_pin, R.attr.actionBarColorAccent, R.color.actionColor);
        // Runs with the Bundle passed along by ItemSelectedHandler, which becomes the options
        // argument of startActivityForResult.
        class AddJobHandler extends Lambda implements Function1 {

            @Override
            public final Object invoke(Object obj) {
                Bundle bundle = (Bundle) obj;
                ApplicationActivity.trackEventWithDefaults(getActivity(AddItemSheetListener.this), "onAddJob", null, 6);

                Activity activity2 = getActivity(AddItemSheetListener.this);

                Intents jobIntents = Intents.INSTANCE;

                Intent newJob = Intents.newJob(getActivity(AddItemSheetListener.this));

                ApplicationActivity.Companion companion = ApplicationActivity.companion;
                // The result comes back to the host activity under getRequestCodeFirst(), which is
                // how it is told apart from the "add activity" flow.
                ActivityCompat.startActivityForResult(activity2, newJob, ApplicationActivity.getRequestCodeFirst(), bundle);

                return Unit.INSTANCE;
            }

            AddJobHandler() {
                super(1);
            }
        }

        Function1<Bundle, Unit> function1 = (Function1) new AddJobHandler();
        arrayList.add(new ShareTarget(charSequence, tintWithAttr, function1));

        // Adding an activity is only offered once at least one job exists
        if (((LocationDao) jobStore.getValue()).countJobs(true) > 0) {
            String string2 = activity.getString(R.string.addLocationActivity);
            Intrinsics.checkExpressionValueIsNotNull(string2, "activity.getString(R.string.addLocationActivity)");
            CharSequence charSequence2 = string2;
            ThemeUtils themeUtils2 = ThemeUtils.INSTANCE;
            Drawable tintWithAttr2 = ThemeUtils.tintWithAttr(activity, R.drawable.clock_2_796, R.attr.actionBarColorAccent, R.color.actionColor);
            // Same flow as AddJobHandler, but it opens an insert screen for a new JobActivity.
            class AddActivityHandler extends Lambda implements Function1 {

                @Override
                public final Object invoke(Object obj) {
                    Bundle bundle = (Bundle) obj;
                    ApplicationActivity.trackEventWithDefaults(getActivity(AddItemSheetListener.this), "onAddActivity", null, 6);

                    Activity activity2 = getActivity(AddItemSheetListener.this);

                    Intents jobIntents = Intents.INSTANCE;
                    Intent insertActivity = Intents.insertActivity(getActivity(AddItemSheetListener.this), newJob(), null, null, 12);

                    ApplicationActivity.Companion companion = ApplicationActivity.companion;
                    // Uses the second request code, so the host can route this result separately.
                    ActivityCompat.startActivityForResult(activity2, insertActivity, ApplicationActivity.getRequestCodeSecond(), bundle);

                    return Unit.INSTANCE;
                }

                AddActivityHandler() {
                    super(1);
                }
            }

            Function1<Bundle, Unit> function12 = (Function1) new AddActivityHandler();
            arrayList.add(new ShareTarget(charSequence2, tintWithAttr2, function12));
        }

        // The list keeps insertion order, and that order is the on-screen row order.
        return (List) arrayList;
    }

    /**
     * Only stores the activity; no store access happens until buildItems first reads jobStore.
     */
    public AddItemSheetListener(ApplicationActivity applicationActivity) {
        this.activity = applicationActivity;
        final class JobStoreInitializer extends Lambda implements Function0 {
            @Override
            public final Object invoke() {
                // Resolves the cache from the application component reached through the activity
                // context; buildItems casts the result to LocationDao.
                return SoundUtilsKt.getEasyHours((Context) getActivity(AddItemSheetListener.this)).getComponent().getCache();
            }

            JobStoreInitializer() {
                super(0);
            }
        }
        // kotlin.lazy with no mode is synchronized, so the initializer runs once even if several
        // threads read it.
        this.jobStore = LazyKt.lazy((Function0) new JobStoreInitializer());
    }

    // Property metadata for the lazily initialized jobStore
    static final KProperty[] properties = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(AddItemSheetListener.class), "jobStore", "getJobStore()Lcom/ralnenex/handsfreetime/source/JobStore;"))};
}
