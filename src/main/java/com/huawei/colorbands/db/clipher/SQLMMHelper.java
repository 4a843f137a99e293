/*
 * Opens one encrypted SQLCipher database per user id and keeps it in a static singleton that
 * getInstant replaces when the id changes. openDB opens the connection lazily with the key stored
 * under "randomDB" in the app properties. onCreate and onUpgrade build and migrate the schema
 * through TableUtils. release shuts down the per-table DB singletons, closes the connection and
 * clears the singleton, so the next getInstant builds a fresh helper.
 */
package com.huawei.colorbands.db.clipher;

import android.content.Context;
import android.text.TextUtils;

import com.zenvaza.basecomm.util.ProperTies;
import com.huawei.colorbands.db.TableUtils;
import com.huawei.colorbands.db.abs.AlarmDB;
import com.huawei.colorbands.db.abs.CheckAllDataDB;
import com.huawei.colorbands.db.abs.DeviceDB;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.abs.MapInfoDB;
import com.huawei.colorbands.db.abs.PointInfoDB;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.abs.SleepDayDB;
import com.huawei.colorbands.db.abs.SleepInfoDB;
import com.huawei.colorbands.db.abs.SleepMonthDB;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.SportInfoDB;
import com.huawei.colorbands.db.abs.SportMonthDB;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.abs.UseInfoDB;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 是加密数据模块 数据库升级操作
 */
public class SQLMMHelper extends SQLiteOpenHelper {
    /**
     * Schema version handed to the superclass; a stored database with a lower version is passed to
     * onUpgrade.
     */
    public static int VERSION = 12;

    private SQLiteDatabase db;
    Context context;
    private static String userId;
    private static SQLMMHelper instant;

    public SQLMMHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(new DatabaseContext(context), name + ".db", factory, version);
        this.context = context;
        // userId is static, so the id of the newest helper is the one getInstant compares against.
        this.userId = name;
    }

    public SQLMMHelper(Context context, String name) {
        this(context, name, null, VERSION);
    }

    public synchronized static SQLMMHelper getInstant(Context mContext, String id) {
        // TextUtils.equals also treats two nulls as equal, so a null id keeps reusing the same
        // helper.
        if (instant == null || !TextUtils.equals(id, userId)) {
            // The helper being replaced closes its database first.
            if (instant != null && instant.db != null && instant.db.isOpen()) {
                instant.db.close();
            }
            instant = new SQLMMHelper(mContext, id);
        }
        return instant;
    }

    public synchronized SQLiteDatabase openDB() {//建立数据块
        try {
            // After release() has cleared the singleton, this returns null instead of reopening.
            if (null == instant) {
                return null;
            }
            if (db == null || !db.isOpen()) {
                //方法可以获取数据库连接，只要数据库连接可以开启
                String dbrandom = ProperTies.getProperties(context).getProperty("randomDB");
                // 数据库操作对象
                db = instant.getWritableDatabase(dbrandom);
            }
        } catch (Exception e) {
            // On failure the caller gets whatever db already held, which may be null.
            return db;
        }
        return db;
    }

    public synchronized void closeDB() {
    }

    @Override
    //数据库创建操作
    public void onCreate(SQLiteDatabase db) {
        TableUtils.getInstance().CreatTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {//数据库升级
        TableUtils utils=TableUtils.getInstance();
        // Example: an upgrade from 10 to 12 runs all three ALTERs, while one from 11 to 12 adds
        // only the check-all column. The first new sleep-day column fills existing rows with 1.
        if (oldVersion <= 10) {//需要增加个字段
            db.execSQL("ALTER TABLE " + utils.TABLE_SLEEP_DAY + " ADD COLUMN " + utils.SLEEP_UPDARE_FROM_BT_FLAG + "  INT default 1;");//新增一个字段
            db.execSQL("ALTER TABLE " + utils.TABLE_SLEEP_DAY + " ADD COLUMN " + utils.SLEEP_AWAKE_TIME + "  INT ;");//新增一个字段
        }
        if (newVersion == 12) {
            db.execSQL("ALTER TABLE " + utils.TABLE_CHECKALL + " ADD COLUMN " + utils.CHECKALL_SPORTTYPE + "  INT ;");//新增一个字段
        }
    }

    public void release() {
        try {
            //注销所有资源，并清空变量引用
            AlarmDB.getInstance(context).release();
            CheckAllDataDB.getInstance(context).release();
            DeviceDB.getIntance(context).release();
            GoalStepDB.getIntance(context).release();
            MapInfoDB.getInstance(context).release();
            PointInfoDB.getInstance(context).release();
            SettingNoteDB.getIntance(context).release();

            SleepDayDB.getInstance(context).release();
            SleepInfoDB.getInstance(context).release();
            SleepMonthDB.getInsatance(context).release();
            SportDayDB.getInstance(context).release();
            SportInfoDB.getInstance(context).release();
            SportMonthDB.getInstance(context).release();
            UseInfoDB.getInstance(context).release();
            UVDB.getIntance(context).release();
        } catch (Exception e) {

        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        // Once the singleton is cleared, openDB on this helper returns null and the next
        // getInstant creates a new helper.
        instant = null;
    }
}
