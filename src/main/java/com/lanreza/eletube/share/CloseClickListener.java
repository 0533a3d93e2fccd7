/*
 * Click handler that asks the ShareHelper it was built with to dismiss its dialogs, the same
 * action DoneClickListener takes.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final ShareHelper panel;

    CloseClickListener(ShareHelper  panel){
        this.panel = panel;
    }
    @Override
    public final void onClick(View view){
        this.panel.dismissDialogs();
    }
}
