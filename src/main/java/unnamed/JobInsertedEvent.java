/*
 * An immutable event carrying the id of an inserted job, printable through toString.
 */
package unnamed;

public final class JobInsertedEvent {
    public final long id;

    public JobInsertedEvent(long id) {
        this.id = id;
    }

    @Override
    public final String toString() {
        return "JobInsertedEvent(id=" + this.id + ')';
    }
}
