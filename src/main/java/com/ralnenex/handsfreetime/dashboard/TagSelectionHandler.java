package com.ralnenex.handsfreetime.dashboard;

import com.ralnenex.handsfreetime.model.Tag;

import unnamed.TagAdapter;
import unnamed.ata;
import unnamed.ath;
import unnamed.avd;
import unnamed.avq;

/**
 * Toggles a tapped tag in the filter selection and refreshes the subtitle.
 */
final class TagSelectionHandler extends avq implements avd {

    final TagAdapterInitializer initializer;

    @Override
    public final Object a(Object tag) {
        Tag currentTag = (Tag)tag;
        TagAdapter adapter = FilterActivity.getTagAdapter(initializer.activity);
        long tagId = currentTag.id;
        long[] selectedIds = FilterActivity.getTagAdapter(initializer.activity).getSelectedIds();
        boolean select = selectedIds != null ? !ath.a(selectedIds, currentTag.id) : true;
        adapter.updateSelection(tagId, select);
        FilterActivity.refreshSubtitle(initializer.activity);
        return ata.a;
    }

    TagSelectionHandler(TagAdapterInitializer initializer) {
        super(1);
        this.initializer = initializer;
    }
}
