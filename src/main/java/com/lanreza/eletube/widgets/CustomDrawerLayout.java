/*
 * A DrawerLayout that mirrors the last requestDisallowInterceptTouchEvent flag so multi-pointer
 * events can still be intercepted by the drawer. It also offers shortcuts for opening, closing and
 * querying the start-side menu drawer. dispatchTouchEvent catches any exception from dispatch,
 * prints it and returns false.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomDrawerLayout extends DrawerLayout
{
  /**
   * Holds the last flag passed to requestDisallowInterceptTouchEvent, whether a child or
   * dispatchTouchEvent itself passed it.
   */
  private boolean disallowIntercept = false;

  public CustomDrawerLayout(Context context)
  {
    super(context);
  }

  public CustomDrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // On multi-touch, intercepting is allowed again for the duration of the dispatch.
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Starts false, so an exception during dispatch reports the event as not handled.
    boolean result = false;
    try {
      if ((event.getPointerCount() > 1) && (this.disallowIntercept)) {
        // Both calls go through the override below, so the field is false during the dispatch and
        // true again afterwards, which restores the child's request for the following events.
        requestDisallowInterceptTouchEvent(false);
        result = super.dispatchTouchEvent(event);
        requestDisallowInterceptTouchEvent(true);
      } else {
        result = super.dispatchTouchEvent(event);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // The event is dropped: dispatching it again would throw again.
    }
    return result;
  }

  public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    this.disallowIntercept = disallowIntercept;
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
  }

  // The menu drawer sits on the start side.
  public boolean isMenuOpened() {
    return isDrawerOpen(GravityCompat.START);
  }

  public void openMenu() {
    openDrawer(GravityCompat.START);
  }

  public void closeMenu() {
    closeDrawer(GravityCompat.START);
  }
}
