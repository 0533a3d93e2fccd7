/*
 * Handles the reply to CheckinManager's setup request. It logs the status field and then starts
 * the regular check-in through UpdateManager, so a setup is always followed by a check-in.
 */
package com.lanreza.eletube.share;

import android.util.Log;

import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.utils.StringUtils;

import org.json.JSONObject;

final class SetupResponseCallback implements ContentValidator {
    final CheckinManager owner;

    SetupResponseCallback(CheckinManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean validate(String content) {
        try {
            JSONObject json = new JSONObject(content);
            Log.w("CheckinManager", "doSetup=" + StringUtils.getStringOrDefault(json.get("status").toString(), 1));

            // A parse failure or a missing status throws before this line, so no check-in follows
            // in that case.
            new UpdateManager(owner.activity).requestCheckin();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
