/*
 * Shows a grid of color swatches from resource arrays, lets the user tick one, and reports the
 * choice as the activity result when navigation is clicked. onCreate attaches the shared layout
 * manager, adapter and spacing decoration to the list. It then registers a one-shot layout
 * listener that sets the column count from the list's measured width, and a configuration change
 * registers that listener again. The result starts as cancelled, and onNavigationClicked sets
 * RESULT_OK only when the adapter's selectedPosition is not -1. Subclasses shape the intent
 * through handleIntent and createResultIntent.
 */
package com.ralnenex.handsfreetime

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import unnamed.GridSpacingItemDecoration
import kotlin.math.floor
import kotlin.math.max
import unnamed.ColorHelper
import unnamed.ThemeUtils

abstract class ChooseColorActivity : FlavorActivity() {
    protected val adapter by lazy { ColorAdapter(colorNames, colors) }
    /**
     * Pixel width of one cell: the image width plus the margin on both sides, e.g. a 64px image
     * with an 8px margin gives 80px.
     */
    private val colorViewWidth by lazy { resources.getDimension(R.dimen.grid_item_image_width) + colorViewMargin * 2 }

    private val colorViewMargin by lazy { resources.getDimensionPixelOffset(R.dimen.margin_default) }

    open val colors: IntArray
            by lazy { resources.getIntArray(R.array.colors) }

    val colorNames: Array<String>
            by lazy { resources.getStringArray(R.array.color_names) }

    private val layoutManager by lazy { GridLayoutManager(this, 4) }

    private val spacingItemDecoration
            by lazy {
                // Reads the span count from the list's own layout manager, so it must first be
                // touched after onCreate has assigned layoutManager, as happens when the
                // decoration is added.
                GridSpacingItemDecoration((findViewById<RecyclerView>(R.id.colorsView)
                        .layoutManager as GridLayoutManager).spanCount, colorViewMargin * 2)
            }

    // Fits the column count to the measured width once the list has been laid out.
    private val spanListener by lazy { object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing itself makes the listener run once per registration, after the first layout
            // that follows.
            findViewById<RecyclerView>(R.id.colorsView).viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Columns are the floor of list width over cell width, at least 1: a 1000px list with
            // 80px cells gives 12, while a list narrower than one cell still gets 1.
            val spanCount = max(1, floor(findViewById<RecyclerView>(R.id.colorsView).measuredWidth.toDouble() / colorViewWidth).toInt())
            layoutManager.spanCount = spanCount
            // The decoration keeps its own span count, so it must be updated alongside the layout
            // manager or the spacing would follow the old column count.
            spacingItemDecoration.spanCount = spanCount
            findViewById<RecyclerView>(R.id.colorsView).invalidateItemDecorations()
            adapter.notifyDataSetChanged()
        }
    } }

    final override fun getLayoutResId(): Int = R.layout.activity_choose_color

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup is skipped when the activity is already finishing.
        if (!isFinishing) {
            ApplicationActivity.setupNavigation(this)
            findViewById<RecyclerView>(R.id.colorsView).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.colorsView).adapter = adapter
            findViewById<RecyclerView>(R.id.colorsView).addItemDecoration(spacingItemDecoration)
            findViewById<RecyclerView>(R.id.colorsView).viewTreeObserver.addOnGlobalLayoutListener(spanListener)
            handleIntent(intent)

            // The default result is cancelled, so leaving without a selection reports
            // RESULT_CANCELED, still carrying the intent from createResultIntent.
            setResult(Activity.RESULT_CANCELED, createResultIntent())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        findViewById<RecyclerView>(R.id.colorsView).viewTreeObserver.addOnGlobalLayoutListener(spanListener)
    }

    open fun handleIntent(intent: Intent) { }

    open fun createResultIntent() = Intent()

    override fun onResume() {
        setToolbarTitleRes(R.string.color)
        super.onResume()
    }

    final override fun onNavigationClicked() {
        // A value of -1 means nothing is ticked. The OK result is set before the base navigation
        // handling runs.
        if (adapter.selectedPosition != -1) {
            returnSelectedColor()
        }
        super.onNavigationClicked()
    }

    open fun returnSelectedColor() {
        trackEvent("onColorChange", "colorName", colorNames[adapter.selectedPosition])
        setResult(Activity.RESULT_OK, createResultIntent())
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ColorAdapter(
            private val colorNames: Array<String>,
            private val colors: IntArray)
        : RecyclerView.Adapter<ColorViewHolder>()
    {
        @JvmField
        var selectedPosition: Int = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder
                = LayoutInflater.from(parent.context)
                .inflate(R.layout.color_choice, parent, false)
                .let(::ColorViewHolder)

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            val name = colorNames[position]
            val color = colors[position]
            val isSelected = selectedPosition == position
            // The listener captures the position given at bind time.
            holder.itemView.setOnClickListener { setSelectedPosition(position) }
            holder.itemView.findViewById<View>(R.id.iconView).background =
                    ThemeUtils.tintDrawable(ContextCompat.getDrawable(holder.itemView.context, R.drawable.rounded_square), color)
            holder.itemView.findViewById<CheckBox>(R.id.checkboxView).contentDescription = name
            holder.itemView.findViewById<CheckBox>(R.id.checkboxView).isChecked = isSelected
            holder.itemView.findViewById<CheckBox>(R.id.checkboxView).buttonDrawable =
                    ThemeUtils.tintResourceDrawable(holder.itemView.context, R.drawable.checkbox, ColorHelper.contrastTextColor(color))
        }

        override fun getItemCount() = colors.size

        fun setSelectedPosition(selectedPosition: Int) {
            val oldPosition = this.selectedPosition
            this.selectedPosition = selectedPosition
            // Both rows are notified so that the old one is unticked and the new one ticked.
            // Choosing the same row again notifies it twice.
            notifyItemChanged(oldPosition)
            notifyItemChanged(this.selectedPosition)
        }
    }
}
