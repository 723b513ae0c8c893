package unnamed;

import android.text.TextUtils;

public final class NullSafeText {
  /**
   * Handle null CharSequence args before passing the args to TextUtils.equals.
   * Null CharSequence args are treated as empty strings in the equality check.
   * Use this method if you want to treat null CharSequence args as empty strings
   * in the equality check. Otherwise, use TextUtils.equals.
   */
  public static boolean equalsNullSafe(CharSequence a, CharSequence b) {
    // Example: (null, "") is true, (null, null) is true, and (null, "a") is false.
    return TextUtils.equals(a != null ? a : (CharSequence) "", b != null ? b : (CharSequence) "");
  }

  /**
   * Sole instance; equalsNullSafe is static and does not need it.
   */
  public static final NullSafeText INSTANCE;

  private NullSafeText() {
  }

  static {
    INSTANCE = new NullSafeText();
  }
}
