/*
 * Stores newly received messages and then refreshes the display. In the background it keeps only
 * messages whose id is absent from the unexpired rows, logs a reach event for each, and saves them
 * as one batch. Afterwards fetchMessages runs whatever the outcome, so stored messages still get
 * shown.
 */
package com.lanreza.eletube.pushmsg;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.lanreza.eletube.Analytics;

import java.util.ArrayList;
import java.util.List;

final class InsertMessagesTask extends AsyncTask {
    final PushNotifier owner;
    final List messages;

    InsertMessagesTask(PushNotifier notifier, List messages) {
        owner = notifier;
        this.messages = messages;
    }

    private Integer insertUnseen() {
        try {
            List<PushMessage> unseens = new ArrayList<PushMessage>();
            SparseArray validPushMessages = owner.dbHelper.queryUnexpired();
            for (PushMessage msg : (List<PushMessage>) messages) {
                if (validPushMessages.get(msg.getMsgId()) == null) {
                    unseens.add(msg);
                    Analytics.getInstance().log("pushmsg_reach", "id", Integer.valueOf(msg.getMsgId()));
                }
            }
            // An empty list skips the write; a null query result throws inside the try and also
            // ends as 0.
            if (!unseens.isEmpty())
                return owner.dbHelper.saveMessages(unseens);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return insertUnseen();
    }

    @Override
    protected final void onPostExecute(Object result) {
        owner.fetchMessages();
    }
}
