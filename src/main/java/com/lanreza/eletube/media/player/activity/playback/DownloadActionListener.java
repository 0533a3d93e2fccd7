/*
 * Confirmation callback used by the presenter's storage dialogs. When the user confirms, it adds
 * the presenter's current item to the download queue.
 */
package com.lanreza.eletube.media.player.activity.playback;

import com.lanreza.eletube.share.ConfirmListener;

final class DownloadActionListener implements ConfirmListener {

    final PlayerPresenter presenter;

    DownloadActionListener(PlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onConfirmed() {
        this.presenter.addToDownloads();
    }

}
