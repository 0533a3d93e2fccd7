/*
 * Purges expired rows and loads displayable messages on a background thread, then on the UI thread
 * passes any non-empty result to PushNotifier.showMessages. A null helper or a failed query yields
 * null, so nothing is shown.
 */
package com.lanreza.eletube.pushmsg;

import android.os.AsyncTask;
import android.util.SparseArray;

final class FetchMessagesTask extends AsyncTask {
    final PushNotifier owner;

    FetchMessagesTask(PushNotifier notifier) {
        this.owner = notifier;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        SparseArray msgSparseArray = null;
        if (this.owner.dbHelper != null) {
            this.owner.dbHelper.deleteExpired();
            msgSparseArray = this.owner.dbHelper.queryDisplayable();
        }
        return msgSparseArray;
    }

    @Override
    protected final void onPostExecute(Object result) {
        SparseArray msgSparseArray = (SparseArray) result;
        if (msgSparseArray != null && msgSparseArray.size() > 0) {
            PushNotifier.showMessages(this.owner, msgSparseArray);
        }
    }
}
