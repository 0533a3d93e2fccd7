/*
 * Caches one file row's icon and text views so recycled rows skip view lookups.
 */
package com.lanreza.eletube.premiere;

import android.widget.ImageView;
import android.widget.TextView;

final class PremiereFileViewHolder {

	public ImageView icon;
	public TextView titleText;
	public TextView descText;

	PremiereFileViewHolder() {
	}
}
