/*
 * Supplies a bitmap for each recipient chip: a fixed app icon for the feedback address, otherwise
 * the contact's photo thumbnail or a coloured circle with the name's initial. getIcon works out a
 * cache key and calls decodeOrDrawAvatar only on a miss, storing the result, so each key's bitmap
 * is built once for this singleton's lifetime.
 */
package unnamed

import android.Manifest.permission.READ_CONTACTS
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.util.LruCache

import com.ralnenex.handsfreetime.R

import java.io.BufferedInputStream
import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AvatarIconProvider @Inject constructor(private val context: Context) {

	/**
	 * Memory cache of avatar bitmaps, sized in kilobytes.
	 */
	private val memoryCache: LruCache<Any, Bitmap> by lazy {
		// The budget is 1/64 of the heap limit in kilobytes, the same unit sizeOf uses; a 256 MB
		// limit gives 262144 KB / 64 = 4096 KB.
		val memoryClassBytes = Runtime.getRuntime().maxMemory()
		val cacheSize = (memoryClassBytes / 1024L).toInt() / 64

		object : LruCache<Any, Bitmap>(cacheSize) {
			override fun sizeOf(key: Any, value: Bitmap): Int {
				return value.byteCount / 1024
			}
		}
	}

	fun getIcon(context: Context, info: com.android.ex.chips.RecipientEntry): Bitmap? {
		//Check hardcoded icon
		val icon: Bitmap?
		if (context.getString(R.string.feedbackEmail)  == info.destination || context.getString(R.string.feedbackEmail) == info.displayName) {
			icon = (ContextCompat.getDrawable(context, R.drawable.notification_small_icon) as BitmapDrawable).bitmap
		} else {
			val name = info.displayName ?: info.destination
			// The key is the photo URI, else the initial, so contacts without a photo who share an
			// initial share one drawn bitmap. A blank name with no photo gives a null key, and the
			// icon is then null.
			val iconId: Any? = info.photoThumbnailUri ?: name.getInitial()
			icon = iconId?.run {
				memoryCache[iconId] ?: decodeOrDrawAvatar(context, info.photoThumbnailUri, name).also { memoryCache.put(iconId, it) }
			}
		}
		return icon
	}

	companion object {
		/**
		 * Null or blank text gives null; otherwise the result is the first non-space character in
		 * upper case, so "  anna" gives "A".
		 */
		private fun String?.getInitial() = (this ?: "").trim().let { s -> if (s.isNotEmpty()) s[0].uppercaseChar().toString() else null }

		private fun decodeOrDrawAvatar(context: Context, photoUri: Uri?, name: String?): Bitmap {
			//Try to decode image
			//Try to obtain person avatar with permission READ_CONTACTS
			val decodedPhoto = if (photoUri != null && context.hasPermissions(READ_CONTACTS)) {
				try {
					BufferedInputStream(context.contentResolver.openInputStream(photoUri)).use { BitmapFactory.decodeStream(it) }
				} catch (e: IOException) {
					null
				} catch (e: SecurityException) {
					null
				}
			} else {
				null
			}

			//If failed, draw something
			return decodedPhoto ?: run {
				val initial = name.getInitial()
				val size = context.resources.getDimensionPixelSize(R.dimen.dropdownitem_icon_width)
				val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

				val canvas = Canvas()
				canvas.setBitmap(bmp)
				val paint = Paint()

				paint.color = ThemeUtils.resolveThemeColor(context, R.attr.navDrawerColorAccent, R.color.actionColor)
				paint.isAntiAlias = true
				canvas.drawCircle((size / 2).toFloat(), (size / 2).toFloat(), (Math.min(size, size) / 2).toFloat(), paint)

				paint.color = ContextCompat.getColor(context, R.color.light_color)
				val textBounds = Rect()
				paint.textSize = size / 1.5f
				// textBounds centres the initial: x is (size - glyph width) / 2 and the baseline y
				// is (size + glyph height) / 2. With size 40 and a glyph box spanning 0..20 across
				// and -20..0 down, x is 10 and y is 30.
				paint.getTextBounds(initial, 0, initial?.length?: 0, textBounds)

				// Draw the text in the center of the circle
				canvas.drawText(initial, 0, initial?.length?: 0,
						(0 + (size + textBounds.left - textBounds.right) / 2).toFloat(),
						(0 + (size + textBounds.bottom - textBounds.top) / 2).toFloat(),
						paint)

				// Return the avatar Bitmap
				bmp
			}
		}
	}
}
