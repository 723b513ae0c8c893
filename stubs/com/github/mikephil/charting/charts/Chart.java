/*
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): a plain View that
 * keeps what the app hands it (data, description, legend, x axis, paints, no-data text, offsets,
 * listener), draws the data simply (the subclasses draw bars, lines or slices) or the no-data
 * text, turns a tap into a highlight and tells the app's OnChartValueSelectedListener, and saves
 * itself as an image; not the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    public static final int PAINT_INFO = 7;
    public static final int PAINT_DESCRIPTION = 11;

    protected T mData;
    protected final float density;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final float[] extraOffsets = new float[4];
    private Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener selectionListener;
    private boolean highlightPerTapEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    protected Highlight[] mIndicesToHighlight;
    private final GestureDetector gestures;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(12 * density);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        descPaint.setTextAlign(Paint.Align.RIGHT);
        descPaint.setTextSize(8 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapped(e.getX(), e.getY());
                return true;
            }
        });
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Drops the data and the highlight. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Highlights these values, or nothing for null; the listener is not told. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** PAINT_INFO draws the no-data text, PAINT_DESCRIPTION the description. */
    public void setPaint(Paint paint, int which) {
        if (which == PAINT_INFO) {
            infoPaint = paint;
        } else if (which == PAINT_DESCRIPTION) {
            descPaint = paint;
        }
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** Extra space around the drawn data, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    /** The stand-in does not animate; the chart is drawn at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * Writes the chart's image to fileName in the subFolderPath folder of the DCIM folder on
     * external storage; false when it could not. fileDescription is not kept.
     */
    public boolean saveToGallery(String fileName, String subFolderPath, String fileDescription,
            Bitmap.CompressFormat format, int quality) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + File.separator + subFolderPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !highlightPerTapEnabled) {
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** A tap selects the value under it; a tap on nothing, or on the selected value, clears it. */
    private void tapped(float x, float y) {
        Highlight high = getHighlightByTouchPoint(x, y);
        Entry entry = high == null ? null : mData.getEntryForHighlight(high);
        if (entry == null || (mIndicesToHighlight != null && high.equalTo(mIndicesToHighlight[0]))) {
            highlightValues(null);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlightValues(new Highlight[]{high});
            if (selectionListener != null) {
                selectionListener.onValueSelected(entry, high);
            }
        }
    }

    /** The value under this point of the view, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Draws the data inside the view port's content area. */
    protected abstract void drawData(Canvas canvas);

    private boolean hasData() {
        if (mData == null) {
            return false;
        }
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float margin = 8 * density;
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(margin + extraOffsets[0] * density, margin + extraOffsets[1] * density,
                margin + extraOffsets[2] * density, margin + extraOffsets[3] * density);
        if (!hasData()) {
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            }
            return;
        }
        drawData(canvas);
        String text = description.getText();
        if (description.isEnabled() && text != null && !text.isEmpty()) {
            canvas.drawText(text, getWidth() - margin, getHeight() - margin, descPaint);
        }
    }
}
