/*
 * Decrypts bytes as they are written and forwards them to a target stream that is set after
 * construction. Position starts at the given start offset, so data for a range beginning
 * mid-stream is decrypted with its absolute offsets. DecryptingHttpEntity sets the target just
 * before writing.
 */
package com.lanreza.eletube.media.player.decrypt;

import java.io.IOException;
import java.io.OutputStream;

public final class DecryptingOutputStream extends OutputStream {
    private Decrypter decrypter;
    private long length;
    private long position = 0;
    private OutputStream target = null;

    public DecryptingOutputStream(Decrypter aDecrypter, long aStart, long aLength) {
        this.decrypter = aDecrypter;
        this.position = aStart;
        this.length = aLength;
    }

    public final void setTarget(OutputStream output) {
        this.target = output;
    }

    public final void close() throws IOException {
        if(this.target != null) {
            this.target.close();
        }

    }

    public final void flush() throws IOException {
        if(this.target != null) {
            this.target.flush();
        }

    }

    public final void write(int oneByte) throws IOException {
        // Until setTarget has been called, writes are dropped and position does not move.
        if(this.target != null) {
            if(this.decrypter != null) {
                oneByte = this.decrypter.decrypt(oneByte, this.position, this.length);
            }

            ++this.position;
            this.target.write(oneByte);
        }

    }

    public final void write(byte[] buffer) throws IOException {
        if(this.target != null) {
            if(this.decrypter != null) {
                int decrypted = this.decrypter.decrypt(buffer, this.position, this.length);
                // Position grows by the decrypter's return value; starting at 1000 and writing a
                // 200-byte array through NativeDecrypter leaves it at 1200.
                this.position += decrypted;
            } else {
                this.position += buffer.length;
            }

            this.target.write(buffer);
        }

    }

    public final void write(byte[] buffer, int offset, int count) throws IOException {
        if(this.target != null) {
            if(this.decrypter != null) {
                int decrypted = this.decrypter.decrypt(buffer, offset, count, this.position, this.length);
                // Only the count bytes from offset are decrypted, and position advances by the
                // decrypter's result, which NativeDecrypter reports as count.
                this.position += decrypted;
            } else {
                this.position += count;
            }

            this.target.write(buffer, offset, count);
        }

    }
}
