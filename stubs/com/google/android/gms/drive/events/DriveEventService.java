// Stand-in for Play services Drive's DriveEventService: the android.app.Service base class that
// receives Drive events; not the library. The app folder client starts the app's subclass (the
// service whose intent-filter has ACTION_HANDLE_EVENT) with the event in the intent's extras; the
// event is handed to onChange or onCompletion on the main thread, and the service stops itself a
// minute after its last event.
package com.google.android.gms.drive.events;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class DriveEventService extends Service {
    public static final String ACTION_HANDLE_EVENT = "com.google.android.gms.drive.events.HANDLE_EVENT";
    private static final String EVENT_TYPE = "eventType";
    private static final int TYPE_CHANGE = 1;
    private static final int TYPE_COMPLETION = 2;
    private static final long IDLE_MILLIS = 60_000L;

    public void onChange(ChangeEvent event) {
    }

    public void onCompletion(CompletionEvent event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent != null && ACTION_HANDLE_EVENT.equals(intent.getAction()) ? intent.getExtras() : null;
        try {
            if (extras != null && extras.getInt(EVENT_TYPE) == TYPE_CHANGE) {
                onChange(ChangeEvent.readFrom(extras));
            } else if (extras != null && extras.getInt(EVENT_TYPE) == TYPE_COMPLETION) {
                onCompletion(CompletionEvent.readFrom(extras));
            }
        } finally {
            new Handler(Looper.getMainLooper()).postDelayed(() -> stopSelf(startId), IDLE_MILLIS);
        }
        return START_NOT_STICKY;
    }

    /** Sends the event to the app's event service, if the manifest declares one. */
    public static void deliver(Context context, ChangeEvent event) {
        Intent intent = new Intent(ACTION_HANDLE_EVENT).putExtra(EVENT_TYPE, TYPE_CHANGE);
        Bundle extras = new Bundle();
        event.writeTo(extras);
        start(context, intent.putExtras(extras));
    }

    /** Sends the event to the app's event service, if the manifest declares one. */
    public static void deliver(Context context, CompletionEvent event) {
        Intent intent = new Intent(ACTION_HANDLE_EVENT).putExtra(EVENT_TYPE, TYPE_COMPLETION);
        Bundle extras = new Bundle();
        event.writeTo(extras);
        start(context, intent.putExtras(extras));
    }

    private static void start(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) return;
        intent.setClassName(context, services.get(0).serviceInfo.name);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            // Android 8+ refuses to start a service of an app in the background; the event is lost
            Log.w("DriveEventService", "cannot deliver " + intent.getExtras(), e);
        }
    }
}
