/*
 * Reads the stored device record (Bluetooth MAC, firmware versions, power and upload flag) from
 * the device-info table. getIntance hands out one lazily created shared instance. quert(listener)
 * wraps the private synchronous quert in a RequestMoudle whose result goes to the listener, with a
 * Handler bound to the main looper passed along. Each read opens the helper's database, walks the
 * whole table and closes it again. release only drops the shared reference, so the next getIntance
 * call builds a fresh object.
 */
package com.huawei.colorbands.db.abs;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.DeviceInfo;

public class DeviceDB extends AwBaseDB {
    private static final String tag = DeviceDB.class.getSimpleName();
    /**
     * Shared instance, set by getIntance and cleared by release.
     */
    private static DeviceDB intance;

    public DeviceDB(Context context) {
        super(context);
        table = tableUtil.T_DEVICEINFO;
    }

    /**
     * Synchronized so that two callers racing on a null instance cannot each construct one; only
     * the Context from the first call is used to build it.
     */
    public static synchronized DeviceDB getIntance(Context context) {
        if (intance == null) {
            intance = new DeviceDB(context);
        }
        return intance;
    }

    /**
     * 查询设备信息
     *
     * @param listener 设备信息回调
     */
    public synchronized void quert(final DBListener<DeviceInfo> listener) {
        // requstDbDoing produces the record and resultObj passes it on unchanged, including null
        // when the database cannot be opened or the table is empty.
        new RequestMoudle<DeviceInfo>(new RequestInterface<DeviceInfo>() {
            @Override
            public DeviceInfo requstDbDoing() {
                return quert();
            }

            @Override
            public void resultObj(DeviceInfo t) {
                listener.restult(t);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns null for an unopened database or an empty table, otherwise the record built from the
     * rows read.
     */
    private DeviceInfo quert() {
        synchronized (this) {
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            DeviceInfo info = null;
            Cursor cursor = null;
            try {
                cursor = db.query(tableUtil.T_DEVICEINFO, null, null, null,
                        null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    helper.closeDB();
                    return null;
                }

                // When the table holds several rows, each pass replaces info, so the record from
                // the last row is the one returned.
                while (cursor.moveToNext()) {
                    info = new DeviceInfo();
                    info.setBtMAC(cursor.getString((cursor
                            .getColumnIndex(tableUtil.MAC))));
                    info.setBtVersion(cursor.getString(cursor
                            .getColumnIndex(tableUtil.DEVICE_INFO_VERSION_BT)));
                    info.setPower(cursor.getInt(cursor
                            .getColumnIndex(tableUtil.DEVICE_INFO_POWER)));
                    info.setAW600Version(cursor
                            .getString(cursor
                                    .getColumnIndex(tableUtil.DEVICE_INFO_VERSION_AW600)));
                    // The upload flag reads as true when the stored integer is 0. For example, a
                    // stored 1 yields false.
                    info.setIsisUpload(cursor.getInt(cursor
                            .getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            helper.closeDB();
            return info;
        }
    }

    @Override
    public void release() {
        // Only clears the static reference, so the next getIntance call creates a new instance.
        intance = null;
    }

}
