/*
 * Merges a separate video file and audio file into one output file through a native method. The
 * static block loads its library once: first from the applibs folder in the app data directory,
 * then by name from the system library path. run puts the task's listener in a shared static list
 * while the native call runs. It then hands that listener the native return code, or -1 if an
 * Exception came instead, and takes it off the list.
 */
package com.lanreza.eletube.download.service;

import com.lanreza.eletube.common.BaseApplication;
import com.lanreza.eletube.utils.AppPaths;

import java.util.ArrayList;

public class CombinTask implements Runnable {


    /**
     * Listeners of tasks whose native merge is in progress: each is added before combvideo and
     * removed after its status is delivered.
     */
    static ArrayList runningTasks;
    static {

        //加载调用
        boolean islaod = false;
        try {
            System.out.println("combinso load...");
            System.load(AppPaths.getDataDir(BaseApplication.getAppContext()) + "applibs/" + "libvideo.so");
            islaod = true;
            System.out.println("combinso load success...");
            android.util.Log.w("callStaticMethod","applibs/" + "libvideo.so");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The by-name lookup is tried only when the absolute-path load failed; loaded records
        // whether either one worked.
        try {
            if (!islaod){
                System.out.println("combinso loadLibrary...");
                System.loadLibrary("video");
                islaod = true;
                System.out.println("combinso loadLibrary success...");
                android.util.Log.w("callStaticMethod","load loacl video");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        loaded = islaod;


        runningTasks = new ArrayList();
    }

    private static boolean loaded;
    /**
     * Lets callers check the library before running a task, since the native method has no
     * implementation without it.
     */
    public static boolean isLoaded(){
        return loaded;
    }




    public CombinTask(String video,String audio,String outPath){
        this.videoPath = video;
        this.audioPath = audio;
        this.outputPath  = outPath;
    }

    private String videoPath,audioPath,outputPath;
    private native int combvideo(String videoPath,String audioPath,String outputPath);

    private StatusListener listener;

    public final void setListener(StatusListener status) {
        listener = status;
    }

    public void run() {

        int status  = -1;
        try {
            if (listener!=null)
                runningTasks.add(listener);

            status = combvideo(videoPath,audioPath,outputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener gets the status even when the native call threw an Exception; a task
        // without a listener reports nothing.
        if (listener != null){
            listener.onStatusChanged(status);
            runningTasks.remove(listener);
        }
    }
}
