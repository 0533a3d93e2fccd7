/*
 * Wraps an input stream and runs each byte or block that is read through a Decrypter, passing the
 * offset of that data from the start of the stream. The position field is the shared state: reads,
 * skip and reset all move it so that the decrypter keeps seeing offsets that match the source. A
 * null source makes reads and skip return -1, and a null decrypter passes bytes through unchanged.
 */
package com.lanreza.eletube.media.player.decrypt;

import java.io.IOException;
import java.io.InputStream;

public final class DecryptingInputStream extends InputStream {
    private InputStream source;
    private Decrypter decrypter;
    /**
     * Total length handed to the decrypter with each call; nothing here changes it.
     */
    private long length;
    private long position = 0;
    private long markPosition;

    public DecryptingInputStream(InputStream source, Decrypter decrypter, long length) {
        this.source = source;
        this.decrypter = decrypter;
        this.length = length;
    }

    public final int available() throws IOException {
        return this.source == null?-1:this.source.available();
    }

    public final void close() throws IOException {
        if(this.source != null) {
            this.source.close();
        }

    }

    public final void mark(int readlimit) {
        if(this.source != null) {
            this.source.mark(readlimit);
            this.markPosition = this.position;
        }

    }

    public final int read() throws IOException {
        int i;
        if(this.source == null) {
            i = -1;
        } else {
            i = this.source.read();
            if(i != -1) {
                if(this.decrypter != null) {
                    i = this.decrypter.decrypt(i, this.position, this.length);
                }

                // Position moves only for a byte actually read, so reaching the end of the stream
                // leaves it unchanged.
                ++this.position;
            }
        }

        return i;
    }

    public final int read(byte[] buffer) throws IOException {
        int advanced = -1;
        int count;
        if(this.source == null) {
            count = advanced;
        } else {
            count = this.source.read(buffer);
            if(count != advanced) {
                if(this.decrypter != null) {
                    int decrypted;
                    // Position advances by what the decrypter returns rather than by count, and a
                    // -1 from the decrypter advances nothing; the caller still gets the source's
                    // count. With NativeDecrypter the two match: reading 4096 bytes at position 0
                    // leaves position at 4096.
                    if((decrypted = this.decrypter.decrypt(buffer, 0, count, this.position, this.length)) != -1) {
                        advanced = decrypted;
                    } else {
                        advanced = 0;
                    }
                } else {
                    advanced = count;
                }

                this.position += advanced;
            }
        }

        return count;
    }

    public final int read(byte[] buffer, int offset, int aLength) throws IOException {
        int advanced = -1;
        int count;
        if(this.source == null) {
            count = advanced;
        } else {
            count = this.source.read(buffer, offset, aLength);
            if(count != advanced) {
                if(this.decrypter != null) {
                    int decrypted;
                    // Decrypts only the bytes just filled, starting at offset; position follows
                    // the same rule as the single-array read.
                    if((decrypted = this.decrypter.decrypt(buffer, offset, count, this.position, this.length)) != -1) {
                        advanced = decrypted;
                    } else {
                        advanced = 0;
                    }
                } else {
                    advanced = count;
                }

                this.position += advanced;
            }
        }

        return count;
    }

    public final void reset() throws IOException {
        if(this.source != null) {
            if(!this.source.markSupported()) {
                throw new IOException("Mark not supported");
            } else if(this.markPosition == -1L) {
                throw new IOException("Mark not set");
            } else {
                this.source.reset();
                // Restoring the saved offset keeps decryption aligned with the source after the
                // source rewinds to its mark.
                this.position = this.markPosition;
            }
        }
    }

    public final long skip(long byteCount) throws IOException {
        if(this.source == null) {
            return -1L;
        }
        // Advances by the count the source actually skipped, which can be less than requested, so
        // the next decrypt gets the true offset.
        byteCount = this.source.skip(byteCount);
        this.position += byteCount;
        return byteCount;
    }
}
