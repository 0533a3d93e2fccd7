/*
 * Handles the reply to ShareInstallTracker's hash lookup. When status is 1, the data field is
 * decoded with XEncode and parsed as JSON, and the detail screen for its skey is opened according
 * to its type. A movie opens PremiereDetailActivity with an id extra, while trailer and video use
 * their activities' static starters. Any other type does nothing. Empty content, another status or
 * any parse failure ends quietly, and validate always returns false.
 */
package com.lanreza.eletube.share;

import android.content.Intent;

import com.lanreza.eletube.model.XEncode;
import com.lanreza.eletube.net.ContentValidator;
import com.lanreza.eletube.premiere.PremiereDetailActivity;
import com.lanreza.eletube.trailer.TrailerDetailActivity;
import com.lanreza.eletube.video.VideoDetailActivity;

import org.json.JSONObject;

final class ShareInstallCallback implements ContentValidator {
    final ShareInstallTracker owner;

    ShareInstallCallback(ShareInstallTracker owner) {
        this.owner = owner;
    }

    @Override
    public final boolean validate(String content) {
        try {
            if (content != null && !content.equals("")) {
                JSONObject obj = new JSONObject(content);
                String status = obj.optString("status");
                if (status != null && status.equals("1")) {
                    String data = obj.optString("data");
                    data = XEncode.Decode(data);
                    // The decoded data must itself be JSON; if it is not, the constructor throws
                    // and the catch below ends the handling.
                    JSONObject json = new JSONObject(data);
                    String type = json.optString("type");
                    String skey = json.optString("skey");

                    // Open the shared item's detail page
                    if (type.equals(ContentType.movie.toString())) {
                        final Intent intent = new Intent(owner.activity, PremiereDetailActivity.class);
                        intent.putExtra("id", skey);
                        owner.activity.startActivity(intent);
                    } else if (type.equals(ContentType.trailer.toString())) {
                        TrailerDetailActivity.startDetail(owner.activity, skey);
                    } else if (type.equals(ContentType.video.toString())) {
                        VideoDetailActivity.startById(owner.activity, skey, "video");
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
