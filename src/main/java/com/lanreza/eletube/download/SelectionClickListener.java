/*
 * Toggles a task's mark when a row is tapped in selection mode, then recomputes the select-all
 * state and the delete count. Taps outside selection mode do nothing.
 */
package com.lanreza.eletube.download;

import android.view.View;
import android.widget.AdapterView;

import com.lanreza.eletube.R;

import java.util.Iterator;
import java.util.List;

final class SelectionClickListener implements AdapterView.OnItemClickListener {
    final DownloadFragment fragment;

    SelectionClickListener(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onItemClick(AdapterView parent, View itemView, int position,
                                  long id) {
        VideoTask task = (VideoTask) this.fragment.adapter.getItem(position);
        if (fragment.adapter.selectMode) {
            task.selected = !task.selected;
            fragment.adapter.notifyDataSetChanged();

            // The recount runs over the task manager's list, the same list that setAllChecked and
            // the delete check use.
            List<VideoTask> taskList = this.fragment.taskManager.getTasks(this.fragment.isFinishedTab);
            if (taskList != null) {
                int checkedCount = 0;
                // allChecked starts true and turns false at the first unmarked task. Example:
                // three tasks with two marked give allChecked false and checkedCount 2, so the
                // select-all label is shown and delete reads the delete label followed by (2).
                boolean allChecked = true;

                Iterator iterator = taskList.iterator();
                while (iterator.hasNext()) {
                    VideoTask t = (VideoTask) iterator.next();
                    if (allChecked && !t.selected)
                        allChecked = false;
                    if (t.selected)
                        checkedCount++;
                }
                // allSelected is kept in step so that the next select-all press does what the
                // shown label says.
                if (allChecked) {
                    this.fragment.allSelected = true;
                    this.fragment.selectAllButton
                            .setText(this.fragment.resources.getString(R.string.unselect_all));
                } else {
                    this.fragment.allSelected = false;
                    this.fragment.selectAllButton
                            .setText(this.fragment.resources.getString(R.string.select_all));
                }

                if (checkedCount > 0) {
                    this.fragment.deleteButton.setText(this.fragment.resources.getString(R.string.delete) + "(" + checkedCount + ")");
                } else {
                    this.fragment.deleteButton.setText(this.fragment.resources.getString(R.string.delete));
                }
            }
        }
    }
}
