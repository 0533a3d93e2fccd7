/*
 * Prints the trailer action response to standard output and always answers false to validate.
 */
package com.lanreza.eletube.trailer;

import com.lanreza.eletube.net.ContentValidator;

final class TrailerActionCallback implements ContentValidator {

    @Override
    public final boolean validate(final String response) {
        System.out.println("trailerActionRequest " + response);
        return false;
    }
}
