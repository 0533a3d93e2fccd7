/*
 * Supplies the quality popup list from a raw List of PremiereFile. Each row shows one file's title
 * and reuses a TextViewHolder kept in the row's tag.
 */
package com.lanreza.eletube.premiere;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.model.PremiereFile;

import java.util.List;

/**
 * Rows of the quality popup: one file title per row, 38 dp high.
 */
public final class PopupFileAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list is kept as given. Elements are cast to PremiereFile in getView, so any other
	 * element type throws ClassCastException there.
	 */
	private List files;

	public PopupFileAdapter(Context context, List files) {
		inflater = LayoutInflater.from(context);
		this.files = files;
	}

	@Override
	public final int getCount() {
		// files must not be null, since size() is called on it directly.
		return files.size();
	}

	@Override
	public final Object getItem(int pos) {
		// Returns the whole PremiereFile, not only its title.
		return files.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.premiere_popup_item, parent, false);
			holder = new TextViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		holder.titleText.setText(((PremiereFile) files.get(position)).getTitle());
		return convertView;
	}
}
