package unnamed

import com.ibm.icu.util.Currency
import java.util.Locale

class LocaleCurrency(val locale: Locale, val currencyCode: String) {
    /**
     * The currency is looked up on first access, so an unknown currencyCode only fails then.
     */
    val currency: Currency by lazy { Currency.getInstance(currencyCode) }

    override fun equals(other: Any?): Boolean =
        if (this === other) true else if (other?.javaClass == javaClass) {
            val that = (other as LocaleCurrency)
            locale == that.locale && currencyCode == that.currencyCode
        } else false

    /**
     * Uses the same two fields as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int = 31 * locale.hashCode() + currencyCode.hashCode()
}
