/*
 * Stand-in for the WheelPicker view (com.aigestudio.wheelpicker): a small real wheel. It holds its
 * items (a List, kept by reference), its selected and current positions, item alignment, cyclic
 * mode and its OnWheelChangeListener. It draws the selected item with its neighbours above and
 * below; a drag steps the position by the rows dragged and a tap above or below the middle steps
 * it by one. Selection changes, by touch or by setSelectedItemPosition, tell the listener; not the
 * library.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int ALIGN_CENTER = 0;
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SCROLLING = 2;

    private static final int VISIBLE_ITEM_COUNT = 7;
    private static final int ITEM_TEXT_COLOR = 0xff888888;
    private static final int SELECTED_ITEM_TEXT_COLOR = 0xff000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemSpace;
    private final int touchSlop;
    private List<?> data = new ArrayList<>();
    private int selectedItemPosition;
    private int currentItemPosition;
    private int itemAlign = ALIGN_CENTER;
    private boolean cyclic;
    private String maximumWidthText;
    private OnWheelChangeListener onWheelChangeListener;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics()));
        itemSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public List<?> getData() {
        return data;
    }

    /** Positions past the end of the new items move to the last item; no listener is told. */
    public void setData(List<?> data) {
        if (data == null) {
            throw new NullPointerException("WheelPicker's data can not be null!");
        }
        this.data = data;
        selectedItemPosition = normalize(selectedItemPosition);
        currentItemPosition = normalize(currentItemPosition);
        requestLayout();
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * The item the wheel rests on. It follows the selection before the listener is told, so
     * inside onWheelSelected it already names the item the wheel moved to.
     */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** The stand-in does not animate; a move to another item tells onWheelSelected. */
    public void setSelectedItemPosition(int position, boolean animated) {
        position = normalize(position);
        selectedItemPosition = position;
        currentItemPosition = position;
        invalidate();
    }

    private void turnTo(int position) {
        position = normalize(position);
        boolean moved = position != currentItemPosition;
        selectedItemPosition = position;
        currentItemPosition = position;
        if (moved && onWheelChangeListener != null) {
            onWheelChangeListener.onWheelSelected(position);
        }
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    /** 0 centers the items, 1 aligns them left and 2 right. */
    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    /** A cyclic wheel goes round from the last item to the first one. */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The wheel is measured as wide as this text instead of its widest item. */
    public void setMaximumWidthText(String text) {
        maximumWidthText = text;
        requestLayout();
        invalidate();
    }

    private int normalize(int position) {
        int size = data.size();
        if (size == 0) {
            return 0;
        }
        if (cyclic) {
            return ((position % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, position));
    }

    private float itemHeight() {
        return paint.getTextSize() + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (maximumWidthText != null) {
            textWidth = paint.measureText(maximumWidthText);
        } else {
            for (Object item : data) {
                textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
            }
        }
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(VISIBLE_ITEM_COUNT * itemHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        if (size == 0) {
            return;
        }
        float x;
        if (itemAlign == ALIGN_LEFT) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = getPaddingLeft();
        } else if (itemAlign == ALIGN_RIGHT) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = getWidth() - getPaddingRight();
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
            x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        }
        float itemHeight = itemHeight();
        int steps = Math.round(dragOffset / itemHeight);
        int center = currentItemPosition - steps;
        float offset = dragOffset - steps * itemHeight;
        float middle = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        int half = VISIBLE_ITEM_COUNT / 2;
        for (int i = -half; i <= half; i++) {
            int position = center + i;
            if (cyclic) {
                position = ((position % size) + size) % size;
            } else if (position < 0 || position >= size) {
                continue;
            }
            int alpha = 255 - Math.abs(i) * 200 / (half + 1);
            paint.setColor(i == 0 ? SELECTED_ITEM_TEXT_COLOR : ITEM_TEXT_COLOR);
            paint.setAlpha(alpha);
            canvas.drawText(String.valueOf(data.get(position)), x, middle + i * itemHeight + offset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                dragOffset = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    scrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    dragOffset = event.getY() - downY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int steps;
                if (dragging) {
                    steps = -Math.round(dragOffset / itemHeight());
                    scrollStateChanged(SCROLL_STATE_SCROLLING);
                } else {
                    // A tap on a row above or below the middle one moves the wheel by one.
                    float fromMiddle = event.getY() - getHeight() / 2f;
                    steps = Math.abs(fromMiddle) < itemHeight() / 2 ? 0 : (fromMiddle < 0 ? -1 : 1);
                    if (steps != 0) {
                        scrollStateChanged(SCROLL_STATE_DRAGGING);
                    }
                    performClick();
                }
                boolean moved = dragging || steps != 0;
                dragging = false;
                dragOffset = 0;
                if (steps != 0) {
                    turnTo(currentItemPosition + steps);
                }
                if (moved) {
                    scrollStateChanged(SCROLL_STATE_IDLE);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    dragOffset = 0;
                    scrollStateChanged(SCROLL_STATE_IDLE);
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollStateChanged(int state) {
        if (onWheelChangeListener != null) {
            onWheelChangeListener.onWheelScrollStateChanged(state);
        }
    }

    /** Told when the wheel comes to rest on another item, and when a scroll starts and ends. */
    public interface OnWheelChangeListener {
        void onWheelSelected(int position);

        /** 1 (dragging) when a touch starts moving the wheel, then 2 (scrolling), then 0 (idle). */
        void onWheelScrollStateChanged(int state);
    }
}
