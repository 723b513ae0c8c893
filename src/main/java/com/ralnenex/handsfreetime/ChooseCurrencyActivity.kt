/*
 * Lists every currency that ICU reports for each available locale as a selectable row, and saves
 * the chosen locale and currency pair to preferences when the user navigates back. The companion
 * comparator orders a TreeSet that is built lazily in currencies, and that set backs
 * CurrencyAdapter. onResume marks and scrolls to the row that matches the stored preference, and
 * row clicks move the adapter's selectedPosition. onNavigationClicked reads that position, writes
 * the name and code together, and replaces the canceled result set in onCreate with RESULT_OK only
 * when the choice changed.
 */
package com.ralnenex.handsfreetime

import android.app.Activity
import android.graphics.drawable.ScaleDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ibm.icu.text.NumberFormat
import com.ibm.icu.util.Currency
import com.squareup.otto.Subscribe
import java.util.Date
import java.util.Locale
import java.util.TreeSet
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_choose_currency.*
import kotlinx.android.synthetic.main.currency_choice.view.*
import unnamed.BusRegistrar
import unnamed.AppSettings
import unnamed.DividerItemDecoration
import unnamed.Label
import unnamed.LocaleCurrency
import unnamed.NotificationEvent
import unnamed.ThemeUtils

class ChooseCurrencyActivity : FlavorActivity() {
    companion object {
        /**
         * Built from the device locale and the app's default currency code; the comparator puts it
         * first because false sorts before true.
         */
        private val defaultCurrency = LocaleCurrency(Locale.getDefault(), AppSettings.defaultCurrencyCode())

        // Default currency first, then by currency code, currency name and locale name
        private val currencyComparator = compareBy<LocaleCurrency> { it != defaultCurrency }
                .thenBy { it.currency.currencyCode }
                .thenBy { it.currency.displayName }
                .thenBy { it.locale.displayName }
    }

    @Inject lateinit var busRegistrar: BusRegistrar
    private val adapter by lazy { CurrencyAdapter(currencies) }
    val currencies by lazy {
        // The TreeSet treats pairs that tie on all four comparator keys as duplicates, so an ICU
        // pair equal to the default, or repeated across locales with the same display name, is
        // kept once.
        val currencies = TreeSet<LocaleCurrency>(currencyComparator).apply {
            add(defaultCurrency)
        }

        // One Date is used so that every locale is asked for the currencies in use at the same
        // instant.
        val date = Date()
        val availableLocales = Currency.getAvailableLocales()

        // The null-safe calls skip the whole scan, or a single locale, when ICU returns no array.
        availableLocales?.forEach { locale ->
            Currency.getAvailableCurrencyCodes(locale, date)?.forEach { currencyCode ->
                currencies.add(LocaleCurrency(locale, currencyCode))
            }
        }

        // The array fixes the sorted order as indices, which the adapter, onResume and
        // onNavigationClicked all share.
        currencies.toTypedArray()
    }
    override fun getScreenName() = "Currency"
    override fun getLayoutResId() = R.layout.activity_choose_currency

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the bus registrar are in place before super.onCreate runs.
        appComponent.inject(this)
        lifecycleCallbacks = busRegistrar
        super.onCreate(savedInstanceState)

        // If the activity is already finishing, view setup is skipped.
        if (isFinishing) return

        ApplicationActivity.setupNavigation(this)

        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter

        // 16 dp is converted to pixels and passed as the divider insets pair (padding, 0).
        val padding = ThemeUtils.dpToPx(this, 16)

        listView.addItemDecoration(DividerItemDecoration(this, insets = padding to 0))

        // Canceled is the default; only onNavigationClicked replaces it.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onResume() {
        setToolbarTitleRes(R.string.currency)

        val localeCurrency = preferences.localeCurrency
        // Matches on locale display name and currency code rather than object equality;
        // indexOfFirst gives -1, the same value as NO_POSITION, when nothing matches.
        adapter.selectedPosition = currencies.indexOfFirst {
            it.locale.displayName == localeCurrency.locale.displayName && it.currencyCode == localeCurrency.currencyCode
        }
        listView.layoutManager!!.scrollToPosition(adapter.selectedPosition)
        super.onResume()
    }

    override fun onNavigationClicked() {
        // With no row selected, the result stays canceled and nothing is saved.
        if (adapter.selectedPosition != RecyclerView.NO_POSITION) {
            val currency = currencies[adapter.selectedPosition]

            if (currency != preferences.localeCurrency) {
                preferences.run {
                    // Name and code go in one saveAll call so that they are stored as a pair.
                    saveAll(sharedPreferences, mapOf<String, Any>(
                            AppSettings.currencyNameKey() to currency.locale.displayName,
                            AppSettings.currencyCodeKey() to currency.currencyCode
                    ))
                }

                // The event label reads as "<locale> - <code>".
                trackEvent("onCurrencyChange", "name", "${currency.locale} - ${currency.currency.currencyCode}")

                setResult(Activity.RESULT_OK)
            }
        }
        super.onNavigationClicked()
    }

    @Subscribe fun notificationAvailable(notification: NotificationEvent) {
        super.showNotification(notification)
    }

    @Subscribe fun snackAvailable(message: Label) {
        super.showMessage(message)
    }

    class CurrencyAdapter(private val currencies: Array<LocaleCurrency>) : RecyclerView.Adapter<CurrencyViewHolder>() {
        // Redraws both the previously and the newly selected rows
        var selectedPosition = RecyclerView.NO_POSITION
            set(value) {
                val previous = field
                field = value
                notifyItemChanged(previous)
                notifyItemChanged(value)
            }

        init {
            // Stable ids are safe here because each position maps to a fixed array entry.
            setHasStableIds(true)
        }

        override fun getItemId(position: Int) = position.toLong()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
            val context = parent.context
            return CurrencyViewHolder(LayoutInflater.from(context).inflate(R.layout.currency_choice, parent, false))
        }

        override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
            val currency = currencies[position]
            val isSelected = selectedPosition == position
            val currencyInfo = currency.currency
            val locale = currency.locale
            // The format uses the row's locale but is forced to the row's currency, so 1234.56
            // shows that locale's separators with that currency's symbol.
            val currencyFormat = NumberFormat.getCurrencyInstance(locale).apply {
                this.currency = currencyInfo
            }

            holder.itemView.run {
                titleView.text = context.getString(R.string.currencyTitle,
                        currencyInfo.currencyCode,
                        currencyInfo.displayName,
                        locale.displayName)
                subtitleView.text = currencyFormat.format(1234.56)
                setOnClickListener {
                    // Uses the position captured at bind time; the setter then redraws the old and
                    // new rows.
                    selectedPosition = position
                }
                checkboxView.contentDescription = currencyInfo.displayName
                checkboxView.isChecked = isSelected
                val drawable = ThemeUtils.getActionTintedDrawable(context, R.drawable.checkbox)
                val scaleDrawable = ScaleDrawable(drawable, Gravity.CENTER, 0.5f, 0.5f)
                // A ScaleDrawable draws nothing at level 0; level 1 shows the checkbox at about
                // half size.
                scaleDrawable.level = 1
                checkboxView.buttonDrawable = scaleDrawable
            }
        }

        override fun getItemCount() = currencies.size
    }

    class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
