/*
 * Immutable holder that wraps a single long in a public final field.
 */
package unnamed;

public final class LongValue {
   
   public final long value;
   
   public LongValue(long value) { this.value = value; }
}
