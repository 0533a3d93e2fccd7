/*
 * Supplies the side menu list. It pairs icons[i] with titles[i] and reuses row views through a
 * MenuViewHolder kept in each row's tag.
 */
package com.lanreza.eletube.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.R;

/**
 * Side menu rows: one icon and one title per position, in the order MenuFragment gives them.
 */
final class MenuAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * icons must be at least as long as titles. The count comes from titles, and a shorter icons
	 * array throws ArrayIndexOutOfBoundsException in getView.
	 */
	private final Integer[] icons;
	private final String[] titles;

	MenuAdapter(Context context, Integer[] icons, String[] titles) {
		this.inflater = LayoutInflater.from(context);
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public final int getCount() {
		return titles.length;
	}

	@Override
	public final Object getItem(int position) {
		// The item is the title string, and the item id is the position itself.
		return titles[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MenuViewHolder holder;
		// Inflating with attachToRoot false leaves adding the row to the list. The holder avoids
		// the two findViewById lookups when a row is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.menu_item, parent, false);
			holder = new MenuViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}
		// Both views are set on every call because a reused row still shows its previous position.
		holder.icon.setImageResource(icons[position].intValue());
		holder.title.setText(titles[position]);
		return convertView;
	}
}
