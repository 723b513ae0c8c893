/*
 * Immutable event holding a millisecond timestamp; DatabaseReplacer posts one after an import's
 * copy completes.
 */
package unnamed;

public final class SyncEvent {
   
   private final long timeMillis;
   
   public SyncEvent(long time) {
      this.timeMillis = time;
   }
}
