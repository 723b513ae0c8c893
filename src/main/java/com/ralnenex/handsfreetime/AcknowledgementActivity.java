/*
 * Shows the acknowledgements raw resource as HTML-rendered, trimmed text on a fullscreen screen,
 * and closes at once when that text is null or blank. onCreate injects dependencies, hands the bus
 * registrar to the base class as its lifecycle callbacks, and only then calls super.onCreate.
 * After that it reads the resource, tints the home button and wires it to onNavigationClicked, and
 * fills the text view. The Otto subscriber methods pass notification and message events on to the
 * base class's display methods.
 */
package com.ralnenex.handsfreetime;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import javax.inject.Inject;

import kotlin.text.StringsKt;

import unnamed.LifecycleCallbacks;
import unnamed.BusRegistrar;
import unnamed.AppCache;
import unnamed.TextHelper;
import unnamed.NotificationEvent;
import unnamed.Label;
import unnamed.ActivityHelper;
import unnamed.ThemeUtils;

/**
 * Shows the acknowledgements text.
 */

public final class AcknowledgementActivity extends ApplicationActivity {
    @Inject
    public AppCache storage;

    @Inject
    public BusRegistrar busRegistrar;

    @Override
    public final String getScreenName() {
        return "Acknowledgements";
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_notes;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.enableFullscreen(this);
        // Injection has to come first because the next line reads the injected busRegistrar, and
        // both must be in place before super.onCreate runs.
        getAppComponent().inject(this);
        this.lifecycleCallbacks = (LifecycleCallbacks) busRegistrar;
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity, and in that case all view setup
        // is skipped.
        if (!isFinishing()) {
            AppCache changeNotifier = this.storage;
            String text = changeNotifier.readRawResource(R.raw.acknowledgements);
            // A null or whitespace-only resource ends the activity before any view is touched, so
            // the home button and text view are left unconfigured.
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
                            AcknowledgementActivity.this.onNavigationClicked();
                        }
                    });
            TextView textView = (TextView) findCachedView(R.id.textView);
            CharSequence content = null;
            if (text != null) {
                // The HTML is converted to a Spanned and trimmed of surrounding whitespace. If
                // fromHtml returns null, content stays null and setText shows empty text.
                Spanned spanned = TextHelper.fromHtml(text);
                if (spanned != null) {
                    content = StringsKt.trim(spanned);
                }
            }
            textView.setText(content);
        }
    }

    @Override
    public final void onNavigationClicked() {
        // RESULT_OK is set before navigating up, so the caller receives it.
        setResult(Activity.RESULT_OK);
        navigateUpToParent();
        // Replaces the default exit animation, with R.anim.nothing as the enter animation.
        overridePendingTransition(R.anim.nothing, 17432577);
    }

    /**
     * Otto calls this method only while the activity is registered on the bus.
     */
    @Subscribe
    public final void notificationAvailable(NotificationEvent event) {
        super.showNotification(event);
    }

    @Subscribe
    public final void snackAvailable(Label message) {
        super.showMessage(message);
    }

    @Override
    public final View findCachedView(int i) {
        // The map is created on first lookup. A null result from findViewById is stored as null,
        // so the next get misses and the search runs again.
        if (this.viewCache2 == null) {
            this.viewCache2 = new HashMap();
        }
        View view = (View) this.viewCache2.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache2.put(Integer.valueOf(i), view);
        }
        return view;
    }

    private HashMap viewCache2;
}
