/*
 * Keeps a text field's number within a range by vetoing edits.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

class RangeInputFilter(
        private val minValue: Double = 0.0,
        private val maxValue: Double = 99999.0
) : InputFilter {
    // Rejects the edit when the resulting text parses to a value outside the range.
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val destString = dest.toString()
        val destMin = destString.substring(0, dstart) + destString.substring(dend, destString.length)
        // Rebuilds the text as it would be after the edit, e.g. "12" with "5" typed at 2 gives
        // "125".
        val destMax = destMin.substring(0, dstart) + source.toString() + destMin.substring(dstart, destMin.length)
        val value = RelativeDateFormatter.DateFormats.parseDouble(destMax)
        // Bounds work in either order; null keeps the edit and "" drops it.
        return if (if (maxValue > minValue) {
            value in minValue..maxValue
        } else {
            value in maxValue..minValue
        }) {
            null
        } else ""
    }
}
