/*
 * Wraps a single row view for a RecyclerView, keeping its parent group.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class ChoiceViewHolder(
        private val group: ViewGroup?,
        view: View
) : RecyclerView.ViewHolder(view)
