/*
 * List adapter that shows each PremiereFile with its title, formatted size and a check icon,
 * marking one row as selected. The selected index starts at 0, so the first file shows as checked
 * until setSelectedIndex changes it; callers must then call notifyDataSetChanged for the icons to
 * redraw. Rows are recycled through a view holder stored in each row's tag.
 */
package com.lanreza.eletube.premiere;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.PremiereFile;
import com.lanreza.eletube.utils.StringUtils;

import java.util.List;

public final class PremiereFileAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List files;
	/**
	 * An index outside the list leaves every row unchecked.
	 */
	private int selectedIndex = 0;

	public PremiereFileAdapter(Context context, List files) {
		inflater = LayoutInflater.from(context);
		this.files = files;
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(int pos) {
		return files.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PremiereFileViewHolder holder;
		// A recycled view without a holder tag is not reused; a fresh row is inflated instead.
		if (convertView != null && convertView.getTag() != null) {
			holder = (PremiereFileViewHolder) convertView.getTag();

		} else {
			holder = new PremiereFileViewHolder();
			convertView = inflater.inflate(R.layout.premiere_download_item,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.dialog_item_img);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.dialog_item_name);
			holder.descText = (TextView) convertView
					.findViewById(R.id.dialog_item_des);
			convertView.setTag(holder);
		}

		PremiereFile file = (PremiereFile) files.get(position);
		holder.titleText.setText(file.getTitle());
		holder.descText.setText(StringUtils.formatSize(file.getSize()));

		holder.icon.setVisibility(View.VISIBLE);

		if (selectedIndex == position) {
			holder.icon.setImageResource(R.drawable.btn_checked);
		} else {
			holder.icon.setImageResource(R.drawable.btn_check);
		}

		return convertView;
	}

}
