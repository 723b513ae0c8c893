/*
 * Sets up and drives an activity's side navigation drawer. The constructor creates lazy lookups
 * for the drawer layout, list, toolbar, adapter and slide listener. It then has the app component
 * inject the tracker and item list, closes the drawer, fills the list, and wires the toolbar icon
 * to open or close it. drawerOpen and drawerClosing are shared state: the slide listener writes
 * them, and the icon click, closeDrawer and the row-tap handler read them. A chosen item's id
 * picks the screen intent, which starts with the tapped row as a shared element.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.R;

import java.util.List;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class NavigationDrawerController {

   	private final ApplicationActivity activity;
    /**
     * Set by injection in the constructor; getEventTracker throws if it is read while still null.
     */
    @Inject
    protected Analytics eventTracker;
    @Inject
    protected List<NavigationItem> navigationItems;
    /**
     * Set true only by onDrawerOpened; cleared by a closing slide, onDrawerClosed or closeDrawer.
     * Row taps navigate only while it is true.
     */
    public boolean drawerOpen;
    /**
     * Set when an open drawer slides below halfway, and cleared when the drawer finishes opening
     * or closing.
     */
    public boolean drawerClosing;
    /**
     * Delayed navigation posted on the drawer layout; kept so the next row tap can remove it
     * before it runs.
     */
    Runnable pendingAction;

    /**
     * Each delegate builds its value on the first getValue and returns that same object
     * afterwards.
     */
    private final Lazy drawerLayoutDelegate;
    private final Lazy navigationListDelegate;
    private final Lazy drawerToggleDelegate;
    private final Lazy toolbarDelegate;
    private final Lazy adapterDelegate;

    static final KProperty[] properties = new KProperty[] {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationDrawerController.class), "drawerLayout", "getDrawerLayout()Landroid/support/v4/widget/DrawerLayout;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationDrawerController.class), "navigationListView", "getNavigationListView()Landroid/support/v7/widget/RecyclerView;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationDrawerController.class), "drawerToggle", "getDrawerToggle()Landroid/support/v4/widget/DrawerLayout$DrawerListener;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationDrawerController.class), "toolbar", "getToolbar()Landroid/support/v7/widget/Toolbar;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationDrawerController.class), "adapter", "getAdapter()Lcom/ralnenex/handsfreetime/nav/NavigationAdapter;"))};

    public final boolean closeDrawer() {
       	// Reports whether the drawer was flagged open or closing before the call; for example, it
       	// returns true right after onDrawerOpened and false on a second call.
       	boolean result = this.drawerOpen || this.drawerClosing;
       	this.drawerOpen = false;
       	this.drawerClosing = false;
       	this.getDrawer().closeDrawers();
       	return result;
    }

    public final void onNavigationItemSelected(NavigationItem item, View view) {
		Intent intent = null;
       	// Cases compare the item id with string resource ids; an id with no case leaves intent
       	// null.
       	switch((int)(long)item.id) {
          	case R.string.chartDashboard:
              	Intents intents = Intents.INSTANCE;
             	intent = Intents.chartDashboard((Context)this.activity);
            	break;
         	case R.string.customDashboard:
              	intents = Intents.INSTANCE;
            	intent = Intents.customDashboard((Context)this.activity, null, null, null, null, 30);
         	    break;
          	case R.string.help:
              intents = Intents.INSTANCE;
             	intent = Intents.help((Context)this.activity);
            	break;
          	case R.string.jobs:
              intents = Intents.INSTANCE;
              intent = Intents.viewApp((Context)this.activity);
          	    break;
       	case R.string.monthlyDashboard:
		   	   intents = Intents.INSTANCE;
              	intent = Intents.monthlyDashboard((Context)this.activity, null, null, null, 14);
             	break;
       	case R.string.personalize:
		   	   intents = Intents.INSTANCE;
            intent = Intents.personalize((Context)this.activity);
            break;
          case R.string.sync:
              intents = Intents.INSTANCE;
              intent = Intents.sync((Context)this.activity);
              break;
          case R.string.upgrade:
              intents = Intents.INSTANCE;
              intent = Intents.benefits((Context)this.activity);
              break;
          case R.string.weeklyDashboard:
              intents = Intents.INSTANCE;
              intent = Intents.weeklyDashboard((Context)this.activity, (Long)null, (Long)null, (String)null, 14);
              break;
          case R.string.yearlyDashboard:
              intents = Intents.INSTANCE;
              intent = Intents.yearlyDashboard((Context)this.activity);
              break;
          default:
              break;
       }

       // Unmatched ids start nothing; the tapped row is passed along for the shared-element
       // transition.
       if (intent != null) {
    	   ActivityHelper.startActivityWithSharedElement((Activity)this.activity, intent, view);
       }

    }

    private final DrawerLayout getDrawer() {
       	Lazy delegate = this.drawerLayoutDelegate;
       	return (DrawerLayout)delegate.getValue();
    }

    private final RecyclerView getNavigationList() {
       	Lazy delegate = this.navigationListDelegate;
       	return (RecyclerView)delegate.getValue();
    }

    static final class ToolbarProvider extends Lambda implements Function0 {
        final NavigationDrawerController controller;

        @Override
     	public final Object invoke() {
          	// The toolbar is found inside the drawer layout, so the drawer layout delegate
          	// resolves first.
          	return (Toolbar)((View)NavigationDrawerController.getDrawerLayout(this.controller)).findViewById(R.id.toolbar);
        }

        ToolbarProvider(NavigationDrawerController controller) {
            super(0);
            this.controller = controller;
        }
   }

    static final class NavigationListProvider extends Lambda implements Function0 {
        final NavigationDrawerController controller;

        @Override
        public final Object invoke() {
            // Resolved by id through the activity's cached view lookup, as the drawer layout is.
            return (RecyclerView)NavigationDrawerController.getActivity(this.controller).findCachedView(R.id.navigationListView);
        }

        NavigationListProvider(NavigationDrawerController controller) {
            super(0);
            this.controller = controller;
        }
    }

	static final class DrawerLayoutProvider extends Lambda implements Function0 {
		final NavigationDrawerController controller;

		@Override
		public final Object invoke() {
			return (DrawerLayout)NavigationDrawerController.getActivity(this.controller).findCachedView(R.id.drawerLayout);
		}

		DrawerLayoutProvider(NavigationDrawerController controller) {
			super(0);
			this.controller = controller;
		}
	}

	public NavigationDrawerController(ApplicationActivity activity) {

		this.activity = activity;
		// Only delegates are created here; no view is looked up until getDrawer runs after
		// injection.
		this.drawerLayoutDelegate = LazyKt.lazy((Function0)(new DrawerLayoutProvider(this)));
		this.navigationListDelegate = LazyKt.lazy((Function0)(new NavigationListProvider(this)));
		this.drawerToggleDelegate = LazyKt.lazy((Function0)(new DrawerListenerFactory(this)));
		this.toolbarDelegate = LazyKt.lazy((Function0)(new ToolbarProvider(this)));
		this.adapterDelegate = LazyKt.lazy((Function0)(new AdapterFactory(this)));
		// Must run before the adapter is built, because building it reads navigationItems, which
		// throws while unset.
		SoundUtilsKt.getEasyHours((Context)this.activity).getComponent().inject(this);
		// Starting closed matches both flags, which begin false.
		this.getDrawer().closeDrawers();
		// A transparent scrim leaves the content behind an open drawer undimmed.
		this.getDrawer().setScrimColor(ContextCompat.getColor((Context)this.activity, android.R.color.transparent));
	 	RecyclerView navigationList = this.getNavigationList();
		// The first access to this delegate builds the adapter from the injected items.
		NavigationAdapter adapter = (NavigationAdapter)this.adapterDelegate.getValue();
		navigationList.setAdapter((RecyclerView.Adapter)adapter);
	 	navigationList = this.getNavigationList();
		RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager)(new LinearLayoutManager((Context)this.activity));
		navigationList.setLayoutManager(layoutManager);
	 	navigationList = this.getNavigationList();
		Drawable divider = ContextCompat.getDrawable((Context)this.activity, R.drawable.navigation_divider_position_0);
		Pair<Integer, Integer> insets = new Pair<>(ThemeUtils.dpToPx((Context)this.activity, 12), 0);
		// Decorations apply in the order they are added; this one uses the navigation divider
		// drawable and a 12 dp first inset.
		DividerItemDecoration decoration = new DividerItemDecoration((Context)this.activity, 1, divider, 0, insets, false, false, false);
		navigationList.addItemDecoration((RecyclerView.ItemDecoration)decoration);
		navigationList = this.getNavigationList();
		decoration = new DividerItemDecoration((Context)this.activity, 1, null, 1, null, true, false, false);
		navigationList.addItemDecoration((RecyclerView.ItemDecoration)decoration);
		Toolbar toolbar = this.getToolbar();
		ThemeUtils colorUtils = ThemeUtils.INSTANCE;
		Context context = (Context)this.activity;
		// The navigation icon is tinted with the color resolved from actionBarColorAccent, with
		// actionColor also passed.
		Drawable navigationIcon = ThemeUtils.tintDrawable(ThemeUtils.getNavigationIcon((Context)this.activity), 
				ThemeUtils.resolveThemeColor(context, R.attr.actionBarColorAccent, R.color.actionColor));
			toolbar.setNavigationIcon(navigationIcon);
		// The description is chosen once, from isDrawerOpen at construction time.
		this.getToolbar().setNavigationContentDescription(this.getDrawer().isDrawerOpen(GravityCompat.START) ? R.string.drawer_close : R.string.drawer_open);
		this.getToolbar().setNavigationOnClickListener((View.OnClickListener)(new View.OnClickListener() {
	  		@Override
	  		public final void onClick(View clicked) {
					// Opens only when neither flag is set; while the drawer is flagged open or
					// closing, a tap closes it.
					if (!NavigationDrawerController.this.drawerOpen && !NavigationDrawerController.this.drawerClosing) {
						NavigationDrawerController.getDrawerLayout(NavigationDrawerController.this).openDrawer(GravityCompat.START);
					} else {
						NavigationDrawerController.getDrawerLayout(NavigationDrawerController.this).closeDrawer(GravityCompat.START);
					}
				}
			}));
		// Creates the slide listener on first access and registers it, so flag tracking starts at
		// the end of setup.
		this.getDrawer().addDrawerListener((DrawerLayout.DrawerListener)this.drawerToggleDelegate.getValue());
	}

	/**
	 * These static accessors let the lambda and listener classes read and write this controller's
	 * private members.
	 */
	public static final ApplicationActivity getActivity(NavigationDrawerController controller) {
		return controller.activity;
	}

	public static final void setPendingAction(NavigationDrawerController controller, Runnable pendingAction) {
		controller.pendingAction = pendingAction;
	}

	public static final void setDrawerOpen(NavigationDrawerController controller, boolean drawerOpen) {
		controller.drawerOpen = drawerOpen;
	}

	public static final RecyclerView getNavigationListView(NavigationDrawerController controller) {
		return controller.getNavigationList();
	}

	public static final void setDrawerClosing(NavigationDrawerController controller, boolean drawerClosing) {
		controller.drawerClosing = drawerClosing;
	}

	public static final DrawerLayout getDrawerLayout(NavigationDrawerController controller) {
		return controller.getDrawer();
	}

	/**
	 * Throws instead of returning null when injection has not yet run.
	 */
	protected final Analytics getEventTracker() {
		Analytics tracker = this.eventTracker;
		if (tracker == null) {
		   Intrinsics.throwUninitializedPropertyAccessException("eventTracker");
		}

		return tracker;
	}

	/**
	 * Throws the same way if the items were never injected; the adapter factory reads them through
	 * here.
	 */
	protected final List<NavigationItem> getNavigationItems() {
		List<NavigationItem> items = this.navigationItems;
		if (items == null) {
		  Intrinsics.throwUninitializedPropertyAccessException("navigationItems");
		}

		return items;
	}

	private final Toolbar getToolbar() {
		Lazy delegate = this.toolbarDelegate;
		return (Toolbar)delegate.getValue();
	}
}
