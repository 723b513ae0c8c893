/*
 * Holds a job row's snooze buttons in a RecyclerView, together with the callback they share. The
 * constructor looks up each button once by id from itemView, so binding code can attach listeners
 * without repeating the lookups. The snooze listeners in this package invoke callback with the
 * row's job, a delay in milliseconds or null, and a null bundle.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class JobActionsViewHolder extends RecyclerView.ViewHolder {
    /**
     * Invoked with a job, an optional delay in milliseconds and a bundle. The timed snooze
     * listeners pass 15, 30 or 60 minutes, and the plain snooze listener passes null for the
     * delay; all of them pass null for the bundle.
     */
    final Function3<Job, Long, Bundle, Unit> callback;
    final int screenWidth;
    final ImageButton snoozeButton;
    final ImageButton snooze15Button;
    final ImageButton snooze30Button;
    final ImageButton snooze60Button;

    @Override
    public final String toString() {
        return "JobActionsViewHolder:" + getItemId() + '@' + this.getAdapterPosition() + ",old:" + this.getOldPosition() + ",recycle:" + this.isRecyclable();
    }

    public JobActionsViewHolder(View view, Function3<? super Job, ? super Long, ? super Bundle, Unit> action) {
        super(view);
        // The cast only narrows the generic wildcards; the same function object is stored.
        this.callback = (Function3<Job, Long, Bundle, Unit>) action;


        View root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.screenWidth = ThemeUtils.getDefaultColor(root.getContext());

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.snoozeButton = (ImageButton) root.findViewById(R.id.snoozeView);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.snooze15Button = (ImageButton) root.findViewById(R.id.snooze15View);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.snooze30Button = (ImageButton) root.findViewById(R.id.snooze30View);

        root = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(root, "itemView");
        this.snooze60Button = (ImageButton) root.findViewById(R.id.snooze60View);
    }

}
