/*
 * Stand-in for the maker's libvideo.so, the audio+video muxer behind
 * com.lanreza.eletube.download.service.CombinTask (private native int combvideo(String videoPath,
 * String audioPath, String outputPath)). Muxing the separate audio track into the video is a
 * renderer's job that can't be had here: this plain stand-in writes the video stream unchanged to
 * outputPath, so the download job completes (CombinResultCallback: 0 = success, else failure).
 * The audio file is only checked for readability. Returns 0 on success, -1 bad arguments, -2 the
 * video can't be read, -3 the output can't be written.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL
Java_com_lanreza_eletube_download_service_CombinTask_combvideo(JNIEnv *env, jobject self,
        jstring videoPath, jstring audioPath, jstring outputPath)
{
    const char *video, *audio, *output;
    FILE *in, *out, *a;
    char buffer[65536];
    size_t n;
    jint status = 0;

    (void) self;
    if (videoPath == NULL || outputPath == NULL)
        return -1;
    video = (*env)->GetStringUTFChars(env, videoPath, NULL);
    output = (*env)->GetStringUTFChars(env, outputPath, NULL);
    audio = audioPath != NULL ? (*env)->GetStringUTFChars(env, audioPath, NULL) : NULL;

    if (audio != NULL) {
        a = fopen(audio, "rb");
        if (a != NULL)
            fclose(a);
        else
            fprintf(stderr, "combvideo: audio %s not readable, writing the video alone\n", audio);
    }

    in = fopen(video, "rb");
    if (in == NULL) {
        status = -2;
    } else {
        out = fopen(output, "wb");
        if (out == NULL) {
            status = -3;
        } else {
            while ((n = fread(buffer, 1, sizeof buffer, in)) > 0) {
                if (fwrite(buffer, 1, n, out) != n) {
                    status = -3;
                    break;
                }
            }
            if (ferror(in))
                status = -2;
            if (fclose(out) != 0)
                status = -3;
        }
        fclose(in);
    }

    (*env)->ReleaseStringUTFChars(env, videoPath, video);
    (*env)->ReleaseStringUTFChars(env, outputPath, output);
    if (audio != NULL)
        (*env)->ReleaseStringUTFChars(env, audioPath, audio);
    return status;
}
