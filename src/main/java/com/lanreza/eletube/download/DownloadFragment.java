/*
 * Builds one download-list tab and wires its controls. onCreateView picks the tab from the
 * arguments, binds views and registers a task listener with the shared DownloadClient.
 * onActivityCreated then builds the adapter from that client's task list, so it depends on
 * onCreateView having run. The listener added in onCreateView is removed in onDestroyView.
 */
package com.lanreza.eletube.download;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;
import com.lanreza.eletube.common.RefreshableFragment;
import com.lanreza.eletube.share.StorageUtils;

import java.util.List;

/**
 * Download list page, one instance per tab, picked by the "type" argument. While selection mode is
 * on, a task's selected flag holds its mark, so every select and delete path here reads and
 * writes that field.
 */
public final class DownloadFragment extends RefreshableFragment implements
        View.OnClickListener {
    DownloadActivity activity;
    /**
     * False for the downloading tab and true for any other type argument; getTasks and deleteTasks
     * receive it to choose which list they act on.
     */
    boolean isFinishedTab = false;
    Resources resources;
    DownloadClient taskManager;
    ListView listView;
    private TextView emptyText;
    private LinearLayout emptyLayout;
    DownloadAdapter adapter;
    /**
     * Mirrors the select-all button: true means the next press clears every mark. Both
     * setAllChecked and SelectionClickListener update it.
     */
    boolean allSelected = false;
    /**
     * Header, pause-all and resume-all are bound only on the downloading tab, so on the finished
     * tab they stay null; updateEmptyView checks headerLayout for null for this reason.
     */
    private View headerLayout;
    private ImageButton folderButton;
    private TextView storageInfoText;
    private View deleteBar;
    Button deleteButton, selectAllButton;
    private View pauseAllButton;
    private View resumeAllButton;


    public DownloadFragment() {
        super();
    }


    /**
     * Handles the buttons inside each row; it is handed to the adapter in onActivityCreated.
     */
    private ItemClickListener itemListener = new TaskButtonListener(this);

    /**
     * Held in a field so the same object added in onCreateView can be removed in onDestroyView.
     */
    private TaskListener taskListener = new TaskListenerImpl(this);

    /**
     * Shows the placeholder when the adapter has no rows, with text chosen by tab, and hides it
     * otherwise. Does nothing until onActivityCreated has created the adapter.
     */
    final void updateEmptyView() {
        if (this.adapter != null) {
            if (this.adapter.getCount() <= 0) {
                this.emptyLayout.setVisibility(View.VISIBLE);

                if (this.isFinishedTab)
                    this.emptyText.setText(R.string.download_empty_video);
                else
                    this.emptyText.setText(R.string.download_empty_task);
            } else
                this.emptyLayout.setVisibility(View.GONE);

            // The header with pause-all and resume-all is shown only while there are rows; on the
            // finished tab headerLayout is null and this step is skipped.
            if (this.headerLayout != null)
                this.headerLayout.setVisibility(this.adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets or clears the mark on every task of this tab, then relabels both buttons. With three
     * tasks and checked true, the delete button reads the delete label followed by (3); with false
     * it shows the bare label. Skipped when the list or adapter is null, and any exception is
     * printed and swallowed.
     */
    private void setAllChecked(boolean checked) {
        try {
            List<VideoTask> tasklist = this.taskManager.getTasks(this.isFinishedTab);

            if ((tasklist != null) && (this.adapter != null)) {
                this.allSelected = checked;

                // marks every task as selected or unselected
                for (VideoTask task : tasklist) {
                    task.selected = this.allSelected;
                }

                this.adapter.notifyDataSetChanged();
                if (this.allSelected) {
                    this.selectAllButton.setText(this.resources.getString(R.string.unselect_all));
                    this.deleteButton.setText(this.resources.getString(R.string.delete) + "(" + tasklist.size() + ")");
                } else {
                    this.selectAllButton.setText(this.resources.getString(R.string.select_all));
                    this.deleteButton.setText(this.resources.getString(R.string.delete));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClick(View v) {
        List<VideoTask> tasklist;

        // The tab's own buttons are matched by reference; pause-all and resume-all are matched by
        // id, and they exist only on the downloading tab.
        if (v == this.folderButton) {
            // When the storage path changes, RefreshCallback has the activity refresh all tabs.
            StorageUtils.showSdcardSwitchDialog(this.activity, "downloadlist", new RefreshCallback(this));
        } else if (v == this.selectAllButton) {
            setAllChecked(!this.allSelected);
        } else if (v == this.deleteButton) {
            // Stops at the first marked task; a null or empty list counts as nothing selected and
            // only shows a toast.
            boolean hasTaskSelected = false;

            tasklist = this.taskManager.getTasks(this.isFinishedTab);

            if (tasklist != null && !tasklist.isEmpty()) {
                for (VideoTask task : tasklist) {
                    if (task.selected) {
                        hasTaskSelected = true;
                        break;
                    }
                }
            }

            if (!hasTaskSelected)
                Toast.makeText(this.activity, this.resources.getString(R.string.select_task), Toast.LENGTH_SHORT).show();
            else {
                final View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_delete, null);
                final CheckBox chkCheckBox = (CheckBox) dialogView.findViewById(R.id.chkBackground);
                Dialog dialogDelete = new Dialog(this.activity, R.style.DialogTransparentStyle);
                // It must be requested before setContentView, or the call throws.
                dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDelete.setCancelable(true);
                dialogDelete.setCanceledOnTouchOutside(true);
                dialogDelete.setContentView(dialogView);
                dialogView.findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this, dialogDelete));
                // The checkbox is handed over as a view, so its state is read only when OK is
                // pressed.
                dialogView.findViewById(R.id.btnOK).setOnClickListener(new ConfirmDeleteClickListener(this, dialogDelete, chkCheckBox));

                // adjust the size of Dialog
                DisplayMetrics metrics = new DisplayMetrics();
                this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Width is 90% of the screen width, truncated: on a 1080-pixel-wide display the
                // dialog is 972 pixels wide. It is set before show.
                dialogDelete.getWindow().getAttributes().width = (int) (metrics.widthPixels * 0.9);
                dialogDelete.show();
            }
        } else if (v.getId() == R.id.btnAllPause) {
            // Pauses downloads on the shared client, then redraws rows so their status buttons
            // reflect the change.
            DownloadClient.getInstance().pauseDownloads();
            if (adapter != null)
                this.adapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.btnAllResume) {
            // Retries failed tasks on the shared client, then redraws the rows.
            DownloadClient.getInstance().retryFailedTasks();
            if (adapter != null)
                this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.download_fragment, viewGroup, false);
        // getArguments must be non-null here. Only the downloading string id selects the
        // downloading tab; any other value, including 0 for a missing key, selects the finished
        // tab.
        if (getArguments().getInt("type") == R.string.download_downloading)
            this.isFinishedTab = false;
        else
            this.isFinishedTab = true;

        this.listView = ((ListView) view.findViewById(R.id.lvTasklist));
        this.emptyLayout = ((LinearLayout) view.findViewById(R.id.layEmptyDownload));
        this.emptyText = ((TextView) view.findViewById(R.id.tvEmptyDownload));

        this.deleteBar = view.findViewById(R.id.layDelete);
        this.selectAllButton = (Button) view.findViewById(R.id.btnSelect);
        this.selectAllButton.setOnClickListener(this);
        this.deleteButton = (Button) view.findViewById(R.id.btnDelete);
        this.deleteButton.setOnClickListener(this);

        this.folderButton = (ImageButton) view.findViewById(R.id.ibtn_folder);
        this.storageInfoText = (TextView) view.findViewById(R.id.tvSdcardInfo);

        // The folder button opens the storage switch dialog and is shown only when an external
        // card is present.
        if (StorageUtils.hasExternalSdcard()) {
            this.folderButton.setVisibility(View.VISIBLE);
            this.folderButton.setOnClickListener(this);
        } else {
            this.folderButton.setVisibility(View.GONE);
        }

        if (!this.isFinishedTab) {
            this.headerLayout = view.findViewById(R.id.layDownloaHeader);
            this.pauseAllButton = view.findViewById(R.id.btnAllPause);
            this.pauseAllButton.setOnClickListener(this);
            this.resumeAllButton = view.findViewById(R.id.btnAllResume);
            this.resumeAllButton.setOnClickListener(this);
        }

        // taskManager must be set here, before onActivityCreated reads tasks from it.
        taskManager = DownloadClient.instance;

        // receive task changes reported by the download worker
        taskManager.dispatcher.listeners.add(taskListener);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity and resources are first set here, so the click handlers and setAllChecked
        // depend on this having run.
        this.activity = (DownloadActivity) getActivity();
        this.resources = getResources();
        List<VideoTask> tasklist = this.taskManager.getTasks(this.isFinishedTab);
        // The adapter starts from the tab's current list; TaskListenerImpl later pushes fresh
        // lists into it.
        this.adapter = new DownloadAdapter(this.activity, tasklist, this.itemListener);
        this.adapter.registerDataSetObserver(new AdapterChangeObserver(this));
        this.listView.setAdapter(this.adapter);
        // Row taps only toggle marks, and SelectionClickListener ignores them outside selection
        // mode.
        this.listView.setOnItemClickListener(new SelectionClickListener(this));
        // Called once directly because the observer fires only on later changes.
        updateEmptyView();
        updateStorageInfo();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Unregisters so the client no longer calls into this fragment once its views are gone.
        this.taskManager.dispatcher.listeners.remove(this.taskListener);
    }

    /**
     * The finished tab shows the configured download path, and the downloading tab shows storage
     * info. Errors are printed and ignored.
     */
    public final void updateStorageInfo() {
        try {
            if (storageInfoText != null) {
                if (this.isFinishedTab)
                    this.storageInfoText.setText("Storage path:" + AppConfig.getSetting("gPathDonload"));
                else
                    this.storageInfoText.setText(StorageUtils.getStorageInfo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the delete bar and switches the adapter's select mode. Leaving the mode
     * clears every mark through setAllChecked(false), so marks and labels reset before the next
     * session. Does nothing before the adapter exists.
     */
    public final void setSelectionMode(boolean show) {
        try {
            if (this.taskManager.getTasks(this.isFinishedTab) != null && this.adapter != null) {
                if (show) {
                    this.deleteBar.setVisibility(View.VISIBLE);
                } else {
                    this.deleteBar.setVisibility(View.GONE);
                    setAllChecked(false);
                }

                this.adapter.selectMode = show;
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
