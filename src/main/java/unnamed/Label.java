/*
 * Wraps a single immutable label string.
 */
package unnamed;

public final class Label {
    public final String label;

    public Label(String str) {
        super();
        this.label = str;
    }
}
