/*
 * A JobUpdatedEvent built from an id only, leaving start, end and actionType null.
 */
package unnamed;

public final class SimpleJobUpdatedEvent extends JobUpdatedEvent {
    public SimpleJobUpdatedEvent(long id) {
        super(id);
    }
}
