/*
 * Kotlin lazy initializer that builds the tag filter adapter with a TagSelectionHandler, which
 * reaches the activity through this initializer's activity field when a tag is tapped.
 */
package com.ralnenex.handsfreetime.dashboard;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.TagAdapter;

/**
 * Creates the tag filter adapter on first use.
 */
final class TagAdapterInitializer extends Lambda implements Function0 {

    final FilterActivity activity;

    @Override
    public final Object invoke() {
        return new TagAdapter(null, (Function1)(new TagSelectionHandler(this)), null, 5);
    }

    TagAdapterInitializer(FilterActivity activity) {
        super(0);
        this.activity = activity;
    }
}
