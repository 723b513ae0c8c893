/*
 * Presents a fixed-size, read-only list of day labels centred on the current day, so that each
 * index maps to one date. Index todayIndex holds the localized "today" string, and every other
 * index is formatted as today plus (index - todayIndex) days. indexOf and indexOfDate reverse that
 * mapping, by parsing a label or by counting days from today. The size is the day count between
 * minDate and maxDate, but today sits in the middle rather than at its own place in that span.
 */
package unnamed

import android.content.Context
import com.ralnenex.handsfreetime.R
import java.text.DateFormat
import java.util.Calendar
import unnamed.CalendarRanges.CalendarUtil

class DateList private constructor(private val context: Context, private val dateFormatter: DateFormat) : AbstractList<String>() {

    companion object {
        private val maxDate = CalendarUtil.createDate(2100, 11, 31)
        private val minDate = CalendarUtil.createDate(1900, 0, 1)
        private val totalDays = CalendarUtil.daysBetween(maxDate, minDate)
        /**
         * The midpoint of the list; index todayIndex + 1 is tomorrow and todayIndex - 1 is
         * yesterday.
         */
        private val todayIndex = totalDays / 2

        @JvmStatic
        fun getTodayIndex() = todayIndex

        @JvmStatic
        fun getMaxDate() = maxDate
    }

    constructor(context: Context) : this(context,
        RelativeDateFormatter.DateFormats.getBestPattern(context, context.getString(R.string.timesheetDateFormatAlt1))
    )

    @JvmField
    val today = CalendarUtil.startOfDay(System.currentTimeMillis())

    override fun contains(element: String): Boolean {
        return if (element !is String) false else super.contains(element)
    }

    override fun get(index: Int) = if (index == todayIndex) context.getString(R.string.today) else {
        val cal = CalendarUtil.startOfDay(System.currentTimeMillis())
        cal.add(Calendar.DAY_OF_MONTH, index - todayIndex)
        dateFormatter.format(cal.time)
    }

    override fun indexOf(element: String): Int {
        if (element !is String) return -1

        if (context.getString(R.string.today) == element) {
            return todayIndex
        }

        // Parses with the same formatter get uses, so a label returned by get maps back to its
        // index; text the formatter cannot parse makes DateFormat.parse throw.
        val parseDate = dateFormatter.parse(element as String) as java.util.Date

        return indexOfDate(parseDate.time)
    }

    override fun lastIndexOf(element: String): Int {
        // Each label appears once, so the last index equals the first.
        return if (element !is String) -1 else indexOf(element)
    }

    fun indexOfDate(timestamp: Long?) = todayIndex + CalendarUtil.daysBetween(CalendarUtil.startOfDay(timestamp), today)

    override val size: Int
        get() = totalDays

    override fun toString(): String {
        return "DateList(context=$context, today=$today, dateFormatter=$dateFormatter)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as DateList

        if (context != other.context) return false
        if (today != other.today) return false
        if (dateFormatter != other.dateFormatter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + context.hashCode()
        result = 31 * result + today.hashCode()
        result = 31 * result + dateFormatter.hashCode()
        return result
    }
}
