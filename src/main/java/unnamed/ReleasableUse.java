/*
 * Runs a block on a Releasable and releases it exactly once, whether the block returns or throws.
 * If release fails while an exception is being handled, that failure is swallowed, so the block's
 * exception is the one rethrown.
 */
package unnamed;

import com.google.android.gms.common.api.Releasable;

import kotlin.jvm.functions.Function1;

public final class ReleasableUse {
  public static final <T extends Releasable, R> R useAndRelease(T receiver, Function1<? super T, ? extends R> codeBlock) {
    boolean closed = false;
    try {
      return codeBlock.invoke(receiver);
    } catch (Exception e) {
      closed = true;
      try {
        receiver.release();
      } catch (Exception releaseFailure) {
      }
      throw e;
    } finally {
      if (!closed) {
        receiver.release();
      }
    }
  }
}
