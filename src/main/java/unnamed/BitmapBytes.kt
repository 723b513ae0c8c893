package unnamed

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * The bitmap as PNG bytes, the form a contact chip keeps its photo in.
 */
fun bitmapToBytes(bitmap: Bitmap): ByteArray {
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    return out.toByteArray()
}
