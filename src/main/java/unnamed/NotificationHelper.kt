/*
 * Builds app notifications and sends them through the event bus instead of showing them directly.
 * postNotification wraps a notification in a NotificationEvent; deadNotificationAvailable,
 * subscribed to Otto's DeadEvent, shows it only when no other subscriber handled the event and
 * notifications are enabled. buildNotification turns LED, vibration and sound on according to the
 * preferences at build time, and createChannel makes the Android 8+ channel once per id.
 * showNotification chains building and posting.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.ralnenex.handsfreetime.R
import com.squareup.otto.DeadEvent
import com.squareup.otto.Subscribe
import javax.inject.Inject

class NotificationHelper @Inject constructor(
        val notificationManager: NotificationManager,
        private val eventBus: BusRegistrar,
        private val preferences: AppSettings) {

    companion object NotificationConstants {
        /**
         * In Android's pattern format: wait 300 ms, vibrate 200, pause 300, vibrate 200.
         */
        val vibrationPattern = longArrayOf(300, 200, 300, 200)
        val alarmChannelId = "alarmChannelId"
        val serviceChannelId = "serviceChannelId"

        /**
         * Intent extra key under which the notification's reference is put on the launch intent.
         */
        val messagingIdExtra = "com.ralnenex.handsfreetime.Messaging.ID"
        val notificationLimit = 10
    }

    /**
     * Shows notification events that nobody else handled.
     */
    @Subscribe
    fun deadNotificationAvailable(busEvent: DeadEvent) {
        // DeadEvent wraps whatever event went unhandled, so its type is checked first; toInt keeps
        // only the low 32 bits of the Long id.
        if (preferences.isNotificationsEnabled && busEvent.event is NotificationEvent) {
            (busEvent.event as NotificationEvent).run { notificationManager.notify(id.toInt(), notification) }
        }
    }

    /**
     * reference is both the PendingIntent request code and, via postNotification, the notification
     * id, so posting the same reference again replaces the earlier notification.
     */
    fun showNotification(context: Context, activity: Intent? = null, reference: Int, title: CharSequence, date: Long) {
        buildNotification(context, reference)
                .setContentText(title)
                .setTicker(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(title))
                .setWhen(date)
                .let {
                    // Replaces the default content intent set in buildNotification with the given
                    // activity, or the default app intent if none is given.
                    it.setContentIntent(PendingIntent.getActivity(context, reference,
                            activity ?: Intents.viewApp(context).putExtra(messagingIdExtra, reference), 0))
                    // Posting goes through the bus, so the notification only appears if it reaches
                    // deadNotificationAvailable.
                    postNotification(reference.toLong(), title, it.build())
                }
    }

    fun buildNotification(context: Context, reference: Int): NotificationCompat.Builder {
        // On Android 8+ a notification on a channel that does not exist is not shown, so
        // createChannel must have run for this id first.
        return NotificationCompat.Builder(context, alarmChannelId)
                .setContentIntent(PendingIntent.getActivity(context, reference, Intents.viewApp(context).putExtra(messagingIdExtra, reference), 0))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(ThemeUtils.resolveThemeColor(context, R.attr.actionColor, R.color.actionColor))
                .setContentTitle(context.resources.getString(R.string.appName))
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_ALARM)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .apply {
                    // Preferences are read once here, so later changes do not affect builders
                    // already made.
                    if (preferences.isLedEnabled) {
                        setLights(ThemeUtils.resolveThemeColor(context, R.attr.ledColor, R.color.actionColor), // light color
                                500, // light on duration in ms
                                2000) // light off duration in ms
                    }
                    if (preferences.isVibrationEnabled) {
                        setVibrate(vibrationPattern)
                    }
                    if (preferences.isSoundEnabled) {
                        setSound(context.getResourceUri(R.raw.chimey))
                    }
                }
    }

    fun postNotification(reference: Long, title: CharSequence, notification: Notification) =
            eventBus.post(NotificationEvent(reference, title, notification))

    fun createChannel(context: Context, channelId: String, name: String, importance: Int, ledColor: Int, vibrationPattern: LongArray, soundResourceId: Int) {
        if (Build.VERSION.SDK_INT >= 26) {
            // An existing channel is left as it is, so changed preferences or arguments are not
            // applied to it.
            notificationManager.notificationChannels.firstOrNull { it.id == channelId } ?: run {
                NotificationChannel(channelId, name, importance).apply {
                    // Color.TRANSPARENT turns the lights off whatever the preference says.
                    enableLights((ledColor != Color.TRANSPARENT) && preferences.isLedEnabled)
                    lightColor = ledColor
                    enableVibration(!vibrationPattern.isEmpty() && preferences.isVibrationEnabled)
                    // An empty pattern leaves the channel's default vibration pattern.
                    if (!vibrationPattern.isEmpty()) this.vibrationPattern = vibrationPattern
                    // A resource id of 0 leaves the channel's default sound.
                    if (soundResourceId != 0) {
                        setSound(context.getResourceUri(soundResourceId),
                                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build()
                        )
                    }
                }.let {
                    notificationManager.createNotificationChannel(it)
                }
            }
        }
    }
}
