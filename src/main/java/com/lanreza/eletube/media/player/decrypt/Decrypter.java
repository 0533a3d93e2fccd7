/*
 * Each decrypt form receives the byte's or block's offset within a stream of the given total
 * length, so callers must track absolute offsets as they go.
 */
package com.lanreza.eletube.media.player.decrypt;

public abstract interface Decrypter
{
    public abstract int decrypt(int value, long position, long length);

    public abstract int decrypt(byte[] buffer, int offset, int count, long position, long length);

    public abstract int decrypt(byte[] buffer, long position, long length);

    public abstract void setType(int type);
}
