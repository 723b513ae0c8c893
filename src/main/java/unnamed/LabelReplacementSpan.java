/*
 * Text span that draws the covered characters in a reformatted form, using a PatternFormatter
 * built on the NumberFormat returned by getCurrencyFormat. getSize measures the same formatted
 * string that draw paints, so the space laid out matches the text drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.ibm.icu.text.NumberFormat;

public final class LabelReplacementSpan extends ReplacementSpan {

    @Override
    public final int getSize(Paint paint, CharSequence charSequence, int start, int end,
            Paint.FontMetricsInt fontMetricsInt) {
        // Width has to come from the formatted text, not the raw characters, or the drawn text
        // would overlap or leave gaps.
        return Math.round(paint.measureText(formatter.formatSubsequence(charSequence, start, end)));
    }

    @Override
    public final void draw(Canvas canvas, CharSequence charSequence, int j, int end, float x, int k,
            int y, int l, Paint paint) {
        // Formats the same start..end range again and draws it at x on baseline y.
        String charSequence2 = formatter.formatSubsequence(charSequence, j, end);
        canvas.drawText(charSequence2, x, y, paint);
    }

    private final NumberFormat typeface;

    private final PatternFormatter formatter;

    public LabelReplacementSpan(Context context) {
        typeface = RelativeDateFormatter.DateFormats.getCurrencyFormat(context);
        formatter = new PatternFormatter(typeface);
    }
}
