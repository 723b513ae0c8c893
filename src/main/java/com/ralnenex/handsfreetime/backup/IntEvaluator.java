package com.ralnenex.handsfreetime.backup;

import android.animation.TypeEvaluator;

public final class IntEvaluator<T> implements TypeEvaluator {
    public static final IntEvaluator INSTANCE = new IntEvaluator<>();

    // Adds the distance between start and end, scaled by the fraction, to start, rounded to an Integer
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Integer start = (Integer) startValue;
        int end = (Integer) endValue;
        // For start 0, end 7 and fraction 0.5, Math.round(3.5) gives 4.
        return Math.round(start.intValue() + (end - start.intValue()) * fraction);
    }
}
