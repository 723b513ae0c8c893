/*
 * Contract for returning the job activities that fall within a given time range.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.JobActivity;

import java.util.Set;

interface ActivityQuery {
    Set<JobActivity> queryActivities(long startTime, long endTime);
}
