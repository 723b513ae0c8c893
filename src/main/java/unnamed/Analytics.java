package unnamed;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Map;

import javax.inject.Singleton;

/**
 * The app's analytics: each call builds one custom event, named by its action, and logs it through
 * the Answers tracker and into the Crashlytics log. Null keys and values are left out.
 */
@Singleton
public final class Analytics {
    public final Answers tracker;

    public Analytics(Answers tracker) {
        this.tracker = tracker;
    }

    /** A screen being shown; the event is named by the screen. */
    public final void trackScreen(String screenName) {
        send(new CustomEvent(screenName));
    }

    public final void trackEvent(String screenName, String action, String key, Object value) {
        CustomEvent event = new CustomEvent(action).putCustomAttribute("screenName", screenName);
        send(put(event, key, value));
    }

    public final void trackEvent(String screenName, String action, Map<String, ?> attributes) {
        send(putAll(new CustomEvent(action).putCustomAttribute("screenName", screenName), attributes));
    }

    public final void track(String category, String action, Map<String, ?> attributes) {
        send(putAll(new CustomEvent(action).putCustomAttribute("category", category), attributes));
    }

    public final void trackWithParam(String category, String action, String key, Object value) {
        send(put(new CustomEvent(action).putCustomAttribute("category", category), key, value));
    }

    private static CustomEvent putAll(CustomEvent event, Map<String, ?> attributes) {
        if (attributes != null) {
            for (Map.Entry<String, ?> entry : attributes.entrySet()) {
                put(event, entry.getKey(), entry.getValue());
            }
        }
        return event;
    }

    /** Numbers stay numbers; any other value is sent as its text. */
    private static CustomEvent put(CustomEvent event, String key, Object value) {
        if (key != null && value != null) {
            if (value instanceof Number) {
                event.putCustomAttribute(key, (Number) value);
            } else {
                event.putCustomAttribute(key, value.toString());
            }
        }
        return event;
    }

    private void send(CustomEvent event) {
        tracker.logCustom(event);
        Crashlytics.log(event.toString());
    }
}
