/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): keeps the pie's
 * settings and draws each entry as a slice of its share of the total, clockwise from the rotation
 * angle, with the hole, the entry labels and the center text as set; a tap on a slice selects it;
 * not the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Draws no value text, so setUsePercentValues changes nothing here, while the library shows each
 * slice's value by default, as a percent when that is set. A selected slice gets a dark overlay in
 * place of the library's outward shift of the slice.
 */
public class PieChart extends Chart<PieData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /**
     * Only stored: this stub cannot be turned by dragging, unlike the library, where a chart with
     * rotation enabled turns as the user drags it.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
        invalidate();
    }

    private RectF circleBox() {
        RectF content = getViewPortHandler().getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        return total;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        RectF box = circleBox();
        float radius = box.width() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * density);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getY()) / total * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, angle, sweep, true, paint);
            boolean highlighted = mIndicesToHighlight != null && (int) mIndicesToHighlight[0].getX() == i;
            if (highlighted) {
                paint.setColor(0x40000000);
                canvas.drawArc(box, angle, sweep, true, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null && sweep > 0f) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float labelRadius = radius * (drawHole ? (1f + holeRadiusPercent / 100f) / 2f : 0.6f);
                paint.setColor(Color.WHITE);
                canvas.drawText(entry.getLabel(), box.centerX() + (float) Math.cos(middle) * labelRadius,
                        box.centerY() + (float) Math.sin(middle) * labelRadius, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(box.centerX(), box.centerY(), radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(box.centerX(), box.centerY(), radius * holeRadiusPercent / 100f, paint);
        }
        // Drawn as one line with its baseline at the pie's center, whereas the library lays the
        // center text out, over several lines if needed, centered inside the hole.
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.drawText(centerText.toString(), box.centerX(), box.centerY(), paint);
        }
    }

    /** The slice under the point; nothing outside the pie or inside the hole. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        RectF box = circleBox();
        float radius = box.width() / 2f;
        double distance = Math.hypot(x - box.centerX(), y - box.centerY());
        if (total <= 0f || distance > radius || (drawHole && distance < radius * holeRadiusPercent / 100f)) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(y - box.centerY(), x - box.centerX()));
        float fromStart = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        float angle = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            angle += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (fromStart < angle) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0, -1);
            }
        }
        return null;
    }
}
