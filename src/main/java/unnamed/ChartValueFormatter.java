/*
 * Merges the chart library's axis formatter and value formatter into one type that can be
 * implemented once.
 */
package unnamed;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ChartValueFormatter extends IAxisValueFormatter, IValueFormatter {
}
