/*
 * A drawer entry with an id, an icon resource and a display title, plus a flag that makes a tap
 * close the drawer and navigate after a delay.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationItem implements Identifiable {
	final int id;
	final int iconRes;
	final boolean deferNavigation;
    String title;

    @Override
    public final long getId() {
      return (long)this.id;
    }

    @Override
    public final String toString() {
        String text = this.title;
        return text == null ? "" : text;
    }

    @Override
  	public final int hashCode() {
        String text = this.title;
        return text != null ? text.hashCode() : 0;
   	}

    /**
     * Equality and hashCode use only the title, so items with different ids but the same title are
     * equal; a null title equals only another null title.
     */
    @Override
  	public final boolean equals(Object obj) {
        return obj == (NavigationItem)this ? true : (obj instanceof NavigationItem ? Intrinsics.areEqual((Object)this.title, (Object)((NavigationItem)obj).title) : false);
   	}

	public NavigationItem(int id, String title, int iconRes, boolean deferNavigation) {
        this.id = id;
        this.iconRes = iconRes;
        this.deferNavigation = deferNavigation;
        this.title = title;
  	}

   	public NavigationItem(int id, String title, int iconRes) {
     	this(id, title, iconRes, true);
   	}

}
