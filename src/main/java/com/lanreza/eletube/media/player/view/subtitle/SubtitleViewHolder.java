/*
 * Caches one subtitle row's views, kept as the row's tag by SubtitleAdapter.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.widget.ImageView;
import android.widget.TextView;

final class SubtitleViewHolder {
	
	public TextView title;
	public TextView content;
	public ImageView selectImage;
}
