/*
 * Chart value formatter that rounds the float value to the nearest int and formats it as a
 * duration through DurationUtils with the stored context. Data-point values and axis labels are
 * handled the same way, so for example 89.5 is rounded to 90 and then formatted.
 */
package unnamed;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public final class RoundedValueFormatter implements ChartValueFormatter {
  private final Context context;

  @Override
  public final String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
    DurationUtils durationUtils = DurationUtils.INSTANCE;
    return DurationUtils.formatDuration(this.context, Math.round(value));
  }

  @Override
  public final String getFormattedValue(float value, AxisBase axis) {
    DurationUtils durationUtils = DurationUtils.INSTANCE;
    return DurationUtils.formatDuration(this.context, Math.round(value));
  }

  public RoundedValueFormatter(Context context) {
    this.context = context;
  }
}
