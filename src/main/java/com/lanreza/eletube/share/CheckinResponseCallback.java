/*
 * Passes the check-in reply text to UpdateManager.handleUpdateResponse and always returns false
 * from validate.
 */
package com.lanreza.eletube.share;

import com.lanreza.eletube.net.ContentValidator;

final class CheckinResponseCallback implements ContentValidator {
    final UpdateManager owner;

    CheckinResponseCallback(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean validate(String content) {
        owner.handleUpdateResponse(content);
        return false;
    }
}
