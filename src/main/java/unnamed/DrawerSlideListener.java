/*
 * Keeps the drawer layout's top child shifted sideways in step with the drawer, and keeps the
 * controller's drawerOpen and drawerClosing flags in line with the drawer's motion. Slide and open
 * callbacks hide the soft keyboard. Each callback that moves the child shifts it by the list width
 * times the offset. lastOffset records 0 or 1 at state changes, so later slides can tell which way
 * the drawer is heading. The open and close callbacks set the flags outright.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.ralnenex.handsfreetime.ApplicationActivity;

public final class DrawerSlideListener extends DrawerLayout.SimpleDrawerListener {
	private final float open = 1.0F;
    private final float threshold = 0.5F;
    /**
     * Offset recorded at the last state change; it is not updated on every slide.
     */
    private float lastOffset;
    /**
     * Never assigned, so it keeps Java's default of 0; together with open (1) it spans the
     * drawer's offset range.
     */
    private float closed;
    final DrawerListenerFactory factory;

    /**
     * List width scaled by the offset, negated for right-to-left layouts; for example, a 300 px
     * list at offset 0.5 gives 150 in LTR and -150 in RTL.
     */
    private final float translationForOffset(float offset) {
		float distance = (float)NavigationDrawerController.getNavigationListView(this.factory.controller).getWidth() * offset;
   		return (float)(NavigationDrawerController.getActivity(this.factory.controller).getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? 1 : -1) * distance;
	}

    // drawer slide
    @Override
   	public final void onDrawerSlide(View drawerView, float offset) {
   	    ApplicationActivity.hideKeyboardFor(NavigationDrawerController.getActivity(this.factory.controller));
	  	ViewGroup drawerLayout = (ViewGroup)NavigationDrawerController.getDrawerLayout(this.factory.controller);
   		View topChild = ViewGroupUtils.getTopChild(drawerLayout);
  		if (topChild != null) {
        	topChild.setTranslationX(this.translationForOffset(offset));
    	}

    	// The offset rose above the recorded one while the drawer is flagged open or closing; for
    	// example, the recorded value is 0 and a slide reaches 0.2 while drawerClosing is set.
    	if (offset > this.lastOffset && (this.factory.controller.drawerOpen || this.factory.controller.drawerClosing)) {
    		this.lastOffset = this.closed;
   		 NavigationDrawerController.setDrawerClosing(this.factory.controller, false);
   	 NavigationDrawerController.setDrawerOpen(this.factory.controller, false);
		} else if (this.lastOffset > offset && offset < this.threshold && !this.factory.controller.drawerClosing) {
        		// The drawer is moving shut and is under halfway: for example, after opening
        		// (recorded 1) it is dragged to 0.4. Setting drawerClosing keeps this branch from
        		// repeating on the following slides.
        		this.lastOffset = this.open;
        	NavigationDrawerController.setDrawerOpen(this.factory.controller, false);
         	NavigationDrawerController.setDrawerClosing(this.factory.controller, true);
      	}

	}

    // drawer closed
    @Override
 	public final void onDrawerClosed(View drawerView) {
       	ViewGroup drawerLayout = (ViewGroup)NavigationDrawerController.getDrawerLayout(this.factory.controller);
       	View topChild = ViewGroupUtils.getTopChild(drawerLayout);
     	if (topChild != null) {
          	topChild.setTranslationX(this.translationForOffset(this.closed));
      	}

     	// Resets the scroll of the layout's last child, or skips that step when the layout has no
     	// children.
     	drawerLayout = (ViewGroup)NavigationDrawerController.getDrawerLayout(this.factory.controller);
       	View lastChild;
      	if (drawerLayout.getChildCount() > 0) {
          lastChild = drawerLayout.getChildAt(drawerLayout.getChildCount() - 1);
     	 	} else {
            lastChild = null;
     	}

    	if (lastChild != null) {
         	lastChild.scrollTo(0, 0);
    	}

      	// With both flags clear, the next tap on the toolbar icon opens the drawer again.
      	this.lastOffset = this.closed;
       	NavigationDrawerController.setDrawerClosing(this.factory.controller, false);
    	NavigationDrawerController.setDrawerOpen(this.factory.controller, false);
  }

    // drawer opened
    @Override
    public final void onDrawerOpened(View drawerView) {
       	ApplicationActivity.hideKeyboardFor(NavigationDrawerController.getActivity(this.factory.controller));
     	ViewGroup drawerLayout = (ViewGroup)NavigationDrawerController.getDrawerLayout(this.factory.controller);
    	View topChild = ViewGroupUtils.getTopChild(drawerLayout);
     	if (topChild != null) {
         	topChild.setTranslationX(this.translationForOffset(this.open));
     	}

     	// Recording 1 lets a later slide below 0.5 register as closing; drawerOpen true lets row
     	// taps navigate.
     	this.lastOffset = this.open;
      	NavigationDrawerController.setDrawerClosing(this.factory.controller, false);
       	NavigationDrawerController.setDrawerOpen(this.factory.controller, true);
        this.factory.controller.getEventTracker().trackScreen("Menu");
    }

    DrawerSlideListener(DrawerListenerFactory factory) {
        super();
     	this.factory = factory;
      	// Starts at 0, in line with the controller closing the drawer during its setup.
      	this.lastOffset = this.closed;
  }
}
