/*
 * Forwards a click on a group row to the group callback held by the row's view holder, passing the
 * group captured when the listener was made.
 */
package unnamed;

import android.view.View;

final class GroupClickListener implements View.OnClickListener
{
	@Override public final void onClick(View view)
	{
		JobActivityGroupViewHolder.getPredicate(holder).invoke(group);
	}

	GroupClickListener(JobActivityGroup group, JobActivityGroupViewHolder holder, JobActivityGroup otherGroup, int index)
	{
		this.group = group;
		this.holder = holder;
		this.otherGroup = otherGroup;
		this.index = index;
	}

	final JobActivityGroup group;
	final JobActivityGroupViewHolder holder;
	final JobActivityGroup otherGroup;
	final int index;
}
