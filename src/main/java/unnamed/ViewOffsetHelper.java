/*
 * Keeps a view shifted by top and left offsets relative to the position recorded at its last
 * layout; captureLayout must run after each layout pass to record that position, and setTopOffset
 * stores and applies a new value only when it differs.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewOffsetHelper {
  private final View view;
  public int layoutTop;
  public int leftOffset;
  private int layoutLeft;
  public int topOffset;

  public final void captureLayout() {
    this.layoutTop = this.view.getTop();
    this.layoutLeft = this.view.getLeft();
    this.applyOffsets();
  }

  public final void applyOffsets() {
    // Moves the view by the desired offset minus its current displacement; for example, with
    // layoutTop 100, a current top of 110 and topOffset 30, the view shifts by 20 to reach 130.
    ViewCompat.offsetTopAndBottom(this.view, this.topOffset - (this.view.getTop() - this.layoutTop));
    ViewCompat.offsetLeftAndRight(this.view, this.leftOffset - (this.view.getLeft() - this.layoutLeft));
  }

  public final boolean setTopOffset(int offset) {
    boolean changed = false;
    if (this.topOffset != offset) {
      this.topOffset = offset;
      this.applyOffsets();
      changed = true;
    }

    return changed;
  }

  public ViewOffsetHelper(View view) {
    this.view = view;
  }
}
