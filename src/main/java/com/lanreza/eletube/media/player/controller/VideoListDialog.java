/*
 * Shows a right-aligned dialog listing download tasks and reports the pick through listener.
 * showVideoList stores type and mode for the adapter and click handler, loads the tasks from
 * DownloadClient except for types 4 and 5, and sizes the dialog from the screen width.
 * dismissDialog closes the dialog and drops the reference. The caller's dismiss listener runs when
 * the dialog closes any way other than a pick.
 */
package com.lanreza.eletube.media.player.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.lanreza.eletube.R;
import com.lanreza.eletube.download.DownloadClient;
import com.lanreza.eletube.media.player.util.DisplayUtil;

import java.util.List;

public final class VideoListDialog {

    Context context = null;
    Dialog dialog;
    /**
     * When null, taps on items do nothing and the dialog stays open.
     */
    public OnVideoItemSelectedListener listener = null;
    /**
     * Passed back to listener on a pick; types 4 and 5 open an empty list.
     */
    int type = 0;
    /**
     * Index of the current task; the adapter highlights it, and picking it is not reported.
     */
    int mode;


    public VideoListDialog(Context context) {
        this.context = context;
    }

    public final void dismissDialog() {
        // Only a showing dialog is dismissed and cleared; one that is not showing keeps its
        // reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public final void showVideoList(int type, final int mode,
                                    DialogInterface.OnDismissListener dismissListener) {
        this.type = type;
        this.mode = mode;

        ListView contentView = (ListView) LayoutInflater.from(
                this.context).inflate(R.layout.player_video_list, null);

        // For types 4 and 5, or when no tasks come back, the list gets no adapter or click handler
        // and the dialog opens empty.
        List videos = null;
        if (this.type != 4 && this.type != 5) {
            videos = DownloadClient.getInstance().getVideoTasks();
        }
        if (videos != null) {
            final VideoListAdapter adapter = new VideoListAdapter(
                    this, videos);
            contentView.setAdapter(adapter);
            contentView
                    .setOnItemClickListener(new VideoItemClickListener(
                            this, adapter));
        }
        dialog = new Dialog(context, R.style.DialogPlayerStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.setOnDismissListener(dismissListener);
        final Window dialogWindow = dialog.getWindow();
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = DisplayUtil.getScreenWidth(this.context);
        // dialog宽度动态设置
        if (width <= 320) {
            lp.width = 180;
        } else {
            lp.width = width / 2;
        }
        // Anchors the dialog to the right edge of the screen.
        dialogWindow.setGravity(Gravity.RIGHT);
        dialog.show();
    }
}
