/*
 * Click handler bound to one row that calls the holder's listener with the row's EmptyDuration and
 * a bundle from makeDefaultBundle.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.functions.Function2;

final class EmptyItemClickListener implements View.OnClickListener {
	final EmptyViewHolder holder;
	final EmptyDuration duration;

	@Override
	public final void onClick(View v) {
		// The listener is read at click time through the holder.
		Function2 listener = EmptyViewHolder.getListener(holder);
		EmptyDuration duration = this.duration;
		View view = holder.itemView;
		listener.invoke(duration, RevealAnimationKt.makeDefaultBundle(view));
	}

	EmptyItemClickListener(EmptyViewHolder holder, EmptyDuration duration) {
		this.holder = holder;
		this.duration = duration;
	}
}
