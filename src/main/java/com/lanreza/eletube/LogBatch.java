/*
 * A serializable list of events tied to a file in a given folder, named after the creation time in
 * milliseconds. save rewrites the whole list with Java serialization, load reads it back and
 * delete removes the file. createdTime holds the time in seconds of the last append or load, and
 * isFlushDue measures from it.
 */
package com.lanreza.eletube;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

final class LogBatch extends ArrayList implements Serializable {
    /**
     * Kept through save and load, so a retried upload sends the same log_id.
     */
    public String batchId;
    String fileName;
    long createdTime;

    LogBatch() {
        this.createdTime = System.currentTimeMillis() / 1000L;
        this.fileName = String.valueOf(System.currentTimeMillis());
    }

    final void save(File dir) {
        File logFile = new File(dir,  fileName);

        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(logFile);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A batch that could not be written whole leaves no truncated file behind.
            logFile.delete();
        } finally {
            try {
                if (fileOut != null) fileOut.close();
            } catch (IOException e) {
            }
        }

    }

    final void load(File dir, String fileName) {
        this.fileName = fileName;
        File logFile = new File(dir,  this.fileName);

        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(logFile);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            LogBatch loadedBatch = (LogBatch) in.readObject();
            // The age starts counting from the load, not from the saved value.
            this.createdTime = System.currentTimeMillis() / 1000L;
            super.addAll(loadedBatch);
            this.batchId = loadedBatch.batchId;
            in.close();
        } catch (Exception e) {
            // A failed read leaves the batch empty, and the uploader deletes such files.
            e.printStackTrace();
        } finally {
            try {
                if (fileIn != null) fileIn.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The batch is due when more than 120 seconds have passed since the last append, or when it
     * holds more than 10 events. For example, 11 events are due at once, and 5 events with the
     * last one 130 s ago are due. Right after onBatchReady the age is about 0, so the time rule
     * only matters for timer-driven flushes.
     */
    final boolean isFlushDue() {
        // Taking the absolute value keeps a clock that moved backwards from producing a negative
        // age.
        long timepass = this.createdTime - System.currentTimeMillis() / 1000L;
        if (timepass < 0) {
            timepass = -timepass;
        }
        Log.w("Analytics", "timepass=" + timepass + " count=" + this.size());
        return timepass > 120 ? true : this.size() > 10;
    }

    /**
     * Every append resets the age used by isFlushDue.
     */
    public final boolean appendEntry(ArrayList entry) {
        this.createdTime = System.currentTimeMillis() / 1000L;
        super.add(entry);
        return true;
    }

    /**
     * Plain add is routed through appendEntry so it resets the age too. Its argument must be an
     * ArrayList or the cast throws.
     */
    @Override
    public final boolean add(Object obj) {
        return this.appendEntry((ArrayList)obj);
    }


    final void delete(File dir) {
        File logFile = new File(dir, this.fileName);
        logFile.delete();
    }
}
