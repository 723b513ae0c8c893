/*
 * Small text utilities: wrapping strings in a SpannableString, tinting a whole string with a
 * foreground color span, replacing characters unsafe in file names with underscores, and parsing
 * HTML with the overload that fits the API level.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import kotlin.text.Regex;

public final class TextHelper {
  public static final SpannableString newSpannable(String text) {
    SpannableString spannable = new SpannableString((CharSequence) text);
    return spannable;
  }

  /**
   * The int goes straight into ForegroundColorSpan, so it must be a resolved color value rather
   * than a resource id.
   */
  public static final SpannableString colorSpannable(String text, int colorResId) {
    int length = text.length();
    SpannableString spannable = newSpannable(text);
    spannable = applyColorSpan(spannable, colorResId, length);
    return spannable;
  }

  public static final SpannableString applyColorSpan(SpannableString spannable, int colorResId, int endIndex) {
    spannable.setSpan(new ForegroundColorSpan(colorResId), 0, endIndex, 33);
    return spannable;
  }

  public static final String sanitizeFileName(String fileName) {
    // Matches any one of | ? * < " : > + [ ] / and the single quote; for example, "a/b:c" becomes
    // "a_b_c".
    Regex invalidCharacters = new Regex("[|\\?*<\":>+\\[\\]/']");
    String sanitized = invalidCharacters.replace((CharSequence) fileName, "_");
    return sanitized;
  }

  @SuppressLint({"NewApi"})
  public static final Spanned fromHtml(String html) {
    Spanned spanned;
    // API 24 added the two-argument overload; older devices fall back to the one-argument form.
    if (Build.VERSION.SDK_INT >= 24) {
      spanned = Html.fromHtml(html, 0);
    } else {
      spanned = Html.fromHtml(html);
    }

    return spanned;
  }
}
