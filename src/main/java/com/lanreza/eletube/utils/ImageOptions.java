package com.lanreza.eletube.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options with one drawable shown while loading, for an empty uri and on
 * failure; cached in memory and on disk.
 */
public final class ImageOptions {

    public static DisplayImageOptions getOptions(int drawableId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions create(int drawableId) {
        return getOptions(drawableId);
    }

    public static DisplayImageOptions withPlaceholder(int drawableId) {
        return getOptions(drawableId);
    }

    public static DisplayImageOptions forDrawable(int drawableId) {
        return getOptions(drawableId);
    }
}
