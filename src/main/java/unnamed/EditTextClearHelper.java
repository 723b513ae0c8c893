/*
 * Attaches one ClearButtonTouchListener to an EditText as its touch, text-change and focus
 * listener, so the clear icon behaviour works from a single call.
 */
package unnamed;

import android.widget.EditText;

public final class EditTextClearHelper {
    public static final EditTextClearHelper INSTANCE;

    /**
     * Replaces any existing touch and focus listeners, adds a text watcher alongside any others,
     * and returns the same view for chaining.
     */
    public static <E extends EditText> E attach(E editText) {
        ClearButtonTouchListener touchListener = new ClearButtonTouchListener<>(editText, null);
        editText.setOnTouchListener(touchListener);
        editText.addTextChangedListener(touchListener);
        editText.setOnFocusChangeListener(touchListener);
        return editText;
    }

    private EditTextClearHelper() {
    }

    static {
        EditTextClearHelper clearHelper = new EditTextClearHelper();
        INSTANCE = clearHelper;
    }
}
