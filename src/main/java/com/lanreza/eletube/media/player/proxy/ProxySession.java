/*
 * Groups the parts of one proxied playback session in public fields: an AndroidHttpClient and a
 * decrypting input and output stream. The class has no behavior of its own.
 */
package com.lanreza.eletube.media.player.proxy;

import android.net.http.AndroidHttpClient;

import com.lanreza.eletube.media.player.decrypt.DecryptingInputStream;
import com.lanreza.eletube.media.player.decrypt.DecryptingOutputStream;

public final class ProxySession{

	public AndroidHttpClient           httpClient;       //AndroidHttpClient实例
    public DecryptingInputStream        decryptedInput;    //解密输入流
    public DecryptingOutputStream       decryptedOutput;



}
