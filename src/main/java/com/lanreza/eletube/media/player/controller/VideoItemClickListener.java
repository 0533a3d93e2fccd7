/*
 * Handles a tap in VideoListDialog's list. It maps the tapped row to its VideoTask through the
 * adapter, closes the dialog, and passes the task to the dialog's listener unless it is the entry
 * already marked current.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.download.VideoTask;

final class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final VideoListDialog parent;
    final VideoListAdapter adapter;

    VideoItemClickListener(VideoListDialog videoListDialog, VideoListAdapter videoListAdapter) {
        this.parent = videoListDialog;
        this.adapter = videoListAdapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        VideoTask video = (VideoTask) this.adapter.getItem(position);
        // If the listener or dialog is null, the tap does nothing and the dialog stays open.
        if (video != null && this.parent.listener != null && this.parent.dialog != null) {
            // Clearing the dismiss listener first stops a pick from running the listener given to
            // showVideoList; that listener still runs when the dialog is dismissed any other way.
            this.parent.dialog.setOnDismissListener(null);
            this.parent.dismissDialog();
            // An item whose index equals the dialog's mode is the highlighted one, so picking it
            // only closes the dialog.
            if (video.index != this.parent.mode) {
                this.parent.listener.onVideoSelected(this.parent.type, video);
            }
        }
    }
}
