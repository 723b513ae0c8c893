/*
 * On a click, passes the captured activity and a bundle built from the row view to the holder's
 * click callback. The adapter attaches this listener only when that callback is non-null.
 */
package unnamed;

import android.view.View;

import com.ralnenex.handsfreetime.model.JobActivity;

final class TimeViewClickListener implements View.OnClickListener
{
	@Override public final void onClick(View view)
	{
		this.holder.clickListener.invoke(this.activity, RevealAnimationKt.makeDefaultBundle(this.holder.itemView));
	}

	TimeViewClickListener(JobActivity activity, JobActivityTimeViewHolder holder, JobActivity otherActivity)
	{
		this.activity = activity;
		this.holder = holder;
		this.otherActivity = otherActivity;
	}

	final JobActivity activity;
	final JobActivityTimeViewHolder holder;
	final JobActivity otherActivity;
}
