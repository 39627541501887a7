/*
 * Names the database file mpb.db at version 16 and registers City, ChatMessage and
 * ChatToUserRecorder as the model classes for BackupSqliteHelper.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

import com.belbetro.jianduixiang.db.util.BackupSqliteHelper;

public class DatabaseHelper extends BackupSqliteHelper {

    /**
     * Each DAO here builds its helper from this class, so all of them share this list.
     */
    private static final Class<?>[] MODEL_CLASSES = new Class[]{
            City.class, ChatMessage.class, ChatToUserRecorder.class
    };

    private static final String DB_NAME = "mpb.db";
    public static final int VERSION = 16;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION, MODEL_CLASSES);
    }
}
