/*
 * In-memory list of download tasks backed by a SQLite table. The constructor opens one database
 * that every store shares through a static field, creates the named table if needed and loads its
 * rows as MTVideoTask objects. addTask, updateTask, updateTaskPart and removeTask change the list
 * or check it, then mirror the change into the table inside a transaction, synchronized on the
 * shared database. Rows are keyed by the task index in tid, and the pp column holding the part
 * string is written only by updateTaskPart.
 */
package com.lanreza.eletube.download.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanreza.eletube.Analytics;
import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.download.TaskStatus;
import com.lanreza.eletube.download.VideoTask;
import com.lanreza.eletube.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

final class TaskStore extends ArrayList {
    /**
     * Static, so the first store opens it and later stores reuse it; if both open attempts fail it
     * stays null, and the methods below skip their database work.
     */
    static SQLiteDatabase database;
    private Context context;
    /**
     * Built from the gPathConfig setting plus "task", when the field initializes, before the
     * constructor body runs.
     */
    private String dbPath = AppConfig.getSetting("gPathConfig") + "task";
    private String tableName;

    public TaskStore(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;

        if (database == null) {
            SQLiteDatabase db = null;
            try {
                // The context call is tried first; on failure the path is opened directly, and a
                // null result is only logged.
                db = context.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
            } catch (Exception e) {
                Analytics.getInstance().logDebug("getDb", e.toString());
                e.printStackTrace();
                try {
                    db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (Exception ex) {
                    Analytics.getInstance().logDebug("getDb2", ex.toString());
                    ex.printStackTrace();
                }
            }
            if (db == null) {
                Analytics.getInstance().logDebug("getDb", "db==null");
            }
            database = db;
        }

        // Columns: tid is the integer primary key; st holds the status code, fp the file path, pp
        // the part string, pe the error code and vf the video as JSON.
        String sql = "CREATE TABLE IF NOT EXISTS ";
        sql = sql + tableName + " (";
        sql = sql + "tid INTEGER PRIMARY KEY,";
        sql = sql + "st INTEGER,";
        sql = sql + "fp VARCHAR,";
        sql = sql + "pp VARCHAR,";
        sql = sql + "pe INTEGER,";
        sql = sql + "vf VARCHAR);";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadTasks();
    }

    /**
     * pp is left out, so an update built from these values keeps the part string saved by
     * updateTaskPart, and an insert leaves it null.
     */
    private static ContentValues toContentValues(VideoTask task) {
        ContentValues values = new ContentValues();
        values.put("tid", Integer.valueOf(task.index));
        values.put("st", Integer.valueOf(TaskStatus.toCode(task.status)));
        values.put("fp", task.filePath);
        values.put("pe", Integer.valueOf(task.errorCode));
        values.put("vf", task.video.toJSONString());
        return values;
    }

    private void loadTasks() {
        if (database != null) {
            synchronized (database) {
                Cursor cursor = database.query(tableName, null, null, null, null, null, null);
                if (cursor != null) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        // Column indexes are looked up per row; pp, pe and vf are checked for -1,
                        // so a table lacking those columns still loads.
                        int tidIndex = cursor.getColumnIndex("tid");
                        MTVideoTask task = new MTVideoTask();
                        int stIndex = cursor.getColumnIndex("st");
                        int fpIndex = cursor.getColumnIndex("fp");
                        task.index = cursor.getInt(tidIndex);
                        task.filePath = cursor.getString(fpIndex);
                        task.status = TaskStatus.fromCode(cursor.getInt(stIndex));

                        int ppIndex = cursor.getColumnIndex("pp");
                        if (ppIndex >= 0) {
                            String partText = cursor.getString(ppIndex);
                            if (partText != null && partText.length() > 0) {
                                task.initFromM3u8(partText);
                            }
                        }

                        int peIndex = cursor.getColumnIndex("pe");
                        if (peIndex >= 0) {
                            task.errorCode = cursor.getInt(peIndex);
                        }

                        int vfIndex = cursor.getColumnIndex("vf");
                        if (vfIndex >= 0) {
                            task.video = new VideoItem(cursor.getString(vfIndex));
                        }

                        task.totalSize = task.video.getSize();

                        // tasks that were running when the store was last saved come back paused
                        if (task.status == TaskStatus.DOWNLOADING || task.status == TaskStatus.PENDING) {
                            task.status = TaskStatus.PAUSE;
                        }

                        // m3u8 tasks take their progress from updateM3u8Info instead of the
                        // recount below.
                        if (task.video.isM3U8()) {
                            task.updateM3u8Info();
                        }

                        // Finished tasks skip recounting; all others recompute downloaded bytes
                        // and their resume point (m3u8 tasks keep what updateM3u8Info found).
                        if (task.status != TaskStatus.DONE && !task.video.isM3U8()) {
                            task.recountDownloaded();
                            task.updateResumePoint();
                        }

                        // A done task whose file no longer exists is left out of the list, but its
                        // row stays in the table.
                        try {
                            File localFile = new File(task.filePath);
                            if (task.status == TaskStatus.DONE) {
                                if (localFile.exists()) add(task);
                            } else {
                                add(task);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
            }
        }
    }

    public final void addTask(MTVideoTask task) {
        try {
            // contains uses equals, so a task already listed is neither added nor inserted again;
            // with no database the list is still updated.
            if (!contains(task)) {
                add(task);
                if (database != null) {
                    synchronized (database) {
                        database.beginTransaction();
                        ContentValues values = toContentValues(task);
                        database.insert(tableName, null, values);
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().log("debug", "type", "addTask", "exception", e.getClass(), "message", e.getMessage());
            e.printStackTrace();
        }
    }

    public final void updateTask(MTVideoTask task) {
        try {
            // Only tasks already in the list are saved.
            if (contains(task) && database != null) {
                synchronized (database) {
                    database.beginTransaction();
                    ContentValues values = toContentValues(task);
                    String whereClause = "tid=?";
                    // tid is matched as text through a bound argument, e.g. index 7 becomes "7".
                    String[] whereArgs = {"" + task.index};
                    int updated = database.update(tableName, values, whereClause, whereArgs);
                    // Zero rows updated means no row exists for this tid, so the row is inserted
                    // instead.
                    if (updated == 0) database.insert(tableName, null, values);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().log("debug", "type", "updataTask", "exception", e.getClass(), "message", e.getMessage());
            e.printStackTrace();
        }
    }

    public final void updateTaskPart(MTVideoTask task) {
        try {
            if (contains(task) && database != null) {
                synchronized (database) {
                    database.beginTransaction();
                    String partStr = "";
                    // A null segments list stores an empty string, which loadTasks treats as
                    // having no parts.
                    if (task.segments != null) partStr = task.segments.toString();
                    ContentValues values = new ContentValues();
                    values.put("pp", partStr);
                    String whereClause = "tid=?";
                    String[] whereArgs = {"" + task.index};
                    // Sets only pp; if no row exists for this tid yet, nothing is written.
                    database.update(tableName, values, whereClause, whereArgs);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().log("debug", "type", "updataTaskPart", "exception", e.getClass(), "message", e.getMessage());
            e.printStackTrace();
        }
    }

    public final void removeTask(MTVideoTask task) {
        try {
            // remove drops the first equal element; the row is deleted only if the task was in the
            // list.
            if (remove(task) && database != null) {
                synchronized (database) {
                    database.beginTransaction();
                    String whereClause = "tid=?";
                    String[] whereArgs = {"" + task.index};
                    database.delete(tableName, whereClause, whereArgs);
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().log("debug", "type", "removeTask", "exception", e.getClass(), "message", e.getMessage());
            e.printStackTrace();
        }
    }
}
