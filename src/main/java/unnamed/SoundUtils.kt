/*
 * Extension helpers on Context: reaching the application object, building android.resource URIs
 * for raw resources, playing a sound only when the sound preference is on, and checking runtime
 * permissions.
 */
package unnamed

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.support.annotation.RawRes
import android.support.v4.content.ContextCompat
import com.ralnenex.handsfreetime.EasyHours

val Context.easyHours: EasyHours
    get() = applicationContext as EasyHours

fun Context.getResourceUri(@RawRes resourceId: Int): Uri =
    Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${packageName}/$resourceId")

fun Context.playResource(@RawRes resourceId: Int) = playSound(getResourceUri(resourceId))

/**
 * MediaPlayer.create returns null when it fails, in which case nothing plays.
 */
fun Context.playSound(uri: Uri) = easyHours.component.settings.let { userPrefs ->
    if (userPrefs.isSoundEnabled) {
        // TODO; Cache media player instances
        MediaPlayer.create(applicationContext, uri)
                ?.apply {
                    // Plays at half volume on both channels.
                    setVolume(0.5f, 0.5f)
                    // Free the player once the sound has finished
                    setOnCompletionListener { it?.release() }
                }?.start()
    }
}

/**
 * With no arguments this returns true.
 */
fun allZero(vararg ints: Int) = ints.all { it == 0 }

/**
 * Below API 23 permissions are granted at install, so the result is true; an empty list also gives
 * true.
 */
@TargetApi(23)
fun Context.hasPermissions(vararg permissions: String) =
        (Build.VERSION.SDK_INT < 23) || permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
