/*
 * Singleton HTML dashboard, built through constructor injection, that takes the base summary map
 * and adds three table column-span counts chosen from the shareData share-amount and share-times
 * flags.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class DashboardTableA extends HtmlDashboard {
    @Inject
    public DashboardTableA(Context context, AppCache repository, AppSettings settings, RelativeDateFormatter preferences) {
        super(context, repository, settings, preferences);
    }

    @Override
    protected final Map<String, Object> buildSummaryMap(Set<? extends ActivityPager> workJournalItems) {
        Map<String, Object> superResult = super.buildSummaryMap(workJournalItems);
        // colspan is 7 when either flag is on and 5 otherwise. notecolspan grows from 3 to 5 with
        // share-times, and notecolspanend grows from 3 to 5 with share-amount. For example, amount
        // on and times off gives 7, 3 and 5. These puts replace any same keys that the base map
        // already holds.
        superResult.put("colspan", (shareData.getShareAmount() ? 2 : (shareData.getShareTimes() ? 2 : 0)) + 5);
        superResult.put("notecolspan", (shareData.getShareTimes() ? 2 : 0) + 3);
        superResult.put("notecolspanend", (shareData.getShareAmount() ? 2 : 0) + 3);
        return superResult;
    }
}
