/*
 * Button handler that, on each click, passes ShareTarget.Facebook to the shareTo method of the
 * ShareHelper supplied at construction.
 */
package com.lanreza.eletube.share;

import android.view.View;

final class FacebookClickListener implements View.OnClickListener {
    final ShareHelper panel;

    FacebookClickListener(ShareHelper panel){
        this.panel = panel;
    }
    @Override
    public final void onClick(View view){
        this.panel.shareTo(ShareTarget.Facebook);
    }
}
