/*
 * Handles the reply to a share-link request. It closes the progress dialog and reads the JSON
 * reply; a status of "1" with a non-empty url stores the url in the host's shareUrl, then shares
 * it. A preset shareTarget sends it straight there, otherwise a non-null view picks the share
 * window over the share dialog. Every other reply and a JSON error still open that window or
 * dialog, without a new url, and return false.
 */
package com.lanreza.eletube.share;

import android.app.ProgressDialog;
import android.view.View;

import com.lanreza.eletube.net.ContentValidator;

import org.json.JSONException;
import org.json.JSONObject;

final class ShareLinkCallback implements ContentValidator {
    final ShareHelper host;
    final ProgressDialog progress;
    final View view;

    ShareLinkCallback(ShareHelper host, ProgressDialog progress, View view) {
        this.host = host;
        this.progress = progress;
        this.view = view;
    }

    @Override
    public final boolean validate(String content) {
        try {
            // The progress dialog may be null or already closed; it is closed before any parsing,
            // whatever the outcome.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (content != null && !content.equals("")) {
                // optString gives "" for a missing key, so a reply without a status falls through
                // to the fallback below.
                String status = (new JSONObject(content)).optString("status");
                if (status != null && status.equals("1")) {
                    String url = (new JSONObject(content)).optString("url");
                    if (!url.equals("")) {
                        host.shareUrl = url;

                        if (host.shareTarget != null
                                && !host.shareTarget.equals("")) {
                            ShareHelper.shareTo(host, host.shareTarget);
                        } else if (view != null) {
                            host.showShareWindow();
                        } else {
                            host.showShareDialog();
                        }
                        return true;
                    }
                }
            }
            // Fallback: the share UI still opens, with shareUrl left as it was, and false is
            // returned.
            if (view != null) {
                host.showShareWindow();
            } else {
                host.showShareDialog();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            if (view != null) host.showShareWindow(); else host.showShareDialog();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
