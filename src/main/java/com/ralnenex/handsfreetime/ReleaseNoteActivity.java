/*
 * Shows the whats_new raw resource as HTML with tappable links on a fullscreen screen. On a first
 * run it first logs an onFirstRun event and, if hasBothAppsInstalled is true, starts the
 * upgradeImport intent. It then marks what's-new as seen and the first run as done, before the
 * text is checked, so a blank resource still records both flags before the activity finishes.
 * Navigation and back apply the same exit transition, and the rating request is turned off for
 * this screen.
 */
package com.ralnenex.handsfreetime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.text.StringsKt;

import unnamed.LifecycleCallbacks;
import unnamed.BusRegistrar;
import unnamed.Intents;
import unnamed.AppCache;
import unnamed.TextHelper;
import unnamed.NotificationEvent;
import unnamed.Label;
import unnamed.ActivityHelper;
import unnamed.ThemeUtils;

/**
 * Shows the release notes.
 */

public final class ReleaseNoteActivity extends FlavorActivity {
    @Inject
    public AppCache storage;

    @Inject
    public BusRegistrar busRegistrar;

    @Override
    public final String getScreenName() {
        return "Release Notes";
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_release_notes;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.enableFullscreen(this);
        getAppComponent().inject(this);
        this.lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            // isFirstRun must be read before markFirstRunDone on the lines below. Reversing that
            // order would keep the first-run branch from ever running.
            boolean firstRun = getPreferences().isFirstRun();
            if (firstRun) {
                handleFirstRun();
                if (this.hasBothAppsInstalled()) {
                    // Launches the upgradeImport intent with no extra options, and this screen
                    // goes on to show the notes.
                    ActivityCompat.startActivity((Context) this, Intents.upgradeImport((Context) this), null);
                }
            }
            // Both flags are written on every create that is not already finishing, even when the
            // text turns out to be blank.
            getPreferences().markWhatsNewSeen();
            getPreferences().markFirstRunDone();
            AppCache changeNotifier = this.storage;
            String text = changeNotifier.readRawResource(R.raw.whats_new);
            if (text == null || StringsKt.isBlank(text)) {
                finish();
                return;
            }
            ((ImageButton) findCachedView(R.id.homeView))
                    .setImageDrawable(ThemeUtils.tintResourceDrawable((Context) this, R.drawable.plus_x, R.color.light_color));
            ((ImageButton) findCachedView(R.id.homeView))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            ReleaseNoteActivity.this.onNavigationClicked();
                        }
                    });
            TextView textView = (TextView) findCachedView(R.id.textView);
            CharSequence content = null;
            if (text != null) {
                // The HTML is converted and trimmed. If fromHtml returns null, content stays null
                // and the text view shows nothing.
                Spanned spanned = TextHelper.fromHtml(text);
                if (spanned != null) {
                    content = StringsKt.trim(spanned);
                }
            }
            textView.setText(content);
            textView = (TextView) findCachedView(R.id.textView);
            // LinkMovementMethod lets the links in the rendered HTML respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // RESULT_OK is set only after the notes are shown. When the activity finishes because
            // the text is blank, this line is never reached.
            setResult(Activity.RESULT_OK);
        }
    }

    // First-run handling: records the first run with the event tracker.
    private void handleFirstRun() {
        // Logs the first run through the base class's trackEvent.
        trackEvent("onFirstRun");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent);
    }

    @Override
    public final void onNavigationClicked() {
        // No result is set here because onCreate has already set RESULT_OK.
        this.navigateUpToParent();
        this.overridePendingTransition(R.anim.nothing, 17432577);
    }

    @Override
    public final void onBackPressed() {
        // Applies the same transition as onNavigationClicked when the back button closes the
        // screen.
        this.overridePendingTransition(R.anim.nothing, 17432577);
        super.onBackPressed();
    }

    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label message) {
        super.showMessage(message);
    }

    @Override
    protected final boolean shouldRequestRating() {
        return false;
    }

    @Override
    public final View findCachedView(int id) {
        // This screen keeps its own view cache map. A null lookup result is stored as null and
        // searched for again on the next call.
        if (this.viewCache10 == null) {
            this.viewCache10 = new HashMap();
        }

        View view = (View) this.viewCache10.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache10.put(id, view);
        }

        return view;
    }

    private HashMap viewCache10;
}
