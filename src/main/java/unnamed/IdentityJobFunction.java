/*
 * Returns its argument unchanged; updateJob passes the shared instance so updateJobWith writes the
 * caller's job as given.
 */
package unnamed;

import com.ralnenex.handsfreetime.model.Job;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdentityJobFunction extends Lambda implements Function1 {

  public static final IdentityJobFunction INSTANCE = new IdentityJobFunction();

  IdentityJobFunction() {
    super(1);
  }

  @Override
  public final Object invoke(Object o) {
    return (Job) o;
  }

}
