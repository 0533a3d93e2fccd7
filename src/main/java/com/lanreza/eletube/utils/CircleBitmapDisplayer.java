/*
 * Shows loaded images as circles by wrapping each bitmap in a RoundedBitmapDrawable, acting as an
 * image loader displayer. The no-argument constructor sets both margin and border width to 0.
 * display picks the bordered drawable when withBorder is true and the plain one otherwise.
 */
package com.lanreza.eletube.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Displays a bitmap cropped to a circle, optionally drawn with a white border.
 * Only works with an {@link ImageViewAware}.
 */
public final class CircleBitmapDisplayer implements BitmapDisplayer {

    protected final int margin;
    protected final int borderWidth;

    private boolean withBorder = false;

    public CircleBitmapDisplayer() {
        super();
        this.margin = 0;
        this.borderWidth = 0;
    }

    @Override
    public void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
        if (imageAware instanceof ImageViewAware) {
            if (withBorder) {
                ((ImageViewAware) imageAware).setImageDrawable(new RoundedBitmapDrawable(bitmap, borderWidth, (byte) 0));
            } else {
                ((ImageViewAware) imageAware).setImageDrawable(new RoundedBitmapDrawable(bitmap, margin));
            }
        } else {
            // Any other ImageAware is rejected with IllegalArgumentException rather than ignored.
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
    }
}
