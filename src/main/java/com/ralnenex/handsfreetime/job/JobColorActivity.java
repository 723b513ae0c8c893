/*
 * Lets the user pick a job color from the base class's palette and returns it to JobAddActivity as
 * a query parameter on the job content URI. handleIntent reads the incoming color, falling back to
 * the theme default, and records its palette index so createResultIntent can tell whether the
 * choice changed.
 */
package com.ralnenex.handsfreetime.job;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralnenex.handsfreetime.ChooseColorActivity;
import com.ralnenex.handsfreetime.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import kotlin.collections.ArraysKt;

import unnamed.ColorHelper;
import unnamed.ReminderSchema;
import unnamed.Label;
import unnamed.NotificationEvent;
import unnamed.ThemeUtils;

public final class JobColorActivity extends ChooseColorActivity {
    /**
     * Palette index of the color the screen opened with; -1 when that color is not in the palette.
     */
    private int selectedIndex = -1;
    private HashMap viewCache;

    @Override
    public final String getScreenName() {
        return "Job Color";
    }

    @Override
    public final void handleIntent(Intent intent) {
        int color;
        Uri data;
        String queryParameter;
        int[] colors = getColors();
        if (intent == null || (data = intent.getData()) == null
                || (queryParameter = data.getQueryParameter(ReminderSchema.JobSchema.getColorColumn())) == null) {
            color = ThemeUtils.getDefaultColor((Context) this);
        } else {
            Integer parseColor = ColorHelper.parseColor(queryParameter);
            color = parseColor != null ? parseColor.intValue() : ThemeUtils.getDefaultColor((Context) this);
        }
        // The same index, possibly -1, becomes the adapter's selected position.
        this.selectedIndex = ArraysKt.indexOf(colors, color);
        getAdapter().setSelectedPosition(this.selectedIndex);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        setToolbarTitleRes(R.string.jobColor);
    }

    @Override
    public final Intent createResultIntent() {
        Uri.Builder buildUpon = ReminderSchema.JobSchema.getContentUri().buildUpon();
        int selected = getAdapter().selectedPosition;
        // The color parameter is added only when something is selected and it differs from the
        // starting index, so an unchanged pick returns the bare content URI; opening on index 2
        // and keeping it returns no color.
        if (!(selected == -1 || selected == this.selectedIndex)) {
            buildUpon.appendQueryParameter(ReminderSchema.JobSchema.getColorColumn(), ColorHelper.formatHex(getColors()[selected]));
        }
        Intent data = new Intent().setData(buildUpon.build());
        return data;
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label label) {
        super.showMessage(label);
    }

    /**
     * Caches view lookups by id; a null result is looked up again on the next call.
     */
    @Override
    public final View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
