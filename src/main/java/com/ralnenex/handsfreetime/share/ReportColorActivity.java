/*
 * Shows the report color picker on top of ChooseColorActivity. The colors come lazily from the
 * report_colors resource array. When an intent is handled, the adapter preselects the saved report
 * color, or the theme default when no saved color parses. When the user confirms, the chosen color
 * is written to the preferences as a hex string, but only if it differs from the stored value, and
 * then the base class finishes the selection. Notification and snack events from the Otto bus are
 * passed to the base class to be shown.
 */
package com.ralnenex.handsfreetime.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ralnenex.handsfreetime.ChooseColorActivity;
import com.ralnenex.handsfreetime.R;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import unnamed.AppSettings;
import unnamed.ColorHelper;
import unnamed.Label;
import unnamed.NotificationEvent;
import unnamed.ThemeUtils;

public final class ReportColorActivity extends ChooseColorActivity {
    static final KProperty[] propertyDelegates = new KProperty[] { (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ReportColorActivity.class), "colors", "getColors()[I")) };

    /**
     * Holds the report color array, loaded on the first getColors() call and reused after that.
     */
    private final Lazy colors2;

    @Override
    public final int[] getColors() {
        return (int[]) this.colors2.getValue();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so injected members such as the preferences are
        // already set when the base class's creation logic runs.
        this.getAppComponent().inject(this);
        super.onCreate((Bundle) savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.setToolbarTitleRes(R.string.reportColor);
    }

    @Override
    public final String getScreenName() {
        return "Report Color";
    }

    @Override
    public final void handleIntent(Intent intent) {
        ChooseColorActivity.ColorAdapter adapter = this.getAdapter();
        int[] colors = this.getColors();
        Integer savedColor = ColorHelper.parseColor(this.getPreferences().getReportColor());
        int defaultValue = savedColor != null ? savedColor : ThemeUtils.getDefaultColor((Context) this);
        // indexOf returns -1 when the saved or default color is not in the report array, the same
        // value returnSelectedColor treats as no selection.
        adapter.setSelectedPosition(ArraysKt.indexOf(colors, defaultValue));
    }

    @Override
    public final void returnSelectedColor() {
        int position = this.getAdapter().selectedPosition;
        // With no selection (-1) the preference is left unchanged, but the base class still
        // finishes the selection.
        if (position != -1) {
            String value = ColorHelper.formatHex(this.getColors()[position]);
            // The hex strings are compared so the preference is written only when the choice
            // actually changed.
            if (!Intrinsics.areEqual((Object) this.getPreferences().getReportColor(), (Object) value)) {
                AppSettings preferences = this.getPreferences();
                SharedPreferences sharedPreferences = preferences.sharedPreferences;
                preferences.put(sharedPreferences, AppSettings.colorKey(), value);
            }
        }
        super.returnSelectedColor();
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label snack) {
        super.showMessage(snack);
    }

    private HashMap _$_findViewCache;

    /**
     * Caches findViewById results by id; a null lookup is stored too, so the map returns null and
     * the view is looked up again on each call.
     */
    @Override
    public final View findCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    {
        // The lazy wrapper is built for each instance, but getResources is only called when the
        // colors are first read, not during construction.
        this.colors2 = LazyKt.lazy((Function0) (new ColorsInitializer()));
    }

    final class ColorsInitializer extends Lambda implements Function0 {

        @Override
        public final Object invoke() {
            return ReportColorActivity.this.getResources().getIntArray(R.array.report_colors);
        }

        ColorsInitializer() {
            super(0);
        }
    }
}
