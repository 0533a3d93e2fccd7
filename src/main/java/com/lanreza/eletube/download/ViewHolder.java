/*
 * Holds one download row's child views so the adapter can rebind a reused row without looking them
 * up again. The adapter fills the fields in getView, stores the holder as the row's tag and calls
 * updateProgressBars at the end of each bind. updateProgressBars shows one bar per task segment,
 * tints each bar by task status through the adapter's resources, and writes back to the task when
 * an overall progress is known.
 */
package com.lanreza.eletube.download;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreza.eletube.R;

final class ViewHolder {

	public ImageView thumb;
	public ImageView ccIcon;
	public ImageView newIcon;
	public TextView title;
	public TextView sizeText;
	public TextView processText;
	public TextView speedText;
	public ViewGroup progressLayout;
	public ImageView downloadButton;
	public ImageView checkButton;
	public ImageView openButton;
	public ImageView installButton;
	public ImageView shareButton;
	public LinearLayout includeLayout;
	public LinearLayout playLayout;
	public LinearLayout shareLayout;
	
	
	/**
	 * Gives access to the adapter's resources for loading progress drawables.
	 */
	final DownloadAdapter adapter;
	
	
	ViewHolder(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Progress bars are hidden for finished tasks. task.segmentCount sets how many bars are visible,
	 * and bar i shows one task value scaled by 100.
	 */
	final void updateProgressBars(VideoTask task) {
		// The whole bar group is hidden for DONE, but the bars are still updated below.
		progressLayout
				.setVisibility(task.status == TaskStatus.DONE ? View.GONE
						: View.VISIBLE);
		// The number of bars comes from the layout. Children at index 6 and above get a length of
		// 0.
		int count = progressLayout.getChildCount();
		// A known overall progress is shown on a single bar
		if (task.progress > 0) {
			task.segmentCount = 1;
			task.segmentRatio0 = task.progress / 100;
		}
		for (int i = 0; i < count; i++) {
			ProgressBar progressBar = (ProgressBar) progressLayout
					.getChildAt(i);
			// Bars past the segment count are hidden and reset, so a reused row does not show an
			// earlier task's segments.
			if (i >= task.segmentCount) {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
				continue;
			}
			progressBar.setVisibility(View.VISIBLE);
			float length = 0.0F;
			// Each ratio is a fraction, so a ratio of 0.25 becomes progress 25, and the cast to
			// int drops any fraction.
			if (i == 0) {
				length = (task.segmentRatio0 * 100.0F);
			} else if (i == 1) {
				length = task.segmentRatio1 * 100.0F;
			} else if (i == 2) {
				length = task.segmentRatio2 * 100.0F;
			} else if (i == 3) {
				length = task.segmentRatio3 * 100.0F;
			} else if (i == 4) {
				length = task.segmentRatio4 * 100.0F;
			} else if (i == 5) {
				length = task.segmentRatio5 * 100.0F;
			}
			// The old bounds are saved because a newly loaded drawable has none. They are copied
			// onto the swapped drawable below.
			Rect bitmap = progressBar
					.getProgressDrawable().getBounds();
			switch (task.status) {
			case PENDING:
			case DOWNLOADING:
				progressBar.setProgress((int) length);
				progressBar
						.setProgressDrawable(adapter.resources.getDrawable(R.drawable.progress_downloading));
				break;
			case FAILURE:
				progressBar.setProgress((int) length);
				progressBar.setProgressDrawable(adapter.resources
						.getDrawable(R.drawable.progress_fail));
				break;
			case PAUSE:
				progressBar.setProgress((int) length);
				progressBar
						.setProgressDrawable(adapter.resources.getDrawable(R.drawable.progress_pause));
				break;
			// Done and cancelled bars are zeroed and keep their current drawable.
			case DONE:
			case CANCELED:
				progressBar.setProgress(0);
				break;
			default:
				progressBar.setProgress((int) length);
				break;
			}
			progressBar.getProgressDrawable().setBounds(bitmap);
			// Nudge the progress so the swapped drawable is redrawn
			progressBar.setProgress(progressBar
					.getProgress() + 1);
			progressBar.setProgress(progressBar
					.getProgress() - 1);
		}
	}
}
