/*
 * Stand-in for SwipeLayout (com.daimajia.swipe): a small real layout. Its last child is the
 * surface view and the child before it the bottom view, kept just past the right edge while closed.
 * Opening slides the surface left by the bottom view's width and pulls the bottom view in beside
 * it; a horizontal drag on the surface
 * opens or closes it (settling at the nearer end) unless one of its swipe deniers denies the
 * swipe; open(), close() and toggle() do the same from code. getOpenStatus() tells where it is,
 * and its swipe listeners are told when it starts to open and when it is closed; not the library.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    private final List<SwipeDenier> swipeDeniers = new ArrayList<>();
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    /** How far the surface is slid left: 0 closed, the bottom view's width open. */
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The last child, or null when there is none. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private float openOffset() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public Status getOpenStatus() {
        if (offset <= 0) {
            return Status.Close;
        }
        return offset >= openOffset() ? Status.Open : Status.Middle;
    }

    public void open() {
        slideTo(openOffset(), true);
    }

    public void close() {
        slideTo(0, true);
    }

    /** Opens the layout when it is closed; otherwise closes it. */
    public void toggle() {
        if (getOpenStatus() == Status.Close) {
            open();
        } else {
            close();
        }
    }

    public void addSwipeDenier(SwipeDenier denier) {
        swipeDeniers.add(denier);
    }

    public void removeAllSwipeDeniers() {
        swipeDeniers.clear();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    private void slideTo(float target, boolean animate) {
        float from = offset;
        offset = target;
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (from <= 0 && target > 0) {
                listener.onStartOpen(this);
            } else if (from > 0 && target <= 0) {
                listener.onClose(this);
            }
        }
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        View bottom = getBottomView();
        surface.animate().cancel();
        if (bottom != null) {
            bottom.animate().cancel();
        }
        if (animate && isAttachedToWindow()) {
            surface.animate().translationX(-target).setDuration(200).start();
            if (bottom != null) {
                bottom.animate().translationX(openOffset() - target).setDuration(200).start();
            }
        } else {
            surface.setTranslationX(-target);
            if (bottom != null) {
                bottom.setTranslationX(openOffset() - target);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            int r = getWidth() - getPaddingRight();
            bottomView.layout(r - width, bottomView.getTop(), r, bottomView.getBottom());
        }
        // Keeps an open layout open at the bottom view's current width, and a closed one's bottom
        // view out of sight.
        slideTo(offset > 0 && getOpenStatus() != Status.Middle ? openOffset() : offset, false);
    }

    private boolean denied(MotionEvent event) {
        for (SwipeDenier denier : swipeDeniers) {
            if (denier.shouldDenySwipe(event)) {
                return true;
            }
        }
        return false;
    }

    private void down(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downOffset = offset;
        dragging = false;
    }

    /** Starts a drag on a mostly horizontal move past the touch slop, unless a denier denies it. */
    private boolean startsDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (getBottomView() == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || denied(event)) {
            return false;
        }
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging || startsDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(event)) {
                    float target = downOffset - (event.getX() - downX);
                    slideTo(Math.max(0, Math.min(openOffset(), target)), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    slideTo(offset > openOffset() / 2 ? openOffset() : 0, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public enum Status {
        Middle,
        Open,
        Close
    }

    /** Asked before a swipe starts; true stops it. */
    public interface SwipeDenier {
        boolean shouldDenySwipe(MotionEvent ev);
    }

    /** Told when the layout starts to open from closed and when it comes back to closed. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }
}
