/*
 * Handles a tap on a tag: it works out whether to add or remove the tag's id, passes that to the
 * adapter's updateSelection, and then refreshes the activity title with the new counts.
 */
package com.ralnenex.handsfreetime.dashboard;

import com.ralnenex.handsfreetime.model.Tag;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import unnamed.TagAdapter;

/**
 * Toggles a tapped tag in the filter selection and refreshes the subtitle.
 */
final class TagSelectionHandler extends Lambda implements Function1 {

    final TagAdapterInitializer initializer;

    @Override
    public final Object invoke(Object tag) {
        Tag currentTag = (Tag)tag;
        TagAdapter adapter = FilterActivity.getTagAdapter(initializer.activity);
        long tagId = currentTag.id;
        long[] selectedIds = FilterActivity.getTagAdapter(initializer.activity).getSelectedIds();
        // A null selection counts as empty, so the tag is selected; a tag already in the array is
        // deselected.
        boolean select = selectedIds != null ? !ArraysKt.contains(selectedIds, currentTag.id) : true;
        adapter.updateSelection(tagId, select);
        FilterActivity.refreshSubtitle(initializer.activity);
        return Unit.INSTANCE;
    }

    TagSelectionHandler(TagAdapterInitializer initializer) {
        super(1);
        this.initializer = initializer;
    }
}
