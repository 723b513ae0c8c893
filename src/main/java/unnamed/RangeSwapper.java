/*
 * Swaps the text of two non-overlapping, half-open ranges inside a StringBuilder in place and
 * returns the same builder.
 */
package unnamed;

import java.util.Arrays;
import java.util.Locale;

public final class RangeSwapper {
  public static final StringBuilder swapRanges(StringBuilder builder, int oneStart, int oneEnd, int twoStart, int twoEnd) {
    // Ranges that share a start or share an end skip the overlap check and the swap, so the
    // builder comes back unchanged.
    boolean shouldSwap = oneStart != twoStart && oneEnd != twoEnd;

    if (shouldSwap && oneStart < twoEnd && twoStart < oneEnd) {
      Locale locale = Locale.US;
      String format = "Range (%d,%d) overlaps (%d,%d) in %s";
      Object[] args = new Object[]{oneStart, oneEnd, twoStart, twoEnd, builder};
      String message = String.format(locale, format, Arrays.copyOf(args, args.length));
      throw new IllegalArgumentException(message);
    } else {
      if (shouldSwap) {
        String firstText = builder.substring(oneStart, oneEnd);
        String secondText = builder.substring(twoStart, twoEnd);
        int secondLength = secondText.length();
        int textLengthDifference = firstText.length() - secondLength;
        if (oneStart < twoStart) {
          // The later range is deleted first so the earlier indices stay valid. Example: "abcdef"
          // with one=(0,2) and two=(3,6) gives a difference of -1; the deletes leave "c",
          // inserting "def" at 0 gives "defc", and inserting "ab" at 4 gives "defcab".
          builder.delete(twoStart, twoEnd).delete(oneStart, oneEnd).insert(oneStart, secondText).insert(twoStart - textLengthDifference, firstText);
        } else {
          builder.delete(oneStart, oneEnd).delete(twoStart, twoEnd).insert(twoStart, firstText).insert(oneStart + textLengthDifference, secondText);
        }
      }

      return builder;
    }
  }
}
