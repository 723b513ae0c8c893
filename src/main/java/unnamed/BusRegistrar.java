package unnamed;

import android.app.Activity;

import com.squareup.otto.Bus;

/**
 * One user's handle on the shared bus: posts on it, and keeps the subscriber it registered so
 * that unregister() and onActivityPaused() can take it off again. As an activity's
 * lifecycleCallbacks it registers the activity on resume and unregisters it on pause.
 */
public class BusRegistrar implements LifecycleCallbacks {
    private final Bus bus;
    private Object subscriber;

    public BusRegistrar(Bus bus) {
        this.bus = bus;
    }

    public void register(Object subscriber) {
        this.subscriber = subscriber;
        bus.register(subscriber);
    }

    /** Unregisters the subscriber registered last, if it is still registered. */
    public void unregister() {
        if (subscriber != null) {
            unregister(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber == this.subscriber) {
            this.subscriber = null;
        }
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        register(activity);
    }

    @Override
    public void onActivityPaused() {
        unregister();
    }
}
