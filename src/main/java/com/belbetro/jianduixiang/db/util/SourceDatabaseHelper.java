/*
 * Opens backup.db through a second helper whose lifecycle callbacks are all empty, so opening it
 * leaves the copied tables as they are and serves only for reading.
 */
package com.belbetro.jianduixiang.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belbetro.jianduixiang.db.DatabaseHelper;

/**
 * 打开升级前备份的数据库 backup.db（与 mpb.db 在同一目录），只用于读出旧数据
 */
public class SourceDatabaseHelper extends SQLiteOpenHelper {

    public SourceDatabaseHelper(Context context) {
        // Passes DatabaseHelper.VERSION, so an older copy goes through the empty onUpgrade rather
        // than onDowngrade.
        super(context, "backup.db", null, DatabaseHelper.VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 备份文件由 BackupSqliteHelper 复制而来，表已存在
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 备份是旧版本的副本，保持原样读取
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
