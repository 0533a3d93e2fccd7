/*
 * Returns a new random version-4 UUID as a 36-character hyphenated string.
 */
package com.lanreza.eletube.utils;

import java.util.UUID;

public final class UuidGenerator {
    public static synchronized String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
