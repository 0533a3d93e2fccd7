/*
 * Feeds the guide pager one full-size, center-cropped ImageView per resource id, adding each view
 * to the pager when created and removing it when destroyed. The view itself serves as the page
 * key, and no state is saved or restored across configuration changes.
 */
package com.lanreza.eletube;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class GuidePagerAdapter extends PagerAdapter {
	final GuideActivity guideActivity;
	private Context context;
	private int[] imageIds;

	
	public GuidePagerAdapter(GuideActivity guideActivity, Context context, int[] imageIds) {
		this.guideActivity = guideActivity;
		this.context = context;
		this.imageIds = imageIds;
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(imageIds[position]);
		((ViewPager) container).addView(iv);
		return iv;
	}

	/**
	 * Page count equals the number of image ids, so the ids also set the guide's length.
	 */
	@Override
	public final int getCount() {
		return imageIds.length;
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		 ((ViewPager) container).removeView((View) object);
	}

	/**
	 * Identity comparison works because instantiateItem returns the very view it added.
	 */
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public final Parcelable saveState() {
		return null;
	}

	@Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
	}
}
