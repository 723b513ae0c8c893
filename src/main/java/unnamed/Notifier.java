package unnamed;

/**
 * The build flavor's hook, supplied by NotifierImpl. It has no members in use.
 */
public interface Notifier {
}
