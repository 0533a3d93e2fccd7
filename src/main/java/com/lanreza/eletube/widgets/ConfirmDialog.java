/*
 * Builds a two-button confirmation dialog: the constructor inflates the layout, fills in the
 * message and wraps it in a cancelable transparent Dialog. Callers then label and wire the left
 * and right buttons and call show. Button listeners are set as given, so a listener has to call
 * dismiss itself if the dialog should close on that click.
 */
package com.lanreza.eletube.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanreza.eletube.R;

public final class ConfirmDialog{
    private View contentView;
    private Dialog dialog;

    public ConfirmDialog(Activity activity, String msg){
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_confirm, null);
        dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        TextView tvMsg = (TextView) contentView.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float percent = 0.9f;
        // Width is based on the shorter screen side, so the result is the same in both
        // orientations. For a 1080 by 1920 display, width is 1080 and lp.width becomes 972.
        int width = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * percent);
    }

    public final void dismiss(){
        dialog.dismiss();
    }

    public final void setLeftButton(String str, View.OnClickListener listener){
        Button btn = (Button)contentView.findViewById(R.id.btnLeft);
        btn.setText(str);
        btn.setOnClickListener(listener);
    }

    public final void show(){
        dialog.show();
    }

    public final void setRightButton(String str, View.OnClickListener listener){
        Button btn = (Button)contentView.findViewById(R.id.btnRight);
        btn.setText(str);
        btn.setOnClickListener(listener);
    }
}
