package unnamed

import java.util.Date

/**
 * Builds a SyncRecord with Kotlin named and default arguments, which the Java constructor cannot
 * take. The defaults are those of its mask constructor. The callers name the state code `source`
 * and the timestamp `size`; the second argument is the model text.
 */
fun SyncRecord(label: String? = null, model: String? = null, source: Int, detail: String? = null,
               progress: Int = 0, date: Date = Date(), size: Long = -1L) =
        SyncRecord(label, model, source, detail, progress, date, size, 0)
