/*
 * Concrete JobUpdatedEvent that only forwards the given id to its superclass.
 */
package unnamed;

public final class JobUpdatedEventImpl extends JobUpdatedEvent {
	public JobUpdatedEventImpl(long id) {
		super(id);
	}
}
