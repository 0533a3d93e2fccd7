package com.lanreza.eletube.premiere;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Switches the current file from the quality popup and restarts playback.
 */
final class FileChooserItemClickListener implements AdapterView.OnItemClickListener {
	final PremiereDetailActivity activity;
	final PopupWindow window;

	FileChooserItemClickListener(PremiereDetailActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position must match the order of premiere.getFiles() shown in the popup.
		activity.premiereFile = activity.premiere.getFiles().get(position);
		activity.qualityText.setText(activity.premiereFile.getTitle());
		if (window != null && window.isShowing())
			window.dismiss();
		// Playback restarts only when a controller exists and reports a video type of 0 or more.
		if (activity.playerController != null && activity.playerController.getVideoType() >= 0) {
			activity.startPlay();
		}

	}
}
