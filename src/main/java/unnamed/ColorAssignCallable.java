package unnamed;

import com.ralnenex.handsfreetime.R;
import com.ralnenex.handsfreetime.model.Job;

import java.util.Iterator;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Goes over all jobs, archived ones included. It fills blank names with the default name and empty
 * colors from R.array.colors, then re-saves every job whose archived value is null.
 */
final class ColorAssignCallable<V> implements Callable {

  final LocationDao dao;

  ColorAssignCallable(LocationDao dao) {
    this.dao = dao;
  }

  @Override
  public final Object call() {
    int[] colors = dao.context.getResources().getIntArray(R.array.colors);
    int colorIndex = 0;

    for (Job job : dao.getJobs(true)) {
      CharSequence charSequence = (CharSequence) job.name;
      boolean update = charSequence == null || StringsKt.isBlank(charSequence);
      if (update) {
        job.name = job.getDisplayName();
      }
      charSequence = (CharSequence) job.color;
      if (charSequence == null || charSequence.length() == 0) {
        // Colors are taken in array order, one per job without a color. When there are more such
        // jobs than entries, the order starts again from the first entry.
        job.color = ColorUtils.toHexString(colors[colorIndex % colors.length]);
        colorIndex++;
        update = true;
      }
      if (update) {
        dao.db.update2(job);
      }
    }
    // Re-saving writes the archived value held by the Job, replacing the null in the row.
    Iterator<Job> iterator = LocationDao.findJobsWithoutArchivedFlag(dao).iterator();
    while (iterator.hasNext()) {
      dao.db.update2(iterator.next());
    }

    return Unit.INSTANCE;
  }

}
