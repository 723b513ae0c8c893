package com.ralnenex.handsfreetime.backup;

import android.animation.TypeEvaluator;

public final class IntEvaluator<T> implements TypeEvaluator {
    public static final IntEvaluator INSTANCE = new IntEvaluator<>();

    // Scales the distance between start and end by the fraction, rounded to an Integer
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Integer start = (Integer) startValue;
        int end = (Integer) endValue;
        // For start 0, end 7 and fraction 0.5, Math.round(3.5) gives 4.
        return Math.round((end - start.intValue()) * fraction);
    }
}
