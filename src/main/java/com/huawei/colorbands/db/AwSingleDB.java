/*
 * Generic base for a single-record table of type T. Its insert, update and query return 0, 1 and
 * null until a subclass overrides them.
 */
package com.huawei.colorbands.db;

import android.content.Context;

public abstract class AwSingleDB<T> extends AwBaseDB {

    /**
     * 24 * 60 * 60 = 86400, the number of seconds in one day. It is static and not final, so it is
     * shared by all subclasses.
     */
    protected static int DAY_TIME = 24 * 60 * 60;

    protected AwSingleDB(Context context) {
        super(context);
    }


    public long insertData(T obj) {
        return 0;
    }

    public long udapterData(T update) {
        return 1;
    }

    public T quert() {
        return null;
    }

}
