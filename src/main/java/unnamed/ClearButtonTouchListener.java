/*
 * Shows a tinted clear icon in the trailing compound-drawable slot of an EditText while it has
 * focus and non-empty text, and empties the text when a touch is released over that icon. Focus
 * and text callbacks both call refreshDrawables, which rebuilds the four relative drawables from
 * those captured at construction and swaps only the end slot. An optional touch listener is
 * consulted first.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralnenex.handsfreetime.R;

import kotlin.jvm.internal.Intrinsics;

public class ClearButtonTouchListener<E extends EditText> extends TextWatcherAdapter implements
        View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Skipped when unfocused, because the end slot then always holds the original drawable.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int i2, int i3) {
        if (focused) {
            refreshDrawables();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            focused = true;
            refreshDrawables();
        } else {
            focused = false;
            refreshDrawables();
        }
    }

    /**
     * Order is start, top, end, bottom, as the relative compound-drawable API expects; only index
     * 2 changes, and it is the clear icon only when focused with text.
     */
    protected Drawable[] getCompoundDrawables(EditText editText) {
        return new Drawable[]{
                compoundDrawables[0],
                compoundDrawables[1],
                ((focused && !TextUtils.isEmpty(this.editText.getText().toString())) ? clearDrawable : compoundDrawables[2]),
                compoundDrawables[3]
        };
    }

    private void refreshDrawables() {
        Drawable[] compoundDrawables = getCompoundDrawables(editText);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(editText, compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    /**
     * Captures the view's current drawables once; a later refresh overwrites any compound
     * drawables set on the view after this point.
     */
    public ClearButtonTouchListener(E paramEdittext, View.OnTouchListener touchListener) {
        editText = paramEdittext;
        this.touchListener = touchListener;

        Drawable[] arrayOfDrawable = TextViewCompat.getCompoundDrawablesRelative(editText);
        Intrinsics.checkExpressionValueIsNotNull(arrayOfDrawable, "TextViewCompat.getCompou…awablesRelative(edittext)");
        compoundDrawables = arrayOfDrawable;
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        Context context = editText.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "edittext.context");
        clearDrawable = ThemeUtils.tintResourceDrawable(context, R.drawable.ic_clear_material, R.color.text_color);
    }

    public ClearButtonTouchListener(EditText paramEdittext) {
        this((E) paramEdittext, null);
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        // Reduces to: a non-null listener that returns true from onTouch means the event is
        // treated as handled elsewhere, and no clearing happens.
        if (((touchListener == null) || (touchListener.onTouch(paramView, event))) && (touchListener != null)) {
            return false;
        }
        // Index 2 is the end slot, which holds the clear icon only while it is showing.
        if (TextViewCompat.getCompoundDrawablesRelative(editText)[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A release over the trailing drawable clears the text
                float x = event.getX();
                // The hit zone is measured back from the right padding edge; with width 500, right
                // padding 20 and a 48-wide icon, a release with x above 432 clears.
                int k = editText.getWidth() - editText.getPaddingRight();
                int m;
                Drawable clearDrawable2 = clearDrawable;
                if (clearDrawable2 != null) {
                    m = clearDrawable2.getIntrinsicWidth();
                } else {
                    m = 0;
                }
                if (x > (float) (k - m)) {
                    editText.setText("");
                    refreshDrawables();
                }
            }
        }
        // Returning false lets the EditText still handle the touch itself, for cursor placement
        // and focus.
        return false;
    }

    private final E editText;
    private final View.OnTouchListener touchListener;

    /**
     * Clear icon tinted with the text colour; a null icon gives a hit zone of zero width.
     */
    private Drawable clearDrawable;
    /**
     * Mirrors the last onFocusChange value and gates whether the clear icon may appear.
     */
    private boolean focused;

    /**
     * Original relative drawables, restored in every slot except the end one while the icon shows.
     */
    private final Drawable[] compoundDrawables;
}
