/*
 * A search bar widget that inflates a layout holding an EditText and a close button, and passes
 * edits, keyboard actions, taps and suggestion clicks to optional function listeners. One
 * ClearButtonTouchListener subclass acts as touch listener, text watcher and focus listener. On
 * top of the base class's handling, it puts an action drawable in the third compound slot while
 * the field is empty. The open flag, set by openSearch and cleared by closeSearch, decides whether
 * requestFocus goes to the text field, and it is changed together with showing or hiding the soft
 * keyboard. onMeasure limits the width to maxWidth, or to a preferred dimension when maxWidth is
 * 0.
 */
package com.ralnenex.handsfreetime.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.TextViewCompat
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ralnenex.handsfreetime.R
import unnamed.ClearButtonTouchListener
import unnamed.ThemeUtils

class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var actionDrawable: Drawable? = null
    private var maxWidth: Int = 0
    /**
     * True only while clearFocus runs, so that any requestFocus during that time returns false
     * instead of taking focus back.
     */
    private var clearingFocus: Boolean = false

    protected var queryTextView: EditText? = null
    private val inputMethodManager: InputMethodManager by lazy { this@SearchView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    /**
     * Kept as a single instance so that setImeVisibility(false) can cancel a pending post of it
     * through removeCallbacks.
     */
    private val showImeRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                inputMethodManager.showSoftInput(queryTextView, 0)
            }
        }
    }
    protected var closeView: ImageButton? = null
    private var open: Boolean = false

    var onQueryChangeListener: ((String) -> Unit)? = null
    /**
     * The setter reapplies the drawable because updateActionDrawable does nothing until both the
     * drawable and this listener are set.
     */
    var onActionListener: (() -> Unit)? = null
        set(value) {
            field = value
            updateActionDrawable()
        }
    var onCloseListener: (() -> Unit)? = null
    /**
     * The setter throws unless the inflated field is an AutoCompleteTextView, even when the value
     * assigned is null.
     */
    var onSuggestionListener: ((Int) -> Boolean)? = null
        set(value) {
            if (queryTextView !is AutoCompleteTextView) {
                throw IllegalArgumentException("must be an AutoCompleteTextView")
            }
            field = value
        }
    var onQuerySubmitListener: ((String) -> Unit)? = null

    var query: CharSequence?
        get() = queryTextView?.text
        set(query) {
            // On API 17 and above, the AutoCompleteTextView overload is called with true, so the
            // suggestion filter still runs for the new text.
            if(queryTextView is AutoCompleteTextView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                (queryTextView as AutoCompleteTextView).setText(query, true)
            } else {
                queryTextView?.setText(query)
            }
            // Puts the caret after the new text; a null query puts it at 0.
            queryTextView?.setSelection(query?.length ?: 0)
        }

    var isOpen: Boolean
        get() = open
        private set(open) {
            this.open = open
        }

    init {

        val layoutId: Int

        if (attrs != null) {
            // In the layout editor the custom attribute is not read and the default layout is
            // used.
            layoutId = if(!isInEditMode) {
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "searchActionLayout", R.layout.search_view)
            } else {
                R.layout.search_view
            }

            val actionDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "searchActionDrawable", 0)
            // A value of 0 means no action drawable was given; otherwise it is tinted with the
            // theme's actionColor.
            if(actionDrawableResourceId != 0) {
                val actionColor = ThemeUtils.resolveThemeColor(context, R.attr.actionColor, R.color.actionColor)
                actionDrawable = ThemeUtils.tintDrawable(ContextCompat.getDrawable(context, actionDrawableResourceId), actionColor)
            }
        } else {
            layoutId = R.layout.search_view
        }

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(layoutId, this, true)

        // The casts accept a missing view, but queryTextView!! below requires the layout to
        // contain an EditText with id textView.
        queryTextView = findViewById<View>(R.id.textView) as EditText?
        closeView = findViewById<View>(R.id.closeView) as ImageButton?
        closeView?.setImageDrawable(ThemeUtils.tintWithAttr(context, R.drawable.home_as_up, R.attr.actionBarColorAccent, R.color.actionColor))

        updateActionDrawable()

        if (queryTextView is AutoCompleteTextView) {
            (queryTextView as AutoCompleteTextView).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, l ->
                val suggestionListener = onSuggestionListener
                // Gets the clicked position; the dropdown is closed only when the listener returns
                // true.
                if (suggestionListener != null && suggestionListener(i)) {
                    dismissSuggestions()
                }
            }
        }

        closeView?.setOnClickListener(View.OnClickListener {
            // With no close listener set, a tap does nothing; the view does not close itself.
            val listener = onCloseListener ?: return@OnClickListener

            listener()
        })

        val clearButtonListener = object : ClearButtonTouchListener<EditText>(queryTextView!!) {
            // With an action drawable set and empty text, the third slot shows the action
            // drawable; once text is typed, the base class's drawable for that slot is shown
            // again.
            override fun getCompoundDrawables(editableView: EditText): Array<Drawable?> {
                val retDrawable = super.getCompoundDrawables(editableView)

                val bpArray = arrayOfNulls<Drawable>(4)

                bpArray[0] = retDrawable[0]
                bpArray[1] = retDrawable[1]

                // the action drawable takes the end slot while the field is empty
                bpArray[2] = if(actionDrawable != null) {
                    if(editableView.text?.isEmpty() ?: true) actionDrawable!! else retDrawable[2]
                } else retDrawable[2]

                bpArray[3] = retDrawable[3]
                return bpArray
            }

            override fun afterTextChanged(s: Editable) {
                // Called after every edit with the whole current text, not just the change.
                val listener = onQueryChangeListener ?: return
                listener(queryTextView?.text.toString())
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    val editText = queryTextView!!
                    val compoundDrawables = TextViewCompat.getCompoundDrawablesRelative(editText)

                    // a tap on the end drawable of an empty field runs the action listener
                    if (compoundDrawables?.get(2) != null) {
                        if (onActionListener != null && editText.length() == 0) {
                            val x = event.x
                            // The bound is measured from the right edge, for example 400 - 16 - 48
                            // - 8 = 328, so a tap at x greater than 328 counts as a tap on the
                            // drawable.
                            val bound = editText.width - editText.paddingRight - compoundDrawables[2]!!.intrinsicWidth - editText.compoundDrawablePadding

                            if (x > bound) {
                                onActionListener!!.invoke()
                                // Consuming the event here skips the base class's touch handling
                                // for this tap.
                                return true
                            }
                        }
                    }
                }

                return super.onTouch(v, event)
            }
        }

        // The same object must serve all three roles, since its drawable and focus handling depend
        // on touch, text and focus events.
        queryTextView?.setOnTouchListener(clearButtonListener)
        queryTextView?.addTextChangedListener(clearButtonListener)
        queryTextView?.onFocusChangeListener = clearButtonListener

        queryTextView?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The search action falls through to submitQuery. IME_NULL comes from the Enter
                // key: any other key returns false, Enter key-up is consumed without submitting,
                // and only key-down submits, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                } else if (actionId == EditorInfo.IME_NULL) {
                    if (event!!.keyCode != KeyEvent.KEYCODE_ENTER) {
                        return false
                    }
                    if (event.action != KeyEvent.ACTION_DOWN) {
                        return true
                    }
                } else return false

                submitQuery()
                return true
            }
        })

        // Elevation is given in pixels.
        ViewCompat.setElevation(this, 5f)
    }

    /**
     * open is set before requestFocus so that the override sends focus to the text field; the
     * whole text is then selected and the keyboard request is posted.
     */
    fun openSearch() {
        open = true
        queryTextView?.requestFocus()
        queryTextView?.setSelection(0, queryTextView?.text?.length ?: 0)
        setImeVisibility(true)
    }

    /**
     * Does not clear focus; it only hides the keyboard and moves the caret to the end of the text.
     */
    fun closeSearch() {
        open = false
        setImeVisibility(false)
    }

    private fun dismissSuggestions() {
        val view = queryTextView

        if (view is AutoCompleteTextView) {
            view.dismissDropDown()
        }
    }

    fun getMaxWidth(): Int {
        return maxWidth
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
        requestLayout()
    }

    fun getActionDrawable(): Drawable? {
        return actionDrawable
    }

    fun setActionDrawable(actionDrawable: Drawable?) {
        this.actionDrawable = actionDrawable
        updateActionDrawable()
    }

    private fun updateActionDrawable() {
        // Needs both a drawable and an action listener, and is skipped in the layout editor.
        if (actionDrawable == null || onActionListener == null || isInEditMode) {
            return
        }

        val originalDrawables = TextViewCompat.getCompoundDrawablesRelative(queryTextView!!)
        if (originalDrawables != null) {
            // Keeps the start, top and bottom drawables and replaces only the end slot.
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(queryTextView!!, originalDrawables[0], originalDrawables[1], actionDrawable, originalDrawables[3])
        }
    }

    private fun submitQuery() {
        val text = queryTextView?.text

        // Empty or whitespace-only text is ignored; suggestions are dismissed before the submit
        // listener runs.
        if (text != null && !text.isBlank()) {
            dismissSuggestions()

            onQuerySubmitListener?.invoke(text.toString())
        }
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        if (clearingFocus || !isFocusable) return false
        // When closed, focus is handled as for a normal LinearLayout; when open, it goes to the
        // text field, or fails if there is none.
        if (!open) {
            return super.requestFocus(direction, previouslyFocusedRect)
        } else {
            return if (queryTextView != null) queryTextView!!.requestFocus(direction, previouslyFocusedRect) else false
        }
    }

    override fun clearFocus() {
        // The flag stays set while super.clearFocus runs, because the framework may try to give
        // focus back to this view during that call.
        clearingFocus = true
        setImeVisibility(false)
        super.clearFocus()
        queryTextView?.clearFocus()
        clearingFocus = false
    }

    private fun setImeVisibility(visible: Boolean) {
        if (visible) {
            post(showImeRunnable)
        } else {
            // Hiding also moves the caret to the end of the text, clearing the full selection made
            // by openSearch.
            queryTextView?.setSelection(queryTextView?.text?.length ?: 0)

            // Cancels a show that openSearch posted but that has not run yet, so the keyboard does
            // not appear after close.
            removeCallbacks(showImeRunnable)
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    fun setAdapter(adapter: ArrayAdapter<Any>) {
        if (queryTextView is AutoCompleteTextView) {
            (queryTextView as AutoCompleteTextView).setAdapter(adapter)
        } else {
            // Suggestions need an AutoCompleteTextView; any other field type throws here.
            throw IllegalArgumentException("must be an AutoCompleteTextView")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specMode = MeasureSpec.getMode(widthMeasureSpec)
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)

        // Example: under AT_MOST 600, with maxWidth 0 and a preferred width of 480, the result is
        // 480; with maxWidth 700 it is 600. UNSPECIFIED ignores the parent's size.
        val newWidth = when (specMode) {
            MeasureSpec.AT_MOST -> if (maxWidth > 0) Math.min(maxWidth, specWidth) else Math.min(preferredWidth, specWidth)
            MeasureSpec.UNSPECIFIED -> if (maxWidth > 0) maxWidth else preferredWidth
            MeasureSpec.EXACTLY -> if (maxWidth > 0) Math.min(maxWidth, specWidth) else specWidth
            else -> specWidth
        }

        // The chosen width is always passed on as EXACTLY, so the children are laid out at that
        // width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
    }

    /**
     * Read from resources each time it is accessed, not cached.
     */
    private val preferredWidth: Int
        get() = context.resources.getDimensionPixelSize(R.dimen.search_view_preferred_width)
}
