/*
 * Pager adapter that shows each PremierePoster as a full-screen ImageView filled by the image
 * loader. The screen size is measured once in the constructor, which casts the context to
 * Activity, so the adapter must be built with an Activity. Each page's key is its ImageView;
 * saving and restoring state do nothing, so pages are always rebuilt from the list.
 */
package com.lanreza.eletube.premiere;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.PremierePoster;
import com.lanreza.eletube.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public final class PremierePosterPagerAdapter extends PagerAdapter {
    private Context context;
    private List posters;
    /**
     * Screen size in pixels taken at construction; it is never measured again, for example after a
     * rotation.
     */
    private int screenWidth;
    private int screenHeight;

    public PremierePosterPagerAdapter(Context context, List posters) {
        this.context = context;
        this.posters = posters;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    @Override
    public final Object instantiateItem(View container, int position) {

        ImageView imageView = new ImageView(context);

        // The list must hold PremierePoster items; the placeholder shows until the image arrives.
        ImageLoader.getInstance().displayImage(((PremierePoster) posters.get(position)).getPoster(),
                imageView, ImageOptions.withPlaceholder(R.drawable.image_default_movie));

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                screenHeight));
        ((ViewPager) container).addView(imageView);

        return imageView;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * A page matches its key only when both are the same view, because instantiateItem returns the
     * view itself.
     */
    @Override
    public final boolean isViewFromObject(View container, Object object) {
        return container == object;
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across saves.
        return null;
    }

    /**
     * Removes the same view that instantiateItem added.
     */
    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public final int getCount() {
        return posters.size();
    }

}
