package unnamed;

import android.content.Context;

import com.ralnenex.handsfreetime.R;

import java.util.ArrayList;
import java.util.List;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The second module of the component. It has no state, so build() makes a default one when none
 * is set. It supplies the build flavor's Notifier, the background scheduler, the share sheet and
 * the items of the navigation drawer.
 */
@Module
public final class ComponentBaseModule {
    public ComponentBaseModule() {
    }

    @Provides
    @Singleton
    public Notifier provideNotifier() {
        return new NotifierImpl();
    }

    /**
     * The scheduler fills its own fields from the component in its constructor.
     */
    @Provides
    @Singleton
    public TaskScheduler provideSessionHelper(Context appContext) {
        return new TaskScheduler(appContext);
    }

    /**
     * AppShareService fills its own fields from the component in its constructor.
     */
    @Provides
    @Singleton
    public ShareSheetPresenter provideShareSheetPresenter(Context context) {
        return new AppShareService(context);
    }

    /**
     * Each item's id is its title's string resource, which NavigationDrawerController matches
     * when the item is selected. The list keeps the drawer's order.
     */
    @Provides
    @Singleton
    public List<NavigationItem> provideNavigationItems(Context context) {
        List<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(R.string.jobs, context.getString(R.string.jobs), R.drawable.location_pin));
        items.add(new NavigationItem(R.string.weeklyDashboard, context.getString(R.string.weeklyDashboard), R.drawable.clock_2_796));
        items.add(new NavigationItem(R.string.monthlyDashboard, context.getString(R.string.monthlyDashboard), R.drawable.clock_2_796));
        items.add(new NavigationItem(R.string.yearlyDashboard, context.getString(R.string.yearlyDashboard), R.drawable.clock_2_796));
        items.add(new NavigationItem(R.string.customDashboard, context.getString(R.string.customDashboard), R.drawable.clock_2_796));
        items.add(new NavigationItem(R.string.chartDashboard, context.getString(R.string.chartDashboard), R.drawable.pie_chart_1035));
        items.add(new NavigationItem(R.string.personalize, context.getString(R.string.personalize), R.drawable.sliders));
        items.add(new NavigationItem(R.string.sync, context.getString(R.string.sync), R.drawable.cloud_upload_732));
        items.add(new NavigationItem(R.string.help, context.getString(R.string.help), R.drawable.newspaper));
        return items;
    }
}
