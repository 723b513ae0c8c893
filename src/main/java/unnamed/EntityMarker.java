package unnamed;

/**
 * Adds no members of its own to Entity.
 */
public interface EntityMarker extends Entity {
}
