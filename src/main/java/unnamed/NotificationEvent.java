/*
 * An immutable event that pairs an Android Notification with its text and an id. getId exposes the
 * id through Identifiable.
 */
package unnamed;

import android.app.Notification;

public final class NotificationEvent implements Identifiable {
    public final long id;
    public final CharSequence text;
    public final Notification notification;

    public NotificationEvent(long id, CharSequence text, Notification notification) {
        super();
        this.id = id;
        this.text = text;
        this.notification = notification;
    }

    @Override
    public final long getId() {
        return this.id;
    }

}
