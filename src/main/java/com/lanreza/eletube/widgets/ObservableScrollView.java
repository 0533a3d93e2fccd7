/*
 * A ScrollView that reports each new vertical scroll position to one registered
 * OnScrollChangedListener. It never shifts its scroll to bring a focused child's rectangle on
 * screen.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView
{
  /**
   * Holds at most one listener. Setting a new one replaces the old one, and null turns reporting
   * off.
   */
  private OnScrollChangedListener scrollListener = null;

  public ObservableScrollView(Context context)
  {
    super(context);
  }

  public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public final void setOnScrollListener(OnScrollChangedListener listener) {
    this.scrollListener = listener;
  }

  // Keeps the view from scrolling to a focused child on its own.
  protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect)
  {
    return 0;
  }

  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Only the new top offset t is passed on; the horizontal and old positions are dropped.
    if (this.scrollListener != null)
      this.scrollListener.onScrollChanged(t);
  }
}
