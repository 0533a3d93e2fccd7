package com.lanreza.eletube.premiere;

import android.view.View;
import android.widget.AdapterView;

/**
 * Marks a tapped file row as selected and makes that file the activity's current one.
 */
final class PremiereFileSelectListener implements AdapterView.OnItemClickListener {
	final PremiereDetailActivity activity;
	final PremiereFileAdapter adapter;

	PremiereFileSelectListener(PremiereDetailActivity activity, PremiereFileAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		adapter.setSelectedIndex(position);
		adapter.notifyDataSetChanged();
		// The same position addresses both the adapter and premiere.getFiles(), so both must list
		// the files in the same order.
		activity.premiereFile = activity.premiere.getFiles().get(position);
	}
}
