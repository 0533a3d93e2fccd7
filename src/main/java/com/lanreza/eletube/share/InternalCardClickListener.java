/*
 * Click handler for the phone icon in the storage selection dialog. It swaps the two icons so the
 * phone looks selected, closes the dialog and stores the phone download path under the
 * gPathDonload setting. It then shows a toast, logs the switch and notifies the optional
 * PathChangeListener.
 */
package com.lanreza.eletube.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.R;

final class InternalCardClickListener implements View.OnClickListener {
    final ImageView phoneIcon;
    final ImageView sdcardIcon;
    final Dialog dialog;
    final Context context;
    final PathChangeListener listener;

    InternalCardClickListener(ImageView phoneIcon, ImageView sdcardIcon,
                              Dialog dialog, Context context, PathChangeListener listener){
        this.phoneIcon = phoneIcon;
        this.sdcardIcon = sdcardIcon;
        this.dialog = dialog;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public final void onClick(View view) {
        phoneIcon.setImageResource(R.drawable.phone);
        sdcardIcon.setImageResource(R.drawable.sdcard_disabled);
        if(dialog!=null){
            dialog.dismiss();
        }
        // Unlike the card handler, the path is computed at click time, and getPhoneDownloadPath
        // also creates the folders if they are missing.
        String path = StorageUtils.getPhoneDownloadPath();
        AppConfig.putSetting("gPathDonload", path);
        Toast.makeText(context, "Setting success", Toast.LENGTH_LONG).show();
        Analytics.getInstance().log("sdcard_switch", "inpath", path);
        if(listener!=null){
            listener.onPathChanged();
        }
    }
}
