/*
 * Formats a numeric input and maps a character range of the input onto the matching range of the
 * formatted text. A whole-input range returns the full formatted string; otherwise a regex is
 * built from the input's characters, each followed by a pattern that skips non-digits, so
 * separators added by formatting are passed over when the prefix up to start or end is matched.
 */
package unnamed

import com.ibm.icu.text.NumberFormat
import java.util.regex.Pattern

class PatternFormatter(private val numberFormat: NumberFormat) {
    private val ratio: Double = RelativeDateFormatter.DateFormats.getCurrencyScale(numberFormat)
    private val nonDigitPattern = "[^\\d]*"
    private val nonDigitPatternLength = nonDigitPattern.length

    fun formatSubsequence(value: CharSequence, start: Int, end: Int): String {
        var currentStart = start
        val inputLength = value.length
        // The parsed number is divided by the format's scale before formatting.
        val inputValue = RelativeDateFormatter.DateFormats.parseDouble(value) / ratio
        val decimalValue = numberFormat.format(inputValue)
        val decimalValueString = decimalValue
        val decimalValueStringLength = decimalValueString.length
        var currentEnd = decimalValueStringLength

        if (currentStart > 0 || end != inputLength) {
            val builder = StringBuilder(inputLength * nonDigitPatternLength + 1)
            builder.append("^")
            for (i in 0 until inputLength) {
                builder.append(value[i]).append(nonDigitPattern)
            }
            if (currentStart != 0) {
                // Each input character takes one character plus the skip pattern, plus one for
                // "^"; for start 2 this gives 2 * 8 + 1 = 17 characters.
                val prefixLength = (nonDigitPatternLength + 1) * currentStart + 1
                val digitPattern = builder.substring(0, prefixLength)
                val matcher = Pattern.compile(digitPattern).matcher(decimalValueString)

                if (matcher.find()) {
                    // If there is no match the original start is kept.
                    currentStart = matcher.end() - 1
                }
            }

            if (end == inputLength) {
                currentEnd = decimalValueStringLength
            } else {
                val suffixLength = (nonDigitPatternLength + 1) * end + 1
                val digitPattern = builder.substring(0, suffixLength)
                val matcher = Pattern.compile(digitPattern).matcher(decimalValueString)

                if (matcher.find()) {
                    currentEnd = matcher.end() - 1
                }
            }
        }
        // Clamped at zero before taking the substring.
        return decimalValueString.substring(Math.max(currentStart, 0), Math.max(currentEnd, 0))
    }
}
