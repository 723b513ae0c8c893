package com.ralnenex.handsfreetime.dashboard;

import unnamed.TagAdapter;
import unnamed.avc;
import unnamed.avd;
import unnamed.avq;

/**
 * Creates the tag filter adapter on first use.
 */
final class TagAdapterInitializer extends avq implements avc {

    final FilterActivity activity;

    @Override
    public final Object a() {
        // Called when the tag adapter is first requested. Taps go to TagSelectionHandler, which is
        // bound to this activity.
        return new TagAdapter(null, (avd)(new TagSelectionHandler(this)), null, 5);
    }

    TagAdapterInitializer(FilterActivity activity) {
        super(0);
        this.activity = activity;
    }
}
