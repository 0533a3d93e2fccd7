/*
 * Holds the type value that concrete decrypters pass to their decrypt work; setType replaces it,
 * and subclasses cannot override that setter.
 */
package com.lanreza.eletube.media.player.decrypt;

public abstract class BaseDecrypter implements Decrypter{
    protected int type = 1;

    public BaseDecrypter() {
    }

    @Override
    public final void setType(int aType) {
        this.type = aType;
    }
}
