package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ralnenex.handsfreetime.EasyHours;
import com.ralnenex.handsfreetime.job.GpsDozeReceiver;
import com.ralnenex.handsfreetime.job.MarshmallowGpsDozeReceiver;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

public class AppModule {
    final EasyHours app;


    public AppModule(EasyHours app) {

        this.app = app;
    }

    /**
     * Bound to the main looper, so work posted through this handler runs on the UI thread.
     */
    @Singleton
    public static Handler provideMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Singleton
    public static mx provideAnswers() {
        mx answers = mx.c();
        return answers;
    }

    @Singleton
    public static Analytics provideAnalytics(mx answers) {
        return new Analytics(answers);
    }

    @Singleton
    public static bdf.a provideConverterFactory() {
        bdq factory = bdq.a();
        return (bdf.a) factory;
    }

    @Singleton
    public static ayg provideOkHttpClient() {
        ayg client = new ayg.a().a(TimeUnit.SECONDS).b(TimeUnit.SECONDS).b().a().c().d();
        return client;
    }

    @Singleton
    public static GeocodeService provideMapApi(ayg client, bdf.a converterFactory) {
        // Requests go to the Google Maps web API host, using the shared HTTP client and converter
        // factory.
        Object api = new bdn.a().a(client).a(converterFactory).a("https://maps.googleapis.com").a().a(GeocodeService.class);
        return (GeocodeService) api;
    }


    @Singleton
    public static NotificationHelper provideNotificationHelper(NotificationManager notificationManager, BusRegistrar dispatcher, DatabaseHelper dbHelper) {
        NotificationHelper helper = new NotificationHelper(notificationManager, dispatcher, dbHelper);
        // Registered before it is returned, so the helper receives dispatched events from the
        // start.
        dispatcher.register(helper);
        return helper;
    }

    /**
     * Each call builds a new BusRegistrar on the given Scheduler.
     */
    public static BusRegistrar provideDispatcher(Scheduler handler) {
        return new BusRegistrar(handler);
    }

    @Singleton
    public static GpsDozeReceiver provideGpsDozeReceiver(Context context) {
        GpsDozeReceiver reciever;
        // Doze arrived in API 23, so only devices at that level or higher get the Marshmallow
        // receiver.
        if (Build.VERSION.SDK_INT >= 23) {
            reciever = new MarshmallowGpsDozeReceiver(context);
        } else {
            reciever = new GpsDozeReceiver();
        }

        return reciever;
    }

    @Singleton
    public static Scheduler provideScheduler(Handler handler) {
        return (Scheduler)(new HandlerObserver(handler));
    }





}
