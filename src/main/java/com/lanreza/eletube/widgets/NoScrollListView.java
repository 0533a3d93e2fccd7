/*
 * A ListView meant to sit inside a scrolling container. onMeasure replaces the height spec with an
 * AT_MOST spec of a large size, so the list is sized to its rows instead of a bounded height.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView
{
  public NoScrollListView(Context context)
  {
    super(context);
  }

  public NoScrollListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  // Measures at full content height so the list does not scroll by itself.
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST);
    super.onMeasure(widthMeasureSpec, expandSpec);
  }
}
