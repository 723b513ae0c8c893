/*
 * After every edit, removes all LabelReplacementSpan instances from the text and covers the whole
 * text with one new span, so the formatted display always spans the current content.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;

public class SpanRefreshWatcher extends TextWatcherAdapter {

    @Override
    public void afterTextChanged(Editable editable) {
        int length;
        if (editable != null) {
            length = editable.length();
        } else {
            length = 0;
        }
        if (editable != null) {
            // Clearing old spans first stops them piling up, one per edit.
            LabelReplacementSpan[] spans = editable.getSpans(0, length, LabelReplacementSpan.class);
            if (spans != null) {
                for (LabelReplacementSpan span : spans)
                    editable.removeSpan(span);
            }
        }
        // INCLUSIVE_EXCLUSIVE grows the span for text inserted at its start but not at its end;
        // the next edit replaces it anyway.
        if (editable != null) {
            // Setting a span does not fire TextWatcher callbacks, so this does not recurse.
            editable.setSpan(new LabelReplacementSpan(context), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    public SpanRefreshWatcher(Context context) {
        this.context = context;
    }

    private final Context context;
}
