/*
 * Keeps DownloadActivity in step with the pager: leaving a page ends edit mode there, records the
 * new position and sets the delete button's visibility.
 */
package com.lanreza.eletube.download;

import android.support.v4.view.ViewPager;
import android.view.View;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final DownloadActivity activity;

    PageChangeListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // Runs before currentIndex changes, so selection mode is turned off on the page being left
        // rather than the new one.
        activity.exitEditMode();
        activity.currentIndex = position;

        if (activity.currentIndex == 2) {
            activity.deleteButton.setVisibility(View.GONE);
        } else {
            activity.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // empty
    }
}
