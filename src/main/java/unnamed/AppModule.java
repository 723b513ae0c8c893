/*
 * Supplies the app-wide objects: a main-thread Handler, the Answers instance with an Analytics
 * wrapper, an OkHttpClient, a Moshi converter factory, a Retrofit GeocodeService built from those
 * two, a NotificationHelper, a BusRegistrar, a GpsDozeReceiver chosen by Android version, and a
 * Bus. The only instance state is the EasyHours app given to the constructor. Every provider is
 * static and builds from its parameters. The parameter types chain them: the Handler goes into the
 * Bus, the Bus into the BusRegistrar, and the BusRegistrar subscribes the NotificationHelper.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.crashlytics.android.answers.Answers;
import com.ralnenex.handsfreetime.EasyHours;
import com.ralnenex.handsfreetime.job.GpsDozeReceiver;
import com.ralnenex.handsfreetime.job.MarshmallowGpsDozeReceiver;
import com.squareup.otto.Bus;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class AppModule {
    /**
     * BackupManagerFactory reads this directly to build a BackupManager.
     */
    final EasyHours app;


    public AppModule(EasyHours app) {

        this.app = app;
    }

    @Singleton
    public static Handler provideMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Singleton
    public static Answers provideAnswers() {
        Answers answers = Answers.getInstance();
        return answers;
    }

    @Singleton
    public static Analytics provideAnalytics(Answers answers) {
        return new Analytics(answers);
    }

    @Singleton
    public static Converter.Factory provideConverterFactory() {
        MoshiConverterFactory factory = MoshiConverterFactory.create();
        return (Converter.Factory) factory;
    }

    @Singleton
    public static OkHttpClient provideOkHttpClient() {
        // Sets 30-second connect and read timeouts. Redirects are followed, including between HTTP
        // and HTTPS, and failed connections are retried.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(true).build();
        return client;
    }

    @Singleton
    public static GeocodeService provideMapApi(Context context, OkHttpClient client, Converter.Factory converterFactory) {
        // Requests go to the Google Maps web API host, using the shared HTTP client and converter
        // factory.
        // The "geocodeBaseUrl" setting (default SharedPreferences) may name another host.
        Object api = new Retrofit.Builder().client(client).addConverterFactory(converterFactory).baseUrl(PreferenceManager.getDefaultSharedPreferences(context).getString("geocodeBaseUrl", "https://maps.googleapis.com")).build().create(GeocodeService.class);
        return (GeocodeService) api;
    }


    @Singleton
    public static NotificationHelper provideNotificationHelper(NotificationManager notificationManager, BusRegistrar dispatcher, AppSettings dbHelper) {
        NotificationHelper helper = new NotificationHelper(notificationManager, dispatcher, dbHelper);
        // The helper is registered with the dispatcher before it is returned, so it is already
        // subscribed when it enters the graph.
        dispatcher.register(helper);
        return helper;
    }

    /**
     * Each call builds a new BusRegistrar on the given Bus.
     */
    public static BusRegistrar provideDispatcher(Bus handler) {
        return new BusRegistrar(handler);
    }

    @Singleton
    public static GpsDozeReceiver provideGpsDozeReceiver(Context context) {
        GpsDozeReceiver reciever;
        // API 23 is Android 6.0, where Doze mode arrived. Older versions get the plain receiver,
        // which is built without a Context.
        if (Build.VERSION.SDK_INT >= 23) {
            reciever = new MarshmallowGpsDozeReceiver(context);
        } else {
            reciever = new GpsDozeReceiver();
        }

        return reciever;
    }

    @Singleton
    public static Bus provideScheduler(Handler handler) {
        // Wraps the given Handler in a HandlerObserver and hands it out as the Bus.
        return (Bus)(new HandlerObserver(handler));
    }





}
