/*
 * Holds only the shared-instance plumbing for the point-info table: getInstance lazily creates one
 * instance with the table set to the point-info table, and release clears the static reference. No
 * query or write methods are defined on it.
 */
package com.huawei.colorbands.db.abs;

import android.content.Context;

import com.huawei.colorbands.db.AwBaseDB;

public class PointInfoDB extends AwBaseDB {
    private static final String TAG = PointInfoDB.class.getSimpleName();
    private static PointInfoDB instance;

    protected PointInfoDB(Context context) {
        super(context);
        table = tableUtil.T_POINTINFO;
    }

    public synchronized static PointInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new PointInfoDB(context);
        }
        return instance;
    }

    @Override
    public void release() {
        instance = null;
    }
}
