package com.lanreza.eletube.media.player.decrypt;

/**
 * Hands out the decrypter for a scheme name. "native" (and any other name) gives the
 * NativeDecrypter singleton, never null, because callers set its type unchecked.
 */
public final class DecryptorFactory {

    private static DecryptorFactory instance = null;

    private DecryptorFactory() {
    }

    public static synchronized DecryptorFactory getInstance() {
        if (instance == null) {
            instance = new DecryptorFactory();
        }
        return instance;
    }

    public static Decrypter getDecrypter(String name) {
        return NativeDecrypter.getInstance();
    }
}
