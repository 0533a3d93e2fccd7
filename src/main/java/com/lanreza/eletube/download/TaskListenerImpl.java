/*
 * Receives task events from the download client and applies them to the fragment's list. Both
 * callbacks do nothing until the list view and adapter exist, and both print and swallow
 * exceptions.
 */
package com.lanreza.eletube.download;

import android.view.View;

final class TaskListenerImpl implements TaskListener {
    final DownloadFragment fragment;

    TaskListenerImpl(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    public final void onTasksChanged() {
        if ((this.fragment.listView != null) && (this.fragment.adapter != null)) {
            try {
                // A list-level change replaces the adapter's items with the tab's current list,
                // then redraws.
                this.fragment.adapter.updateItems(this.fragment.taskManager.getTasks(this.fragment.isFinishedTab));
                this.fragment.adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void onTaskUpdated(VideoTask task) {
        if ((this.fragment.listView != null) && (this.fragment.adapter != null)) {
            try {
                // A task that has reached DONE triggers a full redraw. Every update then rebinds
                // only that task's row, and only if it is on screen.
                if (task.status == TaskStatus.DONE)
                    this.fragment.adapter.notifyDataSetChanged();
                View itemView = this.fragment.listView.findViewById(task.index);
                if (itemView != null)
                    this.fragment.adapter.bindView(task, itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
