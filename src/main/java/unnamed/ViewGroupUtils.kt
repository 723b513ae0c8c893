package unnamed

import android.view.View
import android.view.ViewGroup

/**
 * Helpers over the children of a ViewGroup.
 */
object ViewGroupUtils {
    /** The direct children, in layout order. */
    @JvmStatic
    fun children(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }

    /** Every view below the group, depth first: each child, then its own descendants. */
    @JvmStatic
    fun getAllChildren(group: ViewGroup): List<View> =
            children(group).flatMap { child -> listOf(child) + if (child is ViewGroup) getAllChildren(child) else emptyList() }

    /** The first child, which in a DrawerLayout is the content; null when there is none. */
    @JvmStatic
    fun getTopChild(group: ViewGroup): View? = if (group.childCount > 0) group.getChildAt(0) else null
}
