/*
 * Shows entries of a Drive MetadataBuffer as single-choice rows, with text from the supplied
 * formatter and one selected position. Item count follows the buffer and is zero without one, and
 * assigning buffer does not notify the list by itself.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import com.google.android.gms.drive.Metadata
import com.google.android.gms.drive.MetadataBuffer

class SingleChoiceAdapter(
        private val formatter: (Metadata) -> CharSequence
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var buffer: MetadataBuffer? = null

    var selectedPosition = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Out-of-range positions or a missing buffer bind nothing, leaving the row as it was.
        val metadata = if (position < 0 || position >= itemCount || buffer == null) {
            null
        } else {
            buffer!![position]
        }
        if (metadata != null) {
            (holder!!.itemView as TextView).text = formatter.invoke(metadata)
            (holder.itemView as CheckedTextView).isChecked = selectedPosition == position
            // The listener captures the bound position, and notifying both the old and new rows
            // rebinds them so only the new one shows checked.
            holder.itemView.setOnClickListener {
                val prevSelected = selectedPosition
                selectedPosition = position
                notifyItemChanged(prevSelected)
                notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChoiceViewHolder(parent,
                LayoutInflater.from(parent?.context)
                        .inflate(android.R.layout.simple_list_item_single_choice, parent, false))
    }

    override fun getItemCount(): Int {
        return buffer?.count ?: 0
    }
}
