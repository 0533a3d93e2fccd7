/*
 * Feeds a list of SubtitleStyle entries into a list view, one row per style showing its name, its
 * file name and a checked or unchecked icon taken from its default flag. Rows are recycled through
 * a SubtitleViewHolder kept as the view's tag, so only fresh rows are inflated and searched for
 * their child views.
 */
package com.lanreza.eletube.media.player.view.subtitle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.media.player.subtitle.SubtitleStyle;

import java.util.List;

public final class SubtitleAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	/**
	 * Held by reference, so style flags toggled elsewhere show up after notifyDataSetChanged.
	 */
	private List items;

	public SubtitleAdapter(Context context, List items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the style itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubtitleViewHolder holder = null;
		
		// A recycled row without a holder tag is treated like a new one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			
			holder = new SubtitleViewHolder();
			
			convertView = inflater.inflate(R.layout.subtitle_list_item, null);
			
			holder.selectImage = (ImageView) convertView.findViewById(R.id.select_img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (SubtitleViewHolder) convertView.getTag();
		}
		
		// Every item must be a SubtitleStyle or this cast throws.
		SubtitleStyle style = (SubtitleStyle) items.get(position);
		
		holder.title.setText(style.getName());
		holder.content.setText(style.getFileName());
		
		// The icon mirrors isDefault, which the item click listener flips before asking the
		// adapter to redraw.
		if(style.isDefault()){
			holder.selectImage.setImageResource(R.drawable.ic_checked);
		}else{
			holder.selectImage.setImageResource(R.drawable.ic_check);
		}
		
		return convertView;
		
	}

}
