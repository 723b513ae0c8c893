/*
 * Callback told when a list item moves from one index to another.
 */
package unnamed;

public interface ItemMoveListener {

    void onItemMoved(int from, int to);
}
