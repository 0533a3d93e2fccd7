/*
 * Builds an exit confirmation dialog on top of BackDismissDialog. The constructor inflates the
 * layout, sets the title text, makes Cancel dismiss by default and lets a tap on the tvBackground
 * label toggle the chkBackground box. Callers then label the OK and Cancel buttons, optionally
 * show or hide the background-download row with setBackgroundDownloadText, call show, and read
 * isBackgroundChecked in their OK handler. contentView and dialog are package-visible so the
 * helper listener classes can reach them.
 */
package com.lanreza.eletube.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanreza.eletube.R;

/**
 * 自定义退出对话框
 */

public final class ExitDialog{
    View contentView;
    Dialog dialog;

    public ExitDialog(Context context, String msg){
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        // BackDismissDialog closes on the back key. requestWindowFeature has to come before
        // setContentView, which is the order kept here.
        dialog = new BackDismissDialog(this, context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.btnCancel).setOnClickListener(new DismissClickListener(this));
        TextView txtTitle = (TextView) contentView.findViewById(R.id.txtTitle);
        txtTitle.setText(msg);
        contentView.findViewById(R.id.tvBackground).setOnClickListener(new CheckBoxToggleListener(this));

        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Uses the full display width rather than the shorter side as ConfirmDialog does. A
        // display 1080 pixels wide gives 972.
        lp.width = (int)(display.getWidth() * 0.9);
    }

    /**
     * 设置后台下载提示
     */
    public final void setBackgroundDownloadText(String str){
        View txtlayout = contentView.findViewById(R.id.rlyt_bgdownload);
        // Null hides the whole row. Any other text shows the row again with the box unchecked, so
        // each reuse of the dialog starts unticked.
        if(str == null){
            txtlayout.setVisibility(View.GONE);
        }else{
            CheckBox chkBackground = (CheckBox)contentView.findViewById(R.id.chkBackground);
            chkBackground.setChecked(false);
            TextView tvBackground = (TextView)contentView.findViewById(R.id.tvBackground);
            tvBackground.setText(str);
            txtlayout.setVisibility(View.VISIBLE);
            // Any checked-change listener on the box is removed. The box changes only by direct
            // taps or by the label click, and its state is read through isBackgroundChecked.
            chkBackground.setOnCheckedChangeListener(null);
        }
    }

    public final void setOkButton(String str, View.OnClickListener listener){
        Button button = (Button)contentView.findViewById(R.id.btnOK);
        button.setText(str);
        button.setOnClickListener(listener);
    }

    public final boolean isBackgroundChecked(){
        return ((CheckBox)contentView.findViewById(R.id.chkBackground)).isChecked();
    }

    public final void dismiss(){
        dialog.dismiss();
    }

    /**
     * Replaces the default DismissClickListener, so the new listener must dismiss the dialog
     * itself if it should close.
     */
    public final void setCancelButton(String str, View.OnClickListener listener){
        Button button = (Button)contentView.findViewById(R.id.btnCancel);
        button.setText(str);
        button.setOnClickListener(listener);
    }

    public final void show(){
        dialog.show();
    }

}
