/*
 * An event for a changed job, with optional start, end and ActivityAction.ActionType details.
 * SimpleJobUpdatedEvent extends it.
 */
package unnamed;

public class JobUpdatedEvent {
    public final long id;
    public final Long start;
    public final Long end;
    public final ActivityAction.ActionType actionType;

    public JobUpdatedEvent(long id) {
        // The id-only form leaves start, end and actionType null.
        this(id, null, null, null);
    }

    public JobUpdatedEvent(long id, Long start, Long end, ActivityAction.ActionType actionType) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.actionType = actionType;
    }

    @Override
    public String toString() {
        return "JobUpdatedEvent(id=" + this.id + ", start=" + this.start + ", end=" + this.end + ", actionType=" + this.actionType + ")";
    }

}
