/*
 * Stand-in for the maker's libdecrypter.so (JNI for
 * com.lanreza.eletube.media.player.decrypt.NativeDecrypter's three static nativeDecrypt methods).
 * It decodes the project's own .vid scheme (notes/common.md): a body byte at position p (counted
 * from the body start, the position the Java side passes) is stored as
 * plain[p] XOR ((p * 131 + 7) & 0xFF). The `type` and `length` arguments do not change the scheme.
 * The buffer variants decode in place and return the same array, as NativeDecrypter expects.
 */
#include <jni.h>

static unsigned char vid_key(jlong position) {
    return (unsigned char) ((position * 131 + 7) & 0xFF);
}

static void decode_region(JNIEnv *env, jbyteArray buffer, jint offset, jint count, jlong position) {
    jsize size;
    jbyte *bytes;
    jint i;
    if (buffer == NULL || count <= 0) {
        return;
    }
    size = (*env)->GetArrayLength(env, buffer);
    if (offset < 0 || offset >= size) {
        return;
    }
    if (count > size - offset) {
        count = size - offset;
    }
    bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (bytes == NULL) {
        return;
    }
    for (i = 0; i < count; i++) {
        bytes[offset + i] = (jbyte) (((unsigned char) bytes[offset + i]) ^ vid_key(position + i));
    }
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, 0);
}

/* int nativeDecrypt(int value, int type, long position, long length) */
JNIEXPORT jint JNICALL
Java_com_lanreza_eletube_media_player_decrypt_NativeDecrypter_nativeDecrypt__IIJJ(
        JNIEnv *env, jclass clazz, jint value, jint type, jlong position, jlong length) {
    (void) env; (void) clazz; (void) type; (void) length;
    return (jint) ((value & 0xFF) ^ vid_key(position));
}

/* byte[] nativeDecrypt(byte[] buffer, int bufferLength, int type, int offset, int count, long position, long length) */
JNIEXPORT jbyteArray JNICALL
Java_com_lanreza_eletube_media_player_decrypt_NativeDecrypter_nativeDecrypt___3BIIIIJJ(
        JNIEnv *env, jclass clazz, jbyteArray buffer, jint bufferLength, jint type, jint offset,
        jint count, jlong position, jlong length) {
    (void) clazz; (void) type; (void) length;
    if (bufferLength >= 0 && offset + count > bufferLength) {
        count = bufferLength - offset;
    }
    decode_region(env, buffer, offset, count, position);
    return buffer;
}

/* byte[] nativeDecrypt(byte[] buffer, int bufferLength, int type, long position, long length) */
JNIEXPORT jbyteArray JNICALL
Java_com_lanreza_eletube_media_player_decrypt_NativeDecrypter_nativeDecrypt___3BIIJJ(
        JNIEnv *env, jclass clazz, jbyteArray buffer, jint bufferLength, jint type,
        jlong position, jlong length) {
    (void) clazz; (void) type; (void) length;
    decode_region(env, buffer, 0, bufferLength, position);
    return buffer;
}
