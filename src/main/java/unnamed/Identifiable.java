/*
 * Declares the long id accessor that the activity and duration types implement.
 */
package unnamed;

public interface Identifiable {
    long getId();
}
