/*
 * Click handler for the SD-card icon in the storage selection dialog. It swaps the two icons so
 * the card looks selected, closes the dialog and stores the card's download path under the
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

final class ExternalCardClickListener implements View.OnClickListener {
    final ImageView phoneIcon;
    final ImageView sdcardIcon;
    final Dialog dialog;
    final String path;
    final Context context;
    final PathChangeListener listener;

    ExternalCardClickListener(
            ImageView phoneIcon, ImageView sdcardIcon, Dialog dialog,
            String path, Context context, PathChangeListener listener){
        this.phoneIcon = phoneIcon;
        this.sdcardIcon = sdcardIcon;
        this.dialog = dialog;
        this.path = path;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public final void onClick(View view) {
        phoneIcon.setImageResource(R.drawable.phone_disabled);
        sdcardIcon.setImageResource(R.drawable.sdcard);
        if(dialog!=null){
            dialog.dismiss();
        }
        // The stored value is the exact string StorageUtils built for the dialog, so its later
        // equals checks recognise the card as selected.
        AppConfig.putSetting("gPathDonload", path);
        Toast.makeText(context, "Setting success", Toast.LENGTH_LONG).show();
        Analytics.getInstance().log("sdcard_switch", "expath", path);
        if(listener!=null){
            listener.onPathChanged();
        }
    }
}
