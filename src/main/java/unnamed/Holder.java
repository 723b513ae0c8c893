package unnamed;

/**
 * Marks a list row's item: a Job, or (through JobHolder) an item that carries a job.
 */
public interface Holder {
}
