/*
 * Rebuilds the listed tables when the database version rises while keeping their rows. onUpgrade
 * starts a BackupTask that copies the database file to a backup file. When that copy succeeds,
 * onPostExecute on the main thread drops and recreates the tables and starts a second BackupTask
 * to restore rows. The restore attaches the backup file and copies, table by table, the columns
 * that the old and new schema share. The database field is the handle shared by these callbacks,
 * the tasks and any copy thread.
 */
package com.belbetro.jianduixiang.db.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.belbetro.jianduixiang.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份数据库帮助类
 */
public class BackupSqliteHelper extends SQLiteOpenHelper {
    /**
     * Passed to SourceDatabaseHelper when the restore opens its reader for the old schema.
     */
    private Context context;
    /**
     * Entity classes whose tables are created, dropped and restored; each class maps to a table
     * name built from its simple name.
     */
    private Class<?>[] tables;
    /**
     * Handle last given to onCreate or onUpgrade, or reopened when found closed; it is read from
     * the background task, the main thread and copy threads.
     */
    SQLiteDatabase database;

    public BackupSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] tables) {
        super(context, name, factory, version);
        this.context = context;
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        // Also called again from onPostExecute after the drop, so it must rebuild every table in
        // tables on an already open handle.
        TableManager.createTables(db, tables);
    }

    /**
     * 升级数据库版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        // Only stores the handle and queues the backup; the tables are changed later, once the
        // file copy has finished.
        BackupTask task = new BackupTask();
        task.execute("备份");
    }

    /**
     * 备份数据文件
     */
    private void backupDatabaseFile() {
        try {
            String path = getReadableDatabase().getPath();
            File oldFile = new File(path);
            // For example a path ending in databases/mpb.db becomes databases/backup.db;
            // restoreFromBackup derives the backup name the same way.
            String newPathSt = path.replace("mpb.db", "backup.db");
            File newFile = new File(newPathSt);
            // Any old backup is removed first, so the copy starts from a new file.
            if (newFile.exists()) {
                newFile.delete();
            }
            FileChannel readChannel = new FileInputStream(oldFile).getChannel();
            FileChannel writeChannel = new FileOutputStream(newFile).getChannel();
            // Copies readChannel.size() bytes into the new file starting at position 0, giving a
            // byte-for-byte copy of the database file.
            writeChannel.transferFrom(readChannel, 0, readChannel.size());
            readChannel.close();
            writeChannel.close();
        } catch (Exception e) {
            LogUtil.logError("AHibernate123", "IOException:" + e.getMessage());
            e.printStackTrace();
            // Rethrowing makes doInBackground return 2, so onPostExecute skips the drop when no
            // backup was written.
            throw new RuntimeException(e);
        }
    }

    /**
     * 从备份文件中恢复数据
     */
    private void restoreFromBackup() {
        try {
            String path = getReadableDatabase().getPath().replace("mpb.db", "backup.db");

            // This reader only supplies the old column names; the rows themselves are read from
            // the backup file attached below.
            SourceDatabaseHelper helper = new SourceDatabaseHelper(context);
            SQLiteDatabase readerDb = helper.getReadableDatabase();

            for (Class<?> table : tables) {
                String name = table.getSimpleName();
                // For example a class named AccountRecord maps to the table t_accountRecord.
                name = "t_" + name.substring(0, 1).toLowerCase() + name.substring(1);

                List<String> fromColumnList = new ArrayList<>();
                List<String> toColumnList = new ArrayList<>();
                String columns = "";
                try {
                    // Columns of the freshly created table. If this query fails, the list stays
                    // empty, columns stays empty, and this table is skipped.
                    Cursor newCursor = database.query(name, null, null, null, null, null, null);
                    String[] propArray = newCursor.getColumnNames();
                    for (int i = 0; i < propArray.length; i++) {
                        fromColumnList.add(propArray[i]);
                    }
                    newCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Column names of the old table; those the new table still has are also joined
                    // into a comma list such as "id,name,age" for the INSERT statement.
                    Cursor oldCursor = readerDb.query(name, null, null, null, null, null, null);
                    String[] propArray = oldCursor.getColumnNames();
                    for (int i = 0; i < propArray.length; i++) {
                        if (fromColumnList.contains(propArray[i])) {
                            if (columns.equals("")) {
                                columns += propArray[i];
                            } else {
                                columns += "," + propArray[i];
                            }
                        }
                        toColumnList.add(propArray[i]);
                    }
                    oldCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Leaves only the columns that exist in the new table alone. Example: new
                // id,name,age,city and old id,name,age give [city] and columns "id,name,age", so
                // the threaded branch runs.
                fromColumnList.removeAll(toColumnList);
                // If the new table gained columns, only the old columns are copied by name.
                // Otherwise the shared columns are copied by name as well.
                if (fromColumnList.size() > 0 && !columns.equals("")) {
                    final String fields = columns;
                    final String tableName = name;
                    // Runs the copy on its own thread; the synchronized block keeps it from
                    // overlapping other copies made on this helper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits about one second before copying; an interruption is only
                                // logged, and the copy still runs.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            synchronized (BackupSqliteHelper.this) {
                                try {
                                    // By the time this thread runs, the handle may have been
                                    // closed, so a writable one is fetched.
                                    if (!database.isOpen()) {
                                        database = getWritableDatabase();
                                    }
                                    // Attaching the backup file lets a single INSERT ... SELECT
                                    // read backup.<table> directly.
                                    database.execSQL("ATTACH '" + path + "' AS backup");
                                    try {
                                        String contentSql = "INSERT INTO " + tableName + " (" + fields + ") SELECT " + fields + " FROM backup." + tableName;
                                        database.execSQL(contentSql);
                                    } finally {
                                        // Detaching in finally frees the alias even when the
                                        // insert fails, so the next table's ATTACH under the same
                                        // alias can succeed.
                                        database.execSQL("DETACH DATABASE backup");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                } else if (!columns.equals("")) {
                    // When the new table has no extra columns, the copy runs right here on the
                    // task's background thread.
                    final String tableName = name;
                    synchronized (BackupSqliteHelper.this) {
                        try {
                            database.execSQL("ATTACH '" + path + "' AS backup");
                            try {
                                database.execSQL("INSERT INTO " + tableName + " (" + columns + ") select " + columns + " from backup." + tableName);
                            } finally {
                                database.execSQL("DETACH DATABASE backup");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logError("AHibernate123", "IOException:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs either the backup or the restore off the main thread, chosen by the label passed to
     * execute; the returned code tells onPostExecute what happened.
     */
    class BackupTask extends AsyncTask<String, Void, Integer> {
        private static final String BACKUP_LABEL = "备份";
        public static final String RESTORE_LABEL = "恢复";

        @Override
        protected Integer doInBackground(String... params) {
            // Codes: 1 means the backup finished, 2 the backup threw, 3 the restore returned, 4
            // the restore threw, and 5 the label matched neither.
            String label = params[0];
            if (label.equals(BACKUP_LABEL)) {
                try {
                    backupDatabaseFile();
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }
            } else if (label.equals(RESTORE_LABEL)) {
                try {
                    restoreFromBackup();
                    return 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 4;
                }
            }
            return 5;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a finished backup goes on to drop, recreate and restore; any other code leaves
            // the tables as they are.
            if (result == 1) {
                LogUtil.logError("AHibernate123", "备份成功");
                if (!database.isOpen()) {
                    database = getReadableDatabase();
                }
                // The drop runs after the file copy, so the backup holds the rows from before the
                // drop.
                TableManager.dropTables(database, tables);
                LogUtil.logError("AHibernate123", "删除成功");
                onCreate(database);
                LogUtil.logError("AHibernate123", "创建成功");
                // A new task is needed because an AsyncTask instance can run only once; execute
                // returns at once, and the restore runs in the background.
                BackupTask task = new BackupTask();
                task.execute(RESTORE_LABEL);
                LogUtil.logError("AHibernate123", "恢复成功");
            }
        }
    }
}
