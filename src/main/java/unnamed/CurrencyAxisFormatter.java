/*
 * Formats chart numbers as currency with an ICU NumberFormat, for both data-point labels and axis
 * labels. Both overloads widen the float to double and return the formatter's text for it,
 * ignoring the entry, index, viewport and axis arguments.
 */
package unnamed;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ibm.icu.text.NumberFormat;

import kotlin.jvm.internal.Intrinsics;

public final class CurrencyAxisFormatter implements ChartValueFormatter {
    private NumberFormat currencyFormat;

    private final Context context;

    public CurrencyAxisFormatter(final Context context, NumberFormat currencyFormat) {
        this.context = context;
        this.currencyFormat = currencyFormat;
    }

    @Override
    public final String getFormattedValue(float f, Entry entry, int i, ViewPortHandler viewPortHandler) {
        // Widening keeps the float's exact value, so 0.1f becomes 0.10000000149…, which a
        // two-decimal currency format still shows as 0.10.
        String b = this.currencyFormat.format((double) f);
        Intrinsics.checkExpressionValueIsNotNull(b, "currencyFormat.format(value.toDouble())");
        return b;
    }

    @Override
    public final String getFormattedValue(float f, AxisBase axisBase) {
        String b = this.currencyFormat.format((double) f);
        Intrinsics.checkExpressionValueIsNotNull(b, "currencyFormat.format(value.toDouble())");
        return b;
    }
}
