package unnamed;

/**
 * Adds no members of its own to Identifiable.
 */
public interface EntityMarker extends Identifiable {
}
