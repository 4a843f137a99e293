/*
 * Moves a user's unencrypted SQLite database into an encrypted SQLCipher file. oldToNew picks the
 * user id and the key stored under "randomDB", then calls encrypt. encrypt opens or creates
 * <filesDir>/<userId>.db with that key, attaches the plain database from the app's standard
 * database directory, copies each listed table into it, and deletes the plain file once the copy
 * is committed. getSqlDataBase and readClipherData open an encrypted file directly for a given
 * path and key.
 */
package com.huawei.colorbands.db.clipher;

import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.ProperTies;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.db.TableUtils;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.UseInfoData;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 加密数据库升级， 是将旧版非加密数据库的数据 转变成新版加密数据库
 */
public class SQLMMUtil {
    private final static String TAG = "SQLMMUtil";
    private static SQLMMUtil instance;

    public static SQLMMUtil getInstance() {
        if (instance == null) {
            instance = new SQLMMUtil();
        }
        return instance;
    }

    private SQLMMUtil(){

    }

    /**
     * Any exception, including one thrown while reading the properties, is printed and swallowed,
     * so the caller gets no sign of failure.
     */
    public void oldToNew(Context context) {//执行数据库升级
        try {
            //将数据库中表格转移到新数据库上

            String[] tables = new String[]{
                    TableUtils.getInstance().TABLE_USER_INFO,
                    TableUtils.getInstance().TABLE_GOAL_STEP_DATA,
                    TableUtils.getInstance().T_DEVICEINFO,
                    TableUtils.getInstance().TABLE_SETTING,
                    TableUtils.getInstance().TABLE_UVINFO,
                    TableUtils.getInstance().T_SPORTINFO,
                    TableUtils.getInstance().T_SPORT_DAY,
                    TableUtils.getInstance().T_STEPS_MONTH,
                    TableUtils.getInstance().T_SLEEPINFO,
                    TableUtils.getInstance().TABLE_SLEEP_DAY,
                    TableUtils.getInstance().T_SLEEP_MONTH,
                    TableUtils.getInstance().TABLE_ALARM,
                    TableUtils.getInstance().TABLE_CHECKALL,
                    TableUtils.getInstance().T_MAPINFO,
                    TableUtils.getInstance().T_POINTINFO


            };
            String dbrandom = ProperTies.getProperties(context).getProperty("randomDB");
            // encrypt writes <filesDir>/<userId>.db, which is the path where DatabaseContext
            // places the database that SQLMMHelper opens with the same key.
            encrypt(context, getUserId(context), tables, dbrandom);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void encrypt(Context context, String userId, String[] tables, String randomKey) {
        try {
            SQLiteDatabase  encrypted = null;
            try {
                // The target is created even when no plain file exists; in that case it stays
                // empty and is closed in the finally block.
                encrypted = SQLiteDatabase.openOrCreateDatabase(context.getApplicationContext().getFilesDir().getAbsolutePath()
                        + File.separator + userId + ".db", randomKey, null);

                String plainPath = context.getApplicationContext().getDatabasePath(userId + ".db").getAbsolutePath();
                File databaseFile = new File(plainPath);

                // The copy runs only when a plain file exists; because that file is deleted below,
                // later calls copy nothing.
                if (databaseFile.isFile()) {
                    encrypted.execSQL("attach '" + plainPath + "' as sourceLib key '';");
                    // The tables are copied in one transaction: a copy that fails, or a crash,
                    // leaves none of them in the target, so the next attempt starts clean.
                    encrypted.beginTransaction();
                    for (String table : tables) {
                        // CREATE TABLE ... AS SELECT copies columns and rows but no keys, indexes
                        // or constraints. It fails if the table already exists in the target, and
                        // that failure aborts the whole transaction.
                        String sql = "create table " + table + " as select * from sourceLib." + table;
                        encrypted.execSQL(sql);
                    }
                    encrypted.setTransactionSuccessful();
                    encrypted.endTransaction();
                    encrypted.execSQL("detach database 'sourceLib'");
                    encrypted.close();

                    // The plain file is deleted only after commit, detach and close, so a failed
                    // copy keeps the source for another attempt.
                    if (databaseFile.isFile()) {
                        databaseFile.delete();
                    }

                    // After the copy, the user record is read through UseInfoDB and, when present,
                    // written back with udapterNewData.
                    UseInfoData useInfoData = UseInfoDB.getInstance(context).quert();
                    if (null != useInfoData) {
                        UseInfoDB.getInstance(context).udapterNewData(useInfoData);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // A failed copy is rolled back here, and the target is closed on every path; the
                // full-success branch has closed it already.
                if (encrypted != null && encrypted.isOpen()) {
                    if (encrypted.inTransaction()) {
                        encrypted.endTransaction();
                    }
                    encrypted.close();
                }
            }
        } finally {
        }
    }

    public String getUserId(Context context) {
        String id = "";
        String storedId = SharedPreferencesUtils.getSharedStringData(context, SharedPreferencesUtils.USERID);

        // A missing or empty stored id falls back to SharedPreferencesUtils.TMEP_USERID, so the
        // file name is built from that value.
        if (storedId == null || storedId.equals("")) {
            id = SharedPreferencesUtils.TMEP_USERID;
        } else {
            id = storedId;
        }
        return id;
    }

    public SQLiteDatabase getSqlDataBase(String path, String key) {
        // Opens or creates the file at path with key; the caller owns the returned connection and
        // must close it.
        return SQLiteDatabase.openOrCreateDatabase(path, key, null);
    }

    public void readClipherData(Context context, String path, String key) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            // Opens the file with the given key and walks the t_userInfo rows without reading any
            // values; exceptions are printed and swallowed.
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, key, null);
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM t_userInfo", null);
            if (cursor != null) {
                if(cursor.moveToFirst()) {
                    while (cursor.moveToNext()) {
                    }
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

        }

    }

}
