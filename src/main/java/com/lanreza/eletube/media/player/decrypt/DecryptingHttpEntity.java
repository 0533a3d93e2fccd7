/*
 * Wraps an HTTP entity so that writing its body passes through a DecryptingOutputStream aimed at
 * the caller's stream. Every metadata query is forwarded to the wrapped entity, falling back to
 * null, 0 or false when no entity was given.
 */
package com.lanreza.eletube.media.player.decrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class DecryptingHttpEntity implements HttpEntity {
    private HttpEntity entity;
    private DecryptingOutputStream outputStream;

    public DecryptingHttpEntity(HttpEntity anEntity, DecryptingOutputStream aOutputStream) {
        this.entity = anEntity;
        this.outputStream = aOutputStream;
    }

    public final void consumeContent() throws IOException {
        if(this.entity != null) {
            this.entity.consumeContent();
        }

    }

    /**
     * Returns the wrapped entity's stream as is; only writeTo routes bytes through the decrypter.
     */
    public final InputStream getContent() throws IOException {
        return this.entity != null?this.entity.getContent():null;
    }

    public final Header getContentEncoding() {
        return this.entity != null?this.entity.getContentEncoding():null;
    }

    public final long getContentLength() {
        return this.entity != null?this.entity.getContentLength():0L;
    }

    public final Header getContentType() {
        return this.entity != null?this.entity.getContentType():null;
    }

    public final boolean isChunked() {
        return this.entity != null?this.entity.isChunked():false;
    }

    public final boolean isRepeatable() {
        return this.entity != null?this.entity.isRepeatable():false;
    }

    public final boolean isStreaming() {
        return this.entity != null?this.entity.isStreaming():false;
    }

    /**
     * The decrypting stream is retargeted on each call, so it writes into whatever stream this
     * call receives; without a decrypting stream, the body goes straight to that stream.
     */
    public final void writeTo(OutputStream stream) throws IOException {
        if(this.entity != null) {
            if(this.outputStream != null) {
                this.outputStream.setTarget(stream);
                this.entity.writeTo(this.outputStream);
            } else {
                this.entity.writeTo(stream);
            }
        }

    }
}
