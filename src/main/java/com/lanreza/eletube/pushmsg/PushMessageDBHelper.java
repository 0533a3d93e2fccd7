/*
 * Persists push messages in one SQLite table, shared through a lazily created singleton. Messages
 * are inserted in a batch transaction and read back as SparseArrays keyed by msgid. Rows are
 * marked shown after display and purged once end_date passes; every time filter compares against
 * current epoch seconds. Most methods catch exceptions and report failure through return codes or
 * null.
 */
package com.lanreza.eletube.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public class PushMessageDBHelper extends SQLiteOpenHelper {
    /**
     * Concatenated into every statement this helper runs.
     */
    public static String tableName = "push_message";
    private static PushMessageDBHelper instance = null;

    /**
     * Database file name and schema version 1; the table itself is created in onCreate.
     */
    private PushMessageDBHelper(Context context) {
        super(context, "pushmessage", null, 1);
    }

    /**
     * Returns 0 when at least one row matched msgid, -1 when none matched, and -2 on any
     * exception. Every row sharing that msgid is updated.
     */
    private int updateMessageById(int msgid, ContentValues cv) {
        try {
            if (getWritableDatabase().update(tableName, cv, "msgid='" + msgid + "'", null) <= 0)
                return -1;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * Reads columns by position, so it depends on select * and the column order in onCreate: msgid
     * at 0 through other3 at 14. Rows sharing a msgid collapse into the last one read. The caller
     * closes the cursor.
     */
    private static SparseArray cursorToMessages(Cursor cursor) {
        SparseArray messages = new SparseArray();
        while (cursor.moveToNext()) {
            PushMessage pm = new PushMessage();
            pm.setMsgId(cursor.getInt(0));
            pm.setShowType(cursor.getString(1));
            pm.setShowPosition(cursor.getString(2));
            pm.setNoticeType(cursor.getString(3));
            pm.setTitle(cursor.getString(4));
            pm.setMessage(cursor.getString(5));
            pm.setImage(cursor.getString(6));
            pm.setBeginDate(cursor.getLong(7));
            pm.setEndDate(cursor.getLong(8));
            pm.setAction(cursor.getString(9));
            pm.setIsShow(cursor.getInt(10));
            pm.setIsScreenShow(cursor.getInt(11));
            pm.setOther1(cursor.getString(12));
            pm.setOther2(cursor.getString(13));
            pm.setOther3(cursor.getString(14));
            messages.put(pm.getMsgId(), pm);
        }
        return messages;
    }

    /**
     * Double-checked lazy creation; the context passed on the first call is kept and later
     * arguments are ignored.
     */
    public static PushMessageDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PushMessageDBHelper.class) {
                if (instance == null)
                    instance = new PushMessageDBHelper(context);
            }
        }
        return instance;
    }

    /**
     * Setting isshow to 1 removes the message from queryDisplayable; the result is
     * updateMessageById's code.
     */
    public final int markShown(int pushId) {
        Log.d("PushMessageDBHelper", "updatePushMessageShowed " + pushId);
        ContentValues cv = new ContentValues();
        cv.put("isshow", Integer.valueOf(1));
        return updateMessageById(pushId, cv);
    }

    /**
     * Returns 0 only when every insert succeeds. A failed insert returns -1 before
     * setTransactionSuccessful, so endTransaction in finally rolls back the whole batch; an
     * exception returns -2 with the same rollback. An empty list commits nothing and returns 0.
     */
    public final int saveMessages(List msgs) {
        Log.d("PushMessageDBHelper", "batchInsertPushMessage " + msgs.size());
        boolean inserted;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (PushMessage msg : (List<PushMessage>) msgs) {
                ContentValues cv = new ContentValues();
                cv.put("msgid", Integer.valueOf(msg.getMsgId()));
                cv.put("show_type", msg.getShowType());
                cv.put("show_position", msg.getShowPosition());
                cv.put("notice_type", msg.getNoticeType());
                cv.put("title", msg.getTitle());
                cv.put("message", msg.getMessage());
                cv.put("image", msg.getImage());
                cv.put("begin_date", Long.valueOf(msg.getBeginDate()));
                cv.put("end_date", Long.valueOf(msg.getEndDate()));
                cv.put("action", msg.getAction());
                cv.put("isshow", Integer.valueOf(msg.getIsShow()));
                cv.put("isscreenshow", Integer.valueOf(msg.getIsScreenShow()));
                cv.put("other1", msg.getOther1());
                cv.put("other2", msg.getOther2());
                cv.put("other3", msg.getOther3());
                
                // insert signals failure by returning -1 rather than throwing.
                inserted = db.insert(tableName, null, cv) != -1;
                if (!inserted) {
                    return -1;
                }
            }

            db.setTransactionSuccessful();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns every row with end_date at or after now, including rows already shown or not yet
     * begun, so InsertMessagesTask can skip ids it already holds; null on failure.
     */
    public final SparseArray queryUnexpired() {
        Cursor cursor = null;
        SparseArray pushMessages;
        try {
            // Whole seconds: 5,250 ms gives "5", and a row with end_date 5 still counts as
            // unexpired.
            String now = String.valueOf(System.currentTimeMillis() / 1000L);
            cursor = getWritableDatabase().rawQuery("select * from " + tableName + " where end_date>= ?", new String[]{now});
            pushMessages = cursorToMessages(cursor);
            Log.d("PushMessageDBHelper", "queryAllPushMessage " + pushMessages.size());
            return pushMessages;
        } catch (Exception e) {
            e.printStackTrace();
            pushMessages = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pushMessages;
    }

    /**
     * Returns rows whose window contains now and whose isshow is not 1. For example, with now 100,
     * a row with begin 90, end 100 and isshow 0 matches, while end 99 does not. Null on failure.
     */
    public final SparseArray queryDisplayable() {
        Cursor cursor = null;
        SparseArray pushMessages;
        try {
            String now = String.valueOf(System.currentTimeMillis() / 1000L);
            cursor = getWritableDatabase().rawQuery("select * from " + tableName + " where begin_date<= ? and end_date>= ? and isshow<> ?", new String[]{now, now, "1"});
            pushMessages = cursorToMessages(cursor);
            Log.d("PushMessageDBHelper", "queryAllValidPushMessage " + pushMessages.size());
            return pushMessages;
        } catch (Exception e) {
            e.printStackTrace();
            pushMessages = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pushMessages;
    }

    /**
     * Deletes rows with end_date strictly before now, the complement of queryUnexpired's filter;
     * failures are only printed.
     */
    public final void deleteExpired() {
        try {
            getWritableDatabase().execSQL("delete from " + tableName + " where end_date< ?", new Object[]{String.valueOf(System.currentTimeMillis() / 1000L)});
            Log.d("PushMessageDBHelper", "deleteAllInvalidPushMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(msgid INTEGER,show_type TEXT,show_position TEXT,notice_type TEXT,title TEXT,message TEXT,image TEXT,begin_date INTEGER,end_date INTEGER,action TEXT,isshow INTEGER DEFAULT 0,isscreenshow INTEGER DEFAULT 0,other1 TEXT,other2 TEXT,other3 TEXT)");
            Log.d("PushMessageDBHelper", "onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
