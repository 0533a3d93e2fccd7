package com.lanreza.eletube.utils;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

/**
 * This class is used to help to execute AsyncTask in parallel on devices
 * that support it (Honeycomb+), and serially on older ones.
 *
 */
public final class AsyncTaskHelper {

    /**
     * Executes a given AsyncTask thread on separate threads
     *
     * @param asyncTask The AsyncTask object
     * @param params Parameters that depend on the AsyncTask
     */
    public static void executeAsyncTask(final AsyncTask asyncTask, final Object... params) {
        // From Honeycomb on, plain execute() runs tasks one at a time, so the pool executor is
        // passed explicitly to get parallel runs. Failures, such as starting a task twice, are
        // only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            // Now we can run AsyncTask parallel
            try {
                asyncTask.executeOnExecutor(executor, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                asyncTask.execute(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
