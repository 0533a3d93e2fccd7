/*
 * Handles the ping reply. For a JSON body whose status is "1", it stores lastid under
 * key_lastupdatetime for the next ping, parses the data array and queues InsertMessagesTask, which
 * calls fetchMessages once it finishes. Every other path calls fetchMessages directly, including
 * empty bodies, parse errors and empty data. validate returns false on both paths.
 */
package com.lanreza.eletube.pushmsg;

import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.utils.PrefsHelper;

import java.util.List;

import org.json.JSONObject;

final class PingResponseHandler implements ContentValidator {
    final PushNotifier owner;

    PingResponseHandler(PushNotifier notifier) {
        this.owner = notifier;
    }

    @Override
    public final boolean validate(String response) {
        try {
            if (response != null && !response.equals("")) {
                JSONObject json = new JSONObject(response);
                if (json.optString("status").equals("1")) {
                    PrefsHelper.putString("key_lastupdatetime", json.optString("lastid"));
                    List messages = PushNotifier.parseMessages(json.optJSONArray("data"));
                    if (messages != null && !messages.isEmpty()) {
                        new InsertMessagesTask(this.owner, messages).execute(new String[0]);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner.fetchMessages();
        return false;
    }
}
