/*
 * Implements Decrypter with native functions from the decrypter library, passing the inherited
 * type with every call. getInstance builds a single shared instance lazily, and the static
 * initializer loads the library once, when the class is first used. The buffer methods report a
 * fixed count: either the whole array length or the requested count.
 */
package com.lanreza.eletube.media.player.decrypt;

import android.content.Context;
import android.util.Log;

import com.lanreza.eletube.common.BaseApplication;

public class NativeDecrypter extends BaseDecrypter {
    private static NativeDecrypter instance = null;

    public static native int nativeDecrypt(int value, int type, long position, long length);

    public static native byte[] nativeDecrypt(byte[] buffer, int bufferLength, int type, int offset, int count, long position,
            long length);

    public static native byte[] nativeDecrypt(byte[] buffer, int bufferLength, int type, long position, long length);

    private NativeDecrypter() {
    }

    public static NativeDecrypter getInstance() {
        if(instance == null) {
            synchronized (NativeDecrypter.class) {
                if (instance == null) {
                    instance = new NativeDecrypter();
                }
            }
        }

        return instance;
    }

    public static Context getContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * Passes the full array length as both the buffer size and the extent to decrypt, and reports
     * that length so that streams advance their position by it.
     */
    @Override
    public final int decrypt(byte[] buffer, long position, long length) {
        nativeDecrypt(buffer, buffer.length, this.type, position, length);
        return buffer.length;
    }

    /**
     * The whole array length goes along with offset and count, and the reported result is count
     * whatever the native call returns.
     */
    @Override
    public final int decrypt(byte[] buffer, int offset, int count, long position, long length) {
        nativeDecrypt(buffer, buffer.length, this.type, offset, count, position, length);
        return count;
    }

    @Override
    public final int decrypt(int b, long position, long length) {
        return nativeDecrypt(b, this.type, position, length);
    }

    static {
        // Class initialization runs once per process, so a library downloaded after this point is
        // only loaded by a later process. If both loads fail, the errors are only logged, and the
        // first native call throws UnsatisfiedLinkError.
        boolean loaded = false;
        String soPath = null;

        // Prefer the downloaded library, fall back to the bundled one
        try {
            soPath = DecrypterLibUpdater.getSoPath();
            System.load(soPath);
            loaded = true;
        } catch (Throwable e) {
            Log.i(NativeDecrypter.class.getSimpleName(), "load so error, path=" + soPath + ",message:" + e.toString());
        }

        if(!loaded) {
            try {
                System.loadLibrary("decrypter");
            } catch (Throwable e) {
                Log.i(NativeDecrypter.class.getSimpleName(), "load system so error:" + e.toString());
            }
        }

    }

}
