/*
 * Lets callers read and replace the Job attached to a holder.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

public interface JobHolder extends Holder {
    void setJob(Job job);

    Job getJob();
}
