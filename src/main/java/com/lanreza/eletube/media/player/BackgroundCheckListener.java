/*
 * Copies the dialog check box's state into PlayerLauncher.backgroundPlay, which
 * ExternalChoiceListener later reads.
 */
package com.lanreza.eletube.media.player;

import android.widget.CompoundButton;

final class BackgroundCheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PlayerLauncher.backgroundPlay = isChecked;
    }
}
