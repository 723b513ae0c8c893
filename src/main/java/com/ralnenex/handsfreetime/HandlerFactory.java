/*
 * Supplies, as a Kotlin lazy initializer, a new Handler bound to the Looper of whichever thread
 * first invokes it.
 */
package com.ralnenex.handsfreetime;

import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HandlerFactory extends Lambda implements Function0
{
    public static final HandlerFactory INSTANCE;

    @Override
    public final Object invoke()
    {
        return new Handler();
    }

    private HandlerFactory()
    {
        super(0);
    }

    static
    {
        INSTANCE = new HandlerFactory();
    }
}
