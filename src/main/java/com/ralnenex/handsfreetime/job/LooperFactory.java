/*
 * Serves as the lazy initializer for the detection service's handler looper. invoke starts a new
 * HandlerThread at priority 10 and returns its looper, which getLooper waits for after start.
 */
package com.ralnenex.handsfreetime.job;

import android.os.HandlerThread;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LooperFactory extends Lambda<Looper> implements Function0<Looper> {
    public static final LooperFactory INSTANCE = new LooperFactory();

    LooperFactory() {
        super(0);
    }

    @Override
    public final Looper invoke() {
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", 10);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        return looper;
    }
}
