/*
 * Holds one immutable Speed value, either SLOW or FAST.
 */
package unnamed;

public final class SpeedOption {
  public final Speed speed;

  public SpeedOption(Speed speed) {
    this.speed = speed;
  }

  public enum Speed {
    SLOW,
    FAST,
  }
}
