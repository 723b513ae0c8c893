/*
 * Lets the user pick jobs and tags on two swipeable pages and saves the picks as dashboard
 * filters. Two lazily built adapters hold the live selection. Each tap goes through
 * JobSelectionHandler or TagSelectionHandler, which toggles an id and calls back into
 * updateSubtitle so the toolbar shows the counts. On create and on every resume, the adapters are
 * reloaded from the stores and their selections from the preferences. Picks only last if
 * applyFilters runs, which happens on back or navigation-up; it writes both id arrays to the
 * preferences, logs the counts and sets RESULT_OK, and otherwise the result stays at the 0 set in
 * onCreate.
 */
package com.ralnenex.handsfreetime.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnenex.handsfreetime.ApplicationActivity;
import com.ralnenex.handsfreetime.FlavorActivity;
import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import unnamed.LifecycleCallbacks;
import unnamed.BusRegistrar;
import unnamed.JobAdapter;
import unnamed.LocationDao;
import unnamed.Label;
import unnamed.DividerItemDecoration;
import unnamed.NotificationEvent;
import unnamed.TagAdapter;
import unnamed.TagDao;
import unnamed.ThemeUtils;

/**
 * Activity that displays and handles selections for jobs and tags, the filters in the dashboard.
 *
 * The selections are stored in the preferences when the user leaves this screen.
 */
public final class FilterActivity extends FlavorActivity {

  /**
   * Kotlin property references for the two lazy adapter properties, filled in the static block.
   */
  static final KProperty[] filterProperties;
  public static final Companion Companion;
  /**
   * Bundle key for the visible pager page, written in onSaveInstanceState and checked in onCreate.
   */
  private static String currentItemKey;

  /**
   * Injected in onCreate before super.onCreate; jobStore feeds refreshJobs and tagStore feeds
   * updateTagView.
   */
  @Inject public LocationDao jobStore;
  @Inject public TagDao tagStore;
  @Inject public BusRegistrar busRegistrar;

  /**
   * Each adapter is built on first access through getJobFilterAdapter or getTagFilterAdapter, and
   * its initializer holds this activity so the tap handler can reach the adapter and the subtitle.
   */
  private final Lazy jobFilterAdapterDelegate = LazyKt.lazy((Function0) new JobAdapterInitializer(this));
  private final Lazy tagFilterAdapterDelegate = LazyKt.lazy((Function0) new TagAdapterInitializer(this));
  /**
   * Views of the tag page, set only when the pager instantiates that page, so they stay null until
   * then and updateTagView checks for that.
   */
  private View tagEmptyView;
  private RecyclerView jobListView;
  private RecyclerView tagListView;

  @Override public final int getLayoutResId() {
    return R.layout.activity_filter;
  }

  @Override public final String getScreenName() {
    return "Filter";
  }

  /**
   * Builds the toolbar title from the current adapter selections, not the stored preferences. Each
   * non-empty selection adds a plural count string. For 2 jobs and 1 tag, the two strings are
   * joined with ", " (limit -1 means no truncation) and passed to R.string.filterCounts. With
   * nothing selected, the plain R.string.filter is shown.
   */
  private void updateSubtitle() {
    List<String> items = new ArrayList<String>();
    long[] selectedJobIds = getJobFilterAdapter().getSelectedIds();
    // A null id array counts as zero selected, so that part is left out of the title.
    int jobCount = selectedJobIds != null ? selectedJobIds.length : 0;
    if (jobCount > 0) {
      String jobs = getResources()
              .getQuantityString(R.plurals.jobsCount, jobCount, jobCount);
      items.add(jobs);
    }
    long[] selectedTagIds = getTagFilterAdapter().getSelectedIds();
    int tagCount = selectedTagIds != null ? selectedTagIds.length : 0;
    if (tagCount > 0) {
      String tags = getResources()
              .getQuantityString(R.plurals.tagsCount, tagCount, tagCount);
      items.add(tags);
    }
    String filterText = items.isEmpty()
            ? getString(R.string.filter)
            : getResources()
            .getString(R.string.filterCounts, CollectionsKt.joinToString((Iterable) items, (CharSequence) ", ", "", "", -1, "...", null));

    setToolbarTitle((CharSequence) filterText);
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    // Injection comes first so the stores and busRegistrar are set before any code in
    // super.onCreate runs.
    getAppComponent().inject(this);
    // Assigned before super.onCreate so it is already set whenever the base class's onCreate reads
    // it.
    lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
    super.onCreate(savedInstanceState);

    // If the base onCreate has already finished the activity, the rest of the setup is skipped and
    // the result stays 0.
    if (this.isFinishing()) {
      setResult(0);
      return;
    }

    ApplicationActivity.setupNavigation(this);

    if (savedInstanceState != null && savedInstanceState.containsKey(currentItemKey)) {
      ((ViewPager) findCachedView(R.id.itemsSwitcherView)).setCurrentItem(savedInstanceState.getInt(currentItemKey));
    }

    // The pager has exactly two pages: 0 is the job list and 1 the tag list; the TabLayout below
    // takes its tab labels from getPageTitle.
    final LayoutInflater inflater = LayoutInflater.from((Context) this);
    ((ViewPager) findCachedView(R.id.itemsSwitcherView)).setAdapter((PagerAdapter) new PagerAdapter() {
      // Adapter with two views with different layouts.

      @Override
      public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so a page matches only
        // its own view.
        return Intrinsics.areEqual(view, object);
      }

      @Override
      public final int getCount() {
        return 2;
      }

      @Override
      public final CharSequence getPageTitle(int position) {
        return position == 0 ? getString(R.string.jobs) : getString(R.string.tags);
      }

      @Override
      public final Object instantiateItem(ViewGroup collection, int position) {
        View view = position == 0 ? inflater.inflate(R.layout.item_job_list, collection, false)
                : inflater.inflate(R.layout.item_tag_list, collection, false);
        if (position == 0) {
          // Page 0 wires the job RecyclerView to the shared job adapter and loads jobs and their
          // stored selection straight away.
          jobListView = (RecyclerView) view.findViewById(R.id.jobListView);

          jobListView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager((Context) FilterActivity.this)));
          jobListView.addItemDecoration(new DividerItemDecoration((Context) FilterActivity.this, 1, null, null,
                  new Pair<Integer, Integer>(ThemeUtils.dpToPx((Context) FilterActivity.this, 16), 0), false, true, true));
          jobListView.setAdapter((RecyclerView.Adapter)getJobFilterAdapter());
          refreshJobs();
        } else {
          // Page 1 keeps both the list and its empty view, which updateTagView switches between.
          tagListView = (RecyclerView) view.findViewById(R.id.tagListView);
          tagEmptyView = (View)((TextView)view.findViewById(R.id.tagEmptyView));

          tagListView.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager((Context) FilterActivity.this)));
          tagListView.addItemDecoration(new DividerItemDecoration((Context) FilterActivity.this, 1, null, null,
                  new Pair<Integer, Integer>(ThemeUtils.dpToPx((Context) FilterActivity.this, 16), 0), false, true, true));

          tagListView.setAdapter((RecyclerView.Adapter)getTagFilterAdapter());

          updateTagView();
        }

        // PagerAdapter requires instantiateItem to add the page view to the container itself.
        collection.addView(view);
        return view;
      }

      @Override
      public final void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View)view);
      }
    });
    ((TabLayout) findCachedView(R.id.tabLayout)).setupWithViewPager((ViewPager) findCachedView(R.id.itemsSwitcherView));
    // With no job filter but some tag filters, open the tags page.
    long[] filterJobIds = getPreferences().getFilterJobIds();
    if (filterJobIds == null || filterJobIds.length == 0) {
      long[] filterTagIds = getPreferences().getFilterTagIds();
      if (filterTagIds != null && filterTagIds.length != 0)
        ((ViewPager) findCachedView(R.id.itemsSwitcherView)).setCurrentItem(1);
    }

    // Result 0 (RESULT_CANCELED) stays unless applyFilters later sets RESULT_OK.
    setResult(0);
  }

  @Override public final void onBackPressed() {
    // Filters are saved and RESULT_OK is set before the back handling leaves the screen, so the
    // caller receives the result.
    applyFilters();
    super.onBackPressed();
  }

  @Override public final void onResume() {
    super.onResume();
    // Reloading here reapplies the stored filter ids to both adapters, so selections not yet saved
    // by applyFilters are replaced by the stored ones each time the screen resumes.
    refreshJobs();
    updateTagView();
    updateSubtitle();
  }

  @Override public final boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.filter, menu);
    // The clear item shows a custom action view, whose taps do not reach onOptionsItemSelected, so
    // this listener forwards them.
    final MenuItem item = menu.findItem(R.id.action_clear);
    item.getActionView().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        FilterActivity.this.onOptionsItemSelected(item);
      }
    }));
    return super.onCreateOptionsMenu(menu);
  }

  @Override public final boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch(item.getItemId()) {
      case R.id.action_clear:
        // Clearing only resets the adapters and the title; the preferences keep the old filters
        // until applyFilters runs.
        this.getTagFilterAdapter().setSelectedIds((long[])null);
        this.getJobFilterAdapter().setSelectedIds(null);
        this.updateSubtitle();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  private void updateTagView() {
    // Replaces the tag list and reselects the stored tag ids; this runs whether or not the tag
    // page exists yet.
    this.getTagFilterAdapter().setTags((Collection)this.tagStore.getAll());
    this.getTagFilterAdapter().setSelectedIds(getPreferences().getFilterTagIds());
    // With no tags, the empty message replaces the list; the null checks cover the tag page not
    // yet being instantiated.
    if (((Collection) this.getTagFilterAdapter().tags).isEmpty()) {
      if (tagEmptyView != null) {
        tagEmptyView.setVisibility(View.VISIBLE);
      }
      if (tagListView != null)
        tagListView.setVisibility(View.GONE);
    } else {
      if (tagEmptyView != null) {
        tagEmptyView.setVisibility(View.GONE);
      }
      if (tagListView != null)
        tagListView.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe
  public final void notificationAvailable(NotificationEvent event) {
    super.showNotification(event);
  }

  @Subscribe
  public final void snackAvailable(Label message) {
    super.showMessage(message);
  }

  @Override protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Stores the visible page (0 jobs, 1 tags) under currentItemKey.
      outState.putInt(currentItemKey, ((ViewPager) findCachedView(R.id.itemsSwitcherView)).getCurrentItem());
    }
  }

  @Override public final void onNavigationClicked() {
    // Same order as onBackPressed: save the filters and set RESULT_OK before leaving.
    applyFilters();
    super.onNavigationClicked();
  }

  /**
   * Writes the current adapter selections to the preferences as returned, which may be null, logs
   * an onFilter event with both counts and marks the result OK. For 3 jobs and a null tag array,
   * the event map is {jobCount=3, tagCount=0}.
   */
  private void applyFilters() {
    long[] selectedIds = this.getJobFilterAdapter().getSelectedIds();
    long[] selectedTagIds = this.getTagFilterAdapter().getSelectedIds();
    getPreferences().setFilterJobIds(selectedIds);
    getPreferences().setFilterTagIds(selectedTagIds);
    Pair jobCountPair = new Pair<>("jobCount", selectedIds != null ? selectedIds.length : 0);
    Map jobMap = Collections.singletonMap(jobCountPair.getFirst(), jobCountPair.getSecond());
    this.trackEventMap("onFilter", kotlin.collections.MapsKt.plus(jobMap, new Pair("tagCount", Integer.valueOf(selectedTagIds != null ? selectedTagIds.length : 0))));
    this.setResult(Activity.RESULT_OK);
  }

  /**
   * Has no members; the byte constructor ignores its argument and only calls the private one.
   */
  public static final class Companion {
    private Companion() {
    }
    public Companion(byte marker)
    {
      this();
    }
  }

  /**
   * Refills the job adapter's list in place from jobStore, redraws the whole list, then reselects
   * the stored job ids, so any unsaved job picks are replaced.
   */
  private void refreshJobs() {
    JobAdapter adapter = this.getJobFilterAdapter();
    Collection<Job> jobs = (Collection) this.jobStore.getJobs(true);
    adapter.jobs.clear();
    adapter.jobs.addAll(jobs);
    adapter.notifyDataSetChanged();
    this.getJobFilterAdapter().setSelectedIds(getPreferences().getFilterJobIds());
  }

  /**
   * These static accessors expose private fields and methods to other classes, such as the
   * selection handlers that reach the adapters and refreshSubtitle.
   */
  public static final JobAdapter getJobAdapter(FilterActivity activity) {
    return activity.getJobFilterAdapter();
  }

  public FilterActivity() {
  }

  public static final void setJobListView(FilterActivity activity, RecyclerView listView) {
    activity.jobListView = listView;
  }

  public static final void setTagEmptyView(FilterActivity activity, View emptyView) {
    activity.tagEmptyView = emptyView;
  }

  public static final RecyclerView getJobListView(FilterActivity activity) {
    return activity.jobListView;
  }

  public static final void refreshJobs(FilterActivity activity) {
    activity.refreshJobs();
  }

  /**
   * The first call runs JobAdapterInitializer; later calls return the same adapter.
   */
  private JobAdapter getJobFilterAdapter() {
    return (JobAdapter) jobFilterAdapterDelegate.getValue();
  }

  public static final TagAdapter getTagAdapter(FilterActivity activity) {
    return activity.getTagFilterAdapter();
  }

  private TagAdapter getTagFilterAdapter() {
    return (TagAdapter) tagFilterAdapterDelegate.getValue();
  }

  public static final void setTagListView(FilterActivity activity, RecyclerView listView) {
    activity.tagListView = listView;
  }

  public static final RecyclerView getTagListView(FilterActivity activity) {
    return activity.tagListView;
  }

  public static final void refreshTags(FilterActivity activity) {
    activity.updateTagView();
  }

  public static final void refreshSubtitle(FilterActivity activity) {
    activity.updateSubtitle();
  }

  private HashMap viewCache;

  /**
   * Looks each id up once with findViewById and reuses the view. A null result is stored but reads
   * as a miss, so a missing view is searched again on the next call.
   */
  @Override
  public final View findCachedView(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  static {
    currentItemKey = "currentItem";
    filterProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FilterActivity.class), "jobFilterAdapter", "getJobFilterAdapter()Lcom/ralnenex/handsfreetime/dashboard/JobFilterAdapter;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FilterActivity.class), "tagFilterAdapter", "getTagFilterAdapter()Lcom/ralnenex/handsfreetime/activity/TagFilterAdapter;"))};
    Companion = new Companion((byte) 0);
    currentItemKey = "currentItem";
  }

}
