/*
 * Moves database files into the app's files directory with a ".db" suffix and opens them there.
 * SQLMMHelper hands this wrapper to its superclass in place of the caller's Context.
 */
package com.huawei.colorbands.db.clipher;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 自定义的database处理类
 */
class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        // Example: name "u1" gives <filesDir>/u1.db, while "u1.db" stays as it is, so the suffix
        // SQLMMHelper already adds is not doubled.
        String dbPath = getFilesDir().getAbsolutePath() + File.separator + name;
        if (!dbPath.endsWith(".db")) {
            dbPath += ".db";
        }
        File result = new File(dbPath);
        //创建数据路径
        if (!result.getParentFile().exists()) {
            result.getParentFile().mkdirs();
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return openOrCreateDatabase(name,mode,factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Mode and cursor factory are ignored; the file always opens at the path getDatabasePath
        // resolves.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
