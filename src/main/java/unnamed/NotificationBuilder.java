/*
 * Builds the ongoing notification shown while the service runs. It goes on the service channel,
 * shows the app name and a service text, and counts up from the moment it is built. Tapping it
 * opens the app's view intent, which carries the message id as an extra. The builder is returned
 * unbuilt, so callers can still change it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnenex.handsfreetime.R;

public final class NotificationBuilder {

    public static NotificationCompat.Builder buildNotification(Context context, int messageId) {
        // The channel id comes from the shared notification constants, so it must match a channel
        // created elsewhere before this notification is posted.
        NotificationCompat.Builder receiver = new NotificationCompat.Builder(context, NotificationHelper.NotificationConstants.getServiceChannelId());

        Intent extended = Intents.viewApp(context);
        Intent intent = extended.putExtra(NotificationHelper.NotificationConstants.getMessagingIdExtra(), messageId);
        // With request code 0, a matching existing PendingIntent is reused and its extras are updated.
        // Extras do not make intents distinct.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Priority -1 is the low priority level. setWhen with the current time and
        // setUsesChronometer together make the notification show time elapsed since this call.
        // setOngoing keeps the user from swiping it away.
        NotificationCompat.Builder notification = receiver.setContentIntent(pending).setSmallIcon(R.drawable.notification_small_icon).setPriority(-1).setColor(ThemeUtils.resolveThemeColor(context, R.attr.actionColor, R.color.actionColor)).setContentTitle((CharSequence) context.getString(R.string.appName)).setContentText((CharSequence) context.getString(R.string.service)).setOngoing(true).setCategory("service").setWhen(System.currentTimeMillis()).setUsesChronometer(true);
        return notification;
    }
}
