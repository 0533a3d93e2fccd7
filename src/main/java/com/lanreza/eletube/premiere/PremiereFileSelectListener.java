package com.lanreza.eletube.premiere;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.model.PremiereFile;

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
	public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		adapter.setSelectedIndex(i);
		adapter.notifyDataSetChanged();
		// The same index i addresses both the adapter and premiere.getFiles(), so both must list
		// the files in the same order.
		activity.premiereFile = (PremiereFile) activity.premiere.getFiles().get(i);
	}
}
