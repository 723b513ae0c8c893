package com.ralnenex.handsfreetime;

import android.os.Handler;

import unnamed.Function0;
import unnamed.Lambda;

final class HandlerFactory extends Lambda implements Function0
{
    public static final HandlerFactory INSTANCE;

    @Override
    public final Object a()
    {
        // The no-argument Handler binds to the looper of the thread that first calls
        // getMainHandler.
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
