package com.lanreza.eletube.more;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder for menu list items
 *
 */
final class MenuViewHolder {
	ImageView icon;
	TextView title;

	MenuViewHolder() {}
}
