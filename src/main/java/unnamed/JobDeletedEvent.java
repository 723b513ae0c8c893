/*
 * An immutable event carrying the id of a deleted job, printable through toString.
 */
package unnamed;

public final class JobDeletedEvent {
    public final long id;
    public JobDeletedEvent(long id) {
        this.id = id;
    }

    @Override
    public final String toString() {
        return "JobDeletedEvent(id=" + this.id + ')';
    }
}
