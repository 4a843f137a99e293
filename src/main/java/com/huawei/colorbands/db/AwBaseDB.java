/*
 * Base for the database access classes. The constructor reads the current user id from shared
 * preferences; if none is stored, it saves and uses a temporary id, then gets the per-user
 * SQLMMHelper. Subclasses set table and use helper and db. deleteAll opens the database, empties
 * that table and closes the helper. tableUtil and mac are static, so every instance shares them,
 * and each new instance resets both.
 */
package com.huawei.colorbands.db;

import android.content.Context;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.db.clipher.SQLMMHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class AwBaseDB {

    private static final String TAG = "AbsBaseDB";
    /**
     * 32 * 15 = 480.
     */
    protected int listSize = 32 * 15;

    protected Context mContext;
    protected SQLMMHelper helper;
    protected SQLiteDatabase db;
    protected String userId;
    /**
     * Static, so it is reassigned on every construction, always to the same TableUtils singleton.
     */
    protected static TableUtils tableUtil;
    protected String table;
    protected static String mac;

    protected AwBaseDB(Context context) {
        this.mContext = context;
        tableUtil = TableUtils.getInstance();
        userId = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.USERID);
        // A null or empty stored id is replaced by the temporary id and written back, so later
        // constructions read that same id.
        if (userId == null || userId.equals("")) {
            userId = SharedPreferencesUtils.TMEP_USERID;

            SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.USERID, userId);
        }
        // mac is static, so building any instance clears the value getMac returns for all of them.
        mac = "";
        // The helper is bound to this user id; if the id is still null or empty here, helper stays
        // null.
        if (userId != null && !userId.equals("")) {
            this.helper = SQLMMHelper.getInstant(context, userId);
        }

    }

    public static String getMac() {
        return mac;
    }

    /**
     * Called by SQLMMHelper.release() when the helper goes away. Each DAO overrides it to drop its
     * shared instance; the base only drops its database handle.
     */
    public void release() {
        db = null;
    }

    /**
     * Synchronized on the instance, so two calls on the same object run one after the other. table
     * must already be set by the subclass.
     */
    public synchronized void deleteAll() {
        try {
            db = helper.openDB();
            if (db == null) {
                return;
            }
            // Removes every row but keeps the table and its columns.
            db.execSQL(("delete from " + table));
            helper.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
    }
}
