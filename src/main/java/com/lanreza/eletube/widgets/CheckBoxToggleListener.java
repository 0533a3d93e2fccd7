/*
 * Click handler that ExitDialog attaches to the tvBackground label. Tapping the label flips the
 * chkBackground checkbox, whose state isBackgroundChecked reads later.
 */
package com.lanreza.eletube.widgets;

import android.view.View;
import android.widget.CheckBox;

import com.lanreza.eletube.R;

final class CheckBoxToggleListener implements View.OnClickListener {
    final ExitDialog owner;

    CheckBoxToggleListener(ExitDialog exitDialog) {
        this.owner = exitDialog;
    }

    public final void onClick(View v){
            CheckBox chk = (CheckBox)owner.contentView.findViewById(R.id.chkBackground);
            chk.setChecked(!chk.isChecked());
    }
}
