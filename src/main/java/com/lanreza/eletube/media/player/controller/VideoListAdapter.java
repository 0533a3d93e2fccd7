/*
 * List adapter for VideoListDialog. It shows the given VideoTask list in reverse order, numbers
 * rows from 1, and highlights the row whose task index equals the dialog's mode.
 */
package com.lanreza.eletube.media.player.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.download.VideoTask;

import java.util.List;

final class VideoListAdapter extends BaseAdapter {

    /**
     * Holds VideoTask objects; getItem and getView cast each element to VideoTask.
     */
    List videos;
    final VideoListDialog parent;

    public VideoListAdapter(VideoListDialog videoListDialog, List videos) {
        this.parent = videoListDialog;
        this.videos = videos;
    }

    @Override
    public final int getCount() {
        return this.videos != null ? this.videos.size() : 0;
    }

    // the list is shown newest first
    @Override
    public final Object getItem(int i) {
        if (this.videos != null) {
            // Row i maps to element size - 1 - i; with 5 videos, row 0 is element 4 and row 4 is
            // element 0.
            return this.videos.get(getCount() - i - 1);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        // The id is the row position, not the element's place in videos.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are built from the reversed order of getItem, so the highlight and numbering follow
        // the displayed order.
        VideoTask video = (VideoTask) getItem(i);
        LayoutInflater inflater = LayoutInflater.from(this.parent.context);
        View itemView = inflater.inflate(R.layout.player_video_list_item, null);
        if (video != null) {
            TextView title = (TextView) itemView.findViewById(R.id.tvTitle);
            title.setText(video.video.getTitle());
            TextView number = (TextView) itemView.findViewById(R.id.tvNo);
            // Numbers follow display order, so row 0 shows "1.".
            number.setText((i + 1) + ".");
            // The current entry gets its title and number drawn in the same fixed color value.
            if (video.index == this.parent.mode) {
                title.setTextColor(-963767);
                number.setTextColor(-963767);
            }
        }
        return itemView;
    }
}
